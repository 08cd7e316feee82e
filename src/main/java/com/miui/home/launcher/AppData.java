/*
 * Holds per-app values keyed by one component key: a drawer click count, a newly-installed flag
 * and an icon color type, with getters, setters and a toString for logs.
 */
package com.miui.home.launcher;

import com.miui.home.launcher.util.ComponentKey;

public class AppData {
    private ComponentKey componentKey;
    /**
     * Boxed fields, but the constructor fills each with a default: 0, false and 0.
     */
    private Long clickCountFromDrawer;
    private Boolean isNewInstalled;
    private Integer iconColorType;

    public AppData(ComponentKey componentKey) {
        this.componentKey = componentKey;
        this.clickCountFromDrawer = 0L;
        this.isNewInstalled = false;
        this.iconColorType = 0;
    }

    public Long getClickCountFromDrawer() {
        return clickCountFromDrawer;
    }

    public ComponentKey getComponentKey() {
        return componentKey;
    }

    public Integer getIconColorType() {
        return iconColorType;
    }

    public Boolean isNewInstalled() {
        return isNewInstalled;
    }

    /**
     * This setter and setNewInstalled take primitives that autobox into the fields, so neither can
     * store null. setIconColorType takes an Integer and can.
     */
    public void setClickCountFromDrawer(long clickCountFromDrawer) {
        this.clickCountFromDrawer = clickCountFromDrawer;
    }

    public void setComponentKey(ComponentKey componentKey) {
        this.componentKey = componentKey;
    }

    public void setIconColorType(Integer iconColorType) {
        this.iconColorType = iconColorType;
    }

    public void setNewInstalled(boolean newInstalled) {
        this.isNewInstalled = newInstalled;
    }

    public String toString() {
        return "AppData{componentKey=" + this.componentKey + ", clickCountFromDrawer=" + this.clickCountFromDrawer + ", isNewInstalled=" + this.isNewInstalled + ", iconColorType=" + this.iconColorType + '}';
    }
}
