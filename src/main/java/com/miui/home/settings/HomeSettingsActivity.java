package com.miui.home.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.miui.home.R;
import com.miui.home.launcher.util.JumpRouter;

/**
 * Hosts the settings screens in R.id.activity_content, starting with SettingsFragment. Sub-screens
 * are pushed on the back stack by PocoPreferenceFragment.openFragment.
 */
public class HomeSettingsActivity extends Activity {
    private boolean mIsDefaultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From the widget picker: the home-screen shortcut that opens these settings.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            Intent result = new Intent();
            result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(this, HomeSettingsActivity.class));
            result.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.poco_settings_title));
            result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.launcher_logo));
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        setContentView(R.layout.home_settings_activity);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.activity_content, new SettingsFragment()).commit();
        }
    }

    /**
     * Called by SettingsFragment once it knows whether this app is the default home app; leaving
     * the root screen then returns to this app's home screen.
     */
    public void setDefaultLauncher(boolean isDefaultLauncher) {
        mIsDefaultLauncher = isDefaultLauncher;
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0 && mIsDefaultLauncher) {
            JumpRouter.goToLauncher(this);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
