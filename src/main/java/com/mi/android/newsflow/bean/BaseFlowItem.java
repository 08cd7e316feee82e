/*
 * Defines the data every card in the flow shares and the integer layout codes that decide how a
 * card is drawn. getItemType hands the layout code to the adapter as its view type. FlowItemType
 * sorts those codes into news, video, gif, image and staggered families, maps them to report
 * labels and decides where dividers go between rows, including the adapter's header, empty and
 * loading rows. VideoPlayModel holds the two play-mode flags and their report labels. Reporting
 * and ContentValues conversion are no-op or null hooks that subclasses may override.
 */
package com.mi.android.newsflow.bean;

import android.content.ContentValues;
import android.support.annotation.Nullable;

import com.mi.android.newsflow.widgeet.adapter.BaseQuickAdapter;
import com.mi.android.newsflow.widgeet.entity.MultiItemEntity;

/**
 * This is the basic bean in cards flow
 */
public abstract class BaseFlowItem implements MultiItemEntity {
    public long timestamp;
    public String channel;
    public String channelId;
    public String title;
    public String url;
    public String traceId;
    public boolean isExposed;  //Indicate whether item is exposed
    public boolean isVisited;   // Indicate whether item is visited
    public int layout;
    public int innerPos; //item pos relative whole flow.
    public String reportChannel;

    public int mixType;

    /**
     * Package-private, so only classes in this package can extend it; layout keeps its default 0,
     * which equals LAYOUT_TEXT_ONLY.
     */
    BaseFlowItem() {

    }

    BaseFlowItem(int layout) {
        this.layout = layout;
    }

    /**
     * The layout code doubles as the adapter view type, so items with equal layout share one kind
     * of view.
     */
    @Override
    public int getItemType() {
        return layout;
    }

    /**
     * 用于上报item曝光事件
     */
    public void reportExpose(int total, int position, boolean hasAssistant, String referCategory) {
    }

    /**
     * 用于上报item点击事件
     */
    public void reportClick(int total, int position, boolean hasAssistant, String referCategory) {
    }

    /**
     * Returns null by default, so callers must handle null unless a subclass overrides this.
     */
    @Nullable
    public ContentValues toContentValues() {
        return null;
    }

    /**
     * Check between header view (type 273) and item
     */
    private static boolean isBetweenHeaderAndItem(int curItem, int beneathItem) {
        // True only when the current row is the adapter header and the row below is a real item,
        // not the refresh, load-more or empty row.
        return curItem == BaseQuickAdapter.HEADER_VIEW && !FlowItemType.isRefreshType(beneathItem)
                && !FlowItemType.isLoadMoreType(beneathItem)
                && !FlowItemType.isEmptyViewType(beneathItem);
    }


    /**
     * Not instantiable; it only groups layout codes and static checks on them.
     */
    public static class FlowItemType {
        /**
         * 纯文字版式
         */
        public static final int LAYOUT_TEXT_ONLY = 0;

        /**
         * 小图一张 - 左
         */
        public static final int LAYOUT_IMAGE_LEFT = 1;

        /**
         * 小图一张 - 右
         */
        public static final int LAYOUT_IMAGE_RIGHT = 2;

        /**
         * 小图三张
         */
        public static final int LAYOUT_IMAGE_LIST = 3;

        /**
         * 视频
         */
        public static final int LAYOUT_VIDEO = 4;

        /**
         * 图片自适应
         */
        public static final int LAYOUT_SELF_ADAPTION_IMAGE = 5;

        /**
         * gif自适应
         */
        public static final int LAYOUT_SELF_ADAPTION_GIF = 7;

        /**
         * 大图单张
         */
        public static final int LAYOUT_IMAGE_SINGLE = 12;

        /**
         * 混合类型 gif
         */
        public static final int LAYOUT_NEED_CUT_GIF = 13;

        /**
         * 混合类型 image
         */
        public static final int LAYOUT_NEED_CUT_IMAGE = 15;

        /**
         * 视频瀑布流图片
         */
        public static final int LAYOUT_VIDEO_STAGGERED = 16;

        /**
         * empty ad item
         */
        public static final int LAYOUT_AD_EMPTY = -200;

        /**
         * refresh header
         */
        public static final int LAYOUT_REFRESH = -100;

        /**
         * 播放普通视频url
         */
        public static final int LAYOUT_VIDEO_URL = 400;
        /**
         * 播放Youtube视频
         */
        public static final int LAYOUT_VIDEO_YOUTUBE = 401;

        public static final int LAYOUT_VIDEO_NATIVE = 402;

        private FlowItemType() {

        }

