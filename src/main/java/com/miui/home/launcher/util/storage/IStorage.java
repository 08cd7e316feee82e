/*
 * Key-value store contract with lookup with or without a default, insert, and remove.
 */
package com.miui.home.launcher.util.storage;

public interface IStorage<K, V> {
    V get(K key);
    V get(K key, V def);
    void put(K key, V value);
    V remove(K key);
}
