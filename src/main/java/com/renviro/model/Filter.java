/*
 * Mutable holder for one filter: name, on/off state, type code, count and a child marker; the
 * constructor takes count last.
 */
package com.renviro.model;

public class Filter {

    public String filterName;
    public boolean state;
    public int count, type;
    public boolean isChild;

    public Filter(String filterName, boolean state, int type, boolean isChild, int count){
        this.filterName = filterName;
        this.state = state;
        this.type = type;
        this.isChild = isChild;
        this.count = count;
    }
}
