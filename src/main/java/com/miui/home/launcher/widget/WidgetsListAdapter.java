/*
 * Collects launcher widgets, gadgets, theme clocks and shortcut activities into rows and builds
 * one reusable row view per row for a list. initAllItems queries the package manager,
 * AppWidgetManager, GadgetFactory and LauncherAppsCompat, and returns a list of rows whose
 * contents depend on mScreenType. buildAllViews then sizes mLines to that list and fills every
 * cell's preview, label, span text and listeners, and sets each row's header. getCount and getView
 * only hand out these prepared row views, so buildAllViews must run before the list shows rows.
 * IdleWorker can inflate empty rows and cells ahead of time during main-looper idle periods,
 * appending them to the same mLines.
 */
package com.miui.home.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DrataLin.moe.commonlib.util.RegionUtils;
import com.mi.android.dratalin.assistant.util.CardStatusUtils;
import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.IconLoader;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.LauncherAppWidgetProviderInfo;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.ScreenUtils;
import com.miui.home.launcher.SettingShortcutPlaceholderProviderInfo;
import com.miui.home.launcher.ShortcutPlaceholderProviderInfo;
import com.miui.home.launcher.ToggleDrawable;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.compat.ShortcutConfigActivityInfo;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.util.LPUtils;
import com.miui.home.launcher.util.Slogger;
import com.miui.home.launcher.util.StorageMamlClockHelper;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.launcher.util.compat.ToggleCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter whose rows are whole, pre-built row views kept in mLines rather than views bound per
 * position; the data for each row is a list of ItemInfo built by initAllItems.
 */
public class WidgetsListAdapter extends BaseAdapter {
    /**
     * Shortcut activities listed here are pulled out of the general shortcut list in initAllItems
     * and placed in the first row. It gets an entry only when Utilities.isMiuiSystem() is true,
     * and that first row is itself only built in that case.
     */
    private static final Set<ComponentName> sShortcutConfigActivityInfoInFirstLine = new HashSet();
    private static final Set<ComponentName> sPocoShortcutSetInSecondLine = new HashSet();
    /**
     * Activity class names of settings shortcuts that become toggle-style placeholders in the
     * first row. It is filled only when Utilities.isMiuiDefaultLauncher() is true, so otherwise no
     * settings shortcut matches and none is shown.
     */
    private static final ArrayList<String> sSettingProviders = new ArrayList<>();
    /**
     * Widget providers to hide, matched in initAllItems on the provider class name alone, so a
     * provider with one of these class names is dropped whatever package it comes from.
     */
    private static final Set<String> sDisabledComponents;
    /**
     * Maps a package name to a category id. The id is copied into mWidgetCategory of that
     * package's widgets and shortcut activities, so that isSameWidgetCategory can put them in the
     * same row as gadgets whose getCategoryId() returns the same id.
     */
    private static final HashMap<String, Integer> sCategoryMaps = new HashMap<>();
    public static final String NEWSCARD_SHORTCUT_CLASS_NAME = "com.mi.android.newsflow.activity.NewsCardShortcutActivity";
    public static final String SETTINGS_CLASS_NAME = "com.miui.home.settings.HomeSettingsActivity";
    public static final String WALLPAPER_SHORTCUT_CLASS_NAME = "com.miui.home.launcher.shortcuts.WallpaperShortcutActivity";
    private static final String TAG = "WidgetsListAdapter";
    /**
     * Selects which rows initAllItems builds: 0 builds both groups, 1 only the fixed first rows, 2
     * only the gadget, clock, widget and shortcut rows; any other value yields an empty list. It
     * defaults to 0.
     */
    private int mScreenType;
    private View.OnLongClickListener mIconLongClickListener;
    private PackageManager mPackageManager;
    private AppWidgetManager mAppWidgetManager;
    private LayoutInflater mLayoutInflater;
    /**
     * One inflated row view per row of items. fixLines keeps its size equal to the row count, and
     * the views are reused between builds. IdleWorker also appends to it.
     */
    private ArrayList<ViewGroup> mLines = new ArrayList();
    /**
     * A single worker instance is registered and unregistered on the looper queue, so its
     * mAllItems and progress counters carry over between uses.
     */
    private IdleWorker mIdleWorker = new IdleWorker();
    private IconLoader mIconLoader;
    private Context mContext;
    private Launcher mLauncher;
    /**
     * Used as the parent when inflating rows, so they get its layout params without being attached
     * to it. When it is a WidgetThumbnailView it also becomes the click listener of every cell.
     */
    private ViewGroup mWidgetThumbnailView;

