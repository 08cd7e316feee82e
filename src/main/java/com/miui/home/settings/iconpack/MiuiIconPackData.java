/*
 * Supplies the fixed app components that IconPackDataCompat uses for the two preview rows, five
 * for the first line and five for the hotseat. Both hooks return the static arrays directly rather
 * than copies, so every caller shares the same array.
 */
package com.miui.home.settings.iconpack;

import android.content.ComponentName;

public class MiuiIconPackData extends IconPackDataCompat {

	/**
	 * First preview row, in display order; each pair is the package and its activity class.
	 */
	private final static ComponentName[] miuiFirstPreviewApps = new ComponentName[] {

			new ComponentName("com.miui.weather2",
					"com.miui.weather2.ActivityWeatherMain"),

			new ComponentName("com.android.calendar",
					"com.android.calendar.homepage.AllInOneActivity"),

			new ComponentName("com.android.vending",
					"com.android.vending.AssetBrowserActivity"),

			new ComponentName("com.android.settings",
					"com.android.settings.MainSettings"),

			new ComponentName("com.miui.player",
					"com.miui.player.ui.MusicBrowserActivity") };

	/**
	 * Hotseat preview row, also five components, in display order.
	 */
	private final static ComponentName[] miuiHotseatPreviewApps = new ComponentName[] {

			new ComponentName("com.android.contacts",
					"com.android.contacts.activities.TwelveKeyDialer"),

			new ComponentName("com.android.mms",
					"com.android.mms.ui.MmsTabActivity"),

			new ComponentName("com.android.chrome",
					"com.google.android.apps.chrome.Main"),

			new ComponentName("com.miui.gallery",
					"com.miui.gallery.activity.HomePageActivity"),

			new ComponentName("com.android.camera", "com.android.camera.Camera") };

	/**
	 * Returns the shared static array itself, so a caller that writes into it changes the preview
	 * components for every later call.
	 */
	@Override
	protected ComponentName[] getFirstPreviewAppsComponent() {
		return miuiFirstPreviewApps;
	}

	@Override
	protected ComponentName[] getHotseatPreviewAppsComponent() {
		return miuiHotseatPreviewApps;
	}

}
