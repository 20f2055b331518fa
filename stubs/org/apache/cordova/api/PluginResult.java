// Stand-in for the plugin result of Cordova's old Android API (org.apache.cordova.api), which no
// registry serves: a status and the message that the page's callback receives.
package org.apache.cordova.api;

public class PluginResult {
    public enum Status { OK, ERROR }

    private final Status status;
    private final String message;

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
