/*
 * Reads and edits a serialized Vector<String> of ids kept in info.dat under a fixed files
 * directory. The constructor records whether an id is present, getStatus reports that, and
 * DeleteDRMbook removes an id and rewrites the file. Exceptions are swallowed, leaving status
 * false.
 */
package com.minodex.monaketab.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class DrmbookValidateAndDelete {
	boolean status=false;
	String filepath="/data/data/minodex.lektz/files";
	public DrmbookValidateAndDelete(String aelid)
	{
		try{
            File f= new File(filepath+"/info.dat");
	   		if(f.exists())
	   		{
	   		    FileInputStream f1=new FileInputStream(filepath+"/info.dat");  
			    ObjectInputStream obj=new ObjectInputStream(f1);  
			    Vector <String>v=new Vector<String>();
			    v=(Vector<String>) obj.readObject();
			    // status is set only here, so a later DeleteDRMbook call does not change what
			    // getStatus returns.
			    if(v.contains(aelid)){
			    	status=true;
			    }
			    obj.close();
		 		f1.close();
		 		
	   		}
	       }catch(Exception e){}
	}
	public boolean getStatus()
	{
		return status;
	}
  public void DeleteDRMbook(String aelid)
  {
	  try{
	  	       File f= new File(filepath+"/info.dat");
	   		if(f.exists())
	   		{
			    FileInputStream f1=new FileInputStream(filepath+"/info.dat");  
			    ObjectInputStream obj=new ObjectInputStream(f1);  
			    Vector <String>v=new Vector<String>();
			    v=(Vector<String>) obj.readObject();   	 
				if(v.contains(aelid))
				{
				  // Vector.remove(Object) drops only the first match, so an id stored twice stays
				  // listed once.
				  v.remove(aelid);
				}
				obj.close();
		 		f1.close();
		 		// The whole vector is written back even when nothing was removed; when info.dat is
		 		// missing, nothing is written at all.
		 		FileOutputStream f2=new FileOutputStream(filepath+"/info.dat");
				ObjectOutputStream obj2=new ObjectOutputStream(f2);
				obj2.writeObject(v);
				obj2.close();
				f2.close();
		}	   	 
	  }catch(Exception e)
	  {
	   
		  
   }
  }
		 
 }
