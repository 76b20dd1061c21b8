package co.welralio.simswipe.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's values in its shared preferences
 */
public class PrefHelper {

    private static final String PREF_NAME = "simswipe";

    private static SharedPreferences m_pref;

    /**
     * Must be called at the app's start, before any value is read or written
     *
     * @param context context
     */
    public static void init(Context context) {
        m_pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPrefValue(String key) {
        return m_pref.getString(key, "");
    }

    public static void setPrefValue(String key, String value) {
        m_pref.edit().putString(key, value).apply();
    }

    public static boolean getPrefValueBoolean(String key) {
        return m_pref.getBoolean(key, false);
    }

    public static void setPrefValueBoolean(String key, boolean value) {
        m_pref.edit().putBoolean(key, value).apply();
    }
}
