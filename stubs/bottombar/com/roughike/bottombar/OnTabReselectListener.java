/*
 * Stand-in for the BottomBar library (com.roughike.bottombar), written for this project because
 * the library is not served.
 */
package com.roughike.bottombar;

/**
 * Told the id of the selected tab when it is tapped again.
 */
public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
