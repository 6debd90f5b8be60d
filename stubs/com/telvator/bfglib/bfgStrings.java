/*
 * Stand-in for the publisher library (com.telvator.bfglib): its strings, looked up in the settings
 * file; a key it doesn't hold comes back as itself.
 */
package com.telvator.bfglib;

public class bfgStrings {
    public static String stringFromKey(String key) {
        return bfgSettings.getString(key, key);
    }
}
