/*
 * Single-method hook that lets a listener ask its loader to load again.
 */
package com.mi.android.dratalin.assistant.loader;

public interface Reloadable {

	public void reload();

}
