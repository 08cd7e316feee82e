/*
 * Adapter that turns MAML extern commands into an overridable method. Register the delegate
 * returned by getListenerDelegate with a scene root and override onMamlCommand, which ignores
 * commands by default.
 */
package com.miui.launcher.views;

import miui.maml.ScreenElementRoot;

public class MamlOnExternCommandListener {
	private ScreenElementRoot.OnExternCommandListener mListenerDelegate = new ScreenElementRoot.OnExternCommandListener() {
		public void onCommand(String tag, Double doubleValue, String stringValue) {
			MamlOnExternCommandListener.this.onMamlCommand(tag, doubleValue, stringValue);
		}
	};

	public void onMamlCommand(String tag, Double doubleValue, String stringValue) {}

	public ScreenElementRoot.OnExternCommandListener getListenerDelegate() {
		return mListenerDelegate;
	}
}
