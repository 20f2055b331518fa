/*
 * Forwards one diet-entry operation from the Cordova web layer to a remote HTTP service and
 * reports the service's verdict. execute copies the values of the JSON objects in data into
 * instance fields. It builds a GET URL from a string resource plus URL-encoded query parameters
 * and sends it with account credentials scoped to the URL's host and port. It then reads the body
 * and maps the "result" string inside its "meta" object onto a PluginResult. The fields outlive
 * each call on the same instance, so a value the current call does not overwrite keeps its earlier
 * value.
 */
package com.dorvadex;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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

public class Diet extends Plugin {
	
	public static final String NATIVE_ACTION_STRING = "Diet";

	public static final String SUCCESS_PARAMETER = "success";
	String input_data;
	String input_username;
	String input_password;

	String delete_id;

	String id;
	String date;
	String name;
	String calorie;
	String carbos;
	String protin;
	String fat;
	
	String carbos_per;
	String protin_per;
	String fat_per;
	
	String food_type;
	String dietAction;
	public static final String META = "meta";
	private String result; 
	String metaResult;
	String username = "API_USERNAME";
	String password="API_PASSWORD";
	String consumed;
	String unit;
	
	// URL-encodes a query parameter value; a missing value stays "null"
	private static String encode(String value) {
		try {
			// For example "x y&z" becomes "x+y%26z"; Java guarantees UTF-8 support, so the
			// fallback below returns the raw text only if that guarantee were broken.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		
		Log.d("HelloPlugin", "Hello, this is a native function called from PhoneGap/Cordova!");
		
		Log.i("data", "data: " + data.length() + " item(s)");
		Log.i("action", "action: " + action);
		
		JSONArray jArray = data;
		Log.i("jArray length", "jArray: " + jArray.length());
		
		// Every element overwrites the same fields, so with several objects the last one wins; an
		// empty array leaves the fields as they were, null on the first call, which encode sends
		// as the text "null".
		for (int i = 0; i < jArray.length(); i++) {
			// getString throws when a key is absent, and the catch abandons only the rest of that
			// element: keys read before the missing one are updated, those after it keep their
			// earlier values.
			try {
				JSONObject jObject = jArray.getJSONObject(i);
				
				input_username = jObject.getString("username");
				input_password = jObject.getString("pwd");
				id = jObject.getString("id");
				delete_id = jObject.getString("delete_id");
				date = jObject.getString("date");
				name = jObject.getString("name");
				calorie = jObject.getString("calorie");
				carbos = jObject.getString("carbos");
				protin = jObject.getString("protin");
				fat = jObject.getString("fat");
				carbos_per = jObject.getString("carbos_per");
				protin_per = jObject.getString("protin_per");
				fat_per = jObject.getString("fat_per");
				food_type = jObject.getString("food_type");
				dietAction = jObject.getString("action");
				consumed = jObject.getString("consumed");
				unit = jObject.getString("unit");
				 
				Log.i("username & password", "username: " + username);
		  } catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		DefaultHttpClient client = new DefaultHttpClient();
	        // "username=" is appended straight after the resource string, so that string must
	        // already end where a query parameter can start, such as with "?". The device
	        // parameter is fixed to "a"; every other value passes through encode.
	        String url = ctx.getResources().getString(R.string.HTTP_DIET)+ "username=" + encode(input_username)
	        		+ "&action=" + encode(dietAction) + "&device=" + "a" +
	        		 "&diet_id=" + encode(id) + "&delete_id=" + encode(delete_id) + "&date="
	    		+ encode(date) + "&name=" + encode(name) + "&calorie=" + encode(calorie) +
	    		"&carbos=" + encode(carbos) + "&protin=" + encode(protin)
	    		+ "&fat=" + encode(fat) + "&carbos_per=" + encode(carbos_per) + "&protin_per="
	    		+ encode(protin_per) + "&fat_per=" + encode(fat_per) + "&food_type=" +
	    		encode(food_type)  + 
	    		"&consumed=" + encode(consumed) + "&unit=" + encode(unit);
	        
	        Log.i("url", "" + url);
	        HttpGet request = new HttpGet(url);
	        Log.i("HTTP GET request", ""+  request);
	        InputStream is;
	        HttpResponse response;
			try {
				// The AuthScope uses the request's own host and port; when the URL names no port
				// getPort returns -1, which AuthScope treats as any port. The credentials are the
				// username and password fields, not the values read from data.
				client.getCredentialsProvider().setCredentials(
		                new AuthScope(request.getURI().getHost(), request.getURI().getPort()),
		                new UsernamePasswordCredentials(username, password));
				// Any failure here, including a response without an entity, ends the call with an
				// ERROR result carrying the exception message.
				response = client.execute(request);
				is = response.getEntity().getContent();
			} catch (Exception ex) {
				Log.e("WSclient", "Error in http connection: "
						+ ex.getMessage(), ex);
				return new PluginResult(PluginResult.Status.ERROR, "" + ex.getMessage());
			}
			
			int status = response.getStatusLine().getStatusCode();
			// A 401 or 407 is only logged; the body is still read and parsed like any other
			// response.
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
				// readLine drops line endings and each line gets "\n" back, so the text ends with
				// a newline, which JSONObject parsing tolerates; the reader decodes with the
				// platform default charset.
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();

				Log.i("Result", result);
				// Only the action name "Diet" gets its reply parsed; any other action returns null
				// after the request has already been sent.
				if ("Diet".equals(action)) {
					Log.i("action inside return function", action);
				try {
					
					// A body that is not JSON, or that lacks a "meta" object or its "result"
					// string, throws JSONException and becomes an ERROR result below.
					JSONObject object = new JSONObject(result);					
					JSONObject meta = object.getJSONObject(META);

					Log.i("Result from server", "Result: " + meta);
					if (meta != null) {
						
						Log.i("apiLog", "metaData for API " + url + "; meta :" + meta);
						
						metaResult = meta
								.getString("result");
						Log.i("metaResult", "" + metaResult);
						// Both "SUCCESS" and "FAILED" return Status.OK with the word itself as the
						// message, so the caller tells them apart by the text; any other value
						// returns null.
						if (metaResult != null && metaResult.equals("SUCCESS")) {
						Log.i("Parsed Result", "SUCCESS");
						return new PluginResult(PluginResult.Status.OK, "" + metaResult);
						} else if(metaResult != null && metaResult.equals("FAILED")){
						Log.i("Parsed Result", "FAILURE");
						return new PluginResult(PluginResult.Status.OK, "" + metaResult);
						
						} else {
							return null;
						}
					} else {
						Log.i("apiMeta", "No metaData for API " + url);
						return null;
					}
	
				} catch (JSONException e) {
					Log.e("JSON catch", "getMeta() : " + e.getMessage());
					return new PluginResult(PluginResult.Status.ERROR, "" + e.getMessage());
				}
				} else{
				return null;
				}
			} catch (Exception ex) {
				// Reached on I/O errors while reading the body, which also end as an ERROR result.
				Log.e("Exception", "Error in http connection: "
						+ ex.toString());
				return new PluginResult(PluginResult.Status.ERROR, "" + ex.getMessage());
			}
		
	}

}
