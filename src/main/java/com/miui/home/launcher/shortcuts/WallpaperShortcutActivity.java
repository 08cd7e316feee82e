/*
 * Answers the legacy create-shortcut request with a shortcut that opens a chooser of wallpaper
 * apps, then always finishes.
 */
package com.miui.home.launcher.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.miui.home.R;

/**
 * Makes the home-screen shortcut that opens the wallpaper picker (ACTION_CREATE_SHORTCUT).
 */
public class WallpaperShortcutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other action gets no result set, so the caller sees RESULT_CANCELED.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            // A chooser lets the user pick among the apps that handle ACTION_SET_WALLPAPER each
            // time the shortcut is opened.
            Intent shortcut = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), getString(R.string.edit_wallpaper_shortcut));
            Intent result = new Intent();
            result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
            result.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.edit_wallpaper_shortcut));
            result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.edit_wallpaper_shortcut_icon));
            setResult(RESULT_OK, result);
        }
        // Finishes in every case; this activity shows no UI of its own.
        finish();
    }
}
