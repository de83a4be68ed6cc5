package com.quatevel.backtalk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.AsyncTask;
import android.util.Patterns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

// add words from the clipboard

class ClipboardScreen extends Screen {
    /**
     * These arrays are static, and connectErrorHints[1] and parseErrorHints[1] are overwritten
     * with the last URL tried.
     */
    private static String[] clipboardHints = {
            "NOTHING ON CLIPBOARD!", "COPY A LIST OF WORDS", "OR THE ADDRESS OF", "A FILE ON THE WEB"};
    private static String[] loadingHints = {"LOADING URL..."};
    private static String[] connectErrorHints = {"UNABLE TO CONNECT TO", ""};
    private static String[] parseErrorHints = {
            "UNABLE TO PARSE", "", "", "PLEASE USE SIMPLE", "COMMA OR LINE SEPERATED", "WORD LISTS"};
    private static String[] tooManyHints = {
            "TOO MANY WORDS", "", "CATEGORIES ARE LIMITED", "TO 1000 WORDS"};
    /**
     * The reluctant match removes each tag on its own; a greedy one would delete everything
     * between the first < and the last >.
     */
    private static final Pattern tagPattern = Pattern.compile("<.+?>");

    private MultiLineText wordList;
    private SlideCard addButton;

    // words gathered from the clipboard
    private String[] pendingWords;

    ClipboardScreen() {
        screenId = 25;
        title = "CLIPBOARD";
    }

    @Override
    void createButtons() {
        addButton = new SlideCard(Activity.instance.wordListScreen.openAction, 0.9f, 0.5f, "ADD", true);
        wordList = new MultiLineText(0.06f, 0.23f, new String[0], 0.05f, 0.5f);
    }

    // asynchronously load a web page
    private static class UrlWordLoader extends AsyncTask<Boolean, Void, Integer> {
        private String url;
        private List<String> words = new ArrayList<String>();

        @Override
        protected Integer doInBackground(Boolean... params) {return fetchWords(params);}
        @Override
        protected void onPostExecute(Integer err) {showResult(err);}

        UrlWordLoader(String address) {url = address;}

