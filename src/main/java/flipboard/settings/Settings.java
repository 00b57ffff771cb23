/*
 * Loads saved values into the public static fields of a settings class by reflection. Each class
 * gets its own private SharedPreferences file, and init copies a stored boolean or enum name into
 * each field whose name matches a stored key. Fields with no stored key keep their declared
 * defaults. A subclass calls init with its own class from its static initializer, so values load
 * when the class is first used; the app context from FlipboardManager must already exist at that
 * point.
 */
package flipboard.settings;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.lang.reflect.Field;

/**
 * Base settings class for boolean and enum preferences.
 */
public class Settings {

    /**
     * The file name is the fully qualified class name, so each settings class keeps its keys in a
     * separate file.
     */
    public static SharedPreferences getPrefsFor(Class clazz) {
        return FlipboardManager.instance.getContext().getSharedPreferences(clazz.getName(), Context.MODE_PRIVATE);
    }

    /**
     * getFields returns only public fields, inherited ones included, and they are set with a null
     * target, so they must be static. Any failure caught by the outer catch ends the loop, and
     * later fields are not loaded. Types other than boolean and enum are skipped.
     */
    public static void init(Class clazz) {
        SharedPreferences prefs = getPrefsFor(clazz);
        try {
            Class type;
            String key;
            for (Field field : clazz.getFields()) {
                type = field.getType();
                key = field.getName();

                if (type == boolean.class) {
                    if (prefs.contains(key)) {
                        field.setBoolean(null, prefs.getBoolean(key, false));
                    }
                } else if (type.isEnum()) {
                    if (prefs.contains(key)) {
                        // Enum.valueOf throws on an unknown or null name, so a stale stored value
                        // is logged and that field keeps its default.
                        Enum<?> enum_ = null;
                        try {
                            enum_ = Enum.valueOf(type, prefs.getString(key, null));
                        } catch (RuntimeException e) {
                            Log.defaultLog.logException(e);
                        }
                        if (enum_ != null) {
                            field.set(null, enum_);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.defaultLog.logException(e);
        }
    }
}