    static {
        // The contacts shortcut is routed to the first row only when Utilities.isMiuiSystem() is
        // true; elsewhere it stays with the other shortcuts.
        if (Utilities.isMiuiSystem()) {
            sShortcutConfigActivityInfoInFirstLine.add(new ComponentName("com.android.contacts", "com.android.contacts.ContactShortcut"));
        }
        sPocoShortcutSetInSecondLine.add(new ComponentName("com.DrataLin.moe", "com.mi.android.newsflow.activity.NewsCardShortcutActivity"));
        sPocoShortcutSetInSecondLine.add(new ComponentName("com.DrataLin.moe", "com.miui.home.settings.HomeSettingsActivity"));
        sPocoShortcutSetInSecondLine.add(new ComponentName("com.DrataLin.moe", "com.miui.home.launcher.shortcuts.WallpaperShortcutActivity"));
        // These names are compared with ResolveInfo.activityInfo.name in buildFirstTwoLinesItems,
        // so they must be full activity class names, including the $ of nested classes.
        if (Utilities.isMiuiDefaultLauncher()) {
            sSettingProviders.add("com.android.settings.Settings$BluetoothSettingsActivity");
            sSettingProviders.add("com.android.settings.Settings$TetherSettingsActivity");
            sSettingProviders.add("com.android.settings.Settings$ZonePickerActivity");
        }
        // Entries are bare class names, not ComponentNames, because initAllItems checks them
        // against provider.getClassName().
        sDisabledComponents = new HashSet<>();
        sDisabledComponents.add("com.android.alarmclock.AnalogAppWidgetProvider");
        sDisabledComponents.add("com.huawei.android.totemweatherwidget.simplewidget.SimpleWidgetWeatherProvider");
        sDisabledComponents.add("com.huawei.android.totemweatherwidget.huaweiwidget.HuaweiWidgetWeatherProvider");
        sDisabledComponents.add("com.huawei.android.totemweatherwidget.mulanwidget.MulanWidgetWeatherProvider");
        sDisabledComponents.add("com.huawei.android.totemweather.widget.WeatherSmallWidgetProvider");
        sDisabledComponents.add("com.huawei.android.totemweather.widget.WeatherSimpleWidgetProvider");
        sDisabledComponents.add("com.huawei.android.totemweather.widget.doublecity.DualWidgetWeatherProvider");
        sDisabledComponents.add("com.huawei.android.totemweather.widget.mulan.MulanWidgetWeatherProvider");

        // Packages not listed here keep whatever mWidgetCategory their info object already has;
        // the ids only matter when they equal a gadget's category id.
        sCategoryMaps.put("com.android.calendar", 6); // 日历
        sCategoryMaps.put("com.miui.notes", 7); // 便签
        sCategoryMaps.put("com.miui.player", 1); // 音乐
        sCategoryMaps.put("com.android.calculator2", 8); // 计算器
        sCategoryMaps.put("com.miui.weather2", 4); // 天气
    }