        // returns 0 on success, 1 if the page could not be loaded, 2 if it has too many words
        protected Integer fetchWords(Boolean... params) {
            // validate url
            URL siteURL;
            // A malformed address returns 1, the same code as a failed connection.
            try {siteURL = new URL(url);}
            catch (MalformedURLException e) {return 1;}

            // fetch the page text
            try {
                // set up connection
                URLConnection conn = siteURL.openConnection();
                // These 5 s limits make an unreachable host end in error 1 instead of hanging.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setDoInput(true);

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder buf = new StringBuilder();

                // read in the lines
                String line;
                while ((line = reader.readLine()) != null) {
                    buf.append(line);
                    buf.append("\n");
                }
                reader.close();

                // put <br tags on their own lines
                String page = buf.toString().replace("<br", "\n<br").replace("</br", "\n</br");

                // strip html tags and other whitespace gunk
                page = tagPattern.matcher(page).replaceAll("");
                // Runs of a separator collapse to one so that the counts below measure separators
                // rather than blank space. \r becomes \n first, so CRLF ends up as a single
                // newline.
                page = page.replaceAll(" +", " ");
                page = page.replaceAll("\r", "\n");
                page = page.replaceAll("\n+", "\n");
                page = page.replaceAll("\t+", "\t");
                int numComma = Utils.countChar(page, ',');
                int numNewlines = Utils.countChar(page,'\n');
                int numTabs = Utils.countChar(page, '\t');
                // The most frequent separator decides the split, and ties go to comma, then
                // newline. For example, 3 commas and 40 newlines split on newlines.
                int maxToken = Math.max(numComma, Math.max(numNewlines, numTabs));

                // This counts separators, not tokens, so up to 1001 tokens can still pass this
                // test.
                if (maxToken > 1000) return 2;

                // break into words at those seperators
                String[] tokenList;
                if (numComma == maxToken) tokenList = page.split(",");
                else if (numNewlines == maxToken) tokenList = page.split("\n");
                else tokenList = page.split("\t");

                // strip to legal letters
                List<Integer> sentences = new ArrayList<Integer>();
                for (String token : tokenList) {
                    // Tokens up to 40 characters are normalized and kept only if more than 2
                    // characters remain. Tokens of 41 to 59 characters are dropped and mark no
                    // boundary.
                    if (token.length() < 41) {
                        token = WordBank.normalize(token);
                        if (token.length() > 2) words.add(token);
                    }
                    else if (token.length() > 59) {  // assume a sentence starts at 60 characters

                        // record each boundary index only once
                        if (words.size() > 0 &&
                                (sentences.size() <= 0 ||
                                        sentences.get(sentences.size() - 1) != words.size())) {
                            sentences.add(words.size());
                        }
                    }
                }
                // if sub-sentences found, extract the longest and throw out any extraneous text
                if (sentences.size() > 0) {
                    // This closing boundary makes the last run of words a candidate too.
                    sentences.add(words.size());  // catch any words at the end of the list

                    // The first run, words 0 to sentences[0], is the starting best, and a later
                    // run must be strictly longer to replace it. For boundaries [5, 12, 14], the
                    // runs are 5, 7 and 2 words long, so words 5 to 11 are kept.
                    int largest = sentences.get(0);
                    int startIndex = 0;
                    int endIndex = sentences.get(0);
                    int size = 0;
                    for (int i = 0; i < sentences.size() - 1; ++i) {
                        if ((size = sentences.get(i + 1) - sentences.get(i)) > largest) {
                            startIndex = sentences.get(i);
                            endIndex = sentences.get(i + 1);
                            largest = size;
                        }
                    }
                    // The sublist is copied so that words no longer depends on the old list.
                    words = new ArrayList<String>(words.subList(startIndex, endIndex));
                }
            }
            catch (IOException e) {return 1;}

            return 0;
        }

        protected void showResult(final Integer err) {
            if (err == 1) {
                connectErrorHints[1] = url;
                Activity.instance.clipboardScreen.wordList.setLines(connectErrorHints);
                ++Activity.instance.wordListScreen.editStats.urlConnectErrors;
            }
            else if (words.size() > 1000 || err == 2) {
                Activity.instance.clipboardScreen.wordList.setLines(tooManyHints);
            }
            else if (words.isEmpty()) {
                parseErrorHints[1] = url;
                Activity.instance.clipboardScreen.wordList.setLines(parseErrorHints);
                ++Activity.instance.wordListScreen.editStats.urlParseErrors;
            }
            else {
                // Loads from URLs containing the fixed fragment count as ownUrlLoads, and all
                // others count as otherUrlLoads.
                if (url.toLowerCase().contains("acmewordworks")) ++Activity.instance.wordListScreen.editStats.ownUrlLoads;
                else ++Activity.instance.wordListScreen.editStats.otherUrlLoads;

                Activity.instance.clipboardScreen.pendingWords = words.toArray(new String[0]);
                // More than 8 words show the first 7 and a summary line. For example, 20 words
                // show 7 and " + 13 MORE", while pendingWords keeps all 20.
                if (Activity.instance.clipboardScreen.pendingWords.length > 8) {
                    String[] lines = new String[8];
                    System.arraycopy(Activity.instance.clipboardScreen.pendingWords, 0, lines, 0, 7);
                    lines[7] = " + " + Integer.toString(
                            Activity.instance.clipboardScreen.pendingWords.length - 7) + " MORE";
                    Activity.instance.clipboardScreen.wordList.setLines(lines);
                }
                else {
                    Activity.instance.clipboardScreen.wordList.setLines(
                            Activity.instance.clipboardScreen.pendingWords);
                }
            }
            Activity.instance.clipboardScreen.wordList.slideIn(100);
        }
    }

