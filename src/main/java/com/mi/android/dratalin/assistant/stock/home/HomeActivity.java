/*
 * Hosts the stock watch-list screen: it wires up the list container, two scheme pickers and a
 * footer link, and keeps the list in step with the shared StockDataManager. onCreate stores the
 * application context and then builds the views. The activity registers an Observer with the data
 * manager so that each notification reloads the list, and onDestroy removes that registration.
 * Each scheme picker shows a string-list dialog, saves the chosen value to StockPrefs, updates its
 * label and then calls notifyDataChanged. Only one dialog is held, in mDialog, and any open one is
 * dismissed before a new one is created.
 */
package com.mi.android.dratalin.assistant.stock.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.stock.activity.StockBaseActivity;
import com.mi.android.dratalin.assistant.stock.data.StockDataManager;
import com.mi.android.dratalin.assistant.stock.data.StockPrefs;
import com.mi.android.dratalin.assistant.stock.data.StockRequest;
import com.mi.android.dratalin.assistant.stock.utils.StockUtils;
import com.mi.android.dratalin.assistant.util.Util;
import com.mi.android.dratalin.assistant.widget.CustomActionBar;
import com.widget.CommonDialog;
import com.widget.CommonStringListDialog;

import java.util.Observable;
import java.util.Observer;

public class HomeActivity extends StockBaseActivity implements View.OnClickListener {
    private static final String TAG = "HomeActivity";
    private Context mContext;

    private LinearLayout mLayoutFooter;
    /**
     * Package of the external stock app. The footer opens this app, or its market page when the
     * app is not installed.
     */
    private final String PKG_STOCK = "org.dayup.stocks";
    private StockRequest mStockRequest;
    private CustomActionBar mActionBar;
    private StockListLayoutContainer mStockListLayoutContainer;
    private View mColorSchema;
    private View mTitleSchema;
    private TextView mColorSchemaText;
    private TextView mTitleSchemaText;
    private CommonDialog mDialog;

    /**
     * Reloads the adapter from the data manager whenever the manager notifies its observers. It is
     * registered in initView and removed in onDestroy.
     */
    private Observer mOnStocksChangeListener = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (mStockListLayoutContainer != null) {
                mStockListLayoutContainer.reloadData();
            }
        }
    };

    private View.OnClickListener mColorSchemaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing first keeps mDialog pointing at the one visible dialog.
            hideDialog();
            mDialog = CommonStringListDialog.create(HomeActivity.this, null, R.array.ms_stock_color_schema, (dialog, which) -> {
                        // The chosen row index maps to a scheme: row 0 gives 0 and any other row
                        // gives 1, so only these two values are ever stored.
                        clickColorSchema(which == 0 ? 0 : 1);
                        hideDialog();
                        // The preference is already written in clickColorSchema, so anything that
                        // reads StockPrefs during this notification sees the new scheme.
                        StockDataManager.getInstance(mContext).notifyDataChanged();
                    }
            );
            mDialog.show();
        }
    };

    /**
     * Updates the on-screen label and persists the choice. It does not redraw the list rows
     * itself.
     */
    private void clickColorSchema(int schema) {
        updateColorSchema(schema);
        StockPrefs.setColorSchema(mContext, schema);
    }

    private View.OnClickListener mTitleSchemaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideDialog();
            mDialog = CommonStringListDialog.create(HomeActivity.this, null, R.array.ms_stock_title_schema,
                    (dialog, which) ->
                    {
                        clickTitleSchema(which == 0 ? 0 : 1);
                        hideDialog();
                        StockDataManager.getInstance(mContext).notifyDataChanged();
                    }
            );
            mDialog.show();
        }
    };

    /**
     * The rows place the name and symbol according to this value, so the list is redrawn right
     * away. StocksAdapter reads the scheme from StockPrefs in getView, which is why the preference
     * is saved before notifyDataSetChanged.
     */
    private void clickTitleSchema(int titleSchema) {
        updateTitleSchema(titleSchema);
        StockPrefs.setTitleSchema(mContext, titleSchema);
        mStockListLayoutContainer.notifyDataSetChanged();
    }

    /**
     * Does nothing when no dialog exists or the dialog is no longer showing. The reference itself
     * is kept.
     */
    private void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ms_stock_home_activity;
    }

    /**
     * Uses mContext throughout, so onCreate sets it before calling this. Both labels start from
     * the values stored in StockPrefs.
     */
    private void initView() {
        mStockListLayoutContainer = findViewById(R.id.list_layout);
        mStockListLayoutContainer.setup();
        // Registered only after setup, so the observer's reload always finds an adapter.
        StockDataManager.getInstance(mContext).registerListener(mOnStocksChangeListener);
        mColorSchema = findViewById(R.id.color_schema);
        mColorSchemaText = findViewById(R.id.color_schema_des);
        mColorSchema.setOnClickListener(mColorSchemaClickListener);
        updateColorSchema(StockPrefs.getColorSchema(mContext));
        mTitleSchema = findViewById(R.id.title_schema);
        mTitleSchemaText = findViewById(R.id.title_schema_des);
        mTitleSchema.setOnClickListener(mTitleSchemaClickListener);
        updateTitleSchema(StockPrefs.getTitleSchema(mContext));

        mLayoutFooter = findViewById(R.id.stock_home_footer);
        mLayoutFooter.setOnClickListener(this);
        mActionBar = findViewById(R.id.action_bar);
        mActionBar.setTitle(getResources().getString(R.string.ms_stock_title));
        mActionBar.showEditText(false);
        mActionBar.setBackGroundColor(R.color.ms_color_white);

        mActionBar.setOnBackPressListener(view -> finish());
    }

    private void updateTitleSchema(int titleSchema) {
        mTitleSchemaText.setText(titleSchema == StockPrefs.TITLE_SCHEMA_TITLE ? R.string.ms_title_schema_title : R.string.ms_title_schema_code);
    }

    private void updateColorSchema(int colorSchema) {
        mColorSchemaText.setText(colorSchema == StockPrefs.COLOR_SCHEMA_RED_GROW ? R.string.ms_red_grow_blue_dowm : R.string.ms_red_dowm_blue_grow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not the activity, is held for the preference and data-manager
        // calls. It must be set before initView runs.
        mContext = getApplicationContext();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Unregistering needs mContext, so it happens before mContext is cleared below.
        StockDataManager.getInstance(mContext).unRegisterListener(mOnStocksChangeListener);
        hideDialog();
        if (mStockRequest != null) {
            mStockRequest = null;
        }
        mContext = null;
        mOnStocksChangeListener = null;
        super.onDestroy();
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stock_home_footer) {
            // When the package is not installed the market page is opened; otherwise the app is
            // launched directly.
            if (!Util.isInstalled(mContext, PKG_STOCK)) {
                StockUtils.openStockInMarket(mContext, PKG_STOCK);
            } else {
                StockUtils.startAppByPackageName(mContext, PKG_STOCK);
            }
        }
    }
}
