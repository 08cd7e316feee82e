/*
 * Opens a feedback channel for the app: the MIUI bug-report screen when running as the MIUI
 * default launcher, otherwise a chooser of email apps with a prefilled receiver and body.
 * EmailConfig collects the values, and build hands them to the private constructor. The
 * constructor copies them into static fields, so every build overwrites what earlier instances
 * use. invokeFeekback is the public entry and picks the path.
 */
package com.miui.home.launcher.feedback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.miui.home.launcher.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A common feedback manager.
 */
public class CommonFeedbackManager {
    private static String mAppName;
    private static String mContent;
    private static String mExtraName;
    private static String mReceiver;

    private CommonFeedbackManager(EmailConfig config) {
        mReceiver = config.mReceiver;
        mContent = config.mContent;
        mAppName = config.mAppName;
        mExtraName = config.mExtraName;
    }

    /**
     * The background step returns nothing, so all the work happens in onPostExecute on the main
     * thread.
     */
    private void composeEmail(final Context context) {
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(File file) {
                // The mailto SENDTO query only discovers which activities handle email. The
                // intents actually offered are ACTION_SEND ones built for each match.
                Intent emailQueryIntent = new Intent(Intent.ACTION_SENDTO);
                emailQueryIntent.setData(Uri.parse("mailto:"));
                emailQueryIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mReceiver});
                emailQueryIntent.putExtra(Intent.EXTRA_TEXT, mContent);

                List<ResolveInfo> resolveInfos =
                        context.getPackageManager().queryIntentActivities(emailQueryIntent, 0);
                // With no matching app, nothing is shown.
                if (resolveInfos != null && resolveInfos.size() > 0) {
                    List<Intent> emailIntents = new ArrayList<>();
                    for (ResolveInfo resolveInfo : resolveInfos) {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // The read-URI grant flag is added only on Android M and later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        emailIntent.setType("application/octet-stream");
                        // Pins each intent to one matched activity and labels it with that app's
                        // name and icon for the chooser.
                        emailIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mReceiver});
                        emailIntent.putExtra(Intent.EXTRA_TEXT, mContent);

                        LabeledIntent labeledIntent = new LabeledIntent(emailIntent, resolveInfo.activityInfo.packageName,
                                resolveInfo.loadLabel(context.getPackageManager()), resolveInfo.icon);
                        emailIntents.add(labeledIntent);
                    }

                    // The last intent becomes the chooser's main target and the rest go in as
                    // initial intents. For example, three apps give one target plus two extras,
                    // and a single app leaves the extra array empty.
                    Intent chooserIntent = Intent.createChooser(emailIntents.remove(emailIntents.size() - 1), "");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntents.toArray(new LabeledIntent[emailIntents.size()]));
                    if (chooserIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(chooserIntent);
                    }
                }
            }
        }.execute();
    }

    /**
     * Passes the package name and app title to the bug-report action, and does nothing if no
     * activity resolves.
     */
    private void invokeMiuiFeekbackDialog(Context context) {
        Intent feedbackIntent = new Intent("miui.intent.action.BUGREPORT");
        feedbackIntent.putExtra("packageName", context.getPackageName());
        feedbackIntent.putExtra("appTitle", mAppName);
        if (feedbackIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(feedbackIntent);
        }
    }

    public void invokeFeekback(Context context) {
        if (Utilities.isMiuiDefaultLauncher()) {
            invokeMiuiFeekbackDialog(context);
        } else {
            composeEmail(context);
        }
    }

    /**
     * Fluent builder: each setter returns the same config, and fields left unset stay null.
     */
    public static class EmailConfig {
        private String mAppName;
        private String mContent;
        private String mExtraName;
        private String mReceiver;

        public EmailConfig appName(String appName) {
            mAppName = appName;
            return this;
        }

        public CommonFeedbackManager build() {
            return new CommonFeedbackManager(this);
        }

        public EmailConfig content(String content) {
            mContent = content;
            return this;
        }

        public EmailConfig extraName(String extra) {
            mExtraName = extra;
            return this;
        }

        public EmailConfig receiver(String receiver) {
            mReceiver = receiver;
            return this;
        }
    }
}
