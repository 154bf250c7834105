/*
 * Keeps one set of reader preferences as a Gson JSON string under a single key, in one preference
 * file shared by all users. initInstance must run before getInstance, which otherwise returns
 * null. saveSettings replaces the stored value, and loadSettings rebuilds it or falls back to
 * fixed defaults.
 */
package cn.jalnotia.epub.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class ReaderSettingsDatabase {
    private static final String TAG = "ReaderSettingsDatabase";
    private static final String PREF_NAME = "reader_settings";
    private static final String SETTINGS_KEY = "settings";
    private static ReaderSettingsDatabase INSTANCE;

    private final Context mContext;

    private ReaderSettingsDatabase(Context context) {
        mContext = context;
    }

    public static void initInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ReaderSettingsDatabase(context);
        }
    }

    public static ReaderSettingsDatabase getInstance() {
        return INSTANCE;
    }

    public void saveSettings(int background, int fontsize, int fontfamily, int brightness,
                             int flipmode) {
        SharedPreferences pref = getPreference();
        ReaderSettings settings = new ReaderSettings(background, fontsize, fontfamily, brightness,
            flipmode);
        Gson gson = new Gson();
        String json = gson.toJson(settings);
        // commit writes synchronously and replaces any earlier settings.
        pref.edit().putString(SETTINGS_KEY, json).commit();
    }

    public ReaderSettings loadSettings() {
        SharedPreferences pref = getPreference();
        String json = pref.getString(SETTINGS_KEY, null);
        ReaderSettings settings;
        if (json != null) {
            Gson gson = new Gson();
            settings = gson.fromJson(json, ReaderSettings.class);
        } else {
            // Used when nothing has been saved; the arguments follow constructor order: background
            // 5, fontsize 110, fontfamily 0, brightness -1, flipmode 0.
            settings = new ReaderSettings(5, 110, 0, -1, 0);
        }
        return settings;
    }

    private SharedPreferences getPreference() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

}
