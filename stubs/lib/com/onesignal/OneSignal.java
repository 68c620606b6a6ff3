// Stand-in for com.onesignal.OneSignal (OneSignal SDK 3.x): the push service and its servers
// can't be had here. Plain stand-in: hands back a player id made once for this install (kept in
// SharedPreferences) and no registration id; tags are kept in the same SharedPreferences.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneSignal {

    private static final String PREFS = "onesignal_standin";
    private static final String KEY_PLAYER_ID = "player_id";

    private static Context appContext;

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {

        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public void init() {
            appContext = context.getApplicationContext();
        }
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        SharedPreferences prefs = prefs();
        String playerId = prefs.getString(KEY_PLAYER_ID, null);
        if (playerId == null) {
            playerId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_PLAYER_ID, playerId).apply();
        }
        handler.idsAvailable(playerId, null);
    }

    public static void sendTag(String key, String value) {
        prefs().edit().putString("tag_" + key, value).apply();
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
