package com.valrovan.official.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * 按名称查找资源 id（getIdentifier(name, type, packageName) on the application context), so the SDK's
 * screens need no R class. {@link #setupLocale()} applies the SDK language.
 * <p>
 * The context and language are kept in static fields, so the fusion layer's ResourcesUtil (which
 * extends this class) resolves against the same app and language.
 */
public class ResourcesUtil {
    private static final String TAG = "ResourcesUtil";

    private static ResourcesUtil sInstance;

    /**
     * Static and shared with subclasses, so every instance and subclass resolves against the same
     * app.
     */
    protected static Context sContext;
    /** SDK language, e.g. "en", "zh_TW", "pt-BR"; empty = the device's own language */
    protected static String sLanguage;

    protected ResourcesUtil() {
    }

    public static synchronized ResourcesUtil get() {
        if (sInstance == null) {
            sInstance = new ResourcesUtil();
        }
        return sInstance;
    }

    /** Sets the context resources are looked up in (its application context is kept). */
    public static synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        // The application context is kept so this static field never holds an activity past its
        // life.
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    /** Sets the context and the SDK language, then applies the language. */
    public static void init(Context context, String language) {
        // The context must be set before setupLocale, which reads the resources through context().
        init(context);
        setLanguage(language);
        get().setupLocale();
    }

    public static void setLanguage(String language) {
        sLanguage = language;
    }

    public static String getLanguage() {
        return sLanguage;
    }

    /**
     * The context lookups use. Before {@link #init} it falls back to the official SDK context and
     * then to the running application.
     */
    protected Context context() {
        // Fallback order: the official SDK context, then the running application. If both are
        // null, the check below throws.
        if (sContext == null) {
            if (com.valrovan.official.common.ValroVanContext.context != null) {
                init(com.valrovan.official.common.ValroVanContext.context);
            } else {
                init(currentApplication());
            }
        }
        if (sContext == null) {
            throw new IllegalStateException("ResourcesUtil is not set up: call ResourcesUtil.init(context) first");
        }
        return sContext;
    }

    @SuppressLint("PrivateApi")
    private static Context currentApplication() {
        try {
            // ActivityThread.currentApplication is a hidden platform method reached by reflection.
            // Any failure gives null.
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    public Resources getResources() {
        return context().getResources();
    }

    /** Resource id of name in the given type ("id", "layout", ...); 0 when there is none. */
    public int getIdentifier(String name, String type) {
        Context context = context();
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // 0 is never a valid resource id. It is returned as is and logged so a wrong name shows up
        // in the log.
        if (id == 0) {
            LogUtil.Info.e(TAG, "no " + type + " resource named " + name);
        }
        return id;
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    public int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public int getString(String name) {
        return getIdentifier(name, "string");
    }

    public int getDrawable(String name) {
        return getIdentifier(name, "drawable");
    }

    public int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    public int getAnim(String name) {
        return getIdentifier(name, "anim");
    }

    public int getColor(String name) {
        return getIdentifier(name, "color");
    }

    /**
     * 设置语言: applies the SDK language to the app's resources (nothing when no language is set,
     * so the device's language stays).
     */
    @SuppressWarnings("deprecation")
    public void setupLocale() {
        Locale locale = toLocale(sLanguage);
        if (locale == null) {
            return;
        }
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        // setLocale exists from API 17. Older versions only have the public field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Updates these Resources in place, so later lookups through this context use the locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** "zh_TW", "zh-TW", "pt-BR", "en" -> a Locale; null for an empty text. */
    public static Locale toLocale(String language) {
        if (language == null || language.trim().isEmpty()) {
            return null;
        }
        // '-' is turned into '_', so "pt-BR" and "pt_BR" match. Example: " zh-tw " gives language
        // "zh" and country "TW".
        String[] parts = language.trim().replace('-', '_').split("_");
        // A trailing or doubled separator ("zh_" or "zh__TW") leaves no usable second part, so
        // only the language is kept.
        if (parts.length >= 2 && !parts[1].isEmpty()) {
            return new Locale(parts[0].toLowerCase(Locale.ROOT), parts[1].toUpperCase(Locale.ROOT));
        }
        return new Locale(parts[0].toLowerCase(Locale.ROOT));
    }
}
