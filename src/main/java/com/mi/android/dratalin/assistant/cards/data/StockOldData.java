/*
 * Moves the user's saved stock list: it queries the "stock.user" row from the old database,
 * converts the cursor to a string with StockDataParser and passes it to StockDataManager to save,
 * returning true whatever was found.
 */
package com.mi.android.dratalin.assistant.cards.data;

import android.database.Cursor;

import com.mi.android.dratalin.assistant.stock.data.StockDataManager;
import com.mi.android.dratalin.assistant.stock.utils.StockDataParser;

public class StockOldData extends OldData {

    public StockOldData(AssistantOldDataProvider provider) {
        super(provider);
    }

    @Override
    public boolean migrate() {
        // The full stored package name is passed as is, not through get's prefixing.
        Cursor cursor = mProvider.query("stock.user");
        String data = StockDataParser.fromCursor(cursor);
        StockDataManager.getInstance(mProvider.getContext()).saveStockData(data);
        return true;
    }
}
