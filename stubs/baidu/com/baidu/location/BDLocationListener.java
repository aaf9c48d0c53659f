/*
 * Stand-in for the Baidu location SDK (com.baidu.location), written for this project because the
 * SDK is not served. A plain device stand-in over Android's LocationManager.
 */
package com.baidu.location;

/**
 * Receives the positions a LocationClient finds.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
