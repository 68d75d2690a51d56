/*
 * Static preference helpers for the engine: the six getters and setters pass straight through to
 * CommonMethods. clearAllData empties the private SharedPreferences file named by PREFERENCE_NAME
 * through the engine's context, and getMimeType guesses a MIME type from a URL's extension.
 */
package chat.see.xmppengine.application;

import android.content.Context;
import android.webkit.MimeTypeMap;

import chat.see.android.application.CommonMethods;
import chat.see.xmppengine.SeeChatEngine;

/**
 * The engine's preference helpers. They use CommonMethods' file, see_chat_shared_preference.
 */
public class HelperMethods {
    private static final String PREFERENCE_NAME = "see_chat_shared_preference";

    public static void setIntPreferenceData(String key, int value) {
        CommonMethods.setIntPreferenceData(key, value);
    }

    public static int getIntPreference(String key, int defaultValue) {
        return CommonMethods.getIntPreference(key, defaultValue);
    }

    public static void setStringPreferenceData(String key, String value) {
        CommonMethods.setStringPreferenceData(key, value);
    }

    public static String getStringPreference(String key, String defaultValue) {
        return CommonMethods.getStringPreference(key, defaultValue);
    }

    public static void setBooleanPreference(String key, boolean value) {
        CommonMethods.setBooleanPreference(key, value);
    }

    public static boolean getBooleanPreference(String key, boolean defaultValue) {
        return CommonMethods.getBooleanPreference(key, defaultValue);
    }

    public static void clearAllData() {
        // commit writes synchronously and blocks until the file is saved; SeeChatEngine.context
        // must already be set, or this throws.
        SeeChatEngine.context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Any failure, including an unknown extension, falls back to image/jpeg.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // getFileExtensionFromUrl gives an empty string for a URL with no extension, and that maps
        // to null, so "x/photo.png" yields image/png while "x/photo" yields image/jpeg.
        String mimeType = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType == null || mimeType.isEmpty() ? "image/jpeg" : mimeType;
    }
}
