/*
 * Holds the map screen's bottom navigation tabs, one enum value per tab.
 */
package com.aldevio.android.utils;

public class MapActivityHelper {

    /**
     * The tabs of the details bar. MAP is the map itself; the others open a fragment over it.
     */
    public enum NavigationItem {
        MAP,
        OBJECT_DETAILS,
        HISTORY,
        NOTIFICATIONS
    }
}
