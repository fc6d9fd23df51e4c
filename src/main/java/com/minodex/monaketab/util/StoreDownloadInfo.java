/*
 * Keeps the set of downloaded book ids as one serialized Vector<String> in info.dat in the app
 * files directory. Each change loads the whole vector, edits it in memory and writes it all back;
 * checkBookDownloaded only reads it, and deleteAllInfo removes the file. Errors are caught and
 * printed, not thrown.
 */
package com.minodex.monaketab.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class StoreDownloadInfo {
	
		public void StoreInfo(Context con,String bookid)  
		 {
		     try {
		            File fi1=new File(con.getFilesDir().toString()+"/info.dat");
		            // Starts empty, so the first call creates info.dat holding just this id.
		            Vector<String> vect=new Vector<String>();
		          //file already exists: load the stored ids
		            if(fi1.exists() )
		            {
		                FileInputStream fin=new FileInputStream(fi1);
		                ObjectInputStream ois=new ObjectInputStream(fin);
	                   vect=(Vector<String>) ois.readObject();
		            }
		            //add the downloaded id
		            vect.add(bookid);
		             // FileOutputStream truncates info.dat, so the vector written here replaces
		             // the old contents.
		             FileOutputStream ff=new FileOutputStream(con.getFilesDir().toString()+"/info.dat");
			    // write the vector back to the file
		             ObjectOutputStream bs=new ObjectOutputStream(ff);
		             bs.writeObject(vect);
		             bs.flush();
		             bs.close();
		             ff.close();
		         }
		         catch (Exception e) {
		        	 e.printStackTrace();
		         }

		         
		     }
		public static void deleteDownloadInfo(String aelid, Context con) {
			 try {
		            File fi1=new File(con.getFilesDir().toString()+"/info.dat");
		            Vector<String> vect=new Vector<String>();
		          //file already exists: load the stored ids
		            if(fi1.exists() )
		            {
		                FileInputStream fin=new FileInputStream(fi1);
		                ObjectInputStream ois=new ObjectInputStream(fin);
	                   vect=(Vector<String>) ois.readObject();
		            }
		            //remove downloaded value
		            vect.remove(aelid);
		             FileOutputStream ff=new FileOutputStream(con.getFilesDir().toString()+"/info.dat");
			    // write the vector back to the file
		             ObjectOutputStream bs=new ObjectOutputStream(ff);
		             bs.writeObject(vect);
		             bs.flush();
		             bs.close();
		             ff.close();
		         }
		         catch (Exception e) {
		        	 e.printStackTrace();
		         }
			
		}
		public void deleteAllInfo(Context context) {
			try {
				 File file=new File(context.getFilesDir().toString()+"/info.dat");
				 // Clears every stored id at once; a later StoreInfo starts from an empty vector.
				 file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		public boolean checkBookDownloaded(Context context, String bookId) {
			boolean status=false;
			try{
					File f      = new File(context.getFilesDir()+ "/info.dat");
			   		// A missing file means no book is recorded, so false is returned; a read
			   		// failure also returns false.
			   		if(f.exists())
			   		{
			   		    FileInputStream f1=new FileInputStream(context.getFilesDir()+ "/info.dat");  
					    ObjectInputStream obj=new ObjectInputStream(f1);  
					    Vector <String>v=new Vector<String>();
					    v=(Vector<String>) obj.readObject();
					    if(v.contains(bookId)){
					    	status=true;
					    }
					    obj.close();
				 		f1.close();
				 		
			   		 }
			}catch(Exception e){}
				return status;
		}
}
