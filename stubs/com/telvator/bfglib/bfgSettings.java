/*
 * Stand-in for the publisher library (com.telvator.bfglib): settings, read from the plain file
 * bfg_settings.properties in the app's assets when the manager is initialized.
 */
package com.telvator.bfglib;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class bfgSettings {
    private static final Properties sSettings = new Properties();

    static void load(Context context) {
        try (InputStream in = context.getAssets().open("bfg_settings.properties")) {
            sSettings.load(in);
        } catch (IOException e) {
            Log.e(bfgManager.TAG, "no settings file", e);
        }
    }

    public static String getString(String key, String defaultValue) {
        return sSettings.getProperty(key, defaultValue);
    }
}
