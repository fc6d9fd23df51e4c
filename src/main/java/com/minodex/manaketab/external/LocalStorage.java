/*
 * Saves one object to an app-private file using Java serialization, and reads it back. The object
 * and everything it references must be Serializable, or writeObject throws and the error is only
 * printed. Reading returns null when the file doesn't exist or can't be deserialized, so callers
 * must treat null as meaning nothing was saved.
 */
package com.minodex.manaketab.external;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalStorage {
	
	//Save an object to an internal file. 
	public static void writeObjectToFile(Context context, Object object, String filename) {
		ObjectOutputStream objectOut = null;
		try {
			FileOutputStream fileOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			fileOut.getFD().sync();

		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			
			// Closing the object stream also closes the file stream beneath it.
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (IOException e) {
					// do nowt
				}
			}
		}
	}
	
	//Read an object from an internal file.
	public static Object readObjectFromFile(Context context, String filename) {
		ObjectInputStream objectIn = null;
		Object object = null;
		
		try {

			FileInputStream fileIn = context.getApplicationContext().openFileInput(filename);
			objectIn = new ObjectInputStream(fileIn);
			// readObject returns the object as stored, and callers cast it to the type they
			// expect.
			object = objectIn.readObject();

		} catch (FileNotFoundException e) {
			// Do nothing
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			
			if (objectIn != null) {
				try {
					objectIn.close();
				} catch (IOException e) {
					// do nowt
				}
			}
		}
		
		return object;
}
}
