// Stand-in for the vendor ROM's miui.preference.PreferenceActivity (its themed preference screen):
// the stock android.preference.PreferenceActivity.
package miui.preference;

public class PreferenceActivity extends android.preference.PreferenceActivity {
}
