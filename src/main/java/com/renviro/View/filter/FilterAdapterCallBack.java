/*
 * Lets the filter list adapter report row taps and toggles.
 */
package com.renviro.View.filter;

import com.renviro.model.Filter;

public interface FilterAdapterCallBack {

    void updateListType(int type);

    void updateSelectedItem(Filter selectedItem, boolean isChecked);
}
