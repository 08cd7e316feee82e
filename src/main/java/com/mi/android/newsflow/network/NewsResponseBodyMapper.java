/*
 * Turns a raw server response into news items as an RxJava Function. A response missing itself,
 * its header or its data is rejected with ServerError("Bad Request"), and a result code outside
 * 200–299 is rejected with a ServerError carrying the code. Otherwise the data and the header
 * time, as text, go to ApiHelper.decryptResponseData, and the decrypted text goes to
 * NewsDataParser.
 */
package com.mi.android.newsflow.network;

import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.exceptions.ServerError;
import com.mi.android.newsflow.parser.NewsDataParser;

import io.reactivex.functions.Function;

import java.util.List;

public class NewsResponseBodyMapper implements Function<BaseResponse,List<NewsFlowItem>> {
    private NewsDataParser mNewsDataParser = new NewsDataParser();

    private boolean isDataRequestValid(BaseResponse baseResponse) {
        boolean result = false;
        // The range is half-open: 200 and 299 pass and 300 fails, so for example 304 throws
        // "response error code:304".
        if (baseResponse.getHeader().getResultCode() >= 200 && baseResponse.getHeader().getResultCode() < 300) {
            result = true;
        }
        return result;
    }

    private boolean isEmpty(List<NewsFlowItem> list) {
        boolean empty = false;
        if(list != null && list.isEmpty()) {
            empty = true;
        }

        return empty;
    }

    private boolean isResponseValid(BaseResponse baseResponse) {
        return baseResponse != null && baseResponse.getHeader() != null && baseResponse.getData() != null;
    }

    @Override
    public List<NewsFlowItem> apply(BaseResponse baseResponse) throws Exception {
        if(!this.isResponseValid(baseResponse)) {
            throw new ServerError("Bad Request");
        } else if(!this.isDataRequestValid(baseResponse)) {
            throw new ServerError("response error code:" + baseResponse.getHeader().getResultCode());
        } else {
            String dataDecrypt = ApiHelper.decryptResponseData("YOUR_DECRYPT_KEY",baseResponse.getData(), String.valueOf(baseResponse.getHeader().getTime()));
            return this.mNewsDataParser.parseData(dataDecrypt);
        }
    }
}
