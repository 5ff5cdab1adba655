/*
 * Stand-in for the Baidu map SDK 1.x: MKSuggestionInfo, one suggested place (city and key word).
 */
package com.baidu.mapapi;

public class MKSuggestionInfo {

	public String city;

	public String key;
}
