/*
 * Takes an id and password, saves the id in preferences and, when the network is up, runs
 * LoginAsyncTask to call the login service off the main thread. The task parses a nested JSON
 * reply, stores the numeric userId, and then, back on the main thread, reads a "status" field. On
 * success it sets the "login" flag and starts GetBooksDataAsyncTask with MainActivity's shared
 * library list. Each tap disables the login button, and every failure path enables it again.
 */
package com.minodex.manaketab.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minodex.manaketab.asyntask.GetBooksDataAsyncTask;
import com.minodex.manaketab.external.NetworkStatus;
import com.minodex.manaketab.net.LektzService;
import com.minodex.manaketab.store.Registration;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
* <h1>LoginActivity</h1>
* This class is used for logging into the application.
*/

public class LoginActivity extends Activity {

	private Button bLogin,bBack;
	private EditText etLektzId, etPassword;
	private TextView register;
	private String strUsername, strPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_login2);
		bLogin 			= (Button)findViewById(R.id.bLogin);
		etLektzId		= (EditText)findViewById(R.id.etLektzId);
		etPassword		= (EditText)findViewById(R.id.etPassword);
		register		= (TextView) findViewById(R.id.register);
		// The register link is hidden here, so its listener runs only if the view is made visible.
		register.setVisibility(View.INVISIBLE);
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i =new Intent(getThis(),Registration.class);
				startActivity(i);
			}
		});
			
		bLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Disabled first so a second tap cannot start another request while one is
				// pending.
				bLogin.setEnabled(false);
				strUsername = etLektzId.getText().toString();
				strPassword = etPassword.getText().toString();
				// With an empty id or password, the password is cleared and focus returns to the
				// id field; the server is not contacted.
				if(strUsername.length()==0 || strPassword.length()==0)
				{
					bLogin.setEnabled(true);
					etPassword.setText(null);
					etLektzId.setFocusableInTouchMode(true);
					etLektzId.requestFocus();
					return;
				}
				SharedPreferences preferences = AELUtil.getSharedPrefrenceInstance(getThis());
				SharedPreferences.Editor editor = preferences.edit();
				// The id is saved before the network check, so it stays stored even if the login
				// then fails.
				editor.putString("Username",strUsername);
				editor.commit();
				NetworkStatus networkinfo = new NetworkStatus(getThis());
				if(networkinfo.getstatus()){
					new LoginAsyncTask(getThis(),strUsername,strPassword).execute();
				}
				else
				{
					bLogin.setEnabled(true);
					AELUtil.showAlert(getThis(),getResources().getString(R.string.unabletoconnect));
					
				}
			}
		
		});
	}
	
	@Override
	public void onBackPressed() {
		// Finishes this screen and opens MainActivity in place of the default back behaviour; any
		// exception is ignored.
		try {
			getThis().finish();
			Intent intent=new Intent(getThis(),MainActivity.class);
		    startActivity(intent);
		} catch (Exception e) {
			
		}
	}

	
	/**
	 * Gives anonymous listeners and the inner task a reference to the activity, where a plain this
	 * would mean the inner object.
	 */
	private LoginActivity getThis(){
		return this;
	}
	
	public class LoginAsyncTask extends AsyncTask<Void, Void, Void>
	{
		private String strLoginUName;
		private String strLoginPWord;
		/**
		 * Holds the "Result" JSON text. It stays null if the call or the parsing fails early, and
		 * onPostExecute treats that as a server error.
		 */
		private String strJSONResponse;
		private Context context;

		public LoginAsyncTask(Context context,String username,String password){
			this.strLoginUName = username;
			this.strLoginPWord = password;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		@Override
		protected Void doInBackground(Void... params) {
			LektzService service = new LektzService(context);
			String result = service.loginServicesApiCall_Lektz(strLoginUName,strLoginPWord);
			try{
				// Expected reply: "output" holds JSON with "Result" and "UserInfo", and UserInfo
				// holds "userId". For example
				// {"output":"{\"Result\":\"{\\\"status\\\":\\\"success\\\"}\",\"UserInfo\":\"{\\\"userId\\\":\\\"42\\\"}\"}"}
				// stores 42 under "UserId".
				String json = new JSONObject(result).getString("output");
				JSONObject object = new JSONObject(json);
				strJSONResponse = object.getString("Result");
				String userIdResponse = object.getString("UserInfo");
				String userId = new JSONObject(userIdResponse).getString("userId");
				// An empty userId skips the save. A non-numeric one throws into the empty catch
				// and leaves UserId unchanged, even though strJSONResponse is already set.
				if(userId.length()>0){
					int id = Integer.parseInt(userId);	
					SharedPreferences preferences = AELUtil.getSharedPrefrenceInstance(context);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("UserId",id);
					editor.commit();
				}
			}catch(Exception ex){
			}

			return null;

		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(strJSONResponse!=null){
				try {

					String status=new JSONObject(strJSONResponse).getString("status");
					// The comparison ignores case, so "SUCCESS" also counts as a successful login.
					if("success".equalsIgnoreCase(status)){
						AELUtil.add2Preference(context, "login", true);
						// Reads back the flag that add2Preference just wrote before loading book
						// data into MainActivity.arrayLibraryBean.
						boolean state = AELUtil.getSharedPrefrenceInstance(getThis()).getBoolean("login", false);
						if(state){
							new GetBooksDataAsyncTask(getThis(),MainActivity.arrayLibraryBean).execute();
						}
					}else{
					
						// Any other status shows login_fail, clears the password and enables the
						// button for another try.
						AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).
								setTitle(R.string.app_name).setMessage(R.string.login_fail).setNeutralButton("Ok",null).show();
						bLogin.setEnabled(true);
						etPassword.setText(null);
						etLektzId.setFocusable(true);
						
					}

				} catch (JSONException e) {
					// Result text that is not valid JSON, or has no "status", ends up here and is
					// reported as a server error.
					e.printStackTrace();
					bLogin.setEnabled(true);
					AELUtil.showAlert(context,getResources().getString(R.string.servererror));
				}

			}
			else
			{
				bLogin.setEnabled(true);
				AELUtil.showAlert(context,getResources().getString(R.string.servererror));
				
			}
		}
	}
}
