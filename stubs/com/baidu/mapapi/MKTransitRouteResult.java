/*
 * Stand-in for the Baidu map SDK 1.x: MKTransitRouteResult, a search result type that only appears in
 * MKSearchListener's callbacks. The stand-in MKSearch never produces one.
 */
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
