/*
 * Checks with the server whether a newer app version exists, off the UI thread, and passes the
 * server's message to the launching activity. doInBackground makes the service call and reads the
 * reply as nested JSON strings: "output" holds "Result" and "AppDetails", and AppDetails holds
 * "message". The message is returned to onPostExecute, which calls the activity's onTaskComplete
 * only when it is non-null, so an unparsable reply or a missing key produces no callback.
 */
package com.minodex.manaketab.asyntask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.minodex.manaketab.net.LektzService;
import com.minodex.monaketab.util.AppUpdateCallback;

import org.json.JSONObject;

public class AppUpdateAsync extends AsyncTask<String, Void, String>{

	Activity splashActivity;
	AppUpdateCallback callback;
	String app_version, device;
	String strFullJsonResponse;

	public AppUpdateAsync(Activity splashActivity, String app_version, String device){
		this.splashActivity = splashActivity;
		this.app_version = app_version;
		this.device = device;
		// The cast throws ClassCastException unless the activity implements AppUpdateCallback, so
		// only such activities can start this task.
		callback = (AppUpdateCallback) splashActivity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {

		String app_message = null;
		
			strFullJsonResponse = (new LektzService(splashActivity)).AppUpdateServiceApiCall(app_version, device);
			
			Log.i("AelAppVer", "XXX:"+strFullJsonResponse);
				try {
					
					// Each level arrives as a string value and is parsed again; a missing key
					// throws, and the empty catch leaves app_message null.
					JSONObject json_obj = new JSONObject(strFullJsonResponse);
					String output = json_obj.getString("output");
					
					JSONObject json_output = new JSONObject(output);
					String Result = json_output.getString("Result");
					
					JSONObject json_result = new JSONObject(Result);
					String status = json_result.getString("status");
					String Err_code = json_result.getString("ErrorCode");
					String Err_message = json_result.getString("ErrorMessage");
					
					String app_details = json_output.getString("AppDetails");
					
					JSONObject json_app_details = new JSONObject(app_details);
					// This local shadows the field and is only logged.
					String app_version = json_app_details.getString("app_version");
					app_message = json_app_details.getString("message");
					
					Log.i("AelJsonResp", "status:"+status+"Err_code:"+Err_code+"Err_message:"+Err_message);
					Log.i("AelJsonResp", "app_version:"+app_version+"app_message:"+app_message);
					
					
				} catch (Exception e2) {
					
				}
			
			
		return app_message;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// do UI work here
		
		if(result !=null){
			callback.onTaskComplete(result);
		}
		
		
	}
	

}
