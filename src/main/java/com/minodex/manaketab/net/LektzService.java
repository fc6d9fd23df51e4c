/*
 * Wraps each remote store operation as a SOAP 1.1 call. Each public method builds a SoapObject
 * named after one server operation in NAMESPACE_Lektz, adds its arguments as properties, and hands
 * it to generalSoapProcess with the shared SOAP_ACTION and URL_Lektz. generalSoapProcess sends the
 * envelope over HTTP and returns the reply as a String. If anything fails it returns null, so
 * callers must check for null. Every call blocks until the server answers or the timeout ends, so
 * callers should run it on a worker thread.
 */
package com.minodex.manaketab.net;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class LektzService {
	/**
	 * These fields are public and non-final, so a caller can point one instance at another
	 * endpoint; every method reads them at call time, not at construction.
	 */
	public String	NAMESPACE_Lektz			= "http://www.bookstore.example/soap/NilbookMobileService"; //nilbook
	public String	URL_Lektz				= "http://www.bookstore.example/app/webroot/store_main/index.php"; //nilbook
	public String	SOAP_ACTION				= "NAMESPACE/METHOD_NAME";
	Context 	mContext;
	
	public LektzService(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Sends the credentials as the email and password properties of the login operation and
	 * returns the server reply unparsed.
	 */
	public String loginServicesApiCall_Lektz(String userName, String password)
	{
		String strResponse = null;
		try
		{
			SoapObject request = new SoapObject(NAMESPACE_Lektz, "login");
			request.addProperty("email", userName);
			request.addProperty("password", password);
			String result = generalSoapProcess(request, SOAP_ACTION, URL_Lektz);
			// If generalSoapProcess returned null, toString throws NullPointerException, which the
			// catch turns into a null return; null therefore covers both transport and reply
			// failures.
			strResponse = result.toString();
			System.out.println("test"	+ strResponse);
		}
		catch (Exception e)
		{
			strResponse = null;
		}
		return strResponse;
	}

	/**
	 * This is the transport step shared by every operation. It catches every exception itself and
	 * returns null, so callers never learn the cause, only what the stack trace prints.
	 */
	public String generalSoapProcess(SoapObject soap_Request, String soap_Action, String url)
	{
		String result = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet is set so ksoap2 encodes the request in its .NET-compatible style for this
		// endpoint.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soap_Request);
		// The timeout is 120 * 1000 = 120000 ms, so each call can block for up to two minutes.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url, 120 * 1000);
		try
		{
			androidHttpTransport.call(soap_Action, envelope);
			// If the response object is not a String, this cast throws ClassCastException, which
			// is caught below and leaves result null.
			result = (String) envelope.getResponse();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Asks the userBooks operation for one user's books, sending the id as an int property rather
	 * than a string.
	 */
	public String bookDetailsServicesApiCall(int id)
	{
		String strResponse = null;
		try
		{
			SoapObject request = new SoapObject(NAMESPACE_Lektz, "userBooks"); 
			request.addProperty("userId", id);
			String result = generalSoapProcess(request, SOAP_ACTION, URL_Lektz);
			strResponse = result.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			strResponse = null;
		}
		return strResponse;
	}
	
	/**
	 * Calls the app_version operation, sending the Device argument as the Device property.
	 */
	public String AppUpdateServiceApiCall(String appVersion,String Device)
	{
		String strResponse = null;
		try
		{
			SoapObject request = new SoapObject(NAMESPACE_Lektz, "app_version");
			request.addProperty("Device", Device);
			String result = generalSoapProcess(request, SOAP_ACTION, URL_Lektz);
			strResponse = result.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			strResponse = null;
		}
		return strResponse;
	}
	
	/**
	 * Uploads JSON that the caller has already serialized; this class neither builds nor checks
	 * it.
	 */
	public String DataSyncWithServer(String JsonData)
	{
		String strResponse = null;
		try
		{
			SoapObject request = new SoapObject(NAMESPACE_Lektz, "UpdateDataSync");
			request.addProperty("jsonData", JsonData);
			System.out.println("test"	+ JsonData.toString());
			String result = generalSoapProcess(request, SOAP_ACTION, URL_Lektz);
			strResponse = result.toString();
			System.out.println("test"	+ strResponse);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			strResponse = null;
		}
		return strResponse;
	}
	
	/**
	 * Sends the user id as an int and the book id as a string to GetDataSync and returns the
	 * stored sync data as text.
	 */
	public String GetDataSyncFromServer(int UserId,String BookId)
	{
		String strResponse = null;
		try
		{
			SoapObject request = new SoapObject(NAMESPACE_Lektz, "GetDataSync");
			request.addProperty("userId", UserId);
			request.addProperty("bookId", BookId);
			String result = generalSoapProcess(request, SOAP_ACTION, URL_Lektz);
			strResponse = result.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			strResponse = null;
		}
		return strResponse;
	}
	
	/**
	 * Sends the book, user and device identifiers, the sync flag and a constant Device_Type_id of
	 * 1 to userSync. Every argument is logged first under the tag Ruk.
	 */
	public String DownloadSyncProcess(String bookId,int UserId,String macId,String device_name,int sync)
	{
		String strResponse = null;
		try
		{
			Log.i("Ruk", "bookId:" + bookId);
			Log.i("Ruk", "UserId:" + UserId);
			Log.i("Ruk", "macId:" + macId);
			Log.i("Ruk", "deviceName:" + device_name);
			Log.i("Ruk", "sync:" + sync);
			SoapObject request = new SoapObject(NAMESPACE_Lektz, "userSync");
			request.addProperty("bookId", bookId);
			request.addProperty("userId", UserId);
			request.addProperty("macId", macId);
			request.addProperty("deviceName", device_name);
			request.addProperty("sync", sync);
			request.addProperty("Device_Type_id", 1);
			String result = generalSoapProcess(request, SOAP_ACTION, URL_Lektz);
			Log.i("test", "tes " + result.toString());
			strResponse = result.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			strResponse = null;
		}
		return strResponse;
	}
	
	
	// call the soap method "purchaseSync_IOS" for posting the purchased data.
	public String postpurchasedData(JSONObject ob) {
		String strResponse = null;
		try {
			SoapObject request = new SoapObject(NAMESPACE_Lektz, "purchaseSync_IOS");
			// The whole JSON object travels as one string property, not as nested SOAP fields.
			request.addProperty("purchase_data", ob.toString());
			Log.i("test", "data from lektz request  "+ob.toString());
			String result = generalSoapProcess(request, SOAP_ACTION, URL_Lektz);
			strResponse = result.toString();
			System.out.println("Response data::"+strResponse);
		} catch (Exception e) {
			e.printStackTrace();
			strResponse = null;
		}
		return strResponse;
	}

	// call the soap method "HomepageContent" to obtain the data.
	public String getFrontPageContent() {
		String strResponse = null;
		try {
			SoapObject request = new SoapObject(NAMESPACE_Lektz, "HomepageContent");
			String result = generalSoapProcess(request, SOAP_ACTION, URL_Lektz);
			strResponse = result.toString();
			System.out.println("Response data::"+strResponse);
		} catch (Exception e) {
			e.printStackTrace();
			strResponse = null;
		}
		return strResponse;
	}

	//Method for user registration
	public String userRegisteration(String username, String email, String password) {
		String strResponse = null;
		try {
			// Sends username, email and password to the register operation; duplicate accounts or
			// bad input are reported only through the returned string.
			SoapObject request = new SoapObject(NAMESPACE_Lektz, "register");
			request.addProperty("username", username);
			request.addProperty("email", email);
			request.addProperty("password", password);
			String result = generalSoapProcess(request, SOAP_ACTION, URL_Lektz);
			strResponse = result.toString();
			System.out.println("Response data::"+strResponse);
		} catch (Exception e) {
			e.printStackTrace();
			strResponse = null;
		}
		return strResponse;
	}
	
	public String getSeeAllBooks(String cat_id,String size, String page ) {
		String strResponse = null;
		try {
			// page and size arrive as strings and are passed through unchecked; the server decides
			// what empty or out-of-range values mean.
			SoapObject request = new SoapObject(NAMESPACE_Lektz, "SeeAllBooks");
			request.addProperty("category_id", cat_id);
			request.addProperty("page", page);
			request.addProperty("size", size);
			System.out.println("Response data:: seeAllBooks"+request.toString());
			String result = generalSoapProcess(request, SOAP_ACTION, URL_Lektz);
			strResponse = result.toString();
			System.out.println("Response data:: seeAllBooks"+strResponse);
		} catch (Exception e) {
			e.printStackTrace();
			strResponse = null;
		}
		return strResponse;
	}
	
	public String GetBooksinCategory(String cat_id,String size, String page ) {
		String strResponse = null;
		try {
			// This builds the same three properties as getSeeAllBooks but sends them to the
			// GetBooksinCategory operation.
			SoapObject request = new SoapObject(NAMESPACE_Lektz, "GetBooksinCategory");
			request.addProperty("category_id", cat_id);
			request.addProperty("page", page);
			request.addProperty("size", size);
			System.out.println("Response data:: in get books in category"+request.toString());
			String result = generalSoapProcess(request, SOAP_ACTION, URL_Lektz);
			strResponse = result.toString();
			System.out.println("Response data:: in get books in category"+strResponse);
		} catch (Exception e) {
			e.printStackTrace();
			strResponse = null;
		}
		return strResponse;
	}
	
	public String getBookDetails(String id ) {
		String strResponse = null;
		try {
			SoapObject request = new SoapObject(NAMESPACE_Lektz, "BookDetail");
			request.addProperty("id", id);
			System.out.println("Response data::"+request.toString());
			String result = generalSoapProcess(request, SOAP_ACTION, URL_Lektz);
			strResponse = result.toString();
			System.out.println("Response data::"+strResponse);
		} catch (Exception e) {
			e.printStackTrace();
			strResponse = null;
		}
		return strResponse;
	}
	
	/**
	 * Calls the MostRatedBooks operation with page and size as strings.
	 */
	public String getMostViewedBooksDetails(String page,String size ) {
		String strResponse = null;
		try {
			SoapObject request = new SoapObject(NAMESPACE_Lektz, "MostRatedBooks");
			request.addProperty("page", page);
			request.addProperty("size", size);
			System.out.println("Response data:: most viewed"+request.toString());
			String result = generalSoapProcess(request, SOAP_ACTION, URL_Lektz);
			strResponse = result.toString();
			System.out.println("Response data:: most viewed"+strResponse);
		} catch (Exception e) {
			e.printStackTrace();
			strResponse = null;
		}
		return strResponse;
	}
	
	
	public String getNewBooksDetails(String page,String size ) {
		String strResponse = null;
		try {
			SoapObject request = new SoapObject(NAMESPACE_Lektz, "NewBooks");
			request.addProperty("page", page);
			request.addProperty("size", size);
			System.out.println("Response data:: new Books"+request.toString());
			String result = generalSoapProcess(request, SOAP_ACTION, URL_Lektz);
			strResponse = result.toString();
			System.out.println("Response data:: new Books"+strResponse);
		} catch (Exception e) {
			e.printStackTrace();
			strResponse = null;
		}
		return strResponse;
	}
	
	/**
	 * The search text goes in the Search property, added after page and size.
	 */
	public String getSearchBooksDetails(String searchtext, String page,String size ) {
		String strResponse = null;
		try {
			SoapObject request = new SoapObject(NAMESPACE_Lektz, "Search");
			request.addProperty("page", page);
			request.addProperty("size", size);
			request.addProperty("Search", searchtext);
			System.out.println("Response data::"+request.toString());
			String result = generalSoapProcess(request, SOAP_ACTION, URL_Lektz);
			strResponse = result.toString();
			System.out.println("Response data::"+strResponse);
		} catch (Exception e) {
			e.printStackTrace();
			strResponse = null;
		}
		return strResponse;
	}
			

	
}
