package com.dorvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.BackendServer;

/** Each job as the page runs it: through config.xml, against the backend stand-in on strings.xml's port. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private static final String ANN = "\"username\":\"ann\",\"pwd\":\"pw1\"";
    private static final String PROFILE = ANN + ",\"ch\":\"170\",\"cw\":\"70\",\"tw\":\"65\",\"waist\":\"80\","
            + "\"hip\":\"95\",\"name\":\"Ann\",\"age\":\"30\",\"sex\":\"f\",\"memno\":\"7\"";
    private static final String DIET = ANN + ",\"id\":\"d1\",\"delete_id\":\"d1\",\"date\":\"2026-12-01\","
            + "\"name\":\"rice & beans\",\"calorie\":\"300\",\"carbos\":\"50\",\"protin\":\"12\",\"fat\":\"4\","
            + "\"carbos_per\":\"60\",\"protin_per\":\"25\",\"fat_per\":\"15\",\"food_type\":\"lunch\","
            + "\"consumed\":\"1\",\"unit\":\"bowl\",\"action\":";
    private static final String WORKOUT = ANN + ",\"workout_id\":\"w1\",\"exercise\":\"push ups\","
            + "\"date\":\"2026-12-01\",\"calorie\":\"80\",\"count\":\"20\",\"delete_action\":\"0\",\"action\":";
    private static final String WATER = ANN + ",\"water_id\":\"1\",\"liters\":\"1.5\",\"date\":\"2026-12-01\"";

    private HttpServer backend;

    @Before
    public void startBackend() throws Exception {
        String signin = RuntimeEnvironment.getApplication().getString(R.string.HTTP_SIGNIN);
        backend = BackendServer.start(Uri.parse(signin).getPort());
    }

    @After
    public void stopBackend() {
        backend.stop(0);
    }

    private static String call(String service, String action, String json) throws Exception {
        PluginResult result = CordovaExample.exec(service, action, new JSONArray("[{" + json + "}]"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("password logged: " + item.msg, item.msg.contains("pw1"));
        }
        if (result == null) return null;
        assertEquals(PluginResult.Status.OK, result.getStatus());
        return result.getMessage();
    }

    private static String call(String service, String json) throws Exception {
        return call(service, service, json);
    }

    private static JSONObject profileOfAnn() throws Exception {
        return new JSONObject(call("Profile", ANN)).getJSONObject("profile");
    }

    @Test
    public void signupTakesANewNameOnce() throws Exception {
        assertEquals("SUCCESS", call("Signup", ANN));
        assertEquals("LOGINFAILED", call("Signup", ANN));
    }

    @Test
    public void signin() throws Exception {
        call("Signup", ANN);
        assertEquals("SUCCESS", call("Signin", ANN));
    }

    @Test
    public void signinNew() throws Exception {
        call("Signup", ANN);
        assertEquals("SUCCESS", call("SigninNew", ANN));
    }

    @Test
    public void profileAddThenProfile() throws Exception {
        call("Signup", ANN);
        assertEquals("SUCCESS", call("ProfileAdd", PROFILE));
        JSONObject profile = profileOfAnn();
        assertEquals("Ann", profile.getString("name"));
        assertEquals("95", profile.getString("Hip"));
    }

    @Test
    public void profileEditTakesANameWithASpace() throws Exception {
        call("Signup", ANN);
        call("ProfileAdd", PROFILE);
        assertEquals("SUCCESS", call("ProfileEdit", PROFILE.replace("\"Ann\"", "\"Ann Lee\"") + ",\"ppr_u\":\"2\""));
        JSONObject profile = profileOfAnn();
        assertEquals("Ann Lee", profile.getString("name"));
        assertEquals("2", profile.getString("ppr"));
    }

    @Test
    public void primalSetsThePpr() throws Exception {
        call("Signup", ANN);
        assertEquals("FAILED", call("Primal", ANN + ",\"primal\":\"3\""));
        call("ProfileAdd", PROFILE);
        assertEquals("SUCCESS", call("Primal", ANN + ",\"primal\":\"3\""));
        assertEquals("3", profileOfAnn().getString("ppr"));
    }

    @Test
    public void watertableThenWater() throws Exception {
        call("Signup", ANN);
        assertEquals("SUCCESS", call("Watertable", WATER));
        JSONObject entry = new JSONObject(call("Water", ANN)).getJSONArray("water").getJSONObject(0);
        assertEquals("1.5", entry.getString("liters"));
        assertEquals("2026-12-01", entry.getString("date"));
    }

    private static void assertStoresThenDeletesOnce(String service, String entryAndAction) throws Exception {
        call("Signup", ANN);
        assertEquals("SUCCESS", call(service, entryAndAction + "\"add\""));
        assertEquals("SUCCESS", call(service, entryAndAction + "\"delete\""));
        assertEquals("FAILED", call(service, entryAndAction + "\"delete\""));
    }

    @Test
    public void dietStoresAndDeletes() throws Exception {
        assertStoresThenDeletesOnce("Diet", DIET);
    }

    @Test
    public void workoutStoresAndDeletes() throws Exception {
        assertStoresThenDeletesOnce("Workout", WORKOUT);
    }

    @Test
    public void expertHandsBackTheUsersOwnData() throws Exception {
        call("Signup", ANN);
        call("ProfileAdd", PROFILE);
        call("Diet", DIET + "\"add\"");
        JSONObject data = new JSONObject(call("Expert", ANN)).getJSONObject("data");
        assertEquals("Ann", data.getJSONObject("profile").getString("name"));
        assertEquals("rice & beans", data.getJSONArray("diet").getJSONObject(0).getString("name"));
        JSONObject refused = new JSONObject(call("Expert", ANN.replace("pw1", "bad")));
        assertEquals("LOGINFAILED", refused.getJSONObject("meta").getString("result"));
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefused() throws Exception {
        call("Signup", ANN);
        assertEquals("LOGINFAILED", call("Signin", ANN.replace("pw1", "bad")));
        assertEquals("LOGINFAILED", call("SigninNew", ANN.replace("ann", "bob")));
        assertEquals("LOGINFAILED", call("Profile", ANN.replace("ann", "bob")));
        assertEquals("FAILED", call("ProfileAdd", PROFILE.replace("ann", "bob")));
        assertEquals("FAILED", call("Water", ANN.replace("ann", "bob")));
    }

    @Test
    public void anotherActionGivesNull() throws Exception {
        assertNull(call("Signup", "Signin", ANN));
        assertNull(call("Profile", "Signin", ANN));
        assertNull(call("Watertable", "Water", WATER));
    }

    @Test
    public void noServerGivesAnError() throws Exception {
        backend.stop(0);
        for (String service : new String[] {"Signup", "Diet", "Water", "Expert"}) {
            PluginResult result = CordovaExample.exec(service, service, new JSONArray("[{" + DIET + "\"add\"}]"));
            assertEquals(service, PluginResult.Status.ERROR, result.getStatus());
        }
    }
}
