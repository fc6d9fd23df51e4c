/*
 * Builds a three-button share dialog once, in the constructor, and shows it on demand. show stores
 * the progress text first, so the Facebook and Twitter handlers read the latest bookpercentage and
 * authorname when tapped. Each share button checks network status first and, when offline, shows
 * the unable-to-connect message instead.
 */
package com.minodex.manaketab.net.facebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.minodex.monaketab.R;

import net.londatiga.android.Twitter;
import com.minodex.manaketab.external.NetworkStatus;

public class SocialMediaConnector {
	Context cont;
	public String bookpercentage;
	SharedPreferences prefs_Common;
	SharedPreferences.Editor edit_Common;
	NetworkStatus net;
	Twitter twitter;
	FacebookPost facebookPost;
	/**
	 * The caller sets this public field; this class never assigns it.
	 */
	public String authorname;

	public SocialMediaConnector(Context con) {
		cont = con;
		dialog = new AlertDialog.Builder(con).create();
		dialog.setTitle(con.getResources().getString(R.string.share));
		// setButton, setButton2 and setButton3 fill the dialog's positive, negative and neutral
		// button slots.
		dialog.setButton("Facebook", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {          
							dialog.dismiss();
							 
							net = new NetworkStatus(cont);
							if(net.getstatus())
							{
								facebookPost =new FacebookPost(cont,bookpercentage,authorname);
							}
							else
							{
								 new AlertDialog.Builder(cont).setMessage(R.string.unabletoconnect).setNeutralButton("ok",null).show();
							}   				
							
					}
				});
		
		dialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				
			}
		});
		dialog.setButton3("Twitter", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				net = new NetworkStatus(cont);
				if(net.getstatus())
				{
					 twitter =new Twitter(cont,bookpercentage,authorname);
				}
				else
				{
					 new AlertDialog.Builder(cont).setMessage(R.string.unabletoconnect).setNeutralButton("ok",null).show();
				}   				
				
			}
		});
	}
	
	AlertDialog dialog;
	public void show(String progressvalue)
	{ 
		bookpercentage=progressvalue;
		dialog.show();
	}

}
