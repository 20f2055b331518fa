/*
 * Sends a workout record for a user as query parameters of an authenticated HTTP GET and turns the
 * JSON meta.result in the reply into a Cordova result. execute reads nine keys from each argument
 * object into instance fields and joins them, percent-escaped, onto a URL prefix from an Android
 * string resource. It registers fixed credentials for the URL's host and port before executing.
 * The whole body is read into result and parsed only when the Cordova action is Workout. SUCCESS
 * and FAILED both yield OK results carrying that word, while network, read and JSON failures yield
 * ERROR results carrying the exception message.
 */
package com.dorvadex;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that sends a workout record (action, delete flag, id, date, exercise, calorie,
 * count) as an authenticated HTTP GET. The JSON "action" key is kept in workoutAction because the
 * method parameter action already holds the Cordova action name.
 */
public class Workout extends Plugin {
    /**
     * Fixed credentials used for every request; the username and pwd from JavaScript only feed the
     * query string or are read and left unused.
     */
    String username = "USERNAME";
    String password = "PASSWORD";
	String input_username;
	String input_password ; 
	String input_data ;
	String workout_id;
	String exercise ;
	String date ;
	String calorie ;
	String count ;
	String workoutAction ;
	/**
	 * Passed through as the delete_action parameter without being checked here.
	 */
	String delete_action ;
	
	public static final String NATIVE_ACTION_STRING = "Workout";
	 private String result;
    public static final String META = "meta";    
    public static final String SUCCESS_PARAMETER = "success";
	/**
	 * meta.result of the latest parsed reply, compared with SUCCESS and FAILED to choose the
	 * return value.
	 */
	String metaResult;
	
    @Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		Log.d("HelloPlugin", "Hello, this is a native function called from PhoneGap/Cordova!");
		Log.i("data", "data: " + data.length() + " item(s)");
		Log.i("action", "action: " + action);
		JSONArray jArray = data;
		Log.i("jArray length", "jArray: " + jArray.length());
		// The last element wins for each field. An element missing any of the nine keys throws at
		// that key, so fields read after it keep values from earlier elements or calls.
		for (int i = 0; i < jArray.length(); i++) {
			try {
				JSONObject jObject = jArray.getJSONObject(i);
						input_username = jObject.getString("username");
						input_password = jObject.getString("pwd");
						workout_id = jObject.getString("workout_id");
						exercise = jObject.getString("exercise");
						date = jObject.getString("date") ;
						calorie = jObject.getString("calorie") ;
						workoutAction = jObject.getString("action") ;
						count = jObject.getString("count") ;
						delete_action = jObject.getString("delete_action") ;
						Log.i("username & password", "username: " + username);
						
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		 DefaultHttpClient httpClient = new DefaultHttpClient();
			// Field names are remapped into parameters: workoutAction becomes action and
			// workout_id becomes workoutid, and device=a is fixed. For example, exercise push ups
			// and calorie 50 give exercise=push%20ups&calorie=50.
			String url = ctx.getResources().getString(R.string.HTTP_WORKOUT)+"username="+Uri.encode(input_username)+"&action="+Uri.encode(workoutAction)+
					"&delete_action="+Uri.encode(delete_action)+"&device=a"+"&workoutid="+Uri.encode(workout_id)+"&date="+Uri.encode(date)+
					"&exercise="+Uri.encode(exercise)+"&calorie="+Uri.encode(calorie)+"&count="+Uri.encode(count);
Log.i("url", "" + url);
		HttpGet httpGet = new HttpGet(url);
Log.i("HTTP GET request", "" + httpGet);
		HttpResponse httpResponse=null;
		InputStream in=null;
		try {
			// The AuthScope holds the URL's own host and port, so the fixed credentials go only
			// to the server the URL names.
			httpClient.getCredentialsProvider().setCredentials(
					new AuthScope(httpGet.getURI().getHost(), httpGet.getURI().getPort()),
					new UsernamePasswordCredentials(username, password));
			
			 // A failure here, or a response without an entity, skips the status check and returns
			 // an ERROR result.
			 httpResponse = httpClient.execute(httpGet);
			 in = httpResponse.getEntity().getContent();
		} catch (Exception e) {
			Log.e("WSclient", "Error in http connection: " + e.getMessage(), e);
			// When the connection fails, the caller receives an error result.
			return new PluginResult(PluginResult.Status.ERROR, "" + e.getMessage());
		} 
		// 401 and 407 are logged only; the body is still read and parsed below.
		int status = httpResponse.getStatusLine().getStatusCode();
		if (status == HttpStatus.SC_UNAUTHORIZED || status == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
			  Log.w("jordan", "Authentication failed for API " + httpGet.getURI());
		 }
		Log.w("HTTP status code :", "" + httpResponse.getStatusLine().getStatusCode());

		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			StringBuilder sb = new StringBuilder();
			String line = null;

			// readLine strips terminators, so each line gets \n appended, e.g. a CRLF b becomes
			// a\nb\n.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			
			in.close();
			result = sb.toString();
			Log.i("Result", result);
			// The request and read have already happened, so other action names reach the server
			// and then return null.
			if (NATIVE_ACTION_STRING.equals(action)) {
				
				Log.i("action inside return function", action);
				try{
				JSONObject jo = new JSONObject(result);
				   // If "meta" is absent this call throws, which is handled below by returning
				   // an error result.
				   JSONObject metaData= jo.getJSONObject(META);
				   Log.i("Result from server", "Result: " + metaData);
				   if (null != metaData) {
			            Log.i("jordan", "metaData for API " + url + "; meta :" + metaData);
			            // Throws when meta lacks result, turning into an ERROR result through the
			            // handler below.
			            metaResult = metaData.getString("result");
			            Log.i("metaResult","" + metaResult);
			            if(metaResult!=null && metaResult.equals("SUCCESS")){
			            	Log.i("Parsed Result", "SUCCESS");
			            	// Only the word SUCCESS is returned, not the body, matching the FAILED
			            	// branch in form.
			            	return new PluginResult(PluginResult.Status.OK, ""+metaResult);
			            }else if(metaResult!=null && metaResult.equals("FAILED")){
			            		Log.i("Parsed Result", "FAILURE");
			            		return new PluginResult(PluginResult.Status.OK, ""+metaResult);
			            }
			        }else{
			        	 Log.i("casey", "No metaData for API " + url);
			        }
				}catch(JSONException e){
					Log.e("JSON catch", "getMeta() : " + e.getMessage());
					return new PluginResult(PluginResult.Status.ERROR, "" + e.getMessage());	
				}
			
			}
		} catch (Exception e) {
			Log.e("Exception", "Error in http connection: " + e.toString());
			return new PluginResult(PluginResult.Status.ERROR, "" + e.getMessage());
		}
		
		// Reached for an unmatched action or an unexpected meta result.
		return null;
	}
}
