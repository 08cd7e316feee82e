/*
 * Holds one news card as parsed from the feed and moves it between Android components through
 * Parcel. The imgs field keeps raw JSON array text, and the three image getters parse it lazily
 * into imgUrls on first use. The type checks and getContentType pass the item's layout to
 * FlowItemType. Display sizing comes from getImgRatio, which uses the item's own pixel size, and
 * from getNewsFeedAspectRatioInFloat, which reads per-layout ratios from app resources through one
 * shared ImageAspectRatio. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order.
 */
package com.mi.android.newsflow.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.mi.android.newsflow.Constants;
import com.mi.android.newsflow.R;
import com.mi.android.newsflow.env.NewsApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewsFlowItem bean
 */
public class NewsFlowItem extends BaseFlowItem implements Comparable<NewsFlowItem>, Parcelable {
    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor, so a field
     * added to writeToParcel must be read there at the same position.
     */
    public static final Creator<NewsFlowItem> CREATOR = new Creator<NewsFlowItem>() {
        @Override
        public NewsFlowItem createFromParcel(Parcel in) {
            return new NewsFlowItem(in);
        }

        @Override
        public NewsFlowItem[] newArray(int size) {
            return new NewsFlowItem[size];
        }
    };
    private static final String TAG = "NewsFlowItem";
    /**
     * Returned by the image getters when the requested position has no URL.
     */
    private static final String EMPTY_IMG_URL = "";
    /**
     * Returned by getImgRatio when either imgWidth or imgHeight is 0. Its value is 9 / 16, about
     * 0.56.
     */
    private static final float DEFAULT_IMAGE_RATIO = 9f / 16f;

    private static final int CHANNEL_NEWS_MAX_COUNT = 20;
    public String extra;
    public String docId;
    /**
     * Still written to and read from the parcel and printed by toString, so removing it means
     * changing both parcel methods together.
     */
    @Deprecated
    private String type;
    /**
     * Raw JSON array text of image URLs; the image getters parse it into imgUrls on demand.
     */
    public String imgs;
    /**
     * Parsed form of imgs; an empty list tells the getters to parse imgs again.
     */
    private List<String> imgUrls;
    public String playUrl;
    public String shareUrl;
    public String source;
    public String sourceId;
    public String sourceIcon;
    public String publishTime;
    public long duration;
    /**
     * Not written to the parcel, so a copy rebuilt from one has 0 here.
     */
    public long trendId;
    public int likeCount;
    public int viewCount;
    public boolean isLiked;
    public String eid;
    public String stockId;
    public String cpId;
    public String recType;
    public long recTime;
    public int shareCount;
    public String videoTag;

    public int playType;
    public int playModel;
    /**
     * Shared by every item and created on the first call of getNewsFeedAspectRatioInFloat, because
     * building it reads resources through the application instance.
     */
    private static ImageAspectRatio sImageAspectRatio = null;
    /**
     * Not written to the parcel, so a copy rebuilt from one has 0 here.
     */
    public float gifRatio;
    /**
     * Pixel size used by getImgRatio; 0 in either field means the size is unknown.
     */
    public int imgWidth;
    public int imgHeight;

    public NewsFlowItem() {
        imgUrls = new ArrayList<>();
    }

