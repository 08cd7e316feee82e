package com.miui.launcher.views;

public interface MamlButtonActionListener {
	/**
	 * @param button name of the button
	 */
	boolean onButtonDown(String button);
	/**
	 * Each callback gets the name of the button the event came from.
	 */
	boolean onButtonUp(String button);
	boolean onButtonLongClick(String button);
	boolean onButtonDoubleClick(String button);
}
