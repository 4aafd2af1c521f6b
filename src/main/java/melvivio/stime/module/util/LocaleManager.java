package melvivio.stime.module.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the language the user chose in the app (kept in the LOCALE preferences) to a context;
 * without a choice the device's language stays.
 */
public class LocaleManager {

    private static final String PREF = "LOCALE";
    private static final String KEY = "language";

    /** For attachBaseContext: the context in the chosen language. */
    public static Context setLocale(Context context) {
        String language = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(KEY, null);
        return language == null ? context : updateResources(context, language);
    }

    /** Keeps the language ("ko", "en") and applies it to the context and the application. */
    public static Context setNewLocale(Context context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
        editor.putString(KEY, language).apply();

        Context app = context.getApplicationContext();
        if (app != null) {
            Configuration config = new Configuration(app.getResources().getConfiguration());
            config.setLocale(new Locale(language));
            app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
        }
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
