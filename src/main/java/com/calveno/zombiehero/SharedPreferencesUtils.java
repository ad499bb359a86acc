/*
 * Stores, reads and removes string values in one private preferences file, writing synchronously
 * with commit.
 */
package com.calveno.zombiehero;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    /**
     * Every method uses this file, so clear wipes every key saved here, including the purchase
     * JSON.
     */
    private static final String FILE_NAME = "gp_date";

    public static void setParam(Context context, String key, String object) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, object);
        // commit blocks until the write to disk finishes, unlike apply.
        editor.commit();
    }

    //get data
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                context.MODE_PRIVATE);

        // defaultObject must be a String or null, since any other type throws ClassCastException,
        // and the result is always a String or null typed as Object.
        return sharedPreferences.getString(key, (String) defaultObject);
    }

    //clear data
    public static void clear(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }

    //clear single key data
    public static void clearAll(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//get editor
        editor.remove(key);
        editor.commit();

    }


}