    /**
     * Caches the inflater, the widget and package managers and the shared icon loader for later
     * build calls. mScreenType stays 0 until setScreenType is called.
     */
    public WidgetsListAdapter(Context context, View.OnLongClickListener longClickListener, Launcher launcher, ViewGroup widgetThumbnailView) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mAppWidgetManager = AppWidgetManager.getInstance(context);
        this.mPackageManager = context.getPackageManager();
        this.mIconLongClickListener = longClickListener;
        this.mLauncher = launcher;
        this.mContext = context;
        this.mWidgetThumbnailView = widgetThumbnailView;
        this.mIconLoader = LauncherAppState.getInstance(this.mContext).getIconLoader();
    }

    /**
     * Wraps each installed provider in a LauncherAppWidgetProviderInfo, assigns its category from
     * sCategoryMaps, computes its spans and files it into a row. An empty provider package name
     * ends the loop, so providers after it in the list are not added.
     */
    private void buidAppWidgetsItems(List<AppWidgetProviderInfo> appWidgetProviderInfoList, ArrayList<ArrayList<ItemInfo>> allItems) {
        for (int i = 0; i < appWidgetProviderInfoList.size(); ++i) {
            LauncherAppWidgetProviderInfo appwidgetinfo = new LauncherAppWidgetProviderInfo(appWidgetProviderInfoList.get(i));
            String widgetPackageName = appwidgetinfo.providerInfo.provider.getPackageName();
            if (TextUtils.isEmpty(widgetPackageName)) break;
            if (sCategoryMaps.containsKey(widgetPackageName)) {
                appwidgetinfo.mWidgetCategory = sCategoryMaps.get(widgetPackageName);
            }
            // The spans must be set before insertion, because buildAllViews shows them as "spanX x
            // spanY" and setImageDrawable uses them to choose the preview scaling.
            DeviceConfig.calcWidgetSpans(appwidgetinfo);
            insertItemToAllItems(appwidgetinfo, allItems);
        }
    }

    /**
     * Builds the fixed leading rows. When Utilities.isMiuiSystem() is true, a row of toggles,
     * matching settings shortcuts and first-line shortcuts is appended (if non-empty). Then a row
     * is always appended holding the clear-button gadget, then otherShortcuts, then the screen-off
     * gadget. initAllItems passes its ordered shortcut list as otherShortcuts, so those sit
     * between the two gadgets.
     */
    private void buildFirstTwoLinesItems(List<ResolveInfo> resolveInfoList, List<ShortcutConfigActivityInfo> pocoShortcuts, List<ShortcutConfigActivityInfo> otherShortcuts, ArrayList<ArrayList<ItemInfo>> allItems) {
        if (Utilities.isMiuiSystem()) {
            ArrayList<ItemInfo> toggleFirst = new ArrayList<>();
            toggleFirst.addAll(ToggleCompat.getToggles(this.mContext));
            for (int j = 0; j < resolveInfoList.size(); ++j) {
                ResolveInfo resolveInfo = resolveInfoList.get(j);
                // Only settings activities whose class name is in sSettingProviders become
                // placeholders; other resolved settings shortcuts are skipped.
                if (sSettingProviders.contains(resolveInfo.activityInfo.name)) {
                    SettingShortcutPlaceholderProviderInfo info = new SettingShortcutPlaceholderProviderInfo(5, resolveInfo);
                    // The inner intent is the one the shortcut launches; the outer intent carries
                    // it plus the label in the standard shortcut extras, the same form a shortcut
                    // configuration activity returns.
                    Intent shortcutIntent = new Intent("com.miui.action.SETTINGS_SHURTCUT", null);
                    shortcutIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

                    Intent intent = new Intent();
                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, resolveInfo.activityInfo.loadLabel(this.mPackageManager));
                    info.intent = intent;

                    // Marks the placeholder's icon as a settings toggle; buildAllViews draws such
                    // items with the toggle background.
                    info.mIconType = LauncherSettings.BaseLauncherColumns.ICON_TYPE_SETTINGS_TOGGLE;
                    toggleFirst.add(info);
                }
            }
            if (!LPUtils.isEmpty(pocoShortcuts))
                toggleFirst.addAll(pocoShortcuts);
            if (!toggleFirst.isEmpty())
                allItems.add(toggleFirst);
        }
        // This row always holds at least the two gadgets, so the isEmpty check below passes and
        // the row is always appended. It lands at index 1 when the toggle row exists and at index
        // 0 otherwise, which buildAllViews relies on when choosing headers.
        ArrayList<ItemInfo> buttelFly = new ArrayList<>();
        buttelFly.add(GadgetFactory.getNoMtzInfo(GadgetFactory.ID_CLEAR_BUTTON));
        if (!LPUtils.isEmpty(otherShortcuts))
            buttelFly.addAll(otherShortcuts);
        buttelFly.add(GadgetFactory.getNoMtzInfo(GadgetFactory.ID_SCREEN_OFF));
        if (!buttelFly.isEmpty())
            allItems.add(buttelFly);
    }

    /**
     * Files every gadget GadgetFactory knows into category rows, except the clear button and
     * screen-off gadgets, which already sit in the fixed row built by buildFirstTwoLinesItems.
     * GadgetFactory.loadMtzGadgetList() is called first in initAllItems, before the gadget count
     * is read.
     */
    private void buildGadgetItems(ArrayList<ArrayList<ItemInfo>> allItems) {
        int count = GadgetFactory.getAllGadgetNum();
        for (int i = 0; i < count; ++i) {
            GadgetInfo gi = GadgetFactory.getGadgetInfoByIndex(i);
            if (gi.getGadgetId() == GadgetFactory.ID_CLEAR_BUTTON || gi.getGadgetId() == GadgetFactory.ID_SCREEN_OFF) {
                continue;
            }
            insertItemToAllItems(gi, allItems);
        }
    }

    /**
     * Assigns a category from sCategoryMaps to each remaining shortcut activity and files it into
     * a row, so a mapped shortcut can join a gadget row, and any shortcut can join a widget row
     * from its own package.
     */
    private void buildShortConfigActivityItems(List<ShortcutConfigActivityInfo> customActivityInfo, ArrayList<ArrayList<ItemInfo>> allItems) {
        for (int j = 0; j < customActivityInfo.size(); ++j) {
            ShortcutConfigActivityInfo customInfo = customActivityInfo.get(j);
            String packageName = customInfo.getComponent().getPackageName();
            if (WidgetsListAdapter.sCategoryMaps.containsKey(packageName)) {
                customInfo.mWidgetCategory = WidgetsListAdapter.sCategoryMaps.get(packageName);
            }
            insertItemToAllItems(customInfo, allItems);
        }
    }

    /**
     * Adds one gadget per clock found by StorageMamlClockHelper, each grouped like any other
     * gadget through its category id.
     */
    private void buildThemeClockItems(ArrayList<ArrayList<ItemInfo>> allItems) {
        for (StorageMamlClockHelper.MamlClock_2x4 clock : StorageMamlClockHelper.getStorageClocks()) {
            GadgetInfo gadgetinfo = GadgetFactory.getThemeClockGadgetInfo(clock);
            insertItemToAllItems(gadgetinfo, allItems);
        }
    }

    /**
     * Hands the row list to IdleWorker and registers it on the calling thread's looper queue, so
     * it must be called on a thread with a Looper. The worker keeps a reference to this same list,
     * not a copy.
     */
    private void buildViewsWhenIdle(ArrayList<ArrayList<ItemInfo>> allItems) {
        this.mIdleWorker.mAllItems = allItems;
        Looper.myQueue().addIdleHandler(this.mIdleWorker);
    }

    private void fixLines(ArrayList<ArrayList<ItemInfo>> allItems) {
        int maxLineSize = allItems.size();
        int delta = maxLineSize - this.mLines.size();
        if (delta >= 0) {
            int i;
            for (i = 0; i < delta; ++i) {
                ViewGroup line = (ViewGroup) this.mLayoutInflater.inflate(R.layout.widgets_list_row_view, this.mWidgetThumbnailView, false);
                this.mLines.add(line);
            }
            for (i = 0; i < this.mLines.size(); ++i) {
                ViewGroup line = this.mLines.get(i);
                line.setVisibility(View.VISIBLE);
            }
        } else if (delta < 0) {
            delta = Math.abs(delta);
            for (int i = 0; i < this.mLines.size() - delta; ++i) {
                ViewGroup line = this.mLines.get(i);
                line.setVisibility(View.VISIBLE);
            }
            int lineCount = this.mLines.size();
            for (int j = lineCount - 1; j >= lineCount - delta; --j) {
                this.mLines.remove(j);
            }
        }
    }

    /**
     * Makes rowView hold at least as many cells as items and shows exactly the first
     * rowItems.size() of them. Extra cells are inflated straight into the row. Surplus cells are
     * set GONE rather than removed, so a later, longer row can reuse them. Example: 6 cells and 4
     * items gives delta -2; cells 0 to 3 are shown, and cells 4 and 5 are hidden.
     */
    private void fixRows(ArrayList<ItemInfo> rowItems, ViewGroup rowView) {
        int maxRowSize = rowItems.size();
        int delta = maxRowSize - rowView.getChildCount();
        if (delta >= 0) {
            int j;
            for (j = 0; j < delta; ++j) {
                this.mLayoutInflater.inflate(R.layout.widget_cell, rowView, true);
            }
            for (j = 0; j < rowView.getChildCount(); ++j) {
                View child = rowView.getChildAt(j);
                child.setVisibility(View.VISIBLE);
            }
        } else if (delta < 0) {
            delta = Math.abs(delta);
            for (int i = 0; i < rowView.getChildCount() - delta; ++i) {
                View child = rowView.getChildAt(i);
                child.setVisibility(View.VISIBLE);
            }
            for (int j = rowView.getChildCount() - delta; j < rowView.getChildCount(); ++j) {
                View child = rowView.getChildAt(j);
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends the item to the first row, from index 1 on, whose first element isSameWidgetCategory
     * matches, or else starts a new row at the end. Only each row's first element is compared, so
     * that element defines the row's category. Index 0 is never searched, so no item from these
     * builders joins the first row.
     */
    private void insertItemToAllItems(ItemInfo itemInfo, ArrayList<ArrayList<ItemInfo>> allItems) {
        boolean buildCategory = false;
        for (int i = 1; i < allItems.size(); ++i) {
            ArrayList<ItemInfo> categoryList = allItems.get(i);
            if (categoryList.isEmpty() || !isSameWidgetCategory(itemInfo, categoryList.get(0))) continue;
            categoryList.add(itemInfo);
            buildCategory = true;
            break;
        }
        if (!buildCategory) {
            ArrayList<ItemInfo> newCategoryItems = new ArrayList<>();
            newCategoryItems.add(itemInfo);
            allItems.add(newCategoryItems);
        }
    }

    /**
     * Decides whether a new item belongs in the row started by instanceItem. Any comparison
     * involving a gadget uses category ids: a gadget's getCategoryId() against the other item's
     * category. A widget or shortcut activity compared with another widget or shortcut activity
     * matches on package name. Any other pair of types, such as placeholder items, returns false.
     * Example: a com.miui.weather2 widget gets category 4 in buidAppWidgetsItems and so joins a
     * row started by a gadget whose category id is 4.
     */
    private boolean isSameWidgetCategory(ItemInfo masterItem, ItemInfo instanceItem) {
        if (masterItem instanceof GadgetInfo) {
            if (instanceItem instanceof GadgetInfo) {
                return ((GadgetInfo) masterItem).getCategoryId() == ((GadgetInfo) instanceItem).getCategoryId();
            } else if (instanceItem instanceof LauncherAppWidgetProviderInfo) {
                return ((GadgetInfo) masterItem).getCategoryId() == ((LauncherAppWidgetProviderInfo) instanceItem).mWidgetCategory;
            } else if (instanceItem instanceof ShortcutConfigActivityInfo) {
                return ((GadgetInfo) masterItem).getCategoryId() == ((ShortcutConfigActivityInfo) instanceItem).mWidgetCategory;
            }
        } else if (masterItem instanceof LauncherAppWidgetProviderInfo) {
            if (instanceItem instanceof GadgetInfo) {
                return ((LauncherAppWidgetProviderInfo) masterItem).mWidgetCategory == ((GadgetInfo) instanceItem).getCategoryId();
            } else if (instanceItem instanceof LauncherAppWidgetProviderInfo) {
                String packageName = ((LauncherAppWidgetProviderInfo) masterItem).providerInfo.provider.getPackageName();
                return ((LauncherAppWidgetProviderInfo) instanceItem).providerInfo.provider.getPackageName().equals(packageName);
            } else if (instanceItem instanceof ShortcutConfigActivityInfo) {
                return TextUtils.equals(((LauncherAppWidgetProviderInfo) masterItem).providerInfo.provider.getPackageName(), ((ShortcutConfigActivityInfo) instanceItem).getComponent().getPackageName());
            }
        } else if (masterItem instanceof ShortcutConfigActivityInfo) {
            if (instanceItem instanceof ShortcutConfigActivityInfo) {
                return TextUtils.equals(((ShortcutConfigActivityInfo) masterItem).getComponent().getPackageName(), ((ShortcutConfigActivityInfo) instanceItem).getComponent().getPackageName());
            } else if (instanceItem instanceof LauncherAppWidgetProviderInfo) {
                return TextUtils.equals(((ShortcutConfigActivityInfo) masterItem).getComponent().getPackageName(), ((LauncherAppWidgetProviderInfo) instanceItem).providerInfo.provider.getPackageName());
            } else if (instanceItem instanceof GadgetInfo) {
                return ((ShortcutConfigActivityInfo) masterItem).mWidgetCategory == ((GadgetInfo) instanceItem).getCategoryId();
            }
        }
        return false;
    }

    /**
     * Sets the drawable and an image matrix that fits it into the preview box. A null drawable
     * changes nothing, so a reused cell keeps its previous image. A non-1x1 item with a non-square
     * drawable is scaled uniformly so its width fills the preview width. Every other drawable is
     * stretched to a square of widget_cell_span_1 and centred in the preview.
     */
    private void setImageDrawable(int spanX, int spanY, Matrix imageMatrix, ImageView imageView, Drawable drawable) {
        if (drawable != null) {
            imageMatrix.reset();
            int previewSize = this.mContext.getResources().getDimensionPixelSize(R.dimen.widget_cell_preview_width_height);
            if ((spanX != 1 || spanY != 1) && drawable.getIntrinsicHeight() != drawable.getIntrinsicWidth()) {
                float ratio = (float) previewSize / drawable.getIntrinsicWidth();
                imageMatrix.preScale(ratio, ratio);
            } else {
                int iconSize = this.mContext.getResources().getDimensionPixelSize(R.dimen.widget_cell_span_1);
                float scaleX = (float) iconSize / drawable.getIntrinsicWidth();
                float scaleY = (float) iconSize / drawable.getIntrinsicHeight();
                imageMatrix.preScale(scaleX, scaleY);
                // preTranslate comes after preScale in the matrix, so the offset is in unscaled
                // drawable units; dividing by the scale turns it into the wanted pixel offset.
                // Example: preview 200, icon 100 and a 50x50 drawable give scale 2 and a translate
                // of 25, which draws at 50 px, centring 100 px inside 200. The halving is integer
                // division before the float divide.
                imageMatrix.preTranslate((previewSize - iconSize) / 2 / scaleX, (previewSize - iconSize) / 2 / scaleY);
            }
            imageView.setImageMatrix(imageMatrix);
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Drops the worker's list and unregisters it from the looper queue. clear() empties the very
     * list passed to buildViewsWhenIdle, so the caller's list is emptied too. The worker's
     * progress counters are left as they are.
     */
    private void stopIdleWork() {
        if (this.mIdleWorker.mAllItems != null) {
            this.mIdleWorker.mAllItems.clear();
            this.mIdleWorker.mAllItems = null;
        }
        Looper.myQueue().removeIdleHandler(this.mIdleWorker);
    }

    /**
     * Binds a list from initAllItems to the row views. fixLines runs first, so mLines.get(i)
     * exists for every row, and fixRows ensures that a cell exists for every item. Each cell gets
     * its tag, span text, label, scaled preview and listeners according to the item's type; the
     * first matching instanceof branch wins. Each row's header text, small icon and top padding
     * are set after its cells.
     */
    public void buildAllViews(ArrayList<ArrayList<ItemInfo>> allItems) {
        fixLines(allItems);
        for (int i = 0; i < allItems.size(); ++i) {
            ArrayList<ItemInfo> infoList = allItems.get(i);
            ViewGroup line = this.mLines.get(i);
            // abc is the horizontal container of the row's cells; fixRows adds or hides children
            // in it.
            ViewGroup abc = (ViewGroup) line.findViewById(R.id.widgets_cell_list);
            HorizontalScrollView scrollView = (HorizontalScrollView) line.findViewById(R.id.widgets_scroll_container);
            // A reused row would otherwise keep the scroll position from the previous build.
            scrollView.scrollTo(0, 0);
            fixRows(infoList, abc);
            for (int j = 0; j < infoList.size(); ++j) {
                ItemInfo item = infoList.get(j);
                // The cast needs widget_cell to inflate a WidgetCell; the child at j exists
                // because fixRows made at least infoList.size() cells.
                WidgetCell cell = (WidgetCell) abc.getChildAt(j);
                if (this.mWidgetThumbnailView instanceof WidgetThumbnailView) {
                    cell.setOnClickListener((WidgetThumbnailView) this.mWidgetThumbnailView);
                }
                TextView widgetName = cell.mItemTitle;
                ImageView coverImage = cell.mItemPreview;
                TextView widgetSpan = cell.mSpan;
                cell.setTag(item);
                // A fresh Matrix per cell, because setImageMatrix is given this object and cells
                // must not share one.
                Matrix imageMatrix = new Matrix();
                widgetSpan.setText(item.spanX + " x " + item.spanY);
                if (item instanceof ShortcutConfigActivityInfo) {
                    ShortcutConfigActivityInfo shortcutConfigActivityInfo = (ShortcutConfigActivityInfo) item;
                    widgetName.setText(shortcutConfigActivityInfo.getLabel());
                    setImageDrawable(item.spanX, item.spanY, imageMatrix, coverImage, shortcutConfigActivityInfo.getFullResIcon(this.mIconLoader));
                    cell.setIsPreview(true);
                } else if (item instanceof GadgetInfo) {
                    Drawable previewImage = ((GadgetInfo) item).getPreviewImage(this.mContext);
                    if (previewImage != null) {
                        setImageDrawable(item.spanX, item.spanY, imageMatrix, coverImage, previewImage);
                        cell.setIsPreview(true);
                    } else {
                        setImageDrawable(item.spanX, item.spanY, imageMatrix, coverImage, ((GadgetInfo) item).getIcon(this.mContext));
                        cell.setIsPreview(false);
                    }
                    widgetName.setText(((GadgetInfo) item).getTitle(this.mContext));
                } else if (item instanceof SettingShortcutPlaceholderProviderInfo) {
                    SettingShortcutPlaceholderProviderInfo settingShortcutPlaceholderProviderInfo = (SettingShortcutPlaceholderProviderInfo) item;
                    ResolveInfo resolveInfo = settingShortcutPlaceholderProviderInfo.mResolveInfo;
                    ComponentName settingShortcutComponent = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    Drawable drawable = null;
                    try {
                        PackageManager packageManager = this.mContext.getPackageManager();
                        ActivityInfo customActivityInfo = packageManager.getActivityInfo(settingShortcutComponent, 0);
                        // An activity icon of 0 means the activity declares no icon of its own;
                        // drawable then stays null, as it also does when NameNotFoundException is
                        // swallowed, and an empty ColorDrawable is used instead.
                        if (customActivityInfo.icon != 0) {
                            Drawable customIcon = packageManager.getDrawable(settingShortcutComponent.getPackageName(), customActivityInfo.icon, packageManager.getApplicationInfo(settingShortcutComponent.getPackageName(), 0));
                            drawable = customIcon;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    CharSequence label = resolveInfo.activityInfo.loadLabel(this.mPackageManager);
                    settingShortcutPlaceholderProviderInfo.setTitle(label, this.mContext);
                    if (drawable == null) {
                        drawable = new ColorDrawable();
                    }
                    // The toggle background is drawn together with the settings icon, matching the
                    // look of the other toggles in the first row.
                    ToggleDrawable toggleDrawable = new ToggleDrawable(ToggleCompat.loadToggleBackground(this.mContext), drawable);
                    setImageDrawable(item.spanX, item.spanY, imageMatrix, coverImage, toggleDrawable);
                    cell.setIsPreview(true);
                    widgetName.setText(label);
                } else if (item instanceof ShortcutPlaceholderProviderInfo) {
                    ShortcutPlaceholderProviderInfo shortcutPlaceholderProviderInfo = (ShortcutPlaceholderProviderInfo) item;
                    Drawable fullResIcon = shortcutPlaceholderProviderInfo.getIcon(this.mContext, this.mLauncher.getIconLoader(), null);
                    // mutate() gives this drawable its own state, so changes to the preview do not
                    // leak into other drawables loaded from the same resource.
                    fullResIcon.mutate();
                    setImageDrawable(item.spanX, item.spanY, imageMatrix, coverImage, fullResIcon);
                    cell.setIsPreview(true);
                    widgetName.setText(shortcutPlaceholderProviderInfo.getTitle(this.mContext));
                } else if (item instanceof LauncherAppWidgetProviderInfo) {
                    LauncherAppWidgetProviderInfo appwidgetinfo = (LauncherAppWidgetProviderInfo) item;
                    Drawable previewImagedrawable = null;
                    // A previewImage of 0 means the provider declares no preview, so the
                    // provider's icon is shown instead, and the cell is marked as not a preview.
                    if (appwidgetinfo.providerInfo.previewImage != 0) {
                        String pkg = appwidgetinfo.providerInfo.provider.getPackageName();
                        previewImagedrawable = this.mContext.getPackageManager().getDrawable(pkg, appwidgetinfo.providerInfo.previewImage, null);
                        setImageDrawable(item.spanX, item.spanY, imageMatrix, coverImage, previewImagedrawable);
                        cell.setIsPreview(true);
                    } else {
                        try {
                            ActivityInfo info = this.mPackageManager.getReceiverInfo(appwidgetinfo.providerInfo.provider, 0);
                            // When the provider's icon is the application's icon, the receiver's
                            // loadIcon result is used; otherwise, or if the receiver is not found,
                            // the raw icon resource is loaded from the provider's package.
                            if (info.applicationInfo.icon == appwidgetinfo.providerInfo.icon) {
                                Drawable d = info.loadIcon(this.mPackageManager);
                                previewImagedrawable = d;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        if (previewImagedrawable == null) {
                            previewImagedrawable = this.mPackageManager.getDrawable(appwidgetinfo.providerInfo.provider.getPackageName(), appwidgetinfo.providerInfo.icon, null);
                        }
                        setImageDrawable(item.spanX, item.spanY, imageMatrix, coverImage, previewImagedrawable);
                        cell.setIsPreview(false);
                    }
                    widgetName.setText(appwidgetinfo.providerInfo.label);
                }
                cell.setTag(item);
                // Only cells after the first get a start margin, which spaces cells apart without
                // indenting the row. The cast assumes the row container is a LinearLayout.
                if (j != 0) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cell.getLayoutParams();
                    lp.setMarginStart(this.mContext.getResources().getDimensionPixelSize(R.dimen.widget_cell_margin_start));
                }
                cell.setOnLongClickListener(this.mIconLongClickListener);
            }
            TextView informationTitle = (TextView) line.findViewById(R.id.widget_line_title);
            ImageView smallIcon = (ImageView) line.findViewById(R.id.widget_line_title_small_icon);
            // Row 0 is the toggle row when Utilities.isMiuiSystem() is true, and otherwise the
            // fixed gadget row, so the header text and icon follow that flag. Its top padding is
            // 0, except on the default launcher outside full-screen mode.
            if (i == 0) {
                if (Utilities.isMiuiSystem()) {
                    informationTitle.setText(R.string.widget_quick_function);
                    smallIcon.setImageResource(R.drawable.widget_toggle_small_icon);
                } else {
                    informationTitle.setText(R.string.application_name);
                    smallIcon.setImageResource(R.drawable.icon_launcher);
                }
                if (Utilities.isMiuiDefaultLauncher()) {
                    if (DeviceConfig.isFullScreenMode()) {
                        line.setPadding(line.getPaddingLeft(), 0, line.getPaddingRight(), line.getPaddingBottom());
                    } else {
                        int top = this.mContext.getResources().getDimensionPixelSize(R.dimen.widget_first_line_padding_top);
                        line.setPadding(line.getPaddingLeft(), top, line.getPaddingRight(), line.getPaddingBottom());
                    }
                } else {
                    line.setPadding(line.getPaddingLeft(), 0, line.getPaddingRight(), line.getPaddingBottom());
                }
            } else if (!infoList.isEmpty()) {
                ItemInfo firstItem = infoList.get(0);
                CharSequence info = "";
                if (firstItem instanceof LauncherAppWidgetProviderInfo) {
                    LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo = (LauncherAppWidgetProviderInfo) firstItem;
                    AppWidgetProviderInfo providerInfo = launcherAppWidgetProviderInfo.providerInfo;
                    // Rows of widgets or shortcut activities are titled with the provider's app
                    // name and show that app's icon with the user badge for its profile.
                    info = ScreenUtils.getProviderName(this.mContext, providerInfo.provider.getPackageName(), providerInfo.getProfile());
                    smallIcon.setImageDrawable(this.mIconLoader.getAppUserBadgedIcon(providerInfo.provider.getPackageName(), providerInfo.getProfile()));
                } else if (firstItem instanceof ShortcutPlaceholderProviderInfo) {
                    ShortcutPlaceholderProviderInfo shortcutPlaceholderProviderInfo = (ShortcutPlaceholderProviderInfo) firstItem;
                    // addType 4 titles the row as toggles and 5 as settings shortcuts; any other
                    // value leaves the title empty.
                    if (shortcutPlaceholderProviderInfo.addType == 4) {
                        info = this.mContext.getResources().getString(R.string.toggle_title);
                    } else if (shortcutPlaceholderProviderInfo.addType == 5) {
                        info = this.mContext.getResources().getString(R.string.settings_shortcut);
                    }
                } else if (firstItem instanceof GadgetInfo) {
                    GadgetInfo gadgetInfo = (GadgetInfo) firstItem;
                    String label = gadgetInfo.getCategoryTitle(this.mContext);
                    // Matches the fixed gadget row at index 1, whose first item is the
                    // clear-button gadget: it gets the application name and launcher icon, as row
                    // 0 does when there is no toggle row. Any other gadget row shows the gadget's
                    // category title and icon.
                    if (this.mContext.getResources().getString(R.string.gadget_clear_button_label).equals(label) && 1 == i) {
                        info = this.mContext.getResources().getString(R.string.application_name);
                        smallIcon.setImageResource(R.drawable.icon_launcher);
                    } else {
                        info = gadgetInfo.getCategoryTitle(this.mContext);
                        smallIcon.setImageDrawable(gadgetInfo.getIcon(this.mContext));
                    }
                } else if (firstItem instanceof ShortcutConfigActivityInfo) {
                    ShortcutConfigActivityInfo shortcutConfigActivityInfo = (ShortcutConfigActivityInfo) firstItem;
                    info = ScreenUtils.getProviderName(this.mContext, shortcutConfigActivityInfo.getComponent().getPackageName(), shortcutConfigActivityInfo.getUser());
                    smallIcon.setImageDrawable(this.mIconLoader.getAppUserBadgedIcon(shortcutConfigActivityInfo.getComponent().getPackageName(), shortcutConfigActivityInfo.getUser()));
                }
                informationTitle.setText(info);
                // Every header after the first gets the same top padding, which also resets
                // padding left on a reused line that was once row 0.
                int top = this.mContext.getResources().getDimensionPixelSize(R.dimen.widget_line_padding_top);
                line.setPadding(line.getPaddingLeft(), top, line.getPaddingRight(), line.getPaddingBottom());
            }
        }
    }

    /**
     * Counts prepared row views, not items, so the list shows nothing until mLines has been
     * filled.
     */
    public int getCount() {
        return this.mLines.size();
    }

    /**
     * Rows are not backed by single items; each cell's ItemInfo is reachable through its tag
     * instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Wraps the prepared row for this position in a holder view. A view can have only one parent,
     * so the holder is emptied first, and the row is detached from whichever holder held it
     * before, by emptying that holder, before addView, which would otherwise throw
     * IllegalStateException.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.mLayoutInflater.inflate(R.layout.widgets_list_row_holder_view, parent, false);
        }
        ((ViewGroup)convertView).removeAllViews();
        if (this.mLines.get(position).getParent() != null) {
            ((ViewGroup) this.mLines.get(position).getParent()).removeAllViews();
        }
        ((ViewGroup)convertView).addView(this.mLines.get(position));
        return convertView;
    }

    /**
     * Gathers all candidate items and groups them into rows; the result is meant for
     * buildAllViews. Idle work is stopped first so the worker no longer holds an older list. Which
     * builders run depends on mScreenType, and their order sets the row order.
     */
    public ArrayList<ArrayList<ItemInfo>> initAllItems() {
        stopIdleWork();
        ArrayList<ArrayList<ItemInfo>> allItems = new ArrayList<>();
        Intent shortcutsIntent = new Intent(Intent.ACTION_MAIN, null);
        shortcutsIntent.addCategory("com.android.settings.SHORTCUT");
        shortcutsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Activities in the settings SHORTCUT category; only those named in sSettingProviders are
        // used, for the toggle row.
        List<ResolveInfo> resolveInfoList = this.mContext.getPackageManager().queryIntentActivities(shortcutsIntent, 0);
        List<AppWidgetProviderInfo> appWidgetProviderInfoList = this.mAppWidgetManager.getInstalledProviders();
        // The gadget list is loaded here, before buildGadgetItems reads the gadget count.
        GadgetFactory.loadMtzGadgetList();
        Iterator<AppWidgetProviderInfo> it = appWidgetProviderInfoList.iterator();
        while (it.hasNext()) {
            AppWidgetProviderInfo result = it.next();
            Slogger.d("LittleWhip", "widget : " + result.provider.toString());
            // A provider is dropped only when both minimum sizes are 0 or less; one positive
            // dimension keeps it.
            if (result.minWidth <= 0 && result.minHeight <= 0) {
                it.remove();
            } else if (sDisabledComponents.contains(result.provider.getClassName())) {
                it.remove();
            }
        }
        List<ShortcutConfigActivityInfo> customShortcutActivityList = LauncherAppsCompat.getInstance(this.mContext).getCustomShortcutActivityList(null);
        List<ShortcutConfigActivityInfo> pocoShortcutsNeedBuild = new ArrayList<>();
        List<ShortcutConfigActivityInfo> pocoFirstLineShortcuts = new ArrayList<>();
        List<ShortcutConfigActivityInfo> otherShortcuts = new ArrayList<>();
        // A LinkedHashMap keeps the insertion order, so these shortcuts appear in this order
        // whatever order the system returns. Each key starts as null and is replaced by the
        // installed activity below. Example: with only the wallpaper activity installed, the map
        // ends as settings null and wallpaper set, and the row gets just the wallpaper shortcut.
        Map<ComponentName, ShortcutConfigActivityInfo> map = new LinkedHashMap<>();
        String region = RegionUtils.getRegion(this.mContext);
        ComponentName newsCardComponentName = new ComponentName("com.DrataLin.moe", "com.mi.android.newsflow.activity.NewsCardShortcutActivity");
        // newsCardComponentName is put in the map only when the region is "IN" and the
        // "key_newsflow" cloud flag is on.
        if (TextUtils.equals(region, "IN") && CardStatusUtils.getCloudStatus("key_newsflow")) {
            map.put(newsCardComponentName, null);
        }
        ComponentName settingsShurtcutComponent = new ComponentName("com.DrataLin.moe", "com.miui.home.settings.HomeSettingsActivity");
        map.put(settingsShurtcutComponent, null);

        ComponentName wallpaperShortcutComponent = new ComponentName("com.DrataLin.moe", "com.miui.home.launcher.shortcuts.WallpaperShortcutActivity");
        map.put(wallpaperShortcutComponent, null);
        for (ShortcutConfigActivityInfo s : customShortcutActivityList) {
            // The first-line set is checked first, so a component in it never reaches the ordered
            // map or otherShortcuts.
            if (sShortcutConfigActivityInfoInFirstLine.contains(s.getComponent())) {
                pocoFirstLineShortcuts.add(s);
            } else if (map.containsKey(s.getComponent())) {
                map.put(s.getComponent(), s);
                // On the default launcher, the settings shortcut is shown with the launcher title
                // as its label.
                if (s.getComponent().equals(settingsShurtcutComponent) && Utilities.isMiuiDefaultLauncher()) {
                    s.setLabel(this.mContext.getString(R.string.launcher_title));
                }
            } else if (!newsCardComponentName.equals(s.getComponent())) {
                otherShortcuts.add(s);
            }
        }
        // Values come out in map insertion order; keys whose activity was not found still hold
        // null at this point.
        pocoShortcutsNeedBuild.addAll(map.values());
        // a shortcut activity that is not installed leaves its null out of the row
        pocoShortcutsNeedBuild.removeAll(java.util.Collections.singleton(null));
        // The fixed rows come first, so the category rows start after them.
        if (this.mScreenType == 1 || this.mScreenType == 0) {
            buildFirstTwoLinesItems(resolveInfoList, pocoFirstLineShortcuts, pocoShortcutsNeedBuild, allItems);
        }

        // Gadgets are filed first, then theme clocks, widgets and shortcut activities, so category
        // rows are opened in that order, and later items join an existing row of the same
        // category.
        if (this.mScreenType == 2 || this.mScreenType == 0) {
            buildGadgetItems(allItems);
            buildThemeClockItems(allItems);
            buidAppWidgetsItems(appWidgetProviderInfoList, allItems);
            buildShortConfigActivityItems(otherShortcuts, allItems);
        }

        return allItems;
    }

    /**
     * Calls releaseMemory on every cell of every row, including cells fixRows has set GONE. Each
     * row must contain a widgets_cell_list container.
     */
    public void releaseMemory() {
        for (int i = 0; i < mLines.size(); ++i) {
            ViewGroup row = (ViewGroup) ((ViewGroup) mLines.get(i)).findViewById(R.id.widgets_cell_list);
            for (int j = 0; j < row.getChildCount(); ++j) {
                ((WidgetCell) row.getChildAt(j)).releaseMemory();
            }
        }
    }

    /**
     * Takes effect on the next initAllItems call; rows that are already built are not changed.
     */
    public void setScreenType(int type) {
        this.mScreenType = type;
    }

    /**
     * Inflates empty row views and cells one view per idle callback, so the main thread is never
     * blocked for long. Phase one appends one row to mLines per call until it has inflated
     * mAllItems.size() rows. Phase two adds one cell per call to each row until it has inflated as
     * many cells as that row has items. Returning true keeps the handler registered, and returning
     * false removes it.
     */
    private class IdleWorker implements MessageQueue.IdleHandler {
        /**
         * Cell count inflated so far for the current row in phase two.
         */
        private int mIdelJ = 0;
        /**
         * Row index: it counts rows inflated in phase one, then the row being filled in phase two.
         */
        private int mIdelI = 0;
        private boolean mBuildLineFinished = false;
        public ArrayList<ArrayList<ItemInfo>> mAllItems;

        private IdleWorker() {
        }

        @Override
        public boolean queueIdle() {
            // A null or empty list ends the work at once, and returning false unregisters the
            // handler.
            if (mAllItems != null && !mAllItems.isEmpty()) {
                if (!mBuildLineFinished) {
                    if (mIdelI < mAllItems.size()) {
                        ViewGroup line = (ViewGroup) mLayoutInflater.inflate(R.layout.widgets_list_row_view, mWidgetThumbnailView, false);
                        mLines.add(line);
                        mIdelI++;
                    } else {
                        mBuildLineFinished = true;
                        mIdelI = 0;
                    }
                    return true;
                }
                // Example: rows of 3 and 1 items take 3 calls in phase one and 7 in phase two,
                // then one final call that clears the list and returns false.
                if (mIdelI < mAllItems.size()) {
                    ViewGroup line = mLines.get(mIdelI);
                    ArrayList<ItemInfo> infoList = mAllItems.get(mIdelI);
                    ViewGroup row = (ViewGroup) line.findViewById(R.id.widgets_cell_list);
                    if (mIdelJ < infoList.size()) {
                        mLayoutInflater.inflate(R.layout.widget_cell, row, true);
                        mIdelJ++;
                    } else {
                        mIdelJ = 0;
                        mIdelI++;
                    }
                    return true;
                }
                // Clears the shared list, which is the same object passed to buildViewsWhenIdle;
                // the false result removes the handler.
                mAllItems.clear();
                return false;
            }
            return false;
        }
    }
}
