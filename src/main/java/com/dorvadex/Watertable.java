/*
 * Cordova plugin that sends one water record (water id, liters, date) for a user as query
 * parameters of an authenticated HTTP GET and reports the server's JSON meta.result verdict.
 * execute copies the argument values into instance fields and builds the URL on a prefix from an
 * Android string resource. It sends the request with fixed credentials, reads the body into the
 * result field and parses it only when the action name is Watertable. SUCCESS and FAILED both come
 * back as OK results carrying that word, so JavaScript must read the message to tell them apart.
 * Network, read and JSON failures come back as ERROR results with the exception message.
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

public class Watertable extends Plugin {
    /**
     * Fixed credentials registered with the HTTP client for each request; the pwd value from
     * JavaScript is read but not sent.
     */
    String username = "USERNAME";
    String password = "PASSWORD";
	String input_username;
	String input_password ; 
	String input_data ;
	/**
	 * Record values for the query string, set from the last array element that supplied them and
	 * kept on the instance between calls.
	 */
	String water_id;
	String liters ;
	String date ;
	
	public static final String NATIVE_ACTION_STRING = "Watertable";
	 private String result;
    public static final String META = "meta";    
    public static final String SUCCESS_PARAMETER = "success";
	String metaResult;
    @Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		Log.d("HelloPlugin", "Hello, this is a native function called from PhoneGap/Cordova!");
		Log.i("data", "data: " + data.length() + " item(s)");
		Log.i("action", "action: " + action);
		JSONArray jArray = data;
		Log.i("jArray length", "jArray: " + jArray.length());
		// An element lacking any of the five keys throws at that key. Keys read before it stay
		// assigned, while the later fields keep their earlier values.
		for (int i = 0; i < jArray.length(); i++) {
			try {
				JSONObject jObject = jArray.getJSONObject(i);
						input_username = jObject.getString("username");
						input_password = jObject.getString("pwd");
						water_id = jObject.getString("water_id");
						liters = jObject.getString("liters") ;
						date = jObject.getString("date");
						Log.i("username & password", "username: " + username);
						
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		 DefaultHttpClient httpClient = new DefaultHttpClient();
			// The username value is sent as user, and device=a is always added. For example, user
			// ann b, water_id 7 and liters 1.5 give
			// user=ann%20b&device=a&water_id=7&liters=1.5&date= followed by the escaped date,
			// after the resource prefix.
			String url = ctx.getResources().getString(R.string.HTTP_WATERTABLE_ANDROID)+"user="+Uri.encode(input_username)+"&device=a"+"&water_id="+Uri.encode(water_id)+"&liters="+Uri.encode(liters)+
				"&date="+Uri.encode(date);
Log.i("url", "" + url);
		HttpGet httpGet = new HttpGet(url);
Log.i("HTTP GET request", "" + httpGet);
		HttpResponse httpResponse=null;
		InputStream in=null;
		try {
			// The AuthScope holds the URL's own host and port, so the fixed credentials are sent
			// only to the host the resource URL points at.
			httpClient.getCredentialsProvider().setCredentials(
					new AuthScope(httpGet.getURI().getHost(), httpGet.getURI().getPort()),
					new UsernamePasswordCredentials(username, password));
			
			 httpResponse = httpClient.execute(httpGet);
			 in = httpResponse.getEntity().getContent();
		} catch (Exception e) {
			Log.e("WSclient", "Error in http connection: " + e.getMessage(), e);
			// An error result here means the request failed before any status was known.
			return new PluginResult(PluginResult.Status.ERROR, "" + e.getMessage());
		} 
		// Authentication failures are only logged here; the body is read and parsed regardless of
		// status.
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

			// Each line loses its terminator in readLine and gets \n back, so the rebuilt text
			// parses as the same JSON.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			
			in.close();
			result = sb.toString();
			Log.i("Result", result);
			// Other action names still send the request and read the body, then skip parsing and
			// return null.
			if (NATIVE_ACTION_STRING.equals(action)) {
				
				Log.i("action inside return function", action);
				try{
				JSONObject jo = new JSONObject(result);
				   // A missing "meta" key throws and lands in the JSONException handler, which
				   // returns an error result.
				   JSONObject metaData= jo.getJSONObject(META);
				   Log.i("Result from server", "Result: " + metaData);
				   if (null != metaData) {
			            Log.i("jordan", "metaData for API " + url + "; meta :" + metaData);
			            // A missing result key throws and is returned as an ERROR result by the
			            // handler below.
			            metaResult = metaData.getString("result");
			            Log.i("metaResult","" + metaResult);
			            if(metaResult!=null && metaResult.equals("SUCCESS")){
			            	Log.i("Parsed Result", "SUCCESS");
			            	// Unlike Water, which returns the whole body, SUCCESS here returns
			            	// just the word, so this reply and the FAILED one differ only in text.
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
		
		// Reached when the action differs or meta.result is neither SUCCESS nor FAILED.
		return null;
	}
}
