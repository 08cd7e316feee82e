/*
 * Stores string pairs in a named SharedPreferences file. put writes through an editor and either
 * commits synchronously or applies asynchronously, depending on the mode chosen with
 * setStorageMode. The mode defaults to COMMIT.
 */
package com.miui.home.launcher.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharePrefencesStorage extends DiskStorage<String, String> {
    private SharedPreferences sp;
    private StoageMode stoageMode = StoageMode.COMMIT;

    public SharePrefencesStorage(Context context, String name) {
        this(context, name, Context.MODE_PRIVATE);
    }

    public SharePrefencesStorage(Context context, String name, int model) {
        sp = context.getSharedPreferences(name, model);
    }

    public String get(String key) {
        // A missing key yields the empty string, not null.
        return get(key, "");
    }

    public String get(String key, String def) {
        return sp.getString(key, def);
    }

    public Map<String, String> getAll() {
        return (Map<String, String>) sp.getAll();
    }

    public void put(String key, String value) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        if (stoageMode == StoageMode.COMMIT) {
            edit.commit();
        } else if (stoageMode == StoageMode.APPLY) {
            edit.apply();
        }
    }

    public String remove(String key) {
        SharedPreferences.Editor edit = sp.edit();
        // Reads the value before removing it so it can be returned; remove always commits,
        // whatever the storage mode.
        String value = get(key);
        edit.remove(key);
        edit.commit();
        return value;
    }

    public void setStorageMode(StoageMode storageMode) {
        this.stoageMode = storageMode;
    }

    public enum StoageMode {
        COMMIT, APPLY
    }
}
