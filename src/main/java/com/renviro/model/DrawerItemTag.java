/*
 * Holds a title together with an arbitrary object under activityClass for one drawer entry.
 */
package com.renviro.model;

public class DrawerItemTag {

    public Object activityClass;
    public String title;

    public DrawerItemTag(Object activityClass, String title) {
        this.activityClass = activityClass;
        this.title = title;
    }
}
