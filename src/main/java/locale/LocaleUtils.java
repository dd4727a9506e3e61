package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * The chat screens' language: the locale read from the "xnlanguage" preference, applied to each
 * activity's base context.
 */
public class LocaleUtils {
    /**
     * The locale last read from the preference; the system default until then.
     */
    public static Locale defaultLocale = Locale.getDefault();

    /**
     * Returns a context whose resources resolve in the given locale. A null locale or context
     * leaves the context as it is.
     */
    public static Context wrapContext(Context context, Locale locale) {
        if (context == null || locale == null) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.setLocale(locale);
        }
        return context.createConfigurationContext(configuration);
    }
}
