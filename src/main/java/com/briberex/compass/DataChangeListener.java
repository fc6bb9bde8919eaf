/*
 * Callback that reports edits to a view's data and changes to its selected index.
 */
package com.briberex.compass;

public interface DataChangeListener {

    void onDataChanged();
    void onSelectedChange(int selected);
}
