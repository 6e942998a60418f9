/*
 * One tile of the dashboard menu: its title, its image and the screen it opens (null for none).
 */
package com.aldevio.android.models;

public class DashboardItem {
    public final int titleResId;
    public final int resId;
    public final Class activityClass;

    public DashboardItem(int titleResId, int resId, Class activityClass) {
        this.titleResId = titleResId;
        this.resId = resId;
        this.activityClass = activityClass;
    }
}
