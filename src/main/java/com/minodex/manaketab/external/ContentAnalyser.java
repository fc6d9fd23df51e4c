/*
 * Reads the book folder saved under "filepath" and uses TitleFileFinder to find its OPF and NCX
 * paths. It then checks the OPF with CheckEncryption. The result is written back to the same
 * shared preferences: when an ael_id was found, drm is set true and the version, aelid, filetype
 * and aelpass strings are stored. Otherwise drm is set false and those strings are emptied, so
 * values from a previous book are not left behind. An exception thrown before the writes leaves
 * the preferences unchanged.
 */
package com.minodex.manaketab.external;

import android.content.Context;
import android.content.SharedPreferences;

import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.extractor.TitleFileFinder;
import com.minodex.monaketab.util.AELUtil;

import java.io.File;

public class ContentAnalyser {

	DBHelper dbh;
	SharedPreferences.Editor edit_Common;
	SharedPreferences prefs_Common;
	String target1,opfPath,ncxPath;
	public ContentAnalyser(Context con) {
		try {
			prefs_Common = AELUtil.getSharedPrefrenceInstance(con);
			File target = new File(prefs_Common.getString("filepath", ""));
			target1 = target.toString();
			TitleFileFinder tff = new TitleFileFinder(target.toString(), target+"/META-INF/container.xml");
			opfPath = tff.getOPF();
			// Backslash separators are turned into forward slashes before the path is handed to
			// the File-based parsing in CheckEncryption.
			opfPath = opfPath.replace("\\", "/");

			ncxPath = tff.getNCX();
			ncxPath = ncxPath.replace("\\", "/");

			CheckEncryption cek = new CheckEncryption(opfPath);
			if(cek.getStatus()) {
				edit_Common = prefs_Common.edit();
				// Each put is committed on its own, so every key is written synchronously, one
				// after another.
				edit_Common.putBoolean("drm", true).commit();
				edit_Common.putString("version", cek.getVersion()).commit();
				edit_Common.putString("aelid", cek.getAelid()).commit();
				edit_Common.putString("filetype", cek.getFileType()).commit();
				edit_Common.putString("aelpass", cek.getAelPass()).commit();
					
			} else {
				edit_Common = prefs_Common.edit();
				edit_Common.putBoolean("drm", false).commit();
				edit_Common.putString("aelid", "").commit();
				edit_Common.putString("version", "").commit();
				edit_Common.putString("filetype", "").commit();
				edit_Common.putString("aelpass", "").commit();
			}



		}catch(Exception e) {
			e.printStackTrace();
		}

	}


}
