/*
 * Stand-in for the Baidu location SDK (com.baidu.location), written for this project because the
 * SDK is not served. A plain device stand-in over Android's LocationManager.
 */
package com.baidu.location;

/**
 * Settings of a LocationClient. openGps decides whether the GPS provider is asked first.
 */
public class LocationClientOption {
    String coorType;
    boolean openGps;
    boolean ignoreKillProcess;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }
}
