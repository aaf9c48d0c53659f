/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project because the SDK is
 * not served. A plain renderer: no tiles, markers are image views placed on a flat projection.
 */
package com.baidu.mapapi.map;

/**
 * Options of something drawn on the map; MarkerOptions is the one kind used.
 */
public abstract class OverlayOptions {
}
