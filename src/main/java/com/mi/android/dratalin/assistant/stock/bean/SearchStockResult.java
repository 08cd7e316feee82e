package com.mi.android.dratalin.assistant.stock.bean;

import java.util.List;

/**
 * Public fields holding one search response, including its list of matching stocks.
 */
public class SearchStockResult {
    public int clientOrder;
    public boolean hasMore;
    public List<StockInfo> list;
}
