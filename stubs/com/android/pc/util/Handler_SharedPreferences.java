// Stand-in for the com.android.pc.util library (not served by Maven Central):
// Handler_SharedPreferences. Reads and writes the app's SharedPreferences file named prefsName
// (MODE_PRIVATE), through the Application kept by Ioc.getIoc().init(...).
// getValueByName type: 1 = int (default 0), 2 = boolean (default false).
// WriteSharedPreferences stores an Integer, Boolean or String value (commit()).
package com.android.pc.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.pc.ioc.app.Ioc;

public class Handler_SharedPreferences {

    public static Object getValueByName(String prefsName, String key, int type) {
        SharedPreferences prefs = prefs(prefsName);
        switch (type) {
            case 1:
                return prefs.getInt(key, 0);
            case 2:
                return prefs.getBoolean(key, false);
            default:
                throw new IllegalArgumentException("unsupported type " + type);
        }
    }

    public static void WriteSharedPreferences(String prefsName, String key, Object value) {
        SharedPreferences.Editor editor = prefs(prefsName).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            throw new IllegalArgumentException("unsupported value " + value);
        }
        editor.commit();
    }

    private static SharedPreferences prefs(String prefsName) {
        Application app = Ioc.getIoc().getApplication();
        if (app == null) {
            throw new IllegalStateException("Ioc.getIoc().init(Application) has not been called");
        }
        return app.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
