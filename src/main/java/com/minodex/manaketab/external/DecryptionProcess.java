/*
 * Decrypts an AES-CBC stream whose plaintext is a hex string, then turns that hex back into bytes.
 * The constructor writes those bytes to the given output stream. DecryptionProcessEpub instead
 * returns them as a String after swapping a few Unicode characters. Both methods read the whole
 * input into memory, use a fixed IV, and print and swallow any exception, which leaves the output
 * unwritten or the result as "".
 */
package com.minodex.manaketab.external;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DecryptionProcess {
	
	Context ctx;
	
	/**
	 * The no-argument constructor lets DecryptionProcessEpub be called without first decrypting
	 * anything.
	 */
	public  DecryptionProcess () {
		
	}
	
	public DecryptionProcess(Context context,InputStream in, OutputStream out, String key) {
		ctx = context;
		try {
			String iv = "fedcba9876543210";
			
			IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
			 
			// The key's bytes, in the platform default charset, must total 16, 24 or 32 for AES.
			// Any other length makes init throw, and nothing is written.
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
			 
			// With NoPadding, the ciphertext length must be a multiple of 16 bytes, or doFinal
			// throws. No padding bytes are removed either; trim() below strips any trailing fill
			// whose characters are at or below a space.
			Cipher aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
			aesCipher.init(Cipher.DECRYPT_MODE, keySpec, ivspec);
						
			ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
			
			byte[] buffer = new byte[2048]; 
			int bytesRead; 			
			// update can return fewer bytes than it was given, because CBC holds back a partial
			// 16-byte block until the next call or until doFinal.
			while ((bytesRead = in.read(buffer)) != -1) { 
				stream.write(aesCipher.update(buffer, 0, bytesRead)); 
			} 
			stream.write(aesCipher.doFinal()); 			
			stream.flush();

			System.gc();
			// the decrypted payload is a hex string; turn it back into raw bytes
			byte[] bytesFromHex = changeHexDecimal(stream.toString().trim());	
			out.write(bytesFromHex);

		
		} catch(Exception e) {
			e.printStackTrace();
		}

	}
	 
	 public String DecryptionProcessEpub(Context context,InputStream in, String key) {
		 String originalContent = "";
		ctx = context;
		try {
			String iv = "fedcba9876543210";
			
			IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
			 
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
			 
			Cipher aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
			aesCipher.init(Cipher.DECRYPT_MODE, keySpec, ivspec);
						
			ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
			
			byte[] buffer = new byte[2048]; 
			int bytesRead; 
			
			while ((bytesRead = in.read(buffer)) != -1) { 
				stream.write(aesCipher.update(buffer, 0, bytesRead)); 
			} 
			stream.write(aesCipher.doFinal()); 			
			stream.flush();
			System. gc();
			byte[] bytesFromHex = changeHexDecimal(stream.toString().trim());	
			
			// The byte-to-text conversion uses the platform default charset.
			String multi = new String(bytesFromHex);

			originalContent =  multi;
			
			// replaceAll takes a regex, but these single characters match literally. U+0649
			// becomes U+06CC, and both U+200F and U+200C become U+200A.
			originalContent=originalContent.replaceAll("\u0649","\u06cc");	 			
			originalContent=originalContent.replaceAll("\u200f","\u200a");
			originalContent=originalContent.replaceAll("\u200c","\u200a");
			 
			 
		
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		
		 return originalContent;	 
	 }
	

	 /**
	  * Reads the string two characters at a time as base-16 bytes; for example, "4a0f" gives
	  * {0x4a, 0x0f}. An odd final character is dropped, input shorter than two characters returns
	  * null, and a non-hex pair throws NumberFormatException.
	  */
	 private static byte[] changeHexDecimal(String trim) {
		 byte[] buffer = null;
		 if(trim!= null && trim.length()>=2) {
		 int parts = trim.length() / 2;
		  buffer = new byte[parts];
		      for (int ii = 0; ii < parts; ii++)      {
		              buffer[ii] = (byte) Integer.parseInt(trim.substring(ii * 2, ii * 2 + 2), 16);
		      }
		 }
		    return buffer;
	 }
}
