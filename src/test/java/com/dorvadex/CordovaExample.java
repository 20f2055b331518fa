package com.dorvadex;

import android.content.res.XmlResourceParser;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/**
 * Does what Cordova does on cordova.exec(ok, fail, SERVICE, ACTION, [args]): finds SERVICE in
 * res/xml/config.xml, makes that plugin, gives it the application as ctx and calls execute. Run by name:
 * mvn -q test -Dtest=CordovaExample -Dservice=Signup -Dargs='[{"username":"ann","pwd":"pw1"}]'
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaExample {

    static PluginResult exec(String service, String action, JSONArray args) throws Exception {
        XmlResourceParser config = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.config);
        for (int event = config.getEventType(); event != XmlPullParser.END_DOCUMENT; event = config.next()) {
            if (event == XmlPullParser.START_TAG && "plugin".equals(config.getName())
                    && service.equals(config.getAttributeValue(null, "name"))) {
                Plugin plugin = (Plugin) Class.forName(config.getAttributeValue(null, "value"))
                        .getDeclaredConstructor().newInstance();
                plugin.ctx = RuntimeEnvironment.getApplication();
                return plugin.execute(action, args, service);
            }
        }
        throw new ClassNotFoundException("no plugin " + service + " in config.xml");
    }

    @Test
    public void run() throws Exception {
        String service = System.getProperty("service");
        PluginResult result = exec(service, System.getProperty("action", service),
                new JSONArray(System.getProperty("args", "[]")));
        System.out.println(result == null ? "null" : result.getStatus() + " " + result.getMessage());
    }
}
