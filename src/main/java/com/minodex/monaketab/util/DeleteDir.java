/*
 * Deletes a file or a whole directory tree by recursing into directories until each child is gone,
 * then removing the emptied directory; any exception is silently ignored.
 */
package com.minodex.monaketab.util;

import java.io.File;

public class DeleteDir {

    public  void deleteAll(File aFile) {
        try{
            if(aFile.isFile())        {
               aFile.delete();
           }
            else
            {
               // delete() only succeeds on an empty directory, so the children are listed and
               // removed only when this first attempt fails.
               if(aFile.isDirectory()&& !aFile.delete())
                {
                    File[] listOfFiles = aFile.listFiles();
                    if(listOfFiles!=null)
                    {
                        for(int i=0; i< listOfFiles.length; i++)
                        {
                            deleteAll(listOfFiles[i]);
                        }
                        aFile.delete();
                    }
                }
            }
        }catch(Exception e)
        {

        }
    }

    public static void main(String [] arg)
    {
        DeleteDir d=new DeleteDir();
        d.deleteAll(new File("C:\\epub files\\TheThreeBears-Snee"));
    }
}
