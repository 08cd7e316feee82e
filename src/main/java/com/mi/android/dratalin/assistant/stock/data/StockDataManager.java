package com.mi.android.dratalin.assistant.stock.data;

import android.app.Activity;
import android.content.Context;

import com.DrataLin.moe.commonlib.util.GsonUtil;
import com.mi.android.newsflow.utils.ThreadHelper;
import com.mi.android.dratalin.assistant.stock.bean.SearchStockResult;
import com.mi.android.dratalin.assistant.stock.bean.StockInfo;
import com.mi.android.dratalin.assistant.stock.utils.StockUtils;
import com.mi.android.dratalin.assistant.util.PALog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class StockDataManager {

    private static final String TAG = "StockDataManager";
    public static final int MAX_CARD_STOCK_COUNT = 8;
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile StockDataManager sInstance;
    /**
     * StockViewHolder compares against this value and shows the name first when the schema equals
     * it.
     */
    public static final int TITLE_SCHEMA_TITLE = 0;

    private Context mContext;
    private StockLocalRepository mStockLocalRepository;
    private StockRemoteRepository mStockRemoteRepository;
    private StockDataObservable mStockDataChangeObserver;

    /**
     * An Activity is replaced by its Application so the singleton does not keep the activity after
     * it finishes.
     */
    private StockDataManager(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            mContext = activity.getApplication();
        } else {
            mContext = context;
        }
        mStockLocalRepository = new StockLocalRepository(mContext);
        mStockRemoteRepository = new StockRemoteRepository(mContext);
        mStockDataChangeObserver = new StockDataObservable();
    }

    /**
     * Fetches the full quote for one id on the io scheduler, then appends it on the main thread
     * and saves. On failure the error is printed and the given info is appended and saved as is.
     */
    private void addStockInfo(final StockInfo info) {
        Observable<List<StockInfo>> stockInfoObservable = mStockRemoteRepository.getStockInfoForIds(String.valueOf(info.getTickerIder()));
        stockInfoObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(stockInfos -> {
            List<StockInfo> infos = getStocks();
            infos.addAll(stockInfos);
            PALog.d(TAG, " save from add stock");
            updateStockDate(infos);
        }, throwable -> {
            throwable.printStackTrace();
            List<StockInfo> infos = getStocks();
            infos.add(info);
            PALog.d(TAG, " save from add stock without quote");
            updateStockDate(infos);
        });
    }

    /**
     * remove relies on StockInfo.equals, so it drops the stored entry with the same tickerId; if
     * nothing matches, the list is saved unchanged.
     */
    private void deleteStockInfo(final StockInfo info) {
        List<StockInfo> infos = getStocks();
        infos.remove(info);
        PALog.d(TAG, " save from delete stock");
        updateStockDate(infos);
    }

    /**
     * Defaults to true when the flag was never written, and turns false once setFirstLoadData
     * runs.
     */
    private boolean firstLoadData() {
        return StockPrefs.getBoolean(
                mContext, "stock_first_init", true);
    }

    /**
     * Only the first caller's context builds the instance; later contexts are ignored.
     */
    public static StockDataManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StockDataManager.class) {
                if (sInstance == null) {
                    sInstance = new StockDataManager(context);
                }
            }
        }
        return sInstance;
    }

    private List<StockInfo> getLocalData() {
        return mStockLocalRepository.getStockData();
    }

    private void saveRecommendStockIds(Context context, String ids) {
        mStockLocalRepository.saveRecommendStockIds(context, ids);
    }

    private void saveStockIds(List<StockInfo> stockInfos) {
        mStockLocalRepository.saveStockIds(stockInfos);
    }

    private void setFirstLoadData() {
        StockPrefs.setBoolean(mContext, "stock_first_init", false);
    }

    /**
     * A null or empty list saves an empty list. saveStockIds receives the input as is and writes
     * an empty id string in both cases. Observers are notified after saving, so they read the new
     * data.
     */
    private void updateStockDate(List<StockInfo> stockInfos) {
        if (stockInfos != null && stockInfos.size() > 0) {
            saveStockList(stockInfos);
        } else {
            saveStockList(new ArrayList<>());
        }
        saveStockIds(stockInfos);
        notifyDataChanged();
    }

    /**
     * 获取服务端股票数据
     */
    public Observable<List<StockInfo>> getRemoteStockData() {
        List<StockInfo> stockList = getLocalData();
        Observable<List<StockInfo>> observable;
        final boolean requestRemote;
        // The first-load path runs only when the flag is set and nothing is stored. requestRemote
        // records which path ran and is used only in the log below.
        if (firstLoadData() && stockList.isEmpty()) {
            // 首次加载，请求远程接口获取推荐股票id
            requestRemote = false;
            // Saves the recommended ids as JSON, joins them into an id string, clears the
            // first-load flag and then chains the quote request. The flag is cleared only after
            // ids arrive, so if the recommendation request fails, the next call takes this path
            // again.
            observable = mStockRemoteRepository.getRecommendStockIds().flatMap(jsonDatas -> {
                getInstance(mContext).saveRecommendStockIds(mContext, GsonUtil.GsonString(jsonDatas));
                String stockIds = StockUtils.getIntegerIdsToString(jsonDatas);
                setFirstLoadData();
                return mStockRemoteRepository.getStockInfoForIds(stockIds);
            });
        } else {
            requestRemote = true;
            // 非第一次，从数据库获取股票ID列表请求接口获取股票信息
            if (stockList != null && !stockList.isEmpty()) {
                String stockIds = StockUtils.getStockIdsFromStockList(stockList);
                PALog.d(TAG, "update stockinfos by ids from DB " + stockIds);
                observable = mStockRemoteRepository.getStockInfoForIds(stockIds);
            } else {
                return Observable.just(new ArrayList<>());
            }
        }
        // Each successful fetch overwrites the stored list with the fetched quotes; the id string
        // and observers are left as they are here.
        return observable.flatMap((Function<List<StockInfo>, ObservableSource<List<StockInfo>>>) stockInfos -> {
            PALog.d(TAG, " save from request remote:" + requestRemote);
            saveStockList(stockInfos);
            return Observable.just(stockInfos);
        });
    }

    public List<StockInfo> getStocks() {
        return getLocalData();
    }

    public void notifyDataChanged() {
        if (mStockDataChangeObserver != null) {
            // Posts to the UI thread so observers can update views whatever thread saved the data.
            ThreadHelper.postOnUiThread(() -> mStockDataChangeObserver.notifyObservers());
        }
    }

    /**
     * 查询本地或网络数据库
     */
    public List<StockInfo> queryStockItems() {
        List<StockInfo> stockInfos = getStocks();
        // Local data is returned directly unless nothing is stored and first load is still
        // pending; in that case a remote fetch fills a new list.
        if ((stockInfos == null || stockInfos.isEmpty()) && firstLoadData()) {
            List<StockInfo> remoteInfos = new ArrayList<>();
            // Emitted infos are appended to remoteInfos and errors are only printed, so on failure
            // the caller gets an empty list.
            getRemoteStockData().subscribe(remoteInfos::addAll, Throwable::printStackTrace);
            return remoteInfos;
        }
        return stockInfos;
    }

    public void registerListener(Observer observer) {
        PALog.d(TAG, "registerListener: ");
        mStockDataChangeObserver.addObserver(observer);
    }

    public void saveSortedData(List<StockInfo> infos) {
        PALog.d(TAG, " save from sort date");
        updateStockDate(infos);
    }

    public void saveStockData(String jsonData) {
        mStockLocalRepository.saveStockData(jsonData);
    }

    public void saveStockList(List<StockInfo> stockList) {
        mStockLocalRepository.saveStockList(stockList);
    }

    public Observable<SearchStockResult> searchStocksCall(String key) {
        // Runs the search on an io thread and delivers the result on the main thread.
        return mStockRemoteRepository.searchStocksCall(key).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    public void unRegisterListener(Observer observer) {
        PALog.d(TAG, "unRegisterListener: ");
        mStockDataChangeObserver.deleteObserver(observer);
    }

    /**
     * An add fetches a full quote asynchronously before saving; a delete saves at once.
     */
    public void updateStock(StockInfo info, boolean isAdd) {
        if (isAdd) {
            addStockInfo(info);
        } else {
            deleteStockInfo(info);
        }
    }

    /**
     * java.util.Observable notifies only after setChanged, so this override sets the flag,
     * notifies and clears it, which lets each plain notifyObservers() call reach every observer.
     */
    class StockDataObservable extends java.util.Observable {

        @Override public void notifyObservers() {
            setChanged();
            super.notifyObservers();
            clearChanged();
        }
    }

}
