/*
 * Keeps a category's words on top of WordList and records every word added or removed since
 * construction, in separate active and inactive change lists, each paired with a flag that is set
 * when that list changes. Single-word adds and removes cancel a pending opposite change instead of
 * recording both. restoreWord brings a removed word back to its side. getWords returns the current
 * words sorted, followed by the removed words sorted. The batch add and remove methods update the
 * change lists but leave the flags untouched.
 */
package com.quatevel.backtalk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class CategoryList extends WordList {
	/**
	 * Change lists per side. Through addWord and removeWord, a word leaves the opposite list
	 * instead of being entered twice; the batch methods append without this check.
	 */
	List<String>
		addedActive = new ArrayList<String>(),
		addedInactive = new ArrayList<String>(),
		removedActive = new ArrayList<String>(),
		removedInactive = new ArrayList<String>();
	boolean activeAddedChanged = false,
		inactiveAddedChanged = false,
		activeRemovedChanged = false,
		inactiveRemovedChanged = false;

	CategoryList(String name, String[] activeArray, String[] inactiveArray, boolean dirty, int selectedIndex) {
		super(name, activeArray, inactiveArray);
		sorted = true;
		this.dirty = dirty;
		this.selectedIndex = selectedIndex;
	}

	@Override
	boolean addWord(String word, boolean active) {
		// The change lists are touched only when the base class really inserted the word, so a
		// duplicate add changes nothing and returns false.
		if (super.addWord(word, active)) {
			if (active) {
				// Re-adding a removed word cancels the removal; e.g. remove "cat" then add "cat"
				// leaves both active change lists empty.
				if (removedActive.contains(word)) {
					removedActive.remove(word);
					activeRemovedChanged = true;
				} else {
					addedActive.add(word);
					activeAddedChanged = true;
				}
			} else {
				if (removedInactive.contains(word)) {
					removedInactive.remove(word);
					inactiveRemovedChanged = true;
				} else {
					addedInactive.add(word);
					inactiveAddedChanged = true;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	String[] getWords() {
		List<String> words = new ArrayList<String>();
		words.addAll(activeWords);
		words.addAll(inactiveWords);
		Collections.sort(words);
		// Removed words come after all current words as a separately sorted run, so a result can
		// read [a, c, b] when b was removed.
		if (removedActive.size() > 0 || removedInactive.size() > 0) {
			List<String> removed = new ArrayList<String>();
			removed.addAll(removedActive);
			removed.addAll(removedInactive);
			Collections.sort(removed);
			words.addAll(removed);
		}

		return words.toArray(new String[0]);
	}

	@Override
	void removeWord(String word) {
		// Any word not among the active words is handled as inactive, even if it is in neither
		// list; such a word is still recorded in removedInactive.
		if (activeWords.contains(word)) {
			// A word added and then removed before any save simply drops out of addedActive
			// instead of appearing in both lists.
			if (addedActive.contains(word)) {
				addedActive.remove(word);
				activeAddedChanged = true;
			} else {
				removedActive.add(word);
				activeRemovedChanged = true;
			}
			activeWords.remove(word);
		} else {
			if (addedInactive.contains(word)) {
				addedInactive.remove(word);
				inactiveAddedChanged = true;
			} else {
				removedInactive.add(word);
				inactiveRemovedChanged = true;
			}
			inactiveWords.remove(word);
		}
	}

	@Override
	void restoreWord(String word) {
		// Only words recorded as removed come back, to the side they left; the word is appended
		// unsorted.
		if (removedActive.contains(word)) {
			removedActive.remove(word);
			activeWords.add(word);
			activeRemovedChanged = true;
		} else if (removedInactive.contains(word)) {
			removedInactive.remove(word);
			inactiveWords.add(word);
			inactiveRemovedChanged = true;
		}
	}

	/**
	 * Appends every word to activeWords and addedActive without duplicate checks, then re-sorts
	 * activeWords; addedActive stays in the given order.
	 */
	void addActiveWords(String[] words) {
		List<String> array = Arrays.asList(words);
		activeWords.addAll(array);
		addedActive.addAll(array);
		Collections.sort(activeWords);
	}

	void addInactiveWords(String[] words) {
		List<String> array = Arrays.asList(words);
		inactiveWords.addAll(array);
		addedInactive.addAll(array);
		Collections.sort(inactiveWords);
	}

	/**
	 * Drops one occurrence of each given word from activeWords but records all of them in
	 * removedActive, including words that were not present.
	 */
	void removeActiveWords(String[] words) {
		for (String word : words) {
			activeWords.remove(word);
		}
		removedActive.addAll(Arrays.asList(words));
	}

	void removeInactiveWords(String[] words) {
		for (String word : words) {
			inactiveWords.remove(word);
		}
		removedInactive.addAll(Arrays.asList(words));
	}
}
