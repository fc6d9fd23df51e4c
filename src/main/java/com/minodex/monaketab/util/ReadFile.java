/*
 * Reads text line by line as UTF-8 and returns it with the platform line separator after every
 * line, including the last. All three readers reuse the shared str buffer, and the two methods
 * that take a name also store it for fileExtension to split.
 */
package com.minodex.monaketab.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ReadFile {

    String filename;
    /**
     * Reset at the start of each read; when an exception occurs, the method returns whatever the
     * buffer holds at that point.
     */
    StringBuffer str=new StringBuffer("");
    
    
    /**
     * 책내용 읽어오기 
     */        
    public String getFileContent(InputStream isStream) {     
        try {
            InputStreamReader is1=  new InputStreamReader(isStream,"UTF-8");  
            BufferedReader fin=new BufferedReader(is1);
            str=new StringBuffer("");
            while(true)    {
                String s=fin.readLine();
                if(s==null)
                    break;
                str.append(s);
                str.append(System.getProperty("line.separator") );

            }
            fin.close();

        }
        catch(Exception e) {

            System.out.println(e.toString());
        }
        return str.toString();
    }
    /**
     *  확장자값 가져오기.
     */
    public String fileExtension() {
        // Takes the text after the last dot, so "book.epub" gives "epub"; with no dot, lastIndexOf
        // is -1 and the whole name comes back.
        return this.filename.substring(this.filename.lastIndexOf(".")+1);
    }
    
    public String getFileCloudContent(String filename) {
        try {
            this.filename = filename;

            // The reader runs over the bytes of the given string itself, not over a file named by
            // it.
            InputStream is = new ByteArrayInputStream(filename.getBytes("UTF-8"));

            BufferedReader fin = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            str = new StringBuffer("");
            while (true) {
                String s = fin.readLine();
                if (s == null)
                    break;
                str.append(s);
                str.append(System.getProperty("line.separator"));

            }
            fin.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return str.toString();
    }
  
    /**
     * 웹사이드 파일 읽어오기 
     */
    public String getFileSideContent(String filename) {
        try {

            // Decodes only %20, %28 and %29, so "a%20b%28c%29.txt" opens as "a b(c).txt"; other
            // escapes stay as they are.
            this.filename=filename.replace("%20", " ").replace("%28", "(").replace("%29",")");
            FileInputStream ff1=new FileInputStream(filename.replace("%20", " ").replace("%28", "(").replace("%29",")"));
           
            InputStreamReader is1=  new InputStreamReader(ff1,"UTF-8");  
            BufferedReader fin=new BufferedReader(is1);
            str=new StringBuffer("");
            while(true)    {
                String s=fin.readLine();
                if(s==null)
                    break;
                str.append(s);
                str.append(System.getProperty("line.separator") );

            }
            fin.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return str.toString();
    }
  
}
