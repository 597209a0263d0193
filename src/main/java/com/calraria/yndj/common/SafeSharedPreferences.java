/*
 * Wraps one SharedPreferences file with typed getters that fall back to the caller's default
 * instead of throwing on a type mismatch. Each put commits its one value synchronously before
 * returning.
 */
package com.calraria.yndj.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences over one private file. A getter returns its default when the key is absent or
 * holds a value of another type (no ClassCastException); every put is written at once.
 * A double is stored as the long of its raw bits.
 */
public class SafeSharedPreferences {
    private final SharedPreferences sp;

    public SafeSharedPreferences(Context ctx, String fileName) {
        sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        try {
            return sp.getString(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public int getInt(String key, int def) {
        try {
            return sp.getInt(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public boolean getBoolean(String key, boolean def) {
        try {
            return sp.getBoolean(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public double getDouble(String key, double def) {
        try {
            if (!sp.contains(key)) {
                return def;
            }
            // Example: putDouble(k, 1.5) stores the long 0x3FF8000000000000, and longBitsToDouble
            // turns it back into exactly 1.5. A key written by putInt holds an Integer, so getLong
            // throws ClassCastException and def is returned.
            return Double.longBitsToDouble(sp.getLong(key, Double.doubleToRawLongBits(def)));
        } catch (ClassCastException e) {
            return def;
        }
    }

    public void putString(String key, String v) {
        // commit writes on the calling thread and returns only when done, so a read straight after
        // sees the value; on the main thread it blocks until the write ends.
        sp.edit().putString(key, v).commit();
    }

    public void putInt(String key, int v) {
        sp.edit().putInt(key, v).commit();
    }

    public void putBoolean(String key, boolean v) {
        sp.edit().putBoolean(key, v).commit();
    }

    public void putDouble(String key, double v) {
        sp.edit().putLong(key, Double.doubleToRawLongBits(v)).commit();
    }
}
