/*
 * Collects the string and integer constants shared across the news-flow code into nested holder
 * classes. These cover request parameter keys, API hosts, parameter values and detail-page
 * enter-way codes, intent extra names, content and tab type names, and an id. The only logic is in
 * ContentType, which maps integer content codes to their string names and falls back to news.
 */
package com.mi.android.newsflow;

public final class Constants {

    /**
     * Any map or request built with these carries the string values, not the constant names.
     * Changing a value therefore changes the key that is sent, while renaming a constant changes
     * nothing outside the source.
     */
    public static final class KEY {
        public static final String KEY_MODEL = "d";
        public static final String KEY_TIME_STAMP = "timestamp";
        public static final String KEY_LANGUAGE = "l";
        public static final String KEY_REGION = "r";
        public static final String KEY_BUILD_TYPE = "t";
        public static final String KEY_NETWORK_TYPE = "n";
        public static final String KEY_COUNT = "count";
        public static final String KEY_DOCTIME = "doctime";
        public static final String KEY_PACKAGE_NAME = "pkg";

        public static final String KEY_UUID = "uuid";
        public static final String KEY_START = "start";
        public static final String KEY_TYPE = "type";
        public static final String KEY_PAGE_NUM = "pn";
        public static final String KEY_FIRST_FRESH = "firstFresh";
        public static final String KEY_PAGE_SIZE = "ps";
        public static final String KEY_DOC_ID = "docId";
        public static final String KEY_USER_ID = "userId";
        public static final String KEY_SOURCE_ID = "sourceId";
        public static final String KEY_ACTION = "action";

        public static final String KEY_TRACE_ID = "traceId";

        public static final String KEY_SERVER_CODE = "server_code";
        public static final String KEY_VERSION_CODE = "version_code";
        public static final String KEY_VERSION_NAME = "version_name";
    }


    /**
     * Unlike the other holders, these fields are not final, so they are not compile-time
     * constants. Code can reassign them at runtime, and every reader gets whatever value is
     * current rather than a copy inlined when it was compiled.
     */
    public static final class URL {
        public static String API_HOST = "https://api.newsfeed.example";

        public static String SANDBOX_API_HOST = "http://sandbox.api.newsfeed.example";
    }

    public static final class VALUE {

        public static final String SOURCE_PAGE = "source_page";

        /**
         * This is a string, not an int, so it must be compared with equals rather than treated as
         * a number.
         */
        public static final String SERVER_CODE = "100";

        /**
         * These int codes tell apart the ways a detail page is entered. Callers compare them as
         * ints, so the values 0, 1 and 2 must stay distinct.
         */
        public static final int DETAIL_ENTER_FROM_LIST = 0;
        public static final int DETAIL_ENTER_FROM_PUSH = 1;
        public static final int DETAIL_ENTER_FROM_SHARE = 2;

        public static final String ACTION_PULL = "pull";
        public static final String ACTION_SLID = "slid";

        public static final String PUSH_BACK_1 = "push_back_1";
        public static final String PUSH_BACK_2 = "push_back_2";

        /**
         * Tab positions are numbered from 1, not 0, running from 1 for trending to 4 for moment.
         */
        public static final int TAB_POS_TRENDING = 1;
        public static final int TAB_POS_VIDEOS = 2;
        public static final int TAB_POS_FOLLOWING = 3;
        public static final int TAB_POS_MOMENT = 4;

        public static final String OTHERS = "others";

        public static final String NOT_SUPPORT = "not_support";
        public static final String NEED_UPGRADE_APP = "need_upgrade_app";
    }

    /**
     * Intent extra names; DOC_ID's value is "newsId", not "docId", so code reading the extra must
     * use this constant rather than KEY.KEY_DOC_ID.
     */
    public static final class Extra {
        public static final String TAB_POS = "tabPos";

        public static final String DOC_ID = "newsId";
        public static final String URL = "url";
        public static final String CHANNEL_ID = "channelId";

        public static final String ENTER_WAY = "enter_way";

        public static final String PUSH_MESSAGE = "push_message";
        public static final String PUSH_NEWS_DETAIL = "push_news_detail";

        public static final String CONTENT_TYPE = "content_type";

        public static final String TITLE = "title";

        public static final String FROM_SOURCE_PAGE = "from_source_page";
        public static final String DATA_ITEM = "data_item";
    }

    /**
     * Only news, video, altas and gif have integer codes; vertical_video and url exist only as
     * strings, and code 2 is unassigned.
     */
    public static class ContentType {
        public static final String NEWS = "news";
        public static final String VIDEO = "video";
        public static final String GIF = "gif";
        public static final String ALTAS = "altas";
        public static final String VERTICAL_VIDEO = "vertical_video";
        public static final String URL = "url";

        public static final int INTEGER_TYPE_NEWS = 0;
        public static final int INTEGER_TYPE_VIDEO = 1;
        public static final int INTEGER_TYPE_ALTAS = 3;
        public static final int INTEGER_TYPE_GIF = 4;

        /**
         * The switch resolves an int to its name, for example 1 gives "video", 3 gives "altas" and
         * 4 gives "gif". Any code without a case, such as 2 or -1, reaches the default and gives
         * "news". The method therefore never returns null, and it never returns vertical_video or
         * url.
         */
        public static String integerTransferToString(int contentType) {
            switch (contentType){
                case INTEGER_TYPE_VIDEO:
                    return VIDEO;
                case INTEGER_TYPE_ALTAS:
                    return ALTAS;
                case INTEGER_TYPE_GIF:
                    return GIF;
                // Sharing this label with default means 0 and every unknown code produce the same
                // result.
                case INTEGER_TYPE_NEWS:
                default:
                    return NEWS;
            }
        }

    }

    public static class TabType {
        public static final String TRENDING = "Trending";
        public static final String VIDEOS = "Videos";
        public static final String PROFILE = "Profile";
        public static final String MOMENTS = "Moments";
    }

    public static class IDS {
        public static final String NF_SHORTCUT = "nf_shortcut";
    }
}
