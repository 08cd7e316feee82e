/*
 * Describes one card: its id, its layout, icon and name resources, its preference key, its view
 * class and three behaviour flags. Instances come from the nested Build, whose chained methods
 * fill fields that the constructor copies across. Unset ints stay 0, prefKey and viewClass stay
 * null, and flags stay false. Setters allow later changes to most fields, but reload has no
 * setter.
 */
package com.mi.android.dratalin.assistant.model;

public class CardSource {
    int id;
    int layoutId;
    int iconId;
    int nameId;
    String prefKey;
    Class<?> viewClass;
    boolean headerClickEnable;
    boolean reload;
    /**
     * Filled from the builder's defaultShowingMenu; setShowMenu can change it later.
     */
    boolean showMenu;

    public CardSource(Build build) {
        id = build.id;
        layoutId = build.layoutId;
        prefKey = build.prefKey;
        viewClass = build.viewClass;
        iconId = build.iconId;
        nameId = build.nameId;
        headerClickEnable = build.headerClickEnable;
        reload = build.reload;
        showMenu = build.defaultShowingMenu;
    }

    public int getCardId() {
        return id;
    }

    public int getIconId() {
        return iconId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getNameId() {
        return nameId;
    }

    public String getPrefKey() {
        return prefKey;
    }

    public Class<?> getViewClass() {
        return viewClass;
    }

    public boolean isHeaderClickEnable() {
        return headerClickEnable;
    }

    public boolean isReload() {
        return reload;
    }

    public boolean isShowMenu() {
        return showMenu;
    }

    /**
     * Setters change the instance in place, and CardManager hands out shared instances, so a
     * change here is seen by every holder of its lists.
     */
    public void setCardId(int id) {
        this.id = id;
    }

    public void setHeaderClickEnable(boolean headerClickEnable) {
        this.headerClickEnable = headerClickEnable;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public void setPrefKey(String prefKey) {
        this.prefKey = prefKey;
    }

    public void setShowMenu(boolean showMenu) {
        this.showMenu = showMenu;
    }

    public void setViewClass(Class<?> viewClass) {
        this.viewClass = viewClass;
    }

    /**
     * Returns prefKey alone, which is what CardManager's logs print; the result is null if the
     * builder never set one.
     */
    @Override
    public String toString() {
        return prefKey;
    }

    /**
     * Each method returns this so calls can chain. build can be called repeatedly, each call
     * giving a separate CardSource from the current values.
     */
    public static class Build {
        int id;
        int layoutId;
        int iconId;
        int nameId;
        String prefKey;
        Class<?> viewClass;
        boolean headerClickEnable = false;
        boolean reload = false;
        boolean defaultShowingMenu = false;

        public CardSource build() {
            return new CardSource(this);
        }

        public Build defaultShowMenu(boolean showMenu) {
            this.defaultShowingMenu = showMenu;
            return this;
        }

        public Build headerClickEnable(boolean headerClickEnable) {
            this.headerClickEnable = headerClickEnable;
            return this;
        }

        public Build icon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Build id(int id) {
            this.id = id;
            return this;
        }

        public Build layoutResId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Build name(int nameId) {
            this.nameId = nameId;
            return this;
        }

        public Build prefKey(String prefKey) {
            this.prefKey = prefKey;
            return this;
        }

        public Build reload(boolean reload) {
            this.reload = reload;
            return this;
        }

        public Build viewClass(Class<?> viewClass) {
            this.viewClass = viewClass;
            return this;
        }
    }
}
