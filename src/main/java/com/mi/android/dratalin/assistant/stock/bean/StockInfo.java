package com.mi.android.dratalin.assistant.stock.bean;

public class StockInfo {

    /**
     * Each key equals the name of the matching field below.
     */
    public static final String TICKERIDER = "tickerId";
    public static final String TICKERSYMBOL = "tickerSymbol";
    public static final String TICKERNAME = "tickerName";
    public static final String CURRENCY = "currency";
    public static final String EXCHANGECODE = "exchangeCode";
    public static final String EXCHANGENAME = "exchangeName";
    public static final String CHANGE = "change";
    public static final String CHANGERATIO = "changeRatio";
    public static final String CLOSE = "close";
    public static final String PCHRATIO = "pChRatio";
    public static final String PCHANGE = "pChange";
    public static final String PPRICE = "pPrice";

    /**
     * Numeric id that identifies the stock; equals and the stored comma-separated id list both use
     * it.
     */
    public int tickerId;
    public String tickerSymbol;
    public String tickerName;
    public String currency;
    public String exchangeCode;
    public String exchangeName;
    /**
     * Quote values are kept as strings; StockViewHolder parses changeRatio and shows close and
     * change exactly as given.
     */
    public String change;
    public String changeRatio;
    public String close;
    public String pChRatio;
    public String pChange;
    public String pPrice;

    /**
     * The getter and setter for tickerId are spelled with Ider, while the field and JSON key use
     * Id.
     */
    public int getTickerIder() {
        return tickerId;
    }

    public String getTickerSymbol() {
        return tickerSymbol;
    }

    public String getTickerName() {
        return tickerName;
    }

    public String getCurrency() {
        return currency;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public String getExchangeName() {
        return exchangeName;
    }

    public String getChange() {
        return change;
    }

    public String getChangeRatio() {
        return changeRatio;
    }

    public String getClose() {
        return close;
    }

    public String getpChRatio() {
        return pChRatio;
    }

    public String getpChange() {
        return pChange;
    }

    public String getpPrice() {
        return pPrice;
    }

    public void setTickerIder(int tickerId) {
        this.tickerId = tickerId;
    }

    public void setTickerSymbol(String tickerSymbol) {
        this.tickerSymbol = tickerSymbol;
    }

    public void setTickerName(String tickerName) {
        this.tickerName = tickerName;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public void setExchangeName(String exchangeName) {
        this.exchangeName = exchangeName;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public void setChangeRatio(String changeRatio) {
        this.changeRatio = changeRatio;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public void setpChRatio(String pChRatio) {
        this.pChRatio = pChRatio;
    }

    public void setpChange(String pChange) {
        this.pChange = pChange;
    }

    public void setpPrice(String pPrice) {
        this.pPrice = pPrice;
    }

    /**
     * Two infos are equal when their tickerIds match, whatever their other fields hold; null and
     * objects of other types fail instanceof and are never equal.
     */
    @Override
    public boolean equals(Object object) {
        return (object instanceof StockInfo) && (getTickerIder() == ((StockInfo) object).getTickerIder());
    }

    @Override
    public String toString() {
        // Lists every field for logging, with tickerId quoted like the string fields.
        return "StockInfo{" +
                "tickerId='" + tickerId + '\'' +
                ", tickerSymbol='" + tickerSymbol + '\'' +
                ", tickerName='" + tickerName + '\'' +
                ", currency='" + currency + '\'' +
                ", exchangeCode='" + exchangeCode + '\'' +
                ", exchangeName='" + exchangeName + '\'' +
                ", change='" + change + '\'' +
                ", changeRatio='" + changeRatio + '\'' +
                ", close='" + close + '\'' +
                ", pChRatio='" + pChRatio + '\'' +
                ", pChange='" + pChange + '\'' +
                ", pPrice='" + pPrice + '\'' +
                '}';
    }
}
