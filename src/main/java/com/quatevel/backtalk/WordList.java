/*
 * A named word collection split into active and inactive lists, with dirty, enabled, sorted and
 * selectedIndex fields kept for callers. Adding rejects a duplicate only within the chosen list,
 * and getWords merges both lists and sorts them. restoreWord is empty here; CategoryList overrides
 * it along with the add and remove methods.
 */
package com.quatevel.backtalk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class WordList {
	String name;
	List<String>
		activeWords = new ArrayList<String>(),
		inactiveWords = new ArrayList<String>();
	boolean sorted = false, dirty = false, enabled = false;
	int selectedIndex = -1;

	WordList(String name) {
		this.name = name;
	}

	WordList(String name, String[] activeArray, String[] inactiveArray) {
		this.name = name;

		activeWords.addAll(Arrays.asList(activeArray));
		inactiveWords.addAll(Arrays.asList(inactiveArray));
	}

	/**
	 * Returns a new array; a word present in both lists appears twice.
	 */
	String[] getWords() {
		List<String> words = new ArrayList<String>();
		words.addAll(activeWords);
		words.addAll(inactiveWords);
		Collections.sort(words);
		return words.toArray(new String[0]);
	}

	boolean addWord(String word, boolean active) {
		if (active) {
			// The duplicate check covers only the chosen list, so the same word may be both active
			// and inactive.
			if (!activeWords.contains(word)) {
				activeWords.add(word);
				return true;
			}
		} else if (!inactiveWords.contains(word)) {
			inactiveWords.add(word);
			return true;
		}
		return false;
	}

	void removeWord(String word) {
		// A word in both lists is removed only from the active list.
		if (activeWords.contains(word)) {
			activeWords.remove(word);
		} else {
			inactiveWords.remove(word);
		}
	}

	void restoreWord(String word) {
	}

	void sortWords() {
		Collections.sort(activeWords);
		Collections.sort(inactiveWords);
	}
}
