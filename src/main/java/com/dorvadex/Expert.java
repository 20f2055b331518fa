/*
 * Fetches the text of a fixed remote endpoint and hands it back to the Cordova caller unchanged.
 * execute takes the user name and password from the JSON objects in data. It sends a GET to the
 * URL held in a string resource, with those two values as credentials, and returns the whole body
 * with Status.OK. Only connection or read failures give an ERROR result. It adds no query
 * parameters and checks neither the action name nor a "meta" object.
 */
package com.dorvadex;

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

public class Expert extends Plugin {
	public static final String NATIVE_ACTION_STRING = "Expert";
	
	String input_username;
	String input_password;
	String input_data;
	public static final String SUCCESS_PARAMETER = "success";
	public static final String DATA = "data";
	private String result; 
	String metaResult;
	String username = "API_USERNAME";
	String password="API_PASSWORD";
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
				Log.d("HelloPlugin", "Hello, this is a native function called from PhoneGap/Cordova!");
				
				Log.i("data", "data: " + data.length() + " item(s)");
				Log.i("action", "action: " + action);
				
				JSONArray jArray = data;
				Log.i("jArray length", "jArray: " + jArray.length());
				
				// The last element wins; a missing key throws and skips only that element, so an
				// empty or keyless array leaves the credentials at their earlier values, null on
				// the first call.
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
				
				DefaultHttpClient client = new DefaultHttpClient();
				String url = ctx.getResources().getString(R.string.HTTP_EXPERT);
			        
				Log.i("url", "" + url);
			        HttpGet request = new HttpGet(url);
			        Log.i("HTTP GET request", ""+  request);
			        InputStream is;
			        HttpResponse response;
					try {
						client.getCredentialsProvider().setCredentials(
				                new AuthScope(request.getURI().getHost(), request.getURI().getPort()),
				                new UsernamePasswordCredentials(input_username, input_password));
						response = client.execute(request);
						is = response.getEntity().getContent();
					} catch (Exception ex) {
						Log.e("WSclient", "Error in http connection: "
								+ ex.getMessage(), ex);
						return new PluginResult(PluginResult.Status.ERROR, "" + ex.getMessage());
					}
					
					int status = response.getStatusLine().getStatusCode();
					// A 401 or 407 is only logged; that response's body is still returned with
					// Status.OK.
					if (status == HttpStatus.SC_UNAUTHORIZED
							|| status == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
						Log.w("apiLog", "Authentication failed for API " + request.getURI());
					}
					Log.w("HTTP status code :",
							""
									+ response.getStatusLine()
											.getStatusCode());
					
					// Read response to string
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(
								is));
						StringBuilder sb = new StringBuilder();
						String line = null;
						// Lines are rejoined with "\n", so the returned string ends with a newline
						// whenever the body has any text, and is "" for an empty body.
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						is.close();
						result = sb.toString();

						Log.i("Result", result);
						// No parsing happens: any status code and any body text, an error page
						// included, comes back as Status.OK.
						return new PluginResult(PluginResult.Status.OK, "" + result);
					} catch (Exception ex) {
						Log.e("Exception", "Error in http connection: "
								+ ex.toString());
						return new PluginResult(PluginResult.Status.ERROR, "" + ex.getMessage());
					}
	}

}
