/*
 * Declares the Retrofit endpoints that StockRequest calls: recommended ids, quotes and stock
 * search, all as GET requests under the base URL. Each parameter that StockRequest signs goes out
 * as a query parameter, and the signature travels in the Sign header. The searchStock overloads
 * differ in which parameters they send, and Java picks one by the number of arguments.
 */
package com.mi.android.dratalin.assistant.stock.data;

import com.mi.android.dratalin.assistant.stock.bean.SearchStockResult;
import com.mi.android.dratalin.assistant.stock.bean.StockInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface StockRequestService {

    @GET("stocks/recommend")
    Call<List<Integer>> getStockRecommend(@Query("appKey") String appKey,
                                          @Query("count") int count,
                                          @Query("mcc") String mcc,
                                          @Query("mnc") String mnc,
                                          @Query("nonce") String nonce,
                                          @Query("timestamp") String timestamp,
                                          @Header("Sign") String sign);

    /**
     * tickerIds is sent as a single query value, exactly as passed to quote or quoteSync, and the
     * Moshi converter parses the response into a list of StockInfo.
     */
    @GET("stocks/quote")
    Call<List<StockInfo>> getQuote(@Query("appKey") String appKey,
                                   @Query("nonce") String nonce,
                                   @Query("tickerIds") String tickerIds,
                                   @Query("timestamp") String timestamp,
                                   @Header("Sign") String sign);

    /**
     * Seven-argument form, used by StockRequest.search; it sends no tickerType.
     */
    @GET("stocks/search")
    Call<SearchStockResult> searchStock(@Query("appKey") String appKey, 
                                        @Query("keys") String keys,
                                        @Query("mcc") String mcc,
                                        @Query("mnc") String mnc,
                                        @Query("nonce") String nonce,
                                        @Query("timestamp") String timestamp,
                                        @Header("Sign") String sign);
    
    /**
     * Eight-argument form, used by searchCall; tickerType sits between nonce and timestamp, as it
     * does in that method's sign string.
     */
    @GET("stocks/search")
    Call<SearchStockResult> searchStock(@Query("appKey") String appKey,
                                        @Query("keys") String keys,
                                        @Query("mcc") String mcc,
                                        @Query("mnc") String mnc,
                                        @Query("nonce") String nonce,
                                        @Query("tickerType") String tickerType,
                                        @Query("timestamp") String timestamp,
                                        @Header("Sign") String sign);

    /**
     * Eleven-argument form that also sends clientOrder, limit and offset as strings; following the
     * signing scheme in StockRequest means listing all ten query keys alphabetically, which puts
     * offset before tickerType even though the parameters here put it after.
     */
    @GET("stocks/search")
    Call<SearchStockResult> searchStock(@Query("appKey") String appKey,
                                        @Query("clientOrder") String clientOrder,
                                        @Query("keys") String keys,
                                        @Query("limit") String limit,
                                        @Query("mcc") String mcc,
                                        @Query("mnc") String mnc,
                                        @Query("nonce") String nonce,
                                        @Query("tickerType") String tickerType,
                                        @Query("offset") String offset,
                                        @Query("timestamp") String timestamp,
                                        @Header("Sign") String sign);
}
