/*
 * Describes one assistant card: its id, prefKey, string and drawable resource ids, and whether it
 * has a detail settings page, plus an icon URL, a title string and a disable flag that only
 * setters fill in. SettingCardManager builds the items, the Parcelable methods let them travel
 * between components, and toString prints a small JSON-like object that CommonSettingActivity uses
 * when it saves the card order.
 */
package com.mi.android.dratalin.assistant.cards.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class SettingItem implements Parcelable {
    private int resTitleId;
    private int resContentId;
    private int resContentDetailId;
    private int resIconId;
    /**
     * Package-private and read through getId; registered cards hold a CARD_SOURCE_ID ordinal here.
     */
    int id;
    private String packageName;
    private String prefKey;
    private boolean privApp;
    private boolean hasSettingDetailPage;
    private int resListIconId;
    private int resImageId;
    /**
     * Neither constructor sets iconUrl, titleStr or isDisable; they stay null or false until their
     * setters run, but they are still written to and read from the parcel.
     */
    private String iconUrl;
    private String titleStr;
    private boolean isDisable;

    public int getContentId() {
        return resContentId;
    }

    public int getDetailBriefImage() {
        return resImageId;
    }

    public void setDetailBriefImage(int resImageId) {
        this.resImageId = resImageId;
    }

    public int getId() {
        return id;
    }

    public int getTitleId() {
        return resTitleId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    public void setPrefKey(String prefKey) {
        this.prefKey = prefKey;
    }

    public String getPrefKey() {
        return prefKey;
    }

    public int getResContentDetailId() {
        return resContentDetailId;
    }

    public int getResIconId() {
        return resIconId;
    }

    public void setResIconId(int resIconId) {
        this.resIconId = resIconId;
    }


    public boolean hasSettingDetailPage() {
        return hasSettingDetailPage;
    }

    public void setHasSettingDetailPage(boolean hasSettingDetailPage) {
        this.hasSettingDetailPage = hasSettingDetailPage;
    }

    public int getListIconId() {
        return resListIconId;
    }

    public void setResListIconId(int resListIconId) {
        this.resListIconId = resListIconId;
    }

    public boolean isPrivApp() {
        return privApp;
    }


    public static final String FIELD_ID = "id";
    public static final String FIELD_PACKAGENAME = "packageName";
    public static final String FIELD_PREFKEY = "prefKey";

    public SettingItem(int id, String packageName, int resTitleId, int resContentId, int resContentDetailId,
                       String prefKey, boolean privApp, int resListIconId, int resImageId, int resIconId) {
        // Defaults hasSettingDetailPage to true.
        this(id,
                packageName,
                resTitleId,
                resContentId,
                resContentDetailId,
                prefKey,
                privApp,
                resListIconId,
                resImageId,
                resIconId,
                true);
    }

    public SettingItem(int id, String packageName, int resTitleId, int resContentId, int resContentDetailId,
                       String prefKey, boolean privApp, int resListIconId, int resImageId, int resIconId, boolean hasSettingDetailPage) {
        this.id = id;
        this.resTitleId = resTitleId;
        this.resContentId = resContentId;
        this.resContentDetailId = resContentDetailId;
        this.resImageId = resImageId;
        this.packageName = packageName;
        this.prefKey = prefKey;
        this.privApp = privApp;
        this.resIconId = resIconId;
        this.resListIconId = resListIconId;
        this.hasSettingDetailPage = hasSettingDetailPage;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here must match the reads in the Parcel constructor exactly;
        // booleans travel as one byte, 1 or 0, and isDisable sits between packageName and prefKey,
        // so a new field must go in at the same place in both.
        dest.writeInt(this.id);
        dest.writeInt(this.resTitleId);
        dest.writeInt(this.resContentId);
        dest.writeInt(this.resContentDetailId);
        dest.writeInt(this.resImageId);
        dest.writeInt(this.resIconId);
        dest.writeString(this.packageName);
        dest.writeByte((byte) (this.isDisable ? 1 : 0));
        dest.writeString(this.prefKey);
        dest.writeByte((byte) (this.privApp ? 1 : 0));
        dest.writeInt(this.resListIconId);
        dest.writeByte((byte) (this.hasSettingDetailPage ? 1 : 0));
        dest.writeString(this.iconUrl);
        dest.writeString(this.titleStr);
    }

    protected SettingItem(Parcel in) {
        this.id = in.readInt();
        this.resTitleId = in.readInt();
        this.resContentId = in.readInt();
        this.resContentDetailId = in.readInt();
        this.resImageId = in.readInt();
        this.resIconId = in.readInt();
        this.packageName = in.readString();
        // Any nonzero byte reads back as true.
        this.isDisable = in.readByte() != 0;
        this.prefKey = in.readString();
        this.privApp = in.readByte() != 0;
        this.resListIconId = in.readInt();
        this.hasSettingDetailPage = in.readByte() != 0;
        this.iconUrl = in.readString();
        this.titleStr = in.readString();
    }

    public static final Creator<SettingItem> CREATOR = new Creator<SettingItem>() {
        @Override
        public SettingItem createFromParcel(Parcel source) {
            // Rebuilds an item through the protected Parcel constructor, which the Parcelable
            // contract needs in order to unparcel.
            return new SettingItem(source);
        }

        @Override
        public SettingItem[] newArray(int size) {
            return new SettingItem[size];
        }
    };

    public String getTitleStr() {
        return titleStr;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String urlStr) {
        this.iconUrl = urlStr;
    }

    public boolean getDisable() {
        return isDisable;
    }

    public void setDisable(boolean disable) {
        isDisable = disable;
    }

    @Override
    public String toString() {
        // Only prefKey is printed, for example {"prefKey":"key_note"}, so items with the same key
        // print the same; updateDb saves the card order built from this text, so changing the
        // format changes what saveCardOrder receives.
        return "{" +
                "\"prefKey\":\"" + prefKey + "\"" +
                '}';
    }
}
