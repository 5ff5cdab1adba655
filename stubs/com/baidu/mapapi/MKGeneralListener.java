/*
 * Stand-in for the Baidu map SDK 1.x: MKGeneralListener, the engine's status listener taken by
 * BMapManager.init. The stand-in engine reports nothing, so it has no callbacks.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
}
