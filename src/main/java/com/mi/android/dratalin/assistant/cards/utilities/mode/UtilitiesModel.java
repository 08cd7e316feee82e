/*
 * Holds one utility entry: a numeric id, a title, a description, an icon URL and an action URL.
 * The accessors use app-oriented names over these fields, for example getAppName returns title and
 * getAppLaunchUrl returns url_action. The id can be read but has no setter.
 */
package com.mi.android.dratalin.assistant.cards.utilities.mode;

public class UtilitiesModel {
    private int id;

    private String title;

    private String desc;

    private String url_icon;

    private String url_action;

    public int getId() {
        return id;
    }

    public String getAppDesc() {
        return desc;
    }

    public String getAppLaunchUrl() {
        return url_action;
    }

    public String getAppName() {
        return title;
    }

    public String getIconUrl() {
        return url_icon;
    }

    public void setAppDesc(String desc) {
        this.desc = desc;
    }

    public void setAppLaunchUrl(String url) {
        this.url_action = url;
    }

    public void setAppName(String title) {
        this.title = title;
    }

    public void setIconUrl(String icon) {
        this.url_icon = icon;
    }
}
