/*
 * Starts feedback for this launcher by configuring CommonFeedbackManager with a fixed receiver
 * address, an email body of app and device details, and the app name as the title.
 * getEmailExtraInfo assembles that body from localized labels, each followed by its value.
 */
package com.miui.home.launcher.feedback;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.htc.htc600.htc600for4pda.DeviceID;
import com.miui.home.R;

public class FeedbackManager {
	private static final String POCO_LAUNCHER_EMAIL_ADDRESS = "support@feedback.example";

	/**
	 * Returns an empty string if the package cannot be found, so the body still builds.
	 */
	private static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private static String getEmailExtraInfo(Context context) {
		// Starts with two line breaks, which places the separated details block below an empty
		// area of the body.
		return "\n\n" +
				"-----------------------------------------------------------\n" +
				getText(context, R.string.feedback_send_email_body_extra_info) + "\n" +
				"-----------------------------------------------------------\n" +
				getText(context, R.string.info_app_version) + getAppVersionName(context) + "\n" +
				getText(context, R.string.info_app_package_name) + context.getPackageName() + "\n" +
				getText(context, R.string.info_product) + DeviceID.DevicecID() + "\n" +
				getText(context, R.string.info_location) + context.getResources().getConfiguration().locale.getDisplayCountry() + "\n" +
				getText(context, R.string.info_language) + context.getResources().getConfiguration().locale.getDisplayLanguage() + "\n" +
				getText(context, R.string.info_system) + "Android" + "\n" +
				getText(context, R.string.info_system_version) + Build.VERSION.SDK_INT + "\n";
	}

	private static CharSequence getText(Context context, int resId) {
		return context.getResources().getText(resId);
	}

	public static void invokeFeekback(Context context) {
		new CommonFeedbackManager.EmailConfig()
				.receiver(POCO_LAUNCHER_EMAIL_ADDRESS)
				.content(getEmailExtraInfo(context))
				.appName((String) getText(context, R.string.application_name))
				.build()
				.invokeFeekback(context);
	}
}
