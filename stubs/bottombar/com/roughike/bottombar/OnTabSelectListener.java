/*
 * Stand-in for the BottomBar library (com.roughike.bottombar), written for this project because
 * the library is not served.
 */
package com.roughike.bottombar;

/**
 * Told the id of a newly selected tab.
 */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
