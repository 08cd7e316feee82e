/*
 * Shows a settings screen that lists installed third-party icon packs in a grid, previews the
 * chosen pack over a strip cut from the bottom of the wallpaper, and applies it. onCreateView
 * binds the views, starts the wallpaper crop and the preview parse, then loads the pack list on an
 * io thread and copies it into mIconPackItemList on the main thread. Tapping a grid cell marks
 * exactly one item as checked and reparses that pack for the two preview rows. The apply button
 * stores the chosen package name in preferences and forces the launcher model to reload. A package
 * callback registered on attach inserts or removes packs while the screen is open.
 */
package com.miui.home.settings.iconpack;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.WallpaperUtils;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.pageindicators.CaretDrawable;
import com.miui.home.launcher.shortcuts.ShortcutInfoCompat;
import com.miui.home.launcher.util.Constants;
import com.miui.home.launcher.util.LPUtils;
import com.miui.home.launcher.util.Slogger;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.settings.iconpack.IconPackDataCompat.IconPackItem;
import com.miui.home.settings.iconpack.IconPackDataCompat.PreviewIconItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IconPackFragment extends Fragment {
    private static final String TAG = IconPackFragment.class.getSimpleName();

    /**
     * Height of the preview strip in dp; getPreviewAreaBg converts it to pixels to decide how much
     * of the bottom of the wallpaper to crop.
     */
    private static final float preview_area_height = 256.0f;
    private IconPackAdapter mAdapter;
    /**
     * The preview adapter holds this same list instance, so updatePreviewArea refills it in place
     * and only needs a notify afterwards.
     */
    private List<PreviewIconItem> mFirstLinePreviewList = new ArrayList();
    private GridView mFirstPreview;
    private PreviewIconAdapter mFirstLineAdapter;
    private TextView mApplyButton;
    /**
     * Null until onCreateView creates it; the grid adapter shares this instance, and every read or
     * rewrite of its contents locks on it.
     */
    private List<IconPackItem> mIconPackItemList;
    private PreviewIconAdapter mHotseatAdapter;
    private GridView mHotseatPreview;
    private List<PreviewIconItem> mHotseatPreviewList = new ArrayList();
    /**
     * Package of the pack currently checked in the grid, which may differ from the applied one; it
     * starts as the applied pack and is what the apply button stores.
     */
    private String mIconPackNameSelected;
    /**
     * Registered in onAttach and removed in onDetach; only package added and removed events change
     * the list, and every other callback is left empty.
     */
    private LauncherAppsCallBack mLauncherCallBack = new LauncherAppsCallBack();
    private GridView mAllThirdPartyIconPack;
    private ProgressBar mProgressBar;
    private ImageView mIndicatorImageView;
    private LinearLayout mPreviewAreaBg;
    private View mView;

    enum AppChangedState {
        ADDED,
        REMOVED
    }

    private class LauncherAppsCallBack implements LauncherAppsCompat.OnAppsChangedCallbackCompat {

        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            updateIconPackListWhenAppchanged(AppChangedState.REMOVED, packageName);
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            updateIconPackListWhenAppchanged(AppChangedState.ADDED, packageName);
        }

        public void onPackageChanged(String packageName, UserHandle user) {
        }

        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
        }

        public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
        }

        public void onPackagesSuspended(String[] packageNames, UserHandle user) {
        }

        public void onPackagesUnsuspended(String[] packageNames, UserHandle user) {
        }

        public void onShortcutsChanged(String packageName, List<ShortcutInfoCompat> shortcuts, UserHandle user) {
        }
    }

    /**
     * Handles grid taps: the special entry opens the store, and any other entry becomes the
     * selection.
     */
    AdapterView.OnItemClickListener gridViewClickItemListener = new AdapterView.OnItemClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            // Uses the same lock as the writers in updateIconPackList and
            // updateIconPackListWhenAppchanged, so the position lookup never sees a half-rewritten
            // list.
            synchronized (mIconPackItemList) {
                IconPackItem item = mIconPackItemList.get(position);
                // the "more icon packs" entry opens the app store instead of selecting a pack
                if (item.componentName.getPackageName().equals("com.more.icon.pack")) {
                    openAppStore();
                } else {
                    mIconPackNameSelected = item.componentName.getPackageName();
                    // Reads the checkbox in the tapped cell, so tapping the pack that is already
                    // checked neither redraws the grid nor reparses the preview.
                    boolean isChecked = ((CheckBox) (view.findViewById(R.id.state))).isChecked();
                    if (!isChecked) {
                        changeIconPackState(position);
                        mAdapter.notifyDataSetChanged();
                        updatePreviewArea(mIconPackNameSelected);
                    }
                }
            }
        }
    };

    /**
     * Leaves exactly one item checked. For example, with 4 items and position 2 the states become
     * false, false, true, false. The adapter redraws from these flags.
     */
    private void changeIconPackState(int position) {
        int length = mIconPackItemList.size();
        for (int i = 0; i < length; i++) {
            if (i != position) {
                mIconPackItemList.get(i).state = false;
            } else {
                mIconPackItemList.get(i).state = true;
            }
        }
    }

    // Crops the bottom part of the wallpaper (preview area height) and scales it down by half.
    private Observable<Drawable> getPreviewAreaBg() {
        // Emits one drawable and completes, or errors when the wallpaper manager returns no
        // drawable; initPreviewArea then falls back to a plain colour.
        return Observable.create(emitter -> {
            WallpaperManager wm = WallpaperManager.getInstance(MainApplication.getLauncherApplication());
            BitmapDrawable drawable = (BitmapDrawable) wm.getDrawable();
            if (drawable != null) {
                Bitmap source = drawable.getBitmap();
                int height = Utilities.pxFromDp(preview_area_height,
                        MainApplication.getInstance().getResources().getDisplayMetrics());
                // Crops from the bottom edge. For example, if the strip converts to 768 px on a
                // 2400 px tall wallpaper, top is 1632 and the crop is 768 px high; a wallpaper
                // shorter than the strip is used whole from 0.
                int top = (height <= source.getHeight()) ? source.getHeight() - height : 0;
                Matrix matrix = new Matrix();
                // Halves both sides of the crop, so a 1080 by 768 crop becomes 540 by 384, which
                // keeps the background bitmap small.
                matrix.setScale(0.5f, 0.5f);
                Bitmap dst = Bitmap.createBitmap(source, 0, top,
                        (DeviceConfig.getScreenWidth() <= source.getWidth()) ?
                                DeviceConfig.getScreenWidth() :
                                source.getWidth(),
                        (height <= source.getHeight()) ? height : source.getHeight(),
                        matrix, true);
                emitter.onNext(new BitmapDrawable(dst));
                emitter.onComplete();
            } else {
                emitter.onError(new Throwable("Drawable is null!"));
            }
        });
    }

    /**
     * The crop runs on an io thread. Both handlers check isAdded because the fragment can detach
     * before the crop finishes, and getResources would then fail. The adapters are set before
     * updatePreviewArea so that its notify reaches them.
     */
    private void initPreviewArea() {
        getPreviewAreaBg().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(drawable -> {
                    if (isAdded()) {
                        mPreviewAreaBg.setBackgroundDrawable(drawable);
                    }
                }, error -> {
                    if (isAdded()) {
                        mPreviewAreaBg.setBackgroundColor(getResources().getColor(R.color.icon_pack_default_preview_bg));
                    }
                });
        mFirstLineAdapter = new PreviewIconAdapter(mFirstLinePreviewList);
        mFirstPreview.setAdapter(mFirstLineAdapter);
        mHotseatAdapter = new PreviewIconAdapter(mHotseatPreviewList);
        mHotseatPreview.setAdapter(mHotseatAdapter);
        IconPackDataCompat.getInstance();
        mIconPackNameSelected = IconPackDataCompat.getCurrentIconPackPackageName();
        updatePreviewArea(mIconPackNameSelected);
    }

    /**
     * Null checks let this run even before initPreviewArea has created the adapters.
     */
    private void notifyPreviewAdapter() {
        if (mFirstLineAdapter != null) {
            mFirstLineAdapter.notifyDataSetChanged();
        }
        if (mHotseatAdapter != null) {
            mHotseatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a store search for icon packs through a market: URI; any exception, such as no app
     * handling the scheme, ends in a short toast instead of a crash.
     */
    private void openAppStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=icon pack"));
            startActivity(intent);
        } catch (Exception e) {
            Utilities.showImprovedToast(MainApplication.getLauncherApplication(), R.string.can_not_open_market, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Must run before initPreviewArea, which uses the preview fields assigned here.
     */
    private void setUpViews() {
        mPreviewAreaBg = (LinearLayout) mView.findViewById(R.id.icon_pack_bg);
        mFirstPreview = (GridView) mView.findViewById(R.id.preview_first_line);
        mHotseatPreview = (GridView) mView.findViewById(R.id.preview_hotseat);

        mAllThirdPartyIconPack = (GridView) mView.findViewById(R.id.third_party_gridview);

        mProgressBar = (ProgressBar) mView.findViewById(R.id.loading_list);
        mIndicatorImageView = (ImageView) mView.findViewById(R.id.arrow_up);
        mApplyButton = (TextView) mView.findViewById(R.id.apply);

        CaretDrawable drawable = new CaretDrawable(MainApplication.getLauncherApplication());
        drawable.setCaretProgress(-1.0f);
        // On a light wallpaper the caret uses the dark text colour so the arrow stays visible
        // against the background.
        int color = WallpaperUtils.hasAppliedLightWallpaper() ?
                R.color.workspace_icon_text_color_dark :
                R.color.workspace_icon_text_color;
        drawable.setColor(ContextCompat.getColor(MainApplication.getLauncherApplication(), color));
        mIndicatorImageView.setImageDrawable(drawable);
    }

    /**
     * Replaces the whole list. The clear and addAll happen inside one lock so other readers never
     * see a mix of old and new items. The progress bar is hidden on both success and failure, so
     * it never spins forever.
     */
    private void updateIconPackList() {
        IconPackDataCompat.getInstance().updateAllThirdPartyIconPack().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(allIconPackItems -> {
                    if (isAdded()) {
                        synchronized (mIconPackItemList) {
                            if (!mIconPackItemList.isEmpty()) {
                                mIconPackItemList.clear();
                            }
                            mIconPackItemList.addAll(allIconPackItems);
                        }
                        mAdapter.notifyDataSetChanged();
                        mProgressBar.setVisibility(View.GONE);
                    }
                }, error -> {
                    if (isAdded()) {
                        Slogger.d(TAG, "update icon pack app list failed");
                        mProgressBar.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Events are ignored until the first full load has filled the list and the adapter exists; an
     * empty list is left for that load to fill.
     */
    private void updateIconPackListWhenAppchanged(AppChangedState state, String packageName) {
        if (!LPUtils.isEmpty(mIconPackItemList) && mAdapter != null) {
            if (state == AppChangedState.ADDED) {
                if (IconPackDataCompat.getInstance().isIconPack(packageName)) {
                    List<IconPackItem> allIconPackItems = IconPackDataCompat.getInstance()
                            .transformIconPackItem(packageName);
                    if (!allIconPackItems.isEmpty()) {
                        synchronized (mIconPackItemList) {
                            int count = mIconPackItemList.size();
                            // Inserts the new package's items before the last entry, so whatever
                            // sits last stays last. The list is non-empty here, so count - 1 is at
                            // least 0; for example, with 5 items the new ones go in at index 4.
                            mIconPackItemList.addAll(count - 1, allIconPackItems);
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else if (state == AppChangedState.REMOVED) {
                synchronized (mIconPackItemList) {
                    // The iterator's remove avoids ConcurrentModificationException, and every item
                    // of the removed package is dropped, not just the first.
                    Iterator<IconPackItem> iter = mIconPackItemList.iterator();
                    while (iter.hasNext()) {
                        IconPackItem iconPackItem = iter.next();
                        if (TextUtils.equals(iconPackItem.componentName.getPackageName(),
                                packageName)) {
                            iter.remove();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * For the system package the preview is rebuilt at once with a null icon map. Any other pack
     * is parsed on an io thread, and the result is dropped if the user has checked another pack in
     * the meantime, so a slow parse cannot overwrite a newer preview. Errors are only logged, and
     * the preview keeps its old icons.
     */
    private void updatePreviewArea(String packageName) {
        if (!packageName.equals(Constants.SYSTEM_COMPONENT_NAME.getPackageName())) {
            IconPackDataCompat.getInstance().parseAllIconInPack(packageName)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(iconmap -> {
                        if (isAdded() && TextUtils.equals(packageName, mIconPackNameSelected)) {
                            IconPackDataCompat.getInstance().updateFirstLinePreviewIcon(
                                    mFirstLinePreviewList, packageName, iconmap);
                            IconPackDataCompat.getInstance().updateHotseatPreviewIcon(
                                    mHotseatPreviewList, packageName, iconmap);
                            notifyPreviewAdapter();
                        }
                    }, error -> Slogger.d("LittleWhip", "updatePreviewArea" + error.getMessage()));

        } else {
            IconPackDataCompat.getInstance().updateFirstLinePreviewIcon(mFirstLinePreviewList,
                    packageName, null);
            IconPackDataCompat.getInstance().updateHotseatPreviewIcon(mHotseatPreviewList,
                    packageName, null);
            notifyPreviewAdapter();

        }
    }

    /**
     * Applies the checked pack, closes the screen and rebuilds the launcher with the new icons.
     */
    View.OnClickListener applyIconPack = new View.OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            // Committed synchronously, so the choice is stored before the model reload below reads
            // the preferences.
            DefaultPrefManager.sInstance.putStringWithCommit("icon_pack_packagename", mIconPackNameSelected);
            // The system pack restores the system icon configuration; any other pack sets the
            // apply flag instead.
            if (mIconPackNameSelected.equals(Constants.SYSTEM_COMPONENT_NAME.getPackageName())) {
                IconPackDataCompat.getInstance().restoreSystemIconConfig();
            } else {
                DefaultPrefManager.sInstance.putBooleanWithCommit("apply_icon_pack", true);
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
            Launcher launcher = MainApplication.getLauncher();
            if (launcher != null) {
                // Leaves editing mode and resets the apps view before the model reload, so no
                // stale editing UI stays on top of the rebuilt icons.
                if (launcher.isInEditing()) {
                    launcher.setEditingState(Launcher.EDITING_STATE_NONE);
                }
                launcher.getAppsView().reset();
            }
            // reload data
            LauncherAppState.getInstanceNoCreate().getModel().forceReload();
            Utilities.showImprovedToast(MainApplication.getLauncherApplication(), R.string.icon_pack_apply_successful, Toast.LENGTH_SHORT);
        }
    };

    /**
     * On Marshmallow and later the framework calls onAttach(Context), whose super call invokes
     * this overload. Registering here only on older releases keeps one registration per attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!Utilities.ATLEAST_MARSHMALLOW) {
            LauncherAppsCompat.getInstance(activity).addOnAppsChangedCallback(mLauncherCallBack);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LauncherAppsCompat.getInstance(context).addOnAppsChangedCallback(mLauncherCallBack);
    }

    /**
     * The list and its adapter are created before updateIconPackList starts, so the async result
     * has a target to fill.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.icon_pack_fragment, container, false);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.icon_pack);
        }
        setUpViews();
        initPreviewArea();
        mIconPackItemList = new ArrayList<>();
        mAdapter = new IconPackAdapter(mIconPackItemList);
        mAllThirdPartyIconPack.setAdapter(mAdapter);
        mAllThirdPartyIconPack.setOnItemClickListener(gridViewClickItemListener);
        mApplyButton.setOnClickListener(applyIconPack);
        updateIconPackList();
        return mView;
    }

    /**
     * Unregisters the callback registered in onAttach, so package events stop reaching a detached
     * fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        LauncherAppsCompat.getInstance(getActivity()).removeOnAppsChangedCallback(mLauncherCallBack);
    }
}
