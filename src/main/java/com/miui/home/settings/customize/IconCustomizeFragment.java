/*
 * Shows a live preview of the launcher's icon grid while the user picks icons per line (3, 4 or 5)
 * and an icon scale (0.8 to 1.2), and saves that pair when OK is pressed. onCreateView binds the
 * views and seeds mRowCount and mIconSize from DeviceConfig and the preference store. It then
 * loads up to 15 visible apps on a computation thread. When they arrive on the main thread,
 * initPreviewArea builds the grid, starts loading a cropped wallpaper background on an io thread
 * and reveals the controls. Each selector move updates mRowCount or mIconSize and calls
 * updatePreviewArea. Nothing is persisted until OK.
 */
package com.miui.home.settings.customize;

import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.util.Slogger;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.settings.customize.selector.SeekBarSelector;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Explanation:图标布局设置界面
 */
public class IconCustomizeFragment extends Fragment {

    private static final String TAG = IconCustomizeFragment.class.getSimpleName();

    /**
     * 最大列数
     */
    private static final int MAX_COLUMN = 5;
    /**
     * 最大行数
     */
    private static final int MAX_ROW = 3;

    // Max 15 apps to show preview
    private List<CustomizePreviewItemInfo> mMaximumPreviewApps = new ArrayList<>();

    // All Views and Adapter data
    private LinearLayout mCustomizePreviewContainer;
    private RecyclerView mPreviewRecyclerView;
    private SeekBarSelector mRowCountSelector;
    private SeekBarSelector mIconSizeSelector;
    private TextView mBtnOk;
    private LinearLayout mCustomizeLayout;
    private ProgressBar mProgressBar;

    /**
     * 图标数量。
     */
    private static int[] ROW_COUNT = {3, 4, 5};

    /**
     * 图标尺寸比例。
     */
    private static float[] ICON_SIZE = {0.8f, 0.9f, 1f, 1.1f, 1.2f};

    /**
     * 图标预览种类{@link CustomizePreviewIconAdapter}
     */
    private CustomizePreviewIconAdapter mPreviewAdapter = new CustomizePreviewIconAdapter();

    /**
     * 只包含可以显示的预览图标集合
     */
    private List<CustomizePreviewItemInfo> mPreviewList = new ArrayList<>();

    /**
     * Created in initPreviewIcons. updatePreviewArea changes its span count, so it has to exist
     * before any preview refresh.
     */
    private GridLayoutManager mGridLayoutManager;

    /**
     * 当前图标比例,用于记录改变比例的临时状态,
     * 当点击“OK”后通过{@link DeviceConfig#setCustomizeIconLayout}保存
     */
    private float mIconSize;
    /**
     * 当前图标列数
     */
    private int mRowCount;

