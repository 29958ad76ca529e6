package com.selderix.codedz;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies a language to a screen. Called before setContentView, so the layout inflated next and
 * the strings read after it come from that language's resources, laid out in its direction.
 */
public class Lang {

    public void setAppLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // setLocale also sets the layout direction, so "ar" lays out right-to-left.
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
