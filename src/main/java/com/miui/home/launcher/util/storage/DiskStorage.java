/*
 * Abstract base that adds no members to IStorage; SharePrefencesStorage extends it.
 */
package com.miui.home.launcher.util.storage;

public abstract class DiskStorage<K, V> implements IStorage<K, V> { }
