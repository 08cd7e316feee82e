/*
 * Keeps entries in a plain in-process HashMap with no synchronization; the entries are lost when
 * the process ends.
 */
package com.miui.home.launcher.util.storage;

import java.util.HashMap;

public class MemoryStorage<K, V> implements IStorage<K, V> {
    private HashMap<K, V> map = new HashMap<>();

    public V get(K key) {
        return map.get(key);
    }

    /**
     * Uses containsKey, so a key explicitly mapped to null returns null rather than def.
     */
    public V get(K key, V def) {
        return map.containsKey(key) ? map.get(key) : def;
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V remove(K key) {
        return map.remove(key);
    }
}
