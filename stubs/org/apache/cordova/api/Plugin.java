// Stand-in for the plugin base class of Cordova's old Android API (org.apache.cordova.api), which no
// registry serves: only what the plugins and Cordova's side of cordova.exec use.
package org.apache.cordova.api;

import android.content.Context;

import org.json.JSONArray;

public abstract class Plugin {
    /** The Android context the plugin runs in; Cordova sets it before calling execute. */
    public Context ctx;

    /** Runs ACTION with the page's arguments; null when the plugin has no result to hand back. */
    public abstract PluginResult execute(String action, JSONArray args, String callbackId);
}
