/*
 * Holds every word category the game can draw from: stock categories come from length-prefixed raw
 * resources, and user categories and edits come from the preference store; it also picks random
 * answers for play. Each category is a WordList kept either in activeWords (offered) or in
 * inactiveWords (hidden). Each CategoryList is also kept in wordDetails in resource order, and
 * every index stored in the preferences points into that list. The constructor reads the basic
 * set, loadPaidWords appends the paid set and replays saved state, and applyChanges, saveChanges
 * and saveWordList write changes back. For play, setMode and updateCandidates feed
 * pickRandomAnswer, which sets currentIndex and answerIndex for the current-list methods.
 */
package com.quatevel.backtalk;

import android.content.res.Resources;
import android.text.TextUtils;

import backtalk.backtalk.com.backtalk.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class WordBank {

    /**
     * Pairs of accented capitals and their plain letters; normalize uppercases its input before
     * applying them, so only the capital forms are listed.
     */
    private static final String[][] accentMap = new String[][]{{"Á","A"},{"É","E"},{"Í","I"},{"Ó","O"},{"Ú","U"},{"Ñ","N"}};

    /**
     * Letters scoreDifficulty counts as vowels; y always counts as a vowel here.
     */
    private static String vowelChars = "aeiouy";
    /**
     * Each of these substrings found anywhere in a word adds one to its score, once per entry
     * however often it occurs.
     */
    private static String[] addingSounds = new String[]{"x","h","ng","tr","0","1","2","3","4",
            "5","6","7","8","9","&"};
    /**
     * Each substring found lowers the score by one, and overlapping entries both count: "light"
     * contains both "gh" and "ght" and loses two.
     */
    private static String[] subtractingSounds = new String[]{"ea","ue","ai","ie","ui","au","ur","aw","th",
            "sh","ph","wr","dj","ck","kn","tl","gh","ght","tch"};
    /**
     * A word ending in one of these two-letter pairs loses one point.
     */
    private static String[] rhoticEndings = new String[]{"ir","er","ul","al","ol"};
    /**
     * Endings that earn back one of the two points taken for a final e.
     */
    private static String[] silentEndings = new String[]{"ge","pe","te","ee"};
    /**
     * A word starting or ending with one of these letters gains one point, only once even if both
     * apply.
     */
    private static char[] hardStops = new char[]{'g','p','t'};


    /**
     * The last array passed to setSelection, kept by reference; restoreSelection applies it again.
     */
    private boolean[] savedSelection;

    /**
     * Categories currently offered, mixing CategoryList and user WordList entries and re-sorted
     * with wordOrder after changes; currentIndex and candidateIndices are positions in this list.
     */
    private List<WordList> activeWords = new ArrayList<>();
    /**
     * Lists hidden through applyChanges; their wordDetails positions are stored under the "v","n"
     * preference.
     */
    private List<WordList> inactiveWords = new ArrayList<>();
    /**
     * Every CategoryList built by readWords, in resource order; this class only appends to it and
     * trims it and never sorts it, so stored indices keep naming the same categories.
     */
    private List<CategoryList> wordDetails = new ArrayList<>();
    /**
     * Positions in activeWords of the lists pickRandomAnswer may draw from, as activeWords was
     * ordered when updateCandidates last ran.
     */
    private List<Integer> candidateIndices = new ArrayList<>();

    /**
     * currentIndex picks the list in activeWords that the current-list methods act on; answerIndex
     * is the drawn answer's position within whichever word list of it was used, or -1.
     */
    private int currentIndex, answerIndex;
    /**
     * Set by setMode: showPrimary lets answers come from a list's activeWords, showSecondary from
     * its inactiveWords.
     */
    private boolean showSecondary, showPrimary;

    private String currentAnswer = "";
    /**
     * Recently drawn answers, oldest first and capped at 20, which pickRandomAnswer avoids
     * repeating.
     */
    private List<String> recentAnswers = new ArrayList<>();

    /**
     * Screens whose clearEntered runs before the category set changes.
     */
    private List<Screen> listeners = new ArrayList<>();

    /**
     * Lists queued for saveChanges; every add is guarded by a contains check, so each list appears
     * at most once.
     */
    private List<WordList> modifiedWords = new ArrayList<>();

    /**
     * Parallel arrays from the phonetic resource: entry n of one pairs with entry n of the other.
     * Both stay null when the basic or the phonetic resource fails to load.
     */
    private String[] phoneticHints, phoneticAnswers;

    /**
     * Puts lists with the dirty flag before all others; among dirty lists ESPANOL and then PHRASES
     * come last and the rest go by name, and clean lists follow by name. Example: dirty PHRASES,
     * ANIMALS and ESPANOL with clean FOOD sort to ANIMALS, ESPANOL, PHRASES, FOOD.
     */
    private Comparator wordOrder = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareWords((WordList)o1, (WordList)o2);
        }

        public int compareWords(WordList word1, WordList word2) {
            if (word1.dirty) {
                if (!word2.dirty) {
                    return -1;
                } else if (word1.name.equals("PHRASES")) {
                    return 1;
                } else if (word2.name.equals("PHRASES")) {
                    return -1;
                } else if (word1.name.equals("ESPANOL")) {
                    return 1;
                } else if (word2.name.equals("ESPANOL")) {
                    return -1;
                } else {
                    return word1.name.compareTo(word2.name);
                }
            } else if (word2.dirty) {
                return 1;
            } else {
                return word1.name.compareTo(word2.name);
            }
        }
    };

    /**
     * Builds CategoryLists from the basic resource with sorted set and stock ids counting from 0;
     * the first byte of the data gives the category count. The phonetic data is read only after
     * the basic set has loaded, and each failure is reported to the Activity under a short label.
     */
    WordBank() {
        ByteBuffer output = readRawResource(Activity.instance.getResources(), R.raw.basic);
        if (output != null && output.capacity() > 0) {
            readWords(output, output.get(), true, true);
            output = readRawResource(Activity.instance.getResources(), R.raw.phonetic);
            if (output != null && output.capacity() > 0) {
                // The phonetic resource holds two length-prefixed strings, hints and then answers,
                // each split on newlines.
                phoneticHints = readString(output).split("\n");
                phoneticAnswers = readString(output).split("\n");
            } else {
                Activity.instance.addError("practice phonetics");
            }
        } else {
            Activity.instance.addError("dictionaries");
        }
    }

    /**
     * Appends the paid categories only when exactly seven lists are active, or in closet mode when
     * a ninth list exists whose inactiveWords is empty. In that second case every list past the
     * first seven is dropped from activeWords and wordDetails, and the set is read again.
     */
    void loadPaidWords(boolean closetMode) {
        boolean reloadCloset = closetMode && activeWords.size() > 8 && activeWords.get(8).inactiveWords.size() == 0;
        if (activeWords.size() == 7 || reloadCloset) {
            // firstRun on the category screen is set wherever the category set changes, as in
            // addCategory and applyChanges.
            Activity.instance.categoryScreen.firstRun = true;
            ByteBuffer output = readRawResource(Activity.instance.getResources(), R.raw.paid);
            if (output != null && output.capacity() > 0) {
                if (reloadCloset) {
                    while (activeWords.size() > 7) {
                        activeWords.remove(activeWords.size() - 1);
                    }
                    while (wordDetails.size() > 7) {
                        wordDetails.remove(wordDetails.size() - 1);
                    }
                }
                // Full CategoryLists, with stock ids from 7 up, are built only in closet mode when
                // resetTag's length is not 2; otherwise each paid entry becomes a name-only
                // WordList.
                readWords(output, output.get(), closetMode && Activity.instance.analyticsTracker.resetTag.length() != 2, false);
                if (closetMode) {
                    // "v","n" holds a count and then wordDetails positions, which applyChanges
                    // writes in descending order. Each position is also removed from activeWords,
                    // which relies on activeWords still holding the wordDetails entries in the
                    // same order, since sorting and user lists come later. Removing from the
                    // highest position down keeps the lower positions still to be removed in
                    // place.
                    Activity.instance.prefs.beginRead("v", "n");
                    int count = Activity.instance.prefs.syncInt(0);
                    int index;
                    for (int i = 0; i < count; ++i) {
                        index = Activity.instance.prefs.syncInt(0);
                        inactiveWords.add(wordDetails.get(index));
                        activeWords.remove(index);
                    }
                    Activity.instance.prefs.end();
                    // User lists and saved edits are replayed before sorting; loadUserData
                    // resolves its stored indices against wordDetails and appends user lists by
                    // name.
                    loadUserData();
                    Collections.sort(activeWords, wordOrder);
                    Collections.sort(inactiveWords, wordOrder);
                }
            } else {
                // Shown when the paid resource is missing or empty.
                Activity.instance.dialogs.showMessage(Dimens.fileErrorMessage);
            }
        }
    }

    /**
     * Reads a resource laid out as a 4-byte big-endian length followed by that many bytes. Any
     * exception, including a missing resource, gives null; a failed length read gives an empty
     * buffer, which the callers reject through their capacity check.
     */
    private ByteBuffer readRawResource(Resources res, int id) {
        try {
            InputStream input = res.openRawResource(id);
            byte[] bytes = new byte[readLength(input)];
            input.read(bytes);
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            input.close();
            return buffer;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * ByteBuffer reads big-endian by default, so the bytes 00 00 01 2C give 300.
     */
    private int readLength(InputStream input) {
        try {
            byte[] bytes = new byte[4];
            input.read(bytes);
            return ByteBuffer.wrap(bytes).getInt();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Reads count entries, each made of three length-prefixed strings: a name and two
     * newline-separated word lists. readGermanLetters chooses full CategoryLists, which go into
     * both activeWords and wordDetails, over name-only WordLists. The stock id is i, plus 7 when
     * sorted is false, so the third paid entry gets 9.
     */
    private void readWords(ByteBuffer data, int count, boolean readGermanLetters, boolean sorted) {
        for (int i = 0; i < count; ++i) {
            if (readGermanLetters) {
                // Java evaluates the three readString calls left to right, which matches the order
                // of the blocks in the data.
                CategoryList category = new CategoryList(readString(data), readString(data).split("\n"), readString(data).split("\n"), sorted, i + (sorted ? 0 : 7));
                activeWords.add(category);
                wordDetails.add(category);
            } else {
                activeWords.add(new WordList(readString(data)));
                // Both word blocks are skipped so that the next name is read from the right
                // position.
                skipBlock(data);
                skipBlock(data);
            }
        }
    }

    /**
     * The 2-byte length is read first, which moves the position past it, and then the position
     * moves past the block itself.
     */
    private void skipBlock(ByteBuffer data) {
        int len = data.getShort();
        // cast keeps the call bound to Buffer.position(int)
        ((Buffer) data).position(data.position() + len);
    }

    /**
     * A string is a signed big-endian 2-byte length followed by that many ASCII bytes. An
     * unsupported charset name throws a subtype of IOException and would give an empty string.
     */
    private String readString(ByteBuffer data) {
        byte[] b = new byte[data.getShort()];
        data.get(b);
        try {
            return new String(b, "US-ASCII");
        } catch (IOException e) {
            return "";
        }
    }

    int getCategoryCount() {
        return activeWords.size();
    }

    int getExtraCategoryCount() {
        return inactiveWords.size();
    }

    // Names used by the category screens.

    // The stock id of the current list: 0-6 basic, 7 and up paid.
    int getSelectedId() {
        return activeWords.get(currentIndex).selectedIndex;
    }

    int getCurrentAnswerCount() {
        return activeWords.get(currentIndex).inactiveWords.size() + activeWords.get(currentIndex).activeWords.size();
    }

    int getCandidateCount() {
        return candidateIndices.size();
    }

    /**
     * Names in activeWords order, so entry n matches getSelection()[n] and the position that
     * setSelected takes.
     */
    List<String> getCategories() {
        List<String> wordNames = new ArrayList<>();
        for (int i = 0; i < activeWords.size(); ++i) {
            wordNames.add(activeWords.get(i).name);
        }
        return wordNames;
    }

    /**
     * Names in inactiveWords order, matching the flags that follow the active ones in the array
     * applyChanges takes.
     */
    List<String> getInactiveWordNames() {
        List<String> wordNames = new ArrayList<>();
        for (int i = 0; i < inactiveWords.size(); ++i) {
            wordNames.add(inactiveWords.get(i).name);
        }
        return wordNames;
    }

    void restoreSelection() {
        // Nothing is saved before the picker is first left.
        if (savedSelection == null) return;
        setSelection(savedSelection);
    }

    /**
     * One flag per active list in the current activeWords order; setSelection applies flags by
     * position, not by name.
     */
    boolean[] getSelection() {
        boolean[] selection = new boolean[activeWords.size()];
        for (int i = 0; i < selection.length; ++i) {
            selection[i] = activeWords.get(i).enabled;
        }
        return selection;
    }

    /**
     * Lists past the array's length are disabled. With five lists and three flags, lists 0 to 2
     * take the flags and lists 3 and 4 become false. The array itself is stored, not copied.
     */
    void setSelection(boolean[] selection) {
        savedSelection = selection;
        int w;
        for (w = 0; w < Math.min(activeWords.size(), selection.length); ++w) {
            activeWords.get(w).enabled = selection[w];
        }
        for (; w < activeWords.size(); ++w) {
            activeWords.get(w).enabled = false;
        }
    }

    /**
     * count is clamped to the number of lists, and later lists keep their state.
     */
    void setSelectedUpTo(boolean selected, int count) {
        for (int i = 0; i < Math.min(activeWords.size(), count); ++i) {
            activeWords.get(i).enabled = selected;
        }
    }

    void setSelected(int category, boolean selected) {
        activeWords.get(category).enabled = selected;
    }

    /**
     * Mode 0 draws from each list's activeWords only, 1 from its inactiveWords only, and 2 from
     * both; any other value turns both off, so countSelectedAnswers then gives 0.
     */
    void setMode(int mode) {
        showPrimary = mode == 0 || mode == 2;
        showSecondary = mode == 1 || mode == 2;
    }

    String getCurrentCategory() {
        return activeWords.get(currentIndex).name;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    int getAnswerIndex() {
        return answerIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Matching is exact, and if several lists match, the last one wins; with no match,
     * currentIndex stays as it was.
     */
    void selectCategory(String word) {
        for (int w = 0; w < activeWords.size(); ++w) {
            if (activeWords.get(w).name.equals(word)) {
                currentIndex = w;
            }
        }
    }

    /**
     * Reads the newline-joined user list names under "v","f" and rebuilds each list from the "c"
     * entries name+"s" and name+"l". Then the index lists under the "v" keys i, j, g and h name
     * wordDetails categories whose removed-active, removed-inactive, added-active and
     * added-inactive words are stored under name+"sr", "lr", "sa" and "la". Removals are applied
     * before additions, and each index list is a count followed by that many ints, as saveIndices
     * writes it.
     */
    private void loadUserData() {
        String[] parts;
        String words;
        int type1Len, type2Len;
        int index1, index2;
        int[] indices1, indices2;
        Activity.instance.prefs.beginRead("v", "f");
        words = Activity.instance.prefs.syncString("");
        Activity.instance.prefs.end();
        // An empty string means no user lists were saved.
        if (!words.equals("")) {
            parts = words.split("\n");
            for (index1 = 0; index1 < parts.length; ++index1) {
                Activity.instance.prefs.beginRead("c", parts[index1] + "s");
                words = Activity.instance.prefs.syncString("");
                Activity.instance.prefs.end();
                // These local arrays shadow the fields, so the field is reached through this
                // further down.
                String[] activeWords = words.split("\n");
                // Splitting an empty string gives one empty element, and this check turns that
                // into an empty array.
                if (activeWords.length == 1 && activeWords[0].equals("")) {
                    activeWords = new String[0];
                }
                Activity.instance.prefs.beginRead("c", parts[index1] + "l");
                words = Activity.instance.prefs.syncString("");
                Activity.instance.prefs.end();
                String[] inactiveWords = words.split("\n");
                if (inactiveWords.length == 1 && inactiveWords[0].equals("")) {
                    inactiveWords = new String[0];
                }
                this.activeWords.add(new WordList(parts[index1], activeWords, inactiveWords));
            }
        }

        Activity.instance.prefs.beginRead("v", "i");
        type1Len = Activity.instance.prefs.syncInt(0);
        indices1 = new int[type1Len];
        for (index1 = 0; index1 < type1Len; ++index1) {
            indices1[index1] = Activity.instance.prefs.syncInt(0);
        }
        Activity.instance.prefs.end();
        for (index1 = 0; index1 < type1Len; ++index1) {
            // The stored index is a wordDetails position, so the preference key is built from the
            // name of the list at that position.
            Activity.instance.prefs.beginRead("c", wordDetails.get(indices1[index1]).name + "sr");
            parts = Activity.instance.prefs.syncString("").split("\n");
            wordDetails.get(indices1[index1]).removeActiveWords(parts);
            Activity.instance.prefs.end();
        }

        Activity.instance.prefs.beginRead("v", "j");
        type2Len = Activity.instance.prefs.syncInt(0);
        indices2 = new int[type2Len];
        for (int i = 0; i < type2Len; ++i) {
            indices2[i] = Activity.instance.prefs.syncInt(0);
        }
        Activity.instance.prefs.end();
        for (index2 = 0; index2 < type2Len; ++index2) {
            Activity.instance.prefs.beginRead("c", wordDetails.get(indices2[index2]).name + "lr");
            parts = Activity.instance.prefs.syncString("").split("\n");
            wordDetails.get(indices2[index2]).removeInactiveWords(parts);
            Activity.instance.prefs.end();
        }

        Activity.instance.prefs.beginRead("v", "g");
        type1Len = Activity.instance.prefs.syncInt(0);
        indices1 = new int[type1Len];
        for (index1 = 0; index1 < type1Len; ++index1) {
            indices1[index1] = Activity.instance.prefs.syncInt(0);
        }
        Activity.instance.prefs.end();
        for (index1 = 0; index1 < type1Len; ++index1) {
            Activity.instance.prefs.beginRead("c", wordDetails.get(indices1[index1]).name + "sa");
            parts = Activity.instance.prefs.syncString("").split("\n");
            wordDetails.get(indices1[index1]).addActiveWords(parts);
            Activity.instance.prefs.end();
        }

        Activity.instance.prefs.beginRead("v", "h");
        type2Len = Activity.instance.prefs.syncInt(0);
        indices2 = new int[type2Len];
        for (int i = 0; i < type2Len; ++i) {
            indices2[i] = Activity.instance.prefs.syncInt(0);
        }
        Activity.instance.prefs.end();
        for (index2 = 0; index2 < type2Len; ++index2) {
            Activity.instance.prefs.beginRead("c", wordDetails.get(indices2[index2]).name + "la");
            parts = Activity.instance.prefs.syncString("").split("\n");
            wordDetails.get(indices2[index2]).addInactiveWords(parts);
            Activity.instance.prefs.end();
        }
    }

    /**
     * Writes the edits of each list in modifiedWords. A list with sorted set is cast to
     * CategoryList, and only its changed delta lists are written, under name+"sa", "la", "sr" or
     * "lr", with each change flag cleared. Every such write marks the matching index key g, h, i
     * or j for rebuild. Other lists are written whole under name+"s" and "l".
     */
    void saveChanges() {
        boolean dirtyGA, dirtyHA, dirtyIR, dirtyJR;
        List<Integer> indicesG, indicesH, indicesI, indicesJ;
        dirtyGA = dirtyHA = dirtyIR = dirtyJR = false;
        if (modifiedWords.size() > 0) {
            for (int i = 0; i < modifiedWords.size(); ++i) {
                if (modifiedWords.get(i).sorted) {
                    CategoryList category = (CategoryList)modifiedWords.get(i);
                    if (category.activeAddedChanged) {
                        category.activeAddedChanged = false;
                        saveList(category.name, category.addedActive, "sa");
                        dirtyGA = true;
                    }
                    if (category.inactiveAddedChanged) {
                        category.inactiveAddedChanged = false;
                        saveList(category.name, category.addedInactive, "la");
                        dirtyHA = true;
                    }
                    if (category.activeRemovedChanged) {
                        category.activeRemovedChanged = false;
                        saveList(category.name, category.removedActive, "sr");
                        dirtyIR = true;
                    }
                    if (category.inactiveRemovedChanged) {
                        category.inactiveRemovedChanged = false;
                        saveList(category.name, category.removedInactive, "lr");
                        dirtyJR = true;
                    }
                } else {
                    WordList category = modifiedWords.get(i);
                    saveList(category.name, category.activeWords, "s");
                    saveList(category.name, category.inactiveWords, "l");
                }
            }
            // Each index list is rebuilt from all of wordDetails, not only from the lists just
            // saved, so categories edited earlier stay listed and a category whose delta list is
            // now empty drops out.
            if (dirtyGA) {
                indicesG = new ArrayList<>();
                for (int i = 0; i < wordDetails.size(); ++i) {
                    if (wordDetails.get(i).addedActive.size() > 0) {
                        indicesG.add(i);
                    }
                }
                saveIndices("g", indicesG);
            }
            if (dirtyHA) {
                indicesH = new ArrayList<>();
                for (int i = 0; i < wordDetails.size(); ++i) {
                    if (wordDetails.get(i).addedInactive.size() > 0) {
                        indicesH.add(i);
                    }
                }
                saveIndices("h", indicesH);
            }
            if (dirtyIR) {
                indicesI = new ArrayList<>();
                for (int i = 0; i < wordDetails.size(); ++i) {
                    if (wordDetails.get(i).removedActive.size() > 0) {
                        indicesI.add(i);
                    }
                }
                saveIndices("i", indicesI);
            }
            if (dirtyJR) {
                indicesJ = new ArrayList<>();
                for (int i = 0; i < wordDetails.size(); ++i) {
                    if (wordDetails.get(i).removedInactive.size() > 0) {
                        indicesJ.add(i);
                    }
                }
                saveIndices("j", indicesJ);
            }
        }
    }

    /**
     * An empty list deletes the key instead of writing a zero count.
     */
    private void saveIndices(String key, List<Integer> indices) {
        if (indices.size() > 0) {
            Activity.instance.prefs.beginWrite("v", key);
            Activity.instance.prefs.syncInt(indices.size());
            for (int i = 0; i < indices.size(); ++i) {
                Activity.instance.prefs.syncInt(indices.get(i));
            }
            Activity.instance.prefs.end();
        } else {
            Activity.instance.prefs.delete("v", key);
        }
    }

    /**
     * Words are joined with newlines, the separator loadUserData splits on.
     */
    private void saveList(String key, List<String> list, String suffix) {
        Activity.instance.prefs.beginWrite("c", key + suffix);
        Activity.instance.prefs.syncString(TextUtils.join("\n", list));
        Activity.instance.prefs.end();
    }

    void addScreen(Screen screen) {
        listeners.add(screen);
    }

    /**
     * Runs clearEntered on each registered screen, in the order they were added.
     */
    private void notifyListeners() {
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).clearEntered();
        }
    }

    /**
     * Only lists without the sorted flag are saved, and only activeWords is scanned; loadUserData
     * reads these names back from "v","f".
     */
    private void saveWordList() {
        List<String> saveWords = new ArrayList<>();
        for (int i = 0; i < activeWords.size(); ++i) {
            if (!activeWords.get(i).sorted) {
                saveWords.add(activeWords.get(i).name);
            }
        }
        Activity.instance.prefs.beginWrite("v", "f");
        Activity.instance.prefs.syncString(TextUtils.join("\n", saveWords));
        Activity.instance.prefs.end();
    }

    /**
     * Returns the normalized name, or null when it has fewer than two characters or already names
     * an active list; for example, " café " becomes "CAFE". A new list is appended, the names are
     * saved and the lists are re-sorted, so positions taken earlier may no longer match.
     */
    String addCategory(String word) {
        boolean duplicate;

        word = normalize(word);
        if (word.length() > 1) {
            duplicate = false;
            for (int i = 0; i < activeWords.size(); ++i) {
                if (word.equals(activeWords.get(i).name)) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                Activity.instance.categoryScreen.firstRun = true;
                notifyListeners();
                activeWords.add(new WordList(word));
                saveWordList();
                Collections.sort(activeWords, wordOrder);
                return word;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * selection holds one flag per active list followed by one per hidden list, in the order given
     * by getCategories and getInactiveWordNames. A hidden list whose flag is false is restored. An
     * active list whose flag is true is hidden if it has sorted set; otherwise it is deleted along
     * with its stored words. Example: three active and two hidden lists need five flags, and
     * selection[3] false restores hidden list 0.
     */
    void applyChanges(boolean[] selection) {
        boolean dirtyA, dirtyB, dirtyC;
        int count, i;
        Integer[] selectedArray;

        dirtyA = dirtyB = dirtyC = false;
        Activity.instance.categoryScreen.firstRun = true;
        notifyListeners();
        count = inactiveWords.size();
        // The active count is taken before anything is restored, so lists appended by the first
        // loop sit at or past categoryC and the second loop never visits them.
        int categoryC = activeWords.size();
        ListMessage message = new ListMessage();
        // Both loops run from the end so that a removal never shifts an entry still to be visited.
        for (i = count - 1; i > -1; --i) {
            if (!selection[categoryC + i]) {
                WordList word = inactiveWords.remove(i);
                activeWords.add(word);
                message.restoredLists.add(word.selectedIndex);
                dirtyA = true;
            }
        }
        for (i = categoryC - 1; i > -1; --i) {
            if (selection[i]) {
                if (activeWords.get(i).sorted) {
                    WordList word = activeWords.remove(i);
                    inactiveWords.add(word);
                    message.hiddenLists.add(word.selectedIndex);
                    dirtyB = true;
                } else {
                    Activity.instance.prefs.delete("c", activeWords.get(i).name + "s");
                    Activity.instance.prefs.delete("c", activeWords.get(i).name + "l");
                    activeWords.remove(i);
                    ++message.deletedCount;
                    dirtyC = true;
                }
            }
        }
        if (dirtyC) {
            saveWordList();
        }
        if (dirtyA || dirtyB) {
            // The wordDetails positions of all hidden lists are written in descending order so
            // that loadPaidWords can remove them from activeWords highest first.
            Activity.instance.prefs.beginWrite("v", "n");
            Activity.instance.prefs.syncInt(inactiveWords.size());
            selectedArray = new Integer[inactiveWords.size()];
            for (i = 0; i < selectedArray.length; ++i) {
                selectedArray[i] = wordDetails.indexOf(inactiveWords.get(i));
            }
            Arrays.sort(selectedArray, Collections.reverseOrder());
            for (i = 0; i < selectedArray.length; ++i) {
                Activity.instance.prefs.syncInt(selectedArray[i]);
            }
            Activity.instance.prefs.end();
        }
        message.send();
        Collections.sort(activeWords, wordOrder);
        Collections.sort(Activity.instance.wordBank.inactiveWords, wordOrder);
    }

    void markModified() {
        if (!modifiedWords.contains(activeWords.get(currentIndex))) {
            modifiedWords.add(activeWords.get(currentIndex));
        }
    }

    void removeCurrentWord(String word) {
        activeWords.get(currentIndex).removeWord(word);
    }

    void restoreCurrentWord(String word) {
        activeWords.get(currentIndex).restoreWord(word);
    }

    boolean isCurrentStock() {
        return activeWords.get(currentIndex).sorted;
    }

    /**
     * Requires the current list to be a CategoryList; counts the words in its two removed delta
     * lists.
     */
    int getCurrentRemovedCount() {
        CategoryList category = (CategoryList)activeWords.get(currentIndex);
        return category.removedActive.size() + category.removedInactive.size();
    }

    String[] getCurrentAnswers() {
        return activeWords.get(currentIndex).getWords();
    }

    /**
     * On success, a list without sorted set has its words re-sorted, and the list is queued for
     * saveChanges.
     */
    boolean addWordToCurrent(String answer) {
        boolean added = tryAddWord(answer, false);
        if (added) {
            if (!activeWords.get(currentIndex).sorted) {
                activeWords.get(currentIndex).sortWords();
            }
            if (!modifiedWords.contains(activeWords.get(currentIndex))) {
                modifiedWords.add(activeWords.get(currentIndex));
            }
        }
        return added;
    }

    /**
     * Normalizes the answer, then requires more than two characters and that the word is in
     * neither of the current list's word lists. Words scoring 50 or more are refused, and
     * addWord's flag is true below 12. Example: "cat" scores 3, so it goes to addWord with the
     * flag true.
     */
    private boolean tryAddWord(String answer, boolean suggested) {
        answer = normalize(answer);
        if (answer.length() > 2 && !activeWords.get(currentIndex).activeWords.contains(answer) && !activeWords.get(currentIndex).inactiveWords.contains(answer)) {
            int difficulty = scoreDifficulty(answer);
            if (difficulty < 50) {
                return activeWords.get(currentIndex).addWord(answer, difficulty < 12);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A null array adds nothing; otherwise the count of words tryAddWord accepted is returned, and
     * the list is sorted and queued only when at least one was accepted.
     */
    int addWordsToCurrent(String[] answers) {
        int added = 0;

        if (answers != null) {
            for (String answer : answers) {
                if (tryAddWord(answer, true)) {
                    ++added;
                }
            }
            if (added > 0) {
                if (!activeWords.get(currentIndex).sorted) {
                    activeWords.get(currentIndex).sortWords();
                }
                if (!modifiedWords.contains(activeWords.get(currentIndex))) {
                    modifiedWords.add(activeWords.get(currentIndex));
                }
            }
        }

        return added;
    }

    /**
     * Needs the phonetic arrays loaded; returns the hint and the answer found at the same random
     * index.
     */
    String[] getRandomPhonetic() {
        int index = (int)(Math.random() * phoneticHints.length);
        return new String[]{phoneticHints[index], phoneticAnswers[index]};
    }

    void clearCurrentAnswer() {
        currentAnswer = "";
    }

    /**
     * Keeps enabled lists with more than two words in total. pickRandomAnswer draws only from
     * these, and when none are gathered its random pick throws.
     */
    void updateCandidates() {
        candidateIndices.clear();
        for (int i = 0; i < activeWords.size(); ++i) {
            if (activeWords.get(i).enabled) {
                if (activeWords.get(i).activeWords.size() + activeWords.get(i).inactiveWords.size() > 2) {
                    candidateIndices.add(i);
                }
            }
        }
    }

    /**
     * Makes up to 20 draws. Each draw picks a random candidate list and one of its word lists; a
     * word list is used only if it has more than one word. A draw is kept when it is not empty and
     * not among the last 20 answers. If no draw is kept, the last draw stands even if recent, and
     * an empty draw returns "ERROR".
     */
    String pickRandomAnswer() {
        int attempts = 0;
        do {
            ++attempts;
            currentIndex = candidateIndices.get((int)(Math.random() * candidateIndices.size()));

            // Example: with both modes on, three inactive words and one active word, the active
            // side is too small, so the inactive side is always used.
            if (showSecondary && activeWords.get(currentIndex).inactiveWords.size() > 1 && (!showPrimary || Math.random() < 0.5 || activeWords.get(currentIndex).activeWords.size() < 2)) {
                answerIndex = (int)(Math.random() * activeWords.get(currentIndex).inactiveWords.size());
                currentAnswer = activeWords.get(currentIndex).inactiveWords.get(answerIndex);
            } else if (activeWords.get(currentIndex).activeWords.size() > 1) {
                answerIndex = (int)(Math.random() * activeWords.get(currentIndex).activeWords.size());
                currentAnswer = activeWords.get(currentIndex).activeWords.get(answerIndex);
            } else {
                answerIndex = -1;
                currentAnswer = "";
            }

            if (!currentAnswer.equals("") && !recentAnswers.contains(currentAnswer)) {
                recentAnswers.add(currentAnswer);
                // The oldest answer is dropped once the list holds more than 20.
                if (recentAnswers.size() > 20) {
                    recentAnswers.remove(0);
                }
                break;
            }
        } while (attempts < 20);

        if (currentAnswer.equals("")) {
            return "ERROR";
        } else {
            return currentAnswer;
        }
    }

    String getCurrentAnswer() {
        return currentAnswer;
    }

    /**
     * Counts the words of enabled lists on the sides setMode turned on; unlike updateCandidates,
     * it includes lists with two or fewer words.
     */
    int countSelectedAnswers() {
        int count = 0;
        for (int i = 0; i < activeWords.size(); ++i) {
            if (activeWords.get(i).enabled) {
                if (showSecondary) {
                    count += activeWords.get(i).inactiveWords.size();
                }
                if (showPrimary) {
                    count += activeWords.get(i).activeWords.size();
                }
            }
        }
        return count;
    }

    /**
     * Uppercases, folds the six accented capitals, removes everything except A to Z, digits,
     * space, apostrophe, ampersand, question mark and hyphen, then trims. Example: "über" becomes
     * "BER", since Ü is not in accentMap.
     */
    static String normalize(String input) {
        String output = input.toUpperCase();
        for (String[] strings : accentMap) {
            output = output.replaceAll(strings[0], strings[1]);
        }
        return output.replaceAll("[^A-Z0-9 '&?-]", "").trim();
    }

    // Scores how hard a word is to say from its vowel and consonant groups and common letter patterns.
    static int scoreDifficulty(String word) {
        // Empty input scores 0.
        if (!word.isEmpty()) {
            word = word.toLowerCase();
            // A phrase scores the sum of its words minus one, since count starts at -1.
            if (word.contains(" ")) {
                String[] wordList = word.split(" ");
                int count = -1;
                for (String s : wordList) {
                    count += scoreDifficulty(s);
                }
                return count;
            } else {
                // Walks the letters: a vowel after a consonant adds 2, and a vowel right after a
                // vowel adds 1. A consonant run is counted by its length when a vowel closes it;
                // repeated letters count once and apostrophes are skipped. Example: "strap" closes
                // a run of three at a (+3), a adds 2, the final p is a hard stop (+1) and "tr"
                // adds 1, for 7.
                String previous = "" + word.charAt(0);
                int vowelCount = 0;
                int singleConsonantCount = 0;
                int doubleConsonantCount = 0;
                int tripleConsonantCount = 0;
                int quadConsonantCount = 0;
                int quintConsonantCount = 0;
                int sextConsonantCount = 0;
                int consonantCount = 0;
                int vowelPairCount = 0;
                // The first letter starts either a vowel group or a consonant run.
                boolean lastVowel = vowelChars.contains(previous);
                if (lastVowel) {
                    vowelCount = 1;
                } else {
                    consonantCount = 1;
                }
                for (int c = 1; c < word.length(); ++c) {
                    String current = "" + word.charAt(c);
                    if (!current.equals("'") && !current.equals(" ")) {
                        if (vowelChars.contains(current)) {
                            if (lastVowel) {
                                ++vowelPairCount;
                            } else {
                                ++vowelCount;
                                if (consonantCount > 1) {
                                    if (consonantCount > 6) {
                                        // A run of seven or more consonants returns 1000, which
                                        // tryAddWord rejects because it is at least 50.
                                        return 1000;
                                    } else {
                                        switch (consonantCount) {
                                            case 2:
                                                ++doubleConsonantCount;
                                                break;
                                            case 3:
                                                ++tripleConsonantCount;
                                                break;
                                            case 4:
                                                ++quadConsonantCount;
                                                break;
                                            case 5:
                                                ++quintConsonantCount;
                                                break;
                                            case 6:
                                                ++sextConsonantCount;
                                                break;
                                        }
                                        consonantCount = 0;
                                    }
                                }
                            }
                            lastVowel = true;
                        } else {
                            if (lastVowel) {
                                consonantCount = 1;
                            } else if (!current.equals(previous)) {
                                ++consonantCount;
                            }
                            lastVowel = false;
                        }
                        previous = current;
                    }
                }
                int result = vowelCount * 2 + vowelPairCount;
                if (word.length() > 1) {
                    // A run still open at the end of the word is counted with its length capped at
                    // six, so it never produces 1000 the way an inner run does.
                    if (consonantCount > 1) {
                        switch (Math.min(consonantCount, 6)) {
                            case 2:
                                ++doubleConsonantCount;
                                break;
                            case 3:
                                ++tripleConsonantCount;
                                break;
                            case 4:
                                ++quadConsonantCount;
                                break;
                            case 5:
                                ++quintConsonantCount;
                                break;
                            case 6:
                                ++sextConsonantCount;
                                break;
                        }
                    }
                    // A run of n consonants, with n from 2 to 6, adds n points.
                    result += singleConsonantCount;
                    result += doubleConsonantCount * 2;
                    result += tripleConsonantCount * 3;
                    result += quadConsonantCount * 4;
                    result += quintConsonantCount * 5;
                    result += sextConsonantCount * 6;
                    // A final e takes off 2, and the endings "ge", "pe", "te" and "ee" give one
                    // back. Example: "tape" gets 4 from its two vowels, loses 2 for the e, then
                    // gains 1 for "pe" and 1 for the starting t, for 4.
                    if (word.charAt(word.length() - 1) == 'e') {
                        result -= 2;
                    }
                    if (Utils.containsString(silentEndings, "" + word.charAt(word.length() - 2) + word.charAt(word.length() - 1))) {
                        ++result;
                    }
                    if (Utils.containsChar(hardStops, word.charAt(0)) || Utils.containsChar(hardStops, word.charAt(word.length() - 1))) {
                        ++result;
                    }
                    if (Utils.containsString(rhoticEndings, "" + word.charAt(word.length() - 2) + word.charAt(word.length() - 1))) {
                        --result;
                    }
                    for (String addingSound : addingSounds) {
                        if (word.contains(addingSound)) {
                            ++result;
                        }
                    }
                    for (String subtractingSound : subtractingSounds) {
                        if (word.contains(subtractingSound)) {
                            --result;
                        }
                    }
                }
                return result;
            }
        } else {
            return 0;
        }
    }

}