        /**
         * Maps a layout code to a label; left and right single images share one label, and the
         * three video-URL codes share another. LAYOUT_VIDEO, LAYOUT_REFRESH, LAYOUT_AD_EMPTY and
         * unknown codes fall to the default branch.
         */
        public static String getLayoutStyleDesc(int layout) {
            switch (layout) {
                case LAYOUT_TEXT_ONLY:
                    return "0_image";
                case LAYOUT_IMAGE_LEFT:
                case LAYOUT_IMAGE_RIGHT:
                    return "1_small_image";
                case LAYOUT_IMAGE_LIST:
                    return "3_small_image";
                case LAYOUT_VIDEO_URL:
                case LAYOUT_VIDEO_YOUTUBE:
                case LAYOUT_VIDEO_NATIVE:
                    return "1_youtube_large_image";
                case LAYOUT_SELF_ADAPTION_IMAGE:
                    return "injoy_image";
                case LAYOUT_SELF_ADAPTION_GIF:
                    return "injoy_gif";
                case LAYOUT_IMAGE_SINGLE:
                    return "1_large_image";
                case LAYOUT_NEED_CUT_GIF:
                    return "mix_list_gif";
                case LAYOUT_NEED_CUT_IMAGE:
                    return "mix_list_image";
                case LAYOUT_VIDEO_STAGGERED:
                    return "vertical_video";
                default:
                    return "";
            }
        }

        /**
         * Union of the five content families, so LAYOUT_REFRESH and LAYOUT_AD_EMPTY are not valid
         * here.
         */
        public static boolean isValidType(int type) {
            return isNewsType(type) || isVideoType(type) || isGifType(type) || isImageType(type) || isVideoStaggered(type);
        }

        public static boolean isNewsType(int type) {
            return type == LAYOUT_TEXT_ONLY || type == LAYOUT_IMAGE_LEFT ||
                    type == LAYOUT_IMAGE_RIGHT || type == LAYOUT_IMAGE_LIST ||
                    type == LAYOUT_IMAGE_SINGLE;
        }

        public static boolean isAdType(int type) {
            return false;
        }

        public static boolean isVideoType(int type) {
            return type == LAYOUT_VIDEO || type == LAYOUT_VIDEO_YOUTUBE || type == LAYOUT_VIDEO_NATIVE
                    || type == LAYOUT_VIDEO_URL;
        }

        public static boolean isVideoStaggered(int type) {
            return type == LAYOUT_VIDEO_STAGGERED;
        }

        public static boolean isGifType(int type) {
            return type == LAYOUT_SELF_ADAPTION_GIF || type == LAYOUT_NEED_CUT_GIF;
        }

        public static boolean isImageType(int type) {
            return type == LAYOUT_SELF_ADAPTION_IMAGE || type == LAYOUT_NEED_CUT_IMAGE;
        }

        /**
         * Holds for the two mix codes (13 and 15), which are also counted by isGifType and
         * isImageType.
         */
        public static boolean isNeedCutInjoy(int type) {
            return type == LAYOUT_NEED_CUT_GIF || type == LAYOUT_NEED_CUT_IMAGE;
        }

        public static boolean isRefreshType(int type) {
            return type == LAYOUT_REFRESH;
        }

        /**
         * Compares against the adapter's own empty-view type, not a code from this class.
         */
        static boolean isEmptyViewType(int type) {
            return type == BaseQuickAdapter.EMPTY_VIEW;
        }

        static boolean isLoadMoreType(int type) {
            return type == BaseQuickAdapter.LOADING_VIEW;
        }

        public static boolean isSelfAdaptionInjoy(int type) {
            return LAYOUT_SELF_ADAPTION_GIF == type || LAYOUT_SELF_ADAPTION_IMAGE == type;
        }

        /**
         * Decides whether a divider goes between the current row and the one below. For example,
         * image-left (1) above text-only (0) gets a divider. Header above a real item gets none.
         * Refresh, load-more or empty on the current row gets none, and so does any row above
         * refresh. Header above the loading row does get a divider, since isBetweenHeaderAndItem
         * excludes that case.
         */
        public static boolean hasDivider(int curType, int beneathType) {
            return !BaseFlowItem.isBetweenHeaderAndItem(curType, beneathType)
                    && !isRefreshType(curType) && !isLoadMoreType(curType) && !isEmptyViewType(curType)
                    && !isRefreshType(beneathType);
        }
    }

    /**
     * Play-mode codes written as single bit values.
     */
    public static class VideoPlayModel {
        /**
         * Video Detail
         */
        public static final int DETAIL_PLAY = 0x1;
        /**
         * Video Inline
         */
        public static final int INLINE_PLAY = 0x2;

        private VideoPlayModel() {

        }

        /**
         * Accepts only the exact values 1 and 2, so a combined 0x3 or 0 is rejected.
         */
        public static boolean isSupportPlayModel(int value) {
            return value == DETAIL_PLAY || value == INLINE_PLAY;
        }

        /**
         * Gives "1" for detail, "2" for inline, and "none" for any other value, including 0.
         */
        public static String getPlayModelForReport(int mode) {
            switch (mode) {
                case DETAIL_PLAY:
                    return "1";
                case INLINE_PLAY:
                    return "2";
                default:
                    return "none";
            }
        }
    }
}
