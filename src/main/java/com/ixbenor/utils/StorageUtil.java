package com.ixbenor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one SharedPreferences file named "filePreferences". It is bound lazily to the first
 * context passed in, and that binding is kept for the life of the shared instance.
 */
public class StorageUtil {
    private static StorageUtil instance;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public StorageUtil() {
    }

    public static StorageUtil getInstance() {
        if (instance == null) {
            instance = new StorageUtil();
        }
        return instance;
    }


    /**
     * Get value String from storage
     *
     * @param context
     * @param name
     * @param defaultValue
     * @return
     */
    public String getPreferencesString(Context context, String name, String defaultValue) {
        checkPreferencesInitialization(context);

        String value = sharedPreferences.getString(name, defaultValue);
        return value;
    }

    /**
     * Get value Integer from storage
     *
     * @param context
     * @param name
     * @param defaultValue
     * @return
     */
    public int getPreferencesInt(Context context, String name, int defaultValue) {
        checkPreferencesInitialization(context);

        int value = sharedPreferences.getInt(name, defaultValue);
        return value;
    }

    /**
     * Get value Float from storage
     *
     * @param context
     * @param name
     * @param defaultValue
     * @return
     */
    public float getPreferencesFloat(Context context, String name, float defaultValue) {
        checkPreferencesInitialization(context);

        float value = sharedPreferences.getFloat(name, defaultValue);
        return value;
    }

    /**
     * Get value Boolean from storage
     *
     * @param context
     * @param name
     * @param defaultValue
     * @return
     */
    public boolean getPreferencesBoolean(Context context, String name, boolean defaultValue) {
        checkPreferencesInitialization(context);

        boolean value = sharedPreferences.getBoolean(name, defaultValue);
        return value;
    }

    /**
     * Save value String from storage
     *
     * @param context
     * @param name
     * @param value
     */
    public void putPreferenceString(Context context, String name, String value) {
        checkPreferencesInitialization(context);

        editor.putString(name, value);
        // commit() writes synchronously on the calling thread and returns once the value is on
        // disk.
        editor.commit();
    }

    /**
     * Save value Integer from storage
     *
     * @param context
     * @param name
     * @param value
     */
    public void putPreferenceInt(Context context, String name, int value) {
        checkPreferencesInitialization(context);

        editor.putInt(name, value);
        editor.commit();
    }

    /**
     * Save value Float from storage
     *
     * @param context
     * @param name
     * @param value
     */
    public void putPreferenceFloat(Context context, String name, float value) {
        checkPreferencesInitialization(context);

        editor.putFloat(name, value);
        editor.commit();
    }

    /**
     * Save value Boolean from storage
     *
     * @param context
     * @param name
     * @param value
     */
    public void putPreferenceBoolean(Context context, String name, boolean value) {
        checkPreferencesInitialization(context);

        editor.putBoolean(name, value);
        editor.commit();
    }

    /**
     * Delete value from storage
     *
     * @param context
     * @param name
     */
    public void deletePreferenceValue(Context context, String name) {
        checkPreferencesInitialization(context);

        editor.remove(name);
        editor.commit();
    }


    /**
     * Runs only on first use. Later calls ignore their context, and a single editor is reused for
     * every write.
     */
    private void checkPreferencesInitialization(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("filePreferences", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        }
    }

}
