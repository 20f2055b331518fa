/*
 * Cordova plugin that takes a user name from the JavaScript arguments, sends it as the name query
 * parameter of an HTTP GET, and reports the server's JSON meta.result verdict back. The URL prefix
 * comes from an Android string resource. execute first copies argument values into instance
 * fields, then sends the request with fixed credentials. It then reads the whole body into the
 * result field and parses it only when the action name is Water. Fields live on the plugin
 * instance, so a value not supplied in a call keeps whatever an earlier call left there.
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

public class Water extends Plugin {
    /**
     * Fixed credentials given to the HTTP client for every request, independent of the user name
     * and password passed in from JavaScript.
     */
    String username = "USERNAME";
    String password = "PASSWORD";
	String input_username;
	String input_password ; 
	String input_data ;
	
	public static final String NATIVE_ACTION_STRING = "Water";
	 /**
	  * Holds the full body of the latest response and is overwritten by each call that gets one.
	  */
	 private String result;
    public static final String META = "meta";    
    public static final String SUCCESS_PARAMETER = "success";
	String metaResult;
	String metaResult1;
    @Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		Log.d("HelloPlugin", "Hello, this is a native function called from PhoneGap/Cordova!");
		Log.i("data", "data: " + data.length() + " item(s)");
		Log.i("action", "action: " + action);
		JSONArray jArray = data;
		Log.i("jArray length", "jArray: " + jArray.length());
		// Each element overwrites the same fields, so with several objects the last one wins. An
		// element missing username or pwd throws at that key, is logged and skipped. An empty
		// array leaves input_username as an earlier call set it, or null on the first call.
		for (int i = 0; i < jArray.length(); i++) {
			try {
				JSONObject jObject = jArray.getJSONObject(i);
						input_username = jObject.getString("username");
						input_password = jObject.getString("pwd");
						Log.i("username & password", "username: " + username);
						
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		 DefaultHttpClient httpClient = new DefaultHttpClient();
// The resource prefix is joined directly to name=, so the prefix itself must supply any ? or &
// separator. Uri.encode percent-escapes the user name, e.g. ann b becomes name=ann%20b.
String url = ctx.getResources().getString(R.string.HTTP_WATER_ANDROID)+"name="+Uri.encode(input_username);
Log.i("url", "" + url);
		HttpGet httpGet = new HttpGet(url);
Log.i("HTTP GET request", "" + httpGet);
		HttpResponse httpResponse=null;
		InputStream in=null;
		try {
			// The AuthScope holds the URL's own host and port, so these fixed credentials are
			// offered only to the server the URL names.
			httpClient.getCredentialsProvider().setCredentials(
					new AuthScope(httpGet.getURI().getHost(), httpGet.getURI().getPort()),
					new UsernamePasswordCredentials(username, password));
			
			 httpResponse = httpClient.execute(httpGet);
			 in = httpResponse.getEntity().getContent();
		} catch (Exception e) {
			Log.e("WSclient", "Error in http connection: " + e.getMessage(), e);
			// An error result reaches the caller when the request cannot be sent or the response has
			// no entity.
			return new PluginResult(PluginResult.Status.ERROR, "" + e.getMessage());
		} 
		// A 401 or 407 status is only logged; the body is still read and parsed below like any
		// other response.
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

			// readLine drops line terminators and each line is re-ended with \n, so a body of a
			// CRLF b becomes a\nb\n, which JSON parsing tolerates.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			
			in.close();
			result = sb.toString();
			Log.i("Result", result);
			// The request and body read happen before this check, so any other action still hits
			// the server and then falls through to the null return.
			if (NATIVE_ACTION_STRING.equals(action)) {
				
				Log.i("action inside return function", action);
				try{
				JSONObject jo = new JSONObject(result);
				   JSONObject metaData= jo.getJSONObject(META);
				   Log.i("Result from server", "Result: " + metaData);
				   if (null != metaData) {
			            Log.i("jordan", "metaData for API " + url + "; meta :" + metaData);
			            // getString throws when meta has no result key, and that lands in the
			            // JSONException handler as an error result.
			            metaResult1 = metaData.getString("result");
			            Log.i("metaResult","" + metaResult1);
			            if(metaResult1!=null && metaResult1.equals("SUCCESS")){
			            	Log.i("Parsed Result", "SUCCESS");
			            	// On SUCCESS the whole response body goes back to JavaScript, while on
			            	// FAILED only the word FAILED does.
			            	return new PluginResult(PluginResult.Status.OK, ""+result);
			            }else if(metaResult1!=null && metaResult1.equals("FAILED")){
			            		Log.i("Parsed Result", "FAILURE");
			            		return new PluginResult(PluginResult.Status.OK, ""+metaResult1);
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
		// Reached for a non-matching action or a result other than SUCCESS or FAILED.
		return null;
	}
}
