package com.BelveDex.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last response of each request type for the app, so a screen can show it before its
 * next request returns. Keys are request types as decimal strings.
 */
public class ApiClient {

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("api_client", Context.MODE_PRIVATE);
    }

    /** The stored response for key, or defaultValue when none was stored. */
    public static String request(String key, String defaultValue, Context context) {
        return store(context).getString(key, defaultValue);
    }

    /** Stores value under key; true only when it differs from what was stored. */
    public static boolean saveResponse(String key, String value, Context context) {
        if (value.equals(request(key, null, context))) {
            return false;
        }
        store(context).edit().putString(key, value).commit();
        return true;
    }
}