    // add the loaded words
    private Callback addWordsAction = new Callback() {
        @Override
        public void onTick() {
            // A batch that would push the category past 1000 words is refused whole. For example,
            // 950 existing words plus 60 pending shows noWordsAddedMessage.
            if (pendingWords != null && pendingWords.length +
                    Activity.instance.wordBank.getCurrentAnswerCount() > 1000) {
                Activity.instance.dialogs.showMessage(Dimens.noWordsAddedMessage);
            }
            else {
                int newCount = Activity.instance.wordBank.addWordsToCurrent(pendingWords);
                if (newCount == 0) Activity.instance.dialogs.showMessage(Dimens.noWordsAllInvalidMessage);
                else {
                    Activity.instance.wordListScreen.editStats.clipboardAdded += newCount;
                    // Pending words that addWordsToCurrent did not add are counted as skipped.
                    Activity.instance.wordListScreen.editStats.clipboardSkipped += pendingWords.length - newCount;
                }
            }
        }
    };

    @Override
    void show() {
        super.show();
        // This reset keeps words from an earlier visit from being added when the current clipboard
        // yields none.
        pendingWords = null;

        // get the text from the clipboard
        String[] lines;
        ClipboardManager clipboard = (ClipboardManager)
                Activity.instance.getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();

        if (clip != null) {
            // Only the first clip item is read.
            ClipData.Item item = clip.getItemAt(0);
            if (item.getText() != null) {
                String text = item.getText().toString();

                // check if it's a URL
                try {
                    // The constructed URL is discarded; only whether the constructor throws
                    // decides between loading a URL and reading a word list. Without a protocol,
                    // the text must also read as a web address.
                    if (!text.startsWith("http")) {
                        if (!Patterns.WEB_URL.matcher(text).matches()) throw new MalformedURLException(text);
                        new URL("http://" + text);  //provoke an exception
                        text = "http://" + text;  // seems valid, add protocol string automatically
                    }
                    else new URL(text);  //check the complete string
                    // The loading hint stays until showResult replaces it.
                    lines = loadingHints;
                    new UrlWordLoader(text).execute();  // load asynchronously
                }

                // try and load words directly from the clipboard (if not a url)
                catch (MalformedURLException e) {
                    // Newlines take precedence over commas. A single entry needs more than 3
                    // characters; shorter text shows the hints and leaves pendingWords null.
                    if (text.contains("\n")) {
                        lines = text.split("\n");
                        pendingWords = lines;
                    }
                    else if (text.contains(",")) {
                        lines = text.split(",");
                        pendingWords = lines;
                    }
                    else if (text.length() > 3) {
                        lines = new String[1];
                        lines[0] = text;
                        pendingWords = lines;
                    }
                    else {
                        lines = clipboardHints;
                    }
                    // More than 1000 entries clears pendingWords, so ADD has nothing to add.
                    if (lines.length > 1000) {
                        lines = tooManyHints;
                        pendingWords = null;
                    }
                    else if (lines.length > 8) {
                        // set an indicator on the last line that there are more words
                        String[] small = new String[8];
                        // Only the display array is replaced, so pendingWords still holds every
                        // entry.
                        System.arraycopy(lines, 0, small, 0, 7);
                        small[7] = " + " + Integer.toString(lines.length - 7) + " MORE";
                        lines = small;
                    }
                }
            } else lines = clipboardHints;
        } else lines = clipboardHints;
        wordList.setLines(lines);

        Activity.instance.sounds.swooshClip.playDelayed(200);

        wordList.slideIn(0);
        addButton.slideIn(100);
    }

    @Override
    void onLeave(boolean back) {
        Activity.instance.sounds.closeSound.playDelayed(0);
        wordList.slideOut(0);
        addButton.slideTo(0, true);

        if (!back) {
            // show a wait message and add the pending words
            wordList.setLines(new String[]{"ADDING WORDS", "", "PLEASE WAIT"});
            // The screen is popped before the words are added.
            Activity.instance.screenStack.pop();
            addWordsAction.onTick();
        }
    }
}
