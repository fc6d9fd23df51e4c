/*
 * Registration screen that collects a user name, email, password and its confirmation and submits
 * them to the server. Submit starts RegisterAsync only when all four fields are non-empty and the
 * two passwords are equal, otherwise it shows an alert. The email field is checked by isEmailValid
 * each time its focus changes. RegisterAsync shows the progress dialog, calls userRegisteration in
 * the background, extracts the status from nested JSON, and on the UI thread either closes the
 * screen on success or shows an alert chosen by the server's message code. The login button simply
 * closes the screen.
 */
package com.minodex.manaketab.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.minodex.manaketab.net.LektzService;
import com.minodex.monaketab.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Registration  extends Activity{
	private EditText username;
	private EditText email_id;
	private EditText password;
	private EditText con_pass;
	Button submit;
	Button login;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.registration);
		dialog=new ProgressDialog(this);
		username=(EditText)findViewById(R.id.username);
		email_id=(EditText)findViewById(R.id.email_id);
		password=(EditText)findViewById(R.id.password);
		con_pass=(EditText)findViewById(R.id.con_pass);

		submit=(Button)findViewById(R.id.submit);
		login=(Button)findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Lengths are taken without trimming, so a field of only spaces counts as filled.
				if(username.getText().toString().length()>0&&email_id.getText().toString().length()>0&&password.getText().toString().length()>0&&con_pass.getText().toString().length()>0){

					if(password.getText().toString().equals(con_pass.getText().toString())){

						// Arguments go in as (name, password, email); RegisterAsync passes them to
						// userRegisteration as (name, email, password).
						new RegisterAsync(username.getText().toString(), password.getText().toString(),  email_id.getText().toString()).execute();
					}
					else{
						new AlertDialog.Builder(Registration.this)
						.setTitle(R.string.app_name) 
						.setMessage("password does not match") 
						.setNegativeButton("Ok", null) 
						.show();
					}
				}
				else{
					new AlertDialog.Builder(Registration.this)
					.setTitle(R.string.app_name) 
					.setMessage("Blank field not allowed") 
					.setNegativeButton("Ok", null) 
					.show();
				}
			}
		});
		
		email_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			
				
				// Runs both when the field gains and when it loses focus; a blank field is not
				// checked.
				if(!email_id.getText().toString().trim().equalsIgnoreCase("")){
					boolean valid= isEmailValid(email_id.getText().toString().trim());
					if(valid==false){
						new AlertDialog.Builder(Registration.this).setTitle("Your Mail id is not valid")
						.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Clearing the field means an invalid address never stays in place
								// for submit.
								email_id.setText("");
								email_id.setFocusable(true);
								dialog.cancel();
							}						
						}).show();
					}
					
				}
				
			}
			
			
		});
	}

	Handler h = new Handler() { 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	/**
	 * Non-static inner class so it can use the activity's dialog, context and finish().
	 */
	class RegisterAsync extends AsyncTask<Void, Void, Void>{

		String u_Name,password,email;
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background writes
		 * visible to the UI-thread callback.
		 */
		String result,output,status_str;
		JSONObject outobj,resobj,statusresobj;

		public RegisterAsync(String uname, String pass,String e_mail){
			u_Name=uname;
			password=pass;
			email=e_mail;
		}

		@Override
		protected Void doInBackground(Void... params) {

			result = new LektzService(Registration.this).userRegisteration(u_Name, email, password);
			try{

				// The reply nests JSON inside strings: "output" holds a JSON string whose "Result"
				// field is another JSON string carrying "status" and "message", so each level is
				// parsed in turn.
				outobj=new JSONObject(result);

				output=outobj.getString("output");
				resobj=new JSONObject(output);
				statusresobj=new JSONObject(resobj.getString("Result"));
				status_str=statusresobj.getString("status");
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cancelled first so the dialog closes even if reading the result throws below.
			dialog.cancel();
			try{
				// Status "0" is treated as success; the userId is only read and logged, then the
				// screen closes.
				if(status_str.equalsIgnoreCase("0")){
					JSONObject userinfo=new JSONObject(resobj.getString("UserInfo"));
					String user_id=userinfo.getString("userId");
					System.out.println("rrrrr"+user_id);
					Toast.makeText(Registration.this,R.string.reg_success, 20000).show();
					finish();
				}
				else {
					// Message codes pick the alert: "1" user name taken, "2" email taken, "3" both
					// taken; any other code shows nothing.
					if(statusresobj.getString("message").equalsIgnoreCase("1")){
						new AlertDialog.Builder(Registration.this)
						.setTitle(R.string.app_name) 
						.setMessage(R.string.usernameexist) 
						.setNegativeButton("Ok", null) 
						.show();
					}
					else if(statusresobj.getString("message").equalsIgnoreCase("2")){
						new AlertDialog.Builder(Registration.this)
						.setTitle(R.string.app_name) 
						.setMessage(R.string.mailexist) 
						.setNegativeButton("Ok", null) 
						.show();
					}
					else if(statusresobj.getString("message").equalsIgnoreCase("3")){
						new AlertDialog.Builder(Registration.this)
						.setTitle(R.string.app_name) 
						.setMessage(R.string.username_mailexist) 
						.setNegativeButton("Ok", null) 
						.show();
					}


				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The same dialog instance, created in onCreate, is reused for every submission.
			dialog.setTitle(R.string.app_name);
			dialog.setMessage("Please Wait");
			dialog.show();

			super.onPreExecute();
		}

	}

	public static boolean isEmailValid(String email) {
	    boolean isValid = false;

	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(email);
	    if (matcher.matches()) {
	        isValid = true;
	    }
	    Log.i("valid", isValid+"");
	    return isValid;
	}



}
