/*
 * Loads typefaces from the app's fonts assets into static fields that views can reuse.
 * initialiseFonts must run after SeeChat.applicationContext is set and before any field is read.
 * It assigns five fields, with RALEWAY_BOLD and RALEWAY_SEMI_BOLD loading the same Avenir-Black
 * file; the other fields stay null until assigned.
 */
package chat.see.android.application;

import android.graphics.Typeface;

public class Fonts {
    public static Typeface RALEWAY_REGULAR, ROBOTO_MEDIUM_ITALIC, ROBOTO_THIN_ITALIC, ROBOTO_CONDENSED_REGULAR,
            ROBOTO_CONDENSED_BOLD, ROBOTO_CONDENSED_LIGHT, ROBOTO_CONDENSED_REGULAR_ITALIC,
            ROBOTO_CONDENSED_BOLD_ITALIC, ROBOTO_CONDENSED_LIGHT_ITALIC ,RALEWAY_BOLD, RALEWAY_EXTRA_BOLD,
            RALEWAY_SEMI_BOLD, RALEWAY_MEDIUM, RALEWAY_EXTRA_LIGHT, RALEWAY_LIGHT, ROBOTO_MEDIUM, AVENIR,
            RALEWAY_HEAVY, RALEWAY_THIN;

    /**
     * createFromAsset throws if a named file is missing from assets/fonts, so a renamed asset
     * fails here at startup.
     */
    public static void initialiseFonts() {
        RALEWAY_BOLD = Typeface.createFromAsset(SeeChat.applicationContext.getAssets(), "fonts/Avenir-Black.ttf");
        RALEWAY_EXTRA_BOLD = Typeface.createFromAsset(SeeChat.applicationContext.getAssets(), "fonts/Avenir_heavy.ttf");
        RALEWAY_SEMI_BOLD = Typeface.createFromAsset(SeeChat.applicationContext.getAssets(), "fonts/Avenir-Black.ttf");
        RALEWAY_MEDIUM = Typeface.createFromAsset(SeeChat.applicationContext.getAssets(), "fonts/Avenir-Medium.ttf");

        AVENIR = Typeface.createFromAsset(SeeChat.applicationContext.getAssets(), "fonts/Avenir-Book.ttf");
    }
}
