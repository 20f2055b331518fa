/*
 * Sends the username and password from a Cordova call to a remote sign-in endpoint and returns the
 * server's verdict to the web layer. execute pulls the two values out of the JSON arguments into
 * instance fields and puts them in the query of a GET request built on a string resource. It sends
 * the request with fixed HTTP authentication, reads the whole body and, when the action name
 * matches, picks meta.result out of the JSON reply.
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

public class Signin extends Plugin {
    public static final String NATIVE_ACTION_STRING = "Signin";
    public static final String SUCCESS_PARAMETER = "success";
    public static final String META = "meta";
    
    /**
     * Fixed service credentials for HTTP authentication, distinct from the user's sign-in values
     * read from the arguments.
     */
    String username = "API_USERNAME";
    String password = "API_PASSWORD";
    String input_username;
    String input_password;
    String input_data;
    String metaResult;
    
	private String result;
	
	@Override
    public PluginResult execute(String action, JSONArray data, String callbackId) {
		Log.d("HelloPlugin", "Hello, this is a native function called from PhoneGap/Cordova!");
		Log.i("data", "data: " + data.length() + " item(s)");
		Log.i("action", "action: " + action);
		JSONArray jArray = data;
		Log.i("jArray length", "jArray: " + jArray.length());

		// Every element overwrites the same two fields, so the last one read wins; an element
		// without username or pwd only prints its exception.
		for(int i=0; i < jArray.length(); i++) { 
			try { 
				JSONObject jObject = jArray.getJSONObject(i);
				input_username = jObject.getString("username"); 
				input_password = jObject.getString("pwd");
				Log.i("username & password","username: " + username);
			} catch (JSONException e) { 
				e.printStackTrace();
			} 
		} 
		//call HTTP with get method and username and password in the url
		DefaultHttpClient client = new DefaultHttpClient();//android default http client
		String endpoint = ctx.getResources().getString(R.string.HTTP_SIGNIN_ANDROID);
		// The values are percent-encoded, so a password such as p&q travels as p%26q and does not
		// break the query; model=a is sent with every request.
		String url  = endpoint + "username=" + Uri.encode(input_username) + "&pass=" + Uri.encode(input_password) + "&model=a";
		Log.i("url", "" + endpoint);
		HttpGet get = new HttpGet(url);
		Log.i("HTTP GET request", "GET " + endpoint);
		//adding username and password
		try {
			HttpResponse response;
			client.getCredentialsProvider().setCredentials(new AuthScope(get.getURI().getHost(), get.getURI().getPort()), new UsernamePasswordCredentials(username, password));
			response = client.execute(get);
			InputStream is = response.getEntity().getContent();

			//HTTP response status code
			int res = response.getStatusLine().getStatusCode();

			// A 401 or 407 is only logged; the body is still read and parsed below.
			if (res == HttpStatus.SC_UNAUTHORIZED
					|| res == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
				Log.w("kumar", "Authentication failed for API "
						+ endpoint);
			}

			Log.w("HTTP status code :", "" + response.getStatusLine().getStatusCode());
			//read the server's response into a string
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();

				Log.i("Result", result);
				
				if (NATIVE_ACTION_STRING.equals(action)) {

					Log.i("action inside return function", action);
					try {
						JSONObject jo = new JSONObject(result);
						JSONObject meta = jo.getJSONObject(META);
						Log.i("Result from server", "Result: " + meta);
						if (meta != null) {
							Log.i("kumar", "metaData for API "
									+ endpoint + "; meta :"
									+ meta);

							metaResult = meta.getString("result");
							Log.i("metaResult", ""+ metaResult);
		
							// SUCCESS and LOGINFAILED both return status OK with the text, so the
							// caller tells them apart by the message; any other result falls
							// through to the null return.
							if (metaResult != null
									&& metaResult.equals("SUCCESS")) {
								Log.i("Parsed Result", "SUCCESS");
								return new PluginResult(PluginResult.Status.OK, ""+ metaResult);
							}
							else if(metaResult != null && metaResult.equals("LOGINFAILED")){
								Log.i("Parsed Result", "FAILURE");
								return new PluginResult(PluginResult.Status.OK, "" + metaResult);
							}
	
						}

						else {
							Log.i("selva", "No metaData for API "
									+ endpoint);
							
						}
					}
					catch (JSONException je) {
						// Reached when the body is not JSON or lacks meta or meta.result; it is
						// reported as ERROR with the parser message.
						Log.e("JSON catch",
								"getMeta() : " + je.getMessage());
						return new PluginResult(PluginResult.Status.ERROR, "" + je.getMessage());
					}
				}
			}
			catch (Exception e) {                                           
				Log.e("Exception", "Error in http connection: " + e.toString());
				return new PluginResult(PluginResult.Status.ERROR, "" + e.getMessage());
			}

		}
		catch (Exception e) {
			// Errors while executing the request, such as no network, are reported as ERROR here.
			Log.e("WSclient", "Error in http connection: " + e.getMessage(), e);
			return new PluginResult(PluginResult.Status.ERROR, "" + e.getMessage());
		}
		// Reached when the action name differs or the result is neither SUCCESS nor LOGINFAILED.
		return null;

	}
    
}