    public NewsFlowItem(int layout) {
        super(layout);
        imgUrls = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; Parcel stores no field names,
     * so any mismatch shifts every later value.
     */
    protected NewsFlowItem(Parcel in) {
        imgUrls = new ArrayList<>();
        traceId = in.readString();
        docId = in.readString();
        type = in.readString();
        title = in.readString();
        imgs = in.readString();
        // This replaces the empty list made above with the list written by writeStringList.
        imgUrls = in.createStringArrayList();
        url = in.readString();
        playUrl = in.readString();
        shareUrl = in.readString();
        source = in.readString();
        sourceId = in.readString();
        sourceIcon = in.readString();
        layout = in.readInt();
        publishTime = in.readString();
        duration = in.readLong();
        likeCount = in.readInt();
        viewCount = in.readInt();
        timestamp = in.readLong();
        extra = in.readString();
        channel = in.readString();
        channelId = in.readString();
        eid = in.readString();
        stockId = in.readString();
        cpId = in.readString();
        recType = in.readString();
        recTime = in.readLong();
        // Booleans travel as single bytes, and any nonzero byte reads back as true.
        isExposed = in.readByte() != 0;
        isVisited = in.readByte() != 0;
        isLiked = in.readByte() != 0;
        innerPos = in.readInt();
        reportChannel = in.readString();
        shareCount = in.readInt();

        playType = in.readInt();
        playModel = in.readInt();
        mixType = in.readInt();
        imgWidth = in.readInt();
        imgHeight = in.readInt();
        videoTag = in.readString();
    }

    /**
     * Returns a new list, empty when imgStr is null or is not a JSON array; for example
     * '["a.jpg","b.jpg"]' yields two entries. Each element becomes its string form through
     * optString.
     */
    private static List<String> getImgUrls(String imgStr) {
        List<String> images = new ArrayList<>();
        if (imgStr == null) {
            return images;
        }

        try {
            JSONArray jsonArray = new JSONArray(imgStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                images.add(jsonArray.optString(i));
            }
        } catch (JSONException e) {
            Log.d(TAG, "parse image list error");
            e.printStackTrace();
        }
        return images;
    }

    /**
     * Parses data as a JSON object and returns the string under key. The result is "" when data or
     * key is empty, when data does not parse, or when the key is absent.
     */
    private static String getStringExtraValue(String data, String key) {
        String result = "";
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(key)) {
            try {
                JSONObject json = new JSONObject(data);
                result = json.optString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Same as getStringExtraValue but reads a long, giving 0 for empty input, bad JSON or an
     * absent key.
     */
    private static long getLongExtraValue(String data, String key) {
        long result = 0;
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(key)) {
            try {
                JSONObject json = new JSONObject(data);
                result = json.optLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Holds three display ratios loaded from resource values when an instance is built, so
     * NewsApplication's instance must already exist.
     */
    public static final class ImageAspectRatio {
        private static final String KEY_SINGLE_SMALL = "singleSmall";
        private static final String KEY_SINGLE_BIG = "singleBig";
        private static final String KEY_THREE_SMALL = "threeSmall";
        public static final int ASPECT_RATIO_TYPE_SINGLE_SMALL = 0;
        public static final int ASPECT_RATIO_TYPE_SINGLE_BIG = 1;
        public static final int ASPECT_RATIO_TYPE_THREE_SMALL = 2;

        private float mSingleSmallAspectRatio = getFloat(R.integer.nf_news_single_small_ratio_default);
        private float mSingleBigAspectRatio = getFloat(R.integer.nf_news_single_big_ratio_default);
        private float mThreeSmallAspectRatio = getFloat(R.integer.nf_news_three_small_ratio_default);

        /**
         * Resolves the resource, following references, and reads its data as a float, so the
         * resource must be stored as a float value.
         */
        private float getFloat(int id) {
            TypedValue outValue = new TypedValue();
            Context context = NewsApplication.getInstance().getApplicationContext();
            context.getResources().getValue(id, outValue, true);
            return outValue.getFloat();
        }

        /**
         * Turns "width:height" text into height divided by width: " 16 : 9 " splits into 16 and 9
         * and yields 9 / 16 = 0.5625. It returns defaultValue for empty text, for anything other
         * than two parts, or when a part is not a number. A first part of 0 gives Infinity, since
         * float division does not throw.
         */
        private static float parseValue(String key, float defaultValue) {
            if (TextUtils.isEmpty(key)) {
                return defaultValue;
            }
            String valueString = key.trim();
            String values[] = valueString.split(":");
            float value = defaultValue;

            if (values.length == 2) {
                try {
                    float v0 = Float.parseFloat(values[0].trim());
                    float v1 = Float.parseFloat(values[1].trim());
                    value = v1 / v0;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            return value;
        }

        /**
         * Unknown types fall back to the single-small ratio.
         */
        public float getValue(int type) {
            switch (type) {
                case ASPECT_RATIO_TYPE_SINGLE_SMALL:
                    return mSingleSmallAspectRatio;
                case ASPECT_RATIO_TYPE_SINGLE_BIG:
                    return mSingleBigAspectRatio;
                case ASPECT_RATIO_TYPE_THREE_SMALL:
                    return mThreeSmallAspectRatio;
                default:
                    return mSingleSmallAspectRatio;
            }
        }
    }

    /**
     * Height over width: 1280 wide and 720 high gives 720 / 1280 = 0.5625. The zero check also
     * keeps the division from running with an unknown size.
     */
    public float getImgRatio() {
        float ratio = 1;
        if (imgWidth != 0 && imgHeight != 0) {
            ratio = (float) imgHeight / imgWidth;
        } else {
            ratio = DEFAULT_IMAGE_RATIO;
        }

        return ratio;
    }

    /**
     * Left and right single images use the single-small ratio, three-image lists use three-small,
     * and large, mix and self-adaption layouts use single-big. Text-only, video and every other
     * layout get -1.0f.
     */
    public float getNewsFeedAspectRatioInFloat() {
        if (sImageAspectRatio == null) {
            sImageAspectRatio = new ImageAspectRatio();
        }
        switch (layout) {
            case FlowItemType.LAYOUT_IMAGE_LEFT:
            case FlowItemType.LAYOUT_IMAGE_RIGHT:
                return sImageAspectRatio.getValue(ImageAspectRatio.ASPECT_RATIO_TYPE_SINGLE_SMALL);
            case FlowItemType.LAYOUT_IMAGE_LIST:
                return sImageAspectRatio.getValue(ImageAspectRatio.ASPECT_RATIO_TYPE_THREE_SMALL);
            case FlowItemType.LAYOUT_IMAGE_SINGLE:
            case FlowItemType.LAYOUT_NEED_CUT_GIF:
            case FlowItemType.LAYOUT_NEED_CUT_IMAGE:
            case FlowItemType.LAYOUT_SELF_ADAPTION_IMAGE:
            case FlowItemType.LAYOUT_SELF_ADAPTION_GIF:
                return sImageAspectRatio.getValue(ImageAspectRatio.ASPECT_RATIO_TYPE_SINGLE_BIG);
            default:
                return -1.0f;
        }
    }

    public boolean canPlay() {
        return false;
    }

    public boolean isNews() {
        return FlowItemType.isNewsType(layout);
    }

    public boolean isImage() {
        return FlowItemType.isImageType(layout);
    }

    public boolean isVideo() {
        return FlowItemType.isVideoType(layout);
    }

    public boolean isImageStaggered() {
        return FlowItemType.isVideoStaggered(layout);
    }

    public boolean isGif() {
        return FlowItemType.isGifType(layout);
    }

    /**
     * Same as getImgLeft: the first image URL.
     */
    public String getImgUrl() {
        return getImgLeft();
    }

    /**
     * While the cache is empty, imgs is parsed again on each call, so an item with no images
     * parses every time. Returns the first URL, or EMPTY_IMG_URL.
     */
    public String getImgLeft() {
        if (imgUrls.isEmpty()) {
            imgUrls = getImgUrls(imgs);
        }
        return !imgUrls.isEmpty() ? imgUrls.get(0) : EMPTY_IMG_URL;
    }

    /**
     * Second URL, or EMPTY_IMG_URL when fewer than two parsed.
     */
    public String getImgMiddle() {
        if (imgUrls.isEmpty()) {
            imgUrls = getImgUrls(imgs);
        }
        return imgUrls.size() >= 2 ? imgUrls.get(1) : EMPTY_IMG_URL;
    }

    /**
     * Third URL; with only two parsed, for example, it returns EMPTY_IMG_URL.
     */
    public String getImgRight() {
        if (imgUrls.isEmpty()) {
            imgUrls = getImgUrls(imgs);
        }
        return imgUrls.size() >= 3 ? imgUrls.get(2) : EMPTY_IMG_URL;
    }

    public String getSourceIcon() {
        return sourceIcon;
    }

    /**
     * Content type cached by getContentType; not part of the parcel.
     */
    private String mContentType;

    /**
     * Computed once from layout and then cached, so changing layout afterwards does not change the
     * result. The four families checked are disjoint, so the check order does not alter the
     * outcome. News, text-only and any other layout get NEWS.
     */
    public String getContentType() {
        if (!TextUtils.isEmpty(mContentType)) {
            return mContentType;
        } else {
            if (isVideo()) {
                mContentType = Constants.ContentType.VIDEO;
            } else if (isGif()) {
                mContentType = Constants.ContentType.GIF;
            } else if (isImage()) {
                mContentType = Constants.ContentType.ALTAS;
            } else if (isImageStaggered()) {
                mContentType = Constants.ContentType.VERTICAL_VIDEO;
            } else {
                mContentType = Constants.ContentType.NEWS;
            }
            return mContentType;
        }
    }

    /**
     * Orders by ascending timestamp; two different items with equal timestamps compare as 0.
     */
    @Override
    public int compareTo(@NonNull NewsFlowItem other) {
        return Long.compare(timestamp, other.timestamp);
    }

    /**
     * Builds a one-line summary for logging, including the deprecated type field.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{ ")
                .append("traceId: ").append(traceId).append(", ")
                .append("type: ").append(type).append(", ")
                .append("channel: ").append(channel).append(", ")
                .append("channelId: ").append(channelId).append(", ")
                .append("title: ").append(title).append(", ")
                .append("url: ").append(url).append(", ")
                .append("source: ").append(source).append(", ")
                .append("layout: ").append(layout).append(", ")
                .append("duration: ").append(duration).append(", ")
                .append("timestamp: ").append(timestamp).append(", ")
                .append("imgs: ").append(imgs).append(", ")
                .append("isExposed: ").append(isExposed)
                .append("extra: ").append(extra).append(", ")
                .append(" }");
        return builder.toString();
    }

    public void matchPlayTypeAndModel() {

    }

    /**
     * Writes fields in the order the Parcel constructor reads them. gifRatio, trendId and the
     * cached content type are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(traceId);
        dest.writeString(docId);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(imgs);
        // Writes the cache as it stands. If no image getter has run yet, the list is empty, and
        // the copy parses imgs again on first use.
        dest.writeStringList(imgUrls);
        dest.writeString(url);
        dest.writeString(playUrl);
        dest.writeString(shareUrl);
        dest.writeString(source);
        dest.writeString(sourceId);
        dest.writeString(sourceIcon);
        dest.writeInt(layout);
        dest.writeString(publishTime);
        dest.writeLong(duration);
        dest.writeInt(likeCount);
        dest.writeInt(viewCount);
        dest.writeLong(timestamp);
        dest.writeString(extra);
        dest.writeString(channel);
        dest.writeString(channelId);
        dest.writeString(eid);
        dest.writeString(stockId);
        dest.writeString(cpId);
        dest.writeString(recType);
        dest.writeLong(recTime);
        dest.writeByte((byte) (isExposed ? 1 : 0));
        dest.writeByte((byte) (isVisited ? 1 : 0));
        dest.writeByte((byte) (isLiked ? 1 : 0));
        dest.writeInt(innerPos);
        dest.writeString(reportChannel);
        dest.writeInt(shareCount);
        dest.writeInt(playType);
        dest.writeInt(playModel);
        dest.writeInt(mixType);
        dest.writeInt(imgWidth);
        dest.writeInt(imgHeight);
        dest.writeString(videoTag);
    }
}
