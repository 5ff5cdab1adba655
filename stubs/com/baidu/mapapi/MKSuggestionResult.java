/*
 * Stand-in for the Baidu map SDK 1.x: MKSuggestionResult, the places a suggestion search found.
 * The stand-in MKSearch runs no suggestion search, so nothing fills one.
 */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKSuggestionResult {

	private ArrayList<MKSuggestionInfo> suggestions = new ArrayList<MKSuggestionInfo>();

	public int getSuggestionNum() {
		return suggestions.size();
	}

	public MKSuggestionInfo getSuggestion(int index) {
		return suggestions.get(index);
	}
}