    /**
     * Display name of the chosen size entry, set by initData and both size listeners. It stays
     * empty if the saved ratio matches no entry.
     */
    private final String[] iconSizeName = {""};

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.icon_customize_fragment, container, false);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.customize_layout);
        }
        // setUpViews must run first, because initData writes to the selectors it looks up.
        setUpViews(rootView);
        initData();
        getAllPreviewApps()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        appInfos -> {
                            // The load can finish after the fragment has been detached, so its
                            // views are touched only while it is still added.
                            if (isAdded()) {
                                mMaximumPreviewApps = appInfos;
                                initPreviewArea();
                            }
                        }, e -> {
                            if (isAdded()) Slogger.d(TAG, "get preview app error");
                        });

        return rootView;
    }

    /**
     * 确保索引不越界。
     *
     * @return 返回合格的索引。
     */
    private int correctIndex(int index, int arrayLength) {
        // Clamps the selector index into the array. For example, -1 becomes 0, and 7 with length 5
        // becomes 4.
        if (index < 0) {
            index = 0;
        } else if (index >= arrayLength) {
            index = arrayLength - 1;
        }
        return index;
    }

    /**
     * 根据当前设定的图标列数，填充要预览的图标集合
     */
    private void fillPreviewIconList() {
        // Before the app list has loaded, or if it is empty, the adapter keeps its current items.
        if (mMaximumPreviewApps == null || mMaximumPreviewApps.isEmpty()) {
            return;
        }

        if (mPreviewAdapter == null) {
            mPreviewAdapter = new CustomizePreviewIconAdapter();
        }

        mPreviewList.clear();

        int targetCount = mRowCount * MAX_ROW;
        int appCount = mMaximumPreviewApps.size();
        // Example: 4 icons per line gives 4 × 3 = 12 slots, so 15 loaded apps show 12 and 10
        // loaded apps show all 10.
        targetCount = Math.min(targetCount, appCount);
        mPreviewAdapter.setPreviewList(mMaximumPreviewApps.subList(0, targetCount));
    }

    /**
     * icon zoom ratio: 0.8/0.9/1.0/1.1/1.2
     *
     * @return icon size type 1~5 for the saved zoom ratio, 3 if the ratio is none of them.
     */
    public static int getIconSizeType() {
        float ratio = DefaultPrefManager.sInstance.getIconZoomRatio();
        // Exact float comparison against the same literals ICON_SIZE uses, so only those stored
        // values map to a type.
        if (ratio == 0.8f) {
            return 1;
        } else if (ratio == 0.9f) {
            return 2;
        } else if (ratio == 1.0f) {
            return 3;
        } else if (ratio == 1.1f) {
            return 4;
        } else if (ratio == 1.2f) {
            return 5;
        } else {
            return 3;
        }
    }

    /**
     * 异步获取预览主页面，避免过于耗时导致卡顿。
     *
     * @return 返回处理后的预览区域的背景。
     */
    private Observable<Drawable> getPreviewAreaBg() {
        return Observable.create(emitter -> {
            // Assumes the wallpaper drawable is a BitmapDrawable. A null drawable is reported as
            // an error, and the subscriber then falls back to a plain color.
            BitmapDrawable bitmapDrawable = (BitmapDrawable)
                    WallpaperManager.getInstance(MainApplication.getLauncherApplication()).getDrawable();

            if (bitmapDrawable == null) {
                emitter.onError(new Throwable("Drawable is null!"));
                return;
            }

            // 壁纸
            Bitmap wallpaperBitmap = bitmapDrawable.getBitmap();
            Matrix matrix = new Matrix();

            // 获取上方区域的裁剪尺寸
            matrix.setScale(0.5f, 0.5f);

            // Crops no wider than the wallpaper bitmap itself.
            int targetWidth = DeviceConfig.getScreenWidth() <= wallpaperBitmap.getWidth() ?
                    DeviceConfig.getScreenWidth() : wallpaperBitmap.getWidth();
            int targetHeight = getPreviewAreaHeight();

            // getPreviewAreaHeight returns 0 once the fragment is detached, so this also catches a
            // detach that happens while the background is loading.
            if (getActivity() == null || !isAdded() || targetWidth <= 0 || targetHeight <= 0) {
                emitter.onError(new Throwable("Drawable is null!"));
                return;
            }

            // 从壁纸中裁剪出预览区域的壁纸
            Bitmap bitmap = Bitmap.createBitmap(wallpaperBitmap, 0, 0,
                    targetWidth, targetHeight, matrix, true);

            emitter.onNext(new BitmapDrawable(getResources(), bitmap));
            emitter.onComplete();
        });
    }

    /**
     * 获取预览区域的高度。
     */
    private int getPreviewAreaHeight() {
        int targetHeight = 0;

        float width = DeviceConfig.getScreenWidth();
        float height = DeviceConfig.getScreenHeight();
        float screenRatio = height / width;
        if (getActivity() == null || !isAdded()) {
            return targetHeight;
        }
        // 刘海屏和全面屏的宽高比已经大于16:9。
        if (screenRatio <= 16.00f / 9.00f) {
            targetHeight = (int) (height / 2);
        } else {
            targetHeight = getResources().getDimensionPixelSize(R.dimen.customize_preview_height);
        }
        return targetHeight;
    }

    private void initData() {
        // Device column count. Values other than 3 or 4 put the selector on its last position, but
        // mRowCount keeps the device value until the selector moves.
        mRowCount = DeviceConfig.getCellCountX();
        mIconSize = DefaultPrefManager.sInstance.getIconZoomRatio();

        switch (mRowCount) {
            case 3:
                mRowCountSelector.setSelectedIndex(0);
                break;
            case 4:
                mRowCountSelector.setSelectedIndex(1);
                break;
            case 5:
            default:
                mRowCountSelector.setSelectedIndex(2);
                break;
        }

        // Exact matches only. Any other saved ratio leaves the size selector on its current
        // position, while mIconSize keeps the saved value.
        if (mIconSize == 0.8f) {
            mIconSizeSelector.setSelectedIndex(0);
            iconSizeName[0] = mIconSizeSelector.getItemName(0);
        } else if (mIconSize == 0.9f) {
            mIconSizeSelector.setSelectedIndex(1);
            iconSizeName[0] = mIconSizeSelector.getItemName(1);
        } else if (mIconSize == 1.0f) {
            mIconSizeSelector.setSelectedIndex(2);
            iconSizeName[0] = mIconSizeSelector.getItemName(2);
        } else if (mIconSize == 1.1f) {
            mIconSizeSelector.setSelectedIndex(3);
            iconSizeName[0] = mIconSizeSelector.getItemName(3);
        } else if (mIconSize == 1.2f) {
            mIconSizeSelector.setSelectedIndex(4);
            iconSizeName[0] = mIconSizeSelector.getItemName(4);
        }
    }

    /**
     * 初始化预览区域UI，包括背景和icon等
     */
    private void initPreviewArea() {
        // Runs only after the app list is loaded. The background arrives separately and may appear
        // later than the icons.
        initPreviewBg();
        initPreviewIcons();
        updatePreviewArea();
        // Reveals the controls that setUpViews hid, and removes the loading indicator.
        mCustomizeLayout.setVisibility(View.VISIBLE);
        mBtnOk.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * 初始化预览背景
     */
    private void initPreviewBg() {
        // Decoding and cropping the wallpaper runs on an io thread. The view is updated only on
        // the main thread and only while the fragment is still added.
        getPreviewAreaBg()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(drawable -> {
                    if (isAdded()) {
                        mCustomizePreviewContainer.setBackground(drawable);
                    }
                }, throwable -> {
                    if (isAdded()) {
                        // Any error from getPreviewAreaBg, such as a missing wallpaper or a
                        // zero-sized area, falls back to this solid color.
                        mCustomizePreviewContainer.
                                setBackgroundColor(ContextCompat.getColor(MainApplication.getInstance(),
                                        R.color.icon_pack_default_preview_bg));
                    }
                });
    }

    /**
     * 初始化并填充预览图标
     */
    private void initPreviewIcons() {
        if (mPreviewAdapter == null) {
            mPreviewAdapter = new CustomizePreviewIconAdapter();
        }

        fillPreviewIconList();

        // The span count equals the chosen icons per line, and updatePreviewArea changes it later.
        // Scrolling is disabled, so the grid shows only what fits.
        mGridLayoutManager = new GridLayoutManager(
                MainApplication.getInstance(), mRowCount, GridLayoutManager.VERTICAL, false
        ) {
            @Override
            public boolean canScrollVertically() {
                // 设置RecyclerView不可以滚动
                return false;
            }
        };

        mPreviewRecyclerView.setLayoutManager(mGridLayoutManager);
        mPreviewRecyclerView.setAdapter(mPreviewAdapter);
    }

    private void setUpViews(View rootView) {
        mCustomizeLayout = (LinearLayout) rootView.findViewById(R.id.icon_customize_layout);
        mCustomizePreviewContainer = (LinearLayout) rootView.findViewById(R.id.customize_preview_container);
        mPreviewRecyclerView = (RecyclerView) rootView.findViewById(R.id.preview_recycler_view);
        mRowCountSelector = (SeekBarSelector) rootView.findViewById(R.id.icon_row_count_selector);
        mIconSizeSelector = (SeekBarSelector) rootView.findViewById(R.id.icon_size_selector);
        mBtnOk = (TextView) rootView.findViewById(R.id.btn_ok);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.icon_customize_loading);
        // Kept invisible, not gone, so the layout keeps its space while the apps load.
        // initPreviewArea shows it.
        mCustomizeLayout.setVisibility(View.INVISIBLE);
        mBtnOk.setVisibility(View.INVISIBLE);

        //Explanation 改变列数
        mRowCountSelector
                .setOnProgressChangedListener(new SeekBarSelector.OnProgressChangedListener() {
                    @Override
                    public void onItemChanging(SeekBarSelector selector, int selectedIndex) {
                        // Both callbacks apply the same change, so the preview follows the slider
                        // while it is dragged as well as on release.
                        selectedIndex = correctIndex(selectedIndex, ROW_COUNT.length);
                        mRowCount = ROW_COUNT[selectedIndex];
                        updatePreviewArea();
                    }

                    @Override
                    public void onItemSelected(SeekBarSelector selector, int selectedIndex) {
                        selectedIndex = correctIndex(selectedIndex, ROW_COUNT.length);
                        mRowCount = ROW_COUNT[selectedIndex];
                        updatePreviewArea();
                    }
                });

        //Explanation 改变尺寸
        mIconSizeSelector
                .setOnProgressChangedListener(new SeekBarSelector.OnProgressChangedListener() {
                    @Override
                    public void onItemChanging(SeekBarSelector selector, int selectedIndex) {
                        // Updates the in-memory size and its name only. The saved ratio changes
                        // only when OK is pressed.
                        selectedIndex = correctIndex(selectedIndex, ICON_SIZE.length);
                        mIconSize = ICON_SIZE[selectedIndex];
                        iconSizeName[0] = mIconSizeSelector.getItemName(selectedIndex);
                        updatePreviewArea();
                    }

                    @Override
                    public void onItemSelected(SeekBarSelector selector, int selectedIndex) {
                        selectedIndex = correctIndex(selectedIndex, ICON_SIZE.length);
                        mIconSize = ICON_SIZE[selectedIndex];
                        iconSizeName[0] = mIconSizeSelector.getItemName(selectedIndex);
                        updatePreviewArea();
                    }
                });

        mBtnOk.setOnClickListener(view -> {
            // The only place the chosen scale and icons per line are saved. It runs before the
            // activity finishes.
            DeviceConfig.setCustomizeIconLayout(mIconSize, mRowCount);
            if (getActivity() != null) {
                getActivity().finish();
            }

            //Explanation 保存后立即重置AppsView
            if (MainApplication.getLauncher() != null) {
                // Rebuilds the launcher's apps view at once so the new layout shows when the user
                // returns.
                MainApplication.getLauncher().getAppsView().reset();
            }
        });
    }

    /**
     * 设置预览区域高度，保证显示区域是一致的
     */
    private void setupPreviewAreaHeight() {
        // Uses the same height rule as the wallpaper crop, so the container and its background
        // have matching sizes.
        mCustomizePreviewContainer.getLayoutParams().height = getPreviewAreaHeight();
    }

    /**
     * 刷新预览界面。
     */
    private void updatePreviewArea() {
        if (mPreviewAdapter == null) {
            mPreviewAdapter = new CustomizePreviewIconAdapter();
        }

        fillPreviewIconList();
        // Requires mGridLayoutManager, which initPreviewIcons creates.
        mGridLayoutManager.setSpanCount(mRowCount);
        mPreviewAdapter.setScale(mIconSize);
        mPreviewAdapter.setRowCount(mRowCount);
        // Detaching and reattaching the layout manager and adapter discards the existing cells.
        // onCreateViewHolder then runs again and reads the new scale, which notifyDataSetChanged
        // alone would not apply to holders already created.
        mPreviewRecyclerView.setLayoutManager(null);
        mPreviewRecyclerView.setAdapter(null);
        mPreviewRecyclerView.setLayoutManager(mGridLayoutManager);
        mPreviewRecyclerView.setAdapter(mPreviewAdapter);
        mPreviewAdapter.notifyDataSetChanged();
    }

    /**
     * return 15 apps for icon customize preview.
     */
    public Observable<List<CustomizePreviewItemInfo>> getAllPreviewApps() {
        return Observable.create(emitter -> {
            List<LauncherActivityInfo> allApps = Utilities.getAllApps();
            // filter hide apps.
            Set<ComponentKey> keySet = HideAppsLockUtils.getHideAppsComponentKey();
            // The iterator's remove drops hidden apps while looping. The key pairs the component
            // with its user, so hiding an app for one user does not hide another user's copy.
            for (Iterator<LauncherActivityInfo> it = allApps.iterator(); it.hasNext(); ) {
                LauncherActivityInfo info = it.next();
                ComponentKey key = new ComponentKey(info.getComponentName(), info.getUser());
                if (keySet.contains(key)) {
                    it.remove();
                }
            }
            // Sorting before the cut makes the preview show the first 15 apps in label order.
            Collections.sort(allApps, new IconCustomizeComparator(getActivity()));
            allApps = allApps.subList(0, Math.min(15, allApps.size()));

            int size = allApps.size();
            List<CustomizePreviewItemInfo> previewAppInfos = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                CustomizePreviewItemInfo childAppInfo = new CustomizePreviewItemInfo();
                LauncherActivityInfo appInfo = allApps.get(i);
                // Density 0 requests the icon at the default density.
                childAppInfo.setDrawable(appInfo.getIcon(0));
                childAppInfo.setTitle(appInfo.getLabel().toString());
                previewAppInfos.add(childAppInfo);
            }

            emitter.onNext(previewAppInfos);
            emitter.onComplete();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
