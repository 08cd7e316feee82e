/*
 * Pairs a StockInfo search result with whether it is already added; setStock also keeps the
 * stock's ticker id.
 */
package com.mi.android.dratalin.assistant.stock.search;

import com.mi.android.dratalin.assistant.stock.bean.StockInfo;

public class SearchStockModel {
    private StockInfo mStock;
    private int tickerId;
    private boolean mAdded;

    public StockInfo getStock() {
        return mStock;
    }

    public boolean isAdded() {
        return mAdded;
    }

    public void setAdded(boolean added) {
        mAdded = added;
    }

    public void setStock(StockInfo stock) {
        mStock = stock;
        // The stock must not be null, because its id is read right away.
        this.tickerId=stock.getTickerIder();
    }

}
