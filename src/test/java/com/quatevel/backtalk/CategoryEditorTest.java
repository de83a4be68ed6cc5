/*
 * Runs the category editor and the clipboard import in the app under Robolectric, tapping widgets
 * that AppHost finds by reflection and checking the WordBank behind them. Each test keeps the
 * activity of its latest start in `a`, and the helpers act on that activity. Buying the upgrade
 * means signing "categories" with a fresh RSA key and giving the public half to a PurchaseManager,
 * then resuming so the purchase is restored. Clipboard tests copy plain text or the address of a
 * local page, open the clipboard screen and poll until loading ends.
 */
package com.quatevel.backtalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: the category editor behind the categories upgrade, and the clipboard import. */
@RunWith(RobolectricTestRunner.class)
public class CategoryEditorTest
{
	/**
	 * Page bodies keyed by request path; serve puts a page here before it returns the address, so
	 * the handler finds it when the app fetches that path.
	 */
	final Map<String, String> pages = new HashMap<>();
	/**
	 * Created by the first serve call on port 0, so the system picks a free port; it stays null in
	 * tests that never serve a page.
	 */
	HttpServer server;
	/**
	 * The activity of the latest start; openClipboard starts the app and makes a list only while
	 * this is still null.
	 */
	Activity a;

	/**
	 * A delay of 0 stops the server at once; the null check covers tests that never served and the
	 * one that stops its own server.
	 */
	@After
	public void stopServer()
	{
		if (server != null)
			server.stop(0);
	}

	@Test
	public void editorRunsOnceTheUpgradeIsOwnedAndItsChangesOutliveARestart() throws Exception
	{
		start();
		AppHost.tap(a.mainMenuScreen, "categoriesButton");
		AppHost.tap(a.categoriesScreen, "newButton");
		// Without the upgrade, New opens the offer screen instead of the editor.
		assertSame("unpaid: the offer", a.ciScreen, a.currentScreen);
		assertEquals("$0.99", ((TextBlock) AppHost.get(AppHost.get(a.ciScreen, "priceLabel"), "label")).getText());
		// Leaves the offer screen, so New on the categories screen is reachable again after
		// buying.
		back();
		buyCategories();
		AppHost.tap(a.categoriesScreen, "newButton");
		AppHost.tap(a.newCategoryScreen, "addButton");
		// Add with an empty field is refused with this dialog, and the flow then starts again from
		// New on the categories screen.
		assertEquals("nothing typed", "No category added.", dialog()[0]);
		AppHost.tap(a.categoriesScreen, "newButton");
		AppHost.tap(a.newCategoryScreen, "textInput");
		// The name is normalized on add: "My list!" loses its mark and is upper-cased to the "MY
		// LIST" checked below.
		AppHost.type("My list!");
		AppHost.tap(a.newCategoryScreen, "addButton");
		assertSame(a.wordListScreen, a.currentScreen);
		assertEquals("MY LIST", a.wordListScreen.title);
		AppHost.tap(a.wordListScreen, "addButton");
		AppHost.tap(a.addWordScreen, "wordTile");
		AppHost.type("banana");
		AppHost.tap(a.addWordScreen, "addButton");
		AppHost.tap(a.wordListScreen, "addButton");
		AppHost.tap(a.addWordScreen, "wordTile");
		// "Banana!" normalizes to BANANA, which is already in the list, so this add is refused.
		AppHost.type("Banana!");
		AppHost.tap(a.addWordScreen, "addButton");
		assertEquals("No word added.", dialog()[0]);
		// The page's <br> separated lines become three pending words, upper-cased.
		openClipboard(serve("/fruit", "<p>cherry<br>grape<br>lemon</p>"));
		assertArrayEquals(new String[] {"CHERRY", "GRAPE", "LEMON"}, pending());
		AppHost.tap(a.clipboardScreen, "addButton");
		AppHost.tap(a.wordListScreen, "removeButton");
		tapRow(a.removeWordsScreen, "checkList", 0); // BANANA
		AppHost.tap(a.removeWordsScreen, "removeButton");
		back();
		AppHost.tap(a.categoriesScreen, "editButton");
		// The row is looked up by name, so the tap follows ANIMALS to wherever it sits in the
		// list.
		tapRow(a.editScreen, "listView", a.wordBank.getCategories().indexOf("ANIMALS"));
		// The first answer of ANIMALS is noted here; after the restart it must still be in the
		// list, as the last entry, because removed words are kept for restoring.
		String gone = a.wordBank.getCurrentAnswers()[0];
		AppHost.tap(a.wordListScreen, "removeButton");
		tapRow(a.removeWordsScreen, "checkList", 0);
		AppHost.tap(a.removeWordsScreen, "removeButton");
		// Two backs: from the word list to the editor, then out to the categories screen.
		back();
		back();
		AppHost.tap(a.categoriesScreen, "removeButton");
		tapRow(a.removeScreen, "categoryList", a.wordBank.getCategories().indexOf("PLACES"));
		AppHost.tap(a.removeScreen, "removeButton");
		// The existing comment notes that leaving the editor saves, so everything checked after
		// the restart comes from those files.
		back(); // leaving the editor saves
		// A full teardown and a new start make the checks below read only what was saved, not the
		// old activity's memory.
		AppHost.controller.pause().stop().destroy();
		start();
		// The new activity has its own purchase manager, so the upgrade is bought again before the
		// paid lists load.
		buyCategories();
		WordBank bank = a.wordBank;
		assertEquals(Arrays.asList("PLACES"), bank.getInactiveWordNames());
		bank.selectCategory("MY LIST");
		assertArrayEquals(new String[] {"CHERRY", "GRAPE", "LEMON"}, bank.getCurrentAnswers());
		bank.selectCategory("ANIMALS");
		List<String> animals = Arrays.asList(bank.getCurrentAnswers());
		assertEquals("kept for restoring, listed last", gone, animals.get(animals.size() - 1));
		// Lists hidden until eight are left: the resume still loads them.
		bank.applyChanges(check(bank, "COMICS", "FOOD", "GAMES", "MOVIES"));
		// Pausing and resuming runs the resume path that loads the lists; eight remain once the
		// four checked lists are hidden.
		AppHost.controller.pause().resume();
		assertEquals(8, bank.getCategoryCount());
	}

	@Test
	public void wordBankNormalizesAndScoresWords() throws Exception
	{
		start();
		// Accents fold to plain letters, the outer spaces and the "!" go, and the inner space
		// stays.
		assertEquals("ANO NUEVO", WordBank.normalize(" Año nuevo! "));
		// "&", "?", "'" and "-" are kept and "é" folds to E, while the trailing ";" is dropped.
		assertEquals("ROCK & ROLL? L'ETE-2", WordBank.normalize("rock & roll? l'été-2;"));
		assertEquals(3, WordBank.scoreDifficulty("cat")); // 1 vowel group x2, final hard stop
		assertEquals(5, WordBank.scoreDifficulty("table")); // 2 vowels x2, double consonant 2, final e -2, hard stop
		// consonant runs of 3 and 5, "h", "ng" and "tr" add, "th" takes off
		assertEquals(12, WordBank.scoreDifficulty("strengths"));
		// A score of 1000 is far above anything the list accepts, so addWordToCurrent refuses this
		// word at the "too hard" check below.
		assertEquals("a run of 7 consonants", 1000, WordBank.scoreDifficulty("bcdfghja"));
		assertEquals("a phrase: its words less one", 5, WordBank.scoreDifficulty("cat cat"));
		WordBank bank = a.wordBank;
		// The name is normalized, so the list is selected as "TEST LIST".
		bank.addCategory("test list");
		bank.selectCategory("TEST LIST");
		assertFalse("too short", bank.addWordToCurrent("ox!"));
		assertFalse("too hard", bank.addWordToCurrent("bcdfghja"));
		assertTrue(bank.addWordToCurrent("cat"));
		// " Cat." normalizes to CAT, which is already present, so the add fails.
		assertFalse("duplicate", bank.addWordToCurrent(" Cat."));
		assertTrue(bank.addWordToCurrent("strengths"));
		WordList list = current(bank);
		// CAT scores 3 and goes to activeWords, while STRENGTHS scores 12 and goes to
		// inactiveWords.
		assertEquals("easy words are primary", Arrays.asList("CAT"), list.activeWords);
		assertEquals("hard words are secondary", Arrays.asList("STRENGTHS"), list.inactiveWords);
	}

	@Test
	public void wordBankSavesItsEditsAndReplaysThemOnLoad() throws Exception
	{
		start();
		WordBank bank = a.wordBank;
		// addCategory returns the normalized name, or null when it refuses the name.
		assertEquals("MY LIST", bank.addCategory("my list"));
		assertNull("duplicate name", bank.addCategory("My List"));
		assertNull("too short", bank.addCategory("!x"));
		bank.selectCategory("MY LIST");
		// "no" is too short, so two of the three words are added.
		assertEquals(2, bank.addWordsToCurrent(new String[] {"pear", "fig", "no"}));
		bank.selectCategory("ANIMALS");
		WordList animals = current(bank);
		// `back` is the second easy word: it is removed and then restored, so it must survive the
		// reload as an active word.
		String easy = animals.activeWords.get(0), hard = animals.inactiveWords.get(0), back = animals.activeWords.get(1);
		// Two words are added and two stay removed, so the reloaded total equals this size again:
		// size + 2 - 2.
		int size = animals.activeWords.size() + animals.inactiveWords.size();
		assertTrue(bank.addWordToCurrent("zebra finch"));
		assertTrue(bank.addWordToCurrent("strengths"));
		bank.removeCurrentWord(easy);
		bank.removeCurrentWord(hard);
		bank.removeCurrentWord(back);
		bank.restoreCurrentWord(back);
		bank.markModified();
		bank.applyChanges(check(bank, "PLACES"));
		// Each custom list is written to its own file, named here "c" + name + "s".
		bank.saveChanges();
		assertTrue(Arrays.asList(a.fileList()).contains("cMY LISTs"));
		// A fresh bank reads only the saved files and changes, so every check below tests the
		// save.
		bank = reload();
		assertEquals(Arrays.asList("PLACES"), bank.getInactiveWordNames());
		bank.selectCategory("MY LIST");
		// The words were added as pear then fig, but they are read back as FIG, PEAR.
		assertArrayEquals(new String[] {"FIG", "PEAR"}, bank.getCurrentAnswers());
		bank.selectCategory("ANIMALS");
		animals = current(bank);
		assertTrue(animals.activeWords.containsAll(Arrays.asList("ZEBRA FINCH", back)));
		assertTrue(animals.inactiveWords.contains("STRENGTHS"));
		assertFalse(animals.activeWords.contains(easy) || animals.inactiveWords.contains(hard));
		assertEquals(size, animals.activeWords.size() + animals.inactiveWords.size());
		// The easy and the hard word are counted; `back` was restored, so it is not.
		assertEquals("removed ones stay listed for restoring", 2, bank.getCurrentRemovedCount());
		// Unchecking a hidden list restores it; a checked custom list is deleted with its words.
		bank.applyChanges(check(bank, "MY LIST", "PLACES"));
		bank = reload();
		assertTrue(bank.getCategories().contains("PLACES"));
		assertFalse(bank.getCategories().contains("MY LIST"));
		// Deleting the custom list also removes its file.
		assertFalse(Arrays.asList(a.fileList()).contains("cMY LISTs"));
	}

	@Test
	public void clipboardSplitsACopiedListAndAddsItWithinTheLimits() throws Exception
	{
		// The first call starts the app and opens the new FRUIT list; null clears the clipboard.
		openClipboard(null);
		assertEquals("NOTHING ON CLIPBOARD!", lines()[0]);
		openClipboard("kiwi, ripe\nplum\npeach\nfig\nlime\npear\nsloe\nyuzu\nakee\nnoni");
		// With line breaks present, the text splits on lines only, so "kiwi, ripe" stays one
		// entry; seven lines are shown and the other three are summed up in the eighth.
		assertEquals("lines first", Arrays.asList("kiwi, ripe", "plum", "peach", "fig", "lime", "pear", "sloe", " + 3 MORE"), Arrays.asList(lines()));
		// All ten lines are pending, though only seven are shown.
		assertEquals(10, pending().length);
		openClipboard("fruit: kiwi, plum,peach");
		// With no line breaks, commas split the text, and the raw pieces keep their colon and
		// leading space until they are added.
		assertArrayEquals(new String[] {"fruit: kiwi", " plum", "peach"}, pending());
		AppHost.tap(a.clipboardScreen, "addButton");
		// On add, "fruit: kiwi" normalizes to FRUIT KIWI and " plum" to PLUM.
		assertArrayEquals(new String[] {"FRUIT KIWI", "PEACH", "PLUM"}, a.wordBank.getCurrentAnswers());
		openClipboard("kiwi,plum,peach");
		assertArrayEquals("no address", new String[] {"kiwi", "plum", "peach"}, pending());
		// PLUM and PEACH are already in the list, so the add reports that all the words were
		// there.
		openClipboard("PLUM\npeach");
		AppHost.tap(a.clipboardScreen, "addButton");
		assertTrue(dialog()[1].startsWith("All words"));
		StringBuilder many = new StringBuilder("w0");
		// w0 through w1000 make 1001 lines, which is refused outright, leaving nothing pending.
		for (int i = 1; i <= 1000; i++)
			many.append('\n').append("w").append(i);
		openClipboard(many.toString());
		assertEquals("TOO MANY WORDS", lines()[0]);
		assertNull(pending());
		// Dropping the first line leaves 1000 lines, w1 to w1000; the add's dialog names them, yet
		// the list still holds its three words afterwards.
		openClipboard(many.substring(many.indexOf("\n") + 1));
		AppHost.tap(a.clipboardScreen, "addButton");
		assertTrue(dialog()[1].contains("1000 words"));
		assertEquals(3, a.wordBank.getCurrentAnswerCount());
	}

	@Test
	public void clipboardFetchesACopiedAddressAndParsesThePage() throws Exception
	{
		// The first openClipboard call starts the app and makes the list before any page is
		// served.
		openClipboard(null);
		openClipboard(serve("/commas", "<ul><li>ant, bee, cat, dog\n eel</li></ul>"));
		// The page has three commas and one line break, so the commas decide the split and the
		// break inside "dog\n eel" becomes a space.
		assertArrayEquals("most separators win", new String[] {"ANT", "BEE", "CAT", "DOG EEL"}, pending());
		String prose = "This line of running text is far longer than any word list entry would be.";
		openClipboard(serve("/article", "menu\nhome\n" + prose + "\nabout\n" + prose + "\nred\ngreen\nblue"));
		// The prose lines are long; of the short runs between them (menu/home 2, about 1,
		// red/green/blue 3), the longest is kept.
		assertArrayEquals("the longest run between prose", new String[] {"RED", "GREEN", "BLUE"}, pending());
		// With the tags stripped, only "a" and "bc" are left, so parsing fails and the screen
		// shows the address.
		openClipboard(serve("/empty", "<b>a</b>\n<i>bc</i>\n"));
		assertEquals(Arrays.asList("UNABLE TO PARSE", url("/empty"), "", "PLEASE USE SIMPLE",
				"COMMA OR LINE SEPERATED", "WORD LISTS"), Arrays.asList(lines()));
		StringBuilder many = new StringBuilder();
		// word0 through word1001 make 1002 comma-separated words, over the limit.
		for (int i = 0; i <= 1001; i++)
			many.append("word").append(i).append(',');
		openClipboard(serve("/many", many.toString()));
		assertEquals("TOO MANY WORDS", lines()[0]);
		// The address is built while the server still runs, because url reads its bound port.
		String gone = url("/gone");
		server.stop(0);
		// Nulled so the @After method does not stop the server a second time.
		server = null;
		openClipboard(gone);
		assertEquals(Arrays.asList("UNABLE TO CONNECT TO", gone), Arrays.asList(lines()));
	}

	// Helpers
	// ----------------------

	void start()
	{
		// Music does not loop in a long run (see AppHost.startLong), so many taps and idles do not
		// flood the looper.
		a = AppHost.startLong();
	}

	/** The store reports the categories bought, signed by this test's key, which the app is given. */
	void buyCategories() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A fresh 1024-bit pair on each call; only its public half reaches the app, which must
		// check the store's signature against it.
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		// The signed bytes are "categories" in the platform's default charset.
		signature.update("categories".getBytes());
		StoreStandIn store = new StoreStandIn();
		store.grant(0, "categories", Base64.getEncoder().encodeToString(signature.sign()));
		// The manager is stored in the field named analyticsTracker, which the app reads for
		// purchases.
		a.analyticsTracker = new PurchaseManager(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), store);
		AppHost.controller.pause().resume(); // purchases are restored on resume
		AppHost.idle(1000);
		// After the restore, level 0 reports 16 as purchased.
		assertEquals(16, a.analyticsTracker.purchasedLevel(0));
	}

	void tapRow(Screen screen, String field, int row)
	{
		float height = (Float) AppHost.get(AppHost.get(screen, field), "itemHeight");
		// Rows start an eighth below topInset and are itemHeight tall: with topInset 80 and height
		// 60, row 2 is tapped at y = 90 + 2.5 × 60 = 240.
		AppHost.tap(Dimens.screenWidth / 2f, Dimens.topInset * 9f / 8f + (row + 0.5f) * height);
	}

	/** RemoveScreen's checks (lists in play, then hidden lists checked) with these names toggled. */
	static boolean[] check(WordBank bank, String... names)
	{
		// Lists in play come first, then the hidden ones.
		boolean[] selection = new boolean[bank.getCategoryCount() + bank.getExtraCategoryCount()];
		// Hidden lists start checked, so toggling a hidden name unchecks it, which restores it.
		Arrays.fill(selection, bank.getCategoryCount(), selection.length, true);
		for (String name : names)
		{
			int i = bank.getCategories().indexOf(name);
			// A name in play maps to its own index; otherwise it maps to the category count plus
			// its index among the hidden names.
			selection[i < 0 ? bank.getCategoryCount() + bank.getInactiveWordNames().indexOf(name) : i] ^= true;
		}
		return selection;
	}

	static WordList current(WordBank bank)
	{
		// The bank's private activeWords list is indexed by the current category index.
		return (WordList) ((List<?>) AppHost.get(bank, "activeWords")).get(bank.getCurrentIndex());
	}

	/** A new bank loads the saved lists and replays the saved changes, as an owned upgrade does. */
	WordBank reload()
	{
		// Replacing a.wordBank makes the screens use the reloaded bank too.
		a.wordBank = new WordBank();
		a.wordBank.loadPaidWords(true);
		return a.wordBank;
	}

	/** Opens the clipboard screen of a new list with this text copied (null: nothing copied). */
	void openClipboard(String text) throws InterruptedException
	{
		if (a == null)
		{
			start();
			a.wordBank.addCategory("fruit");
			a.wordBank.selectCategory("FRUIT");
			// The word list opens straight away, and the idle lets its transition finish before
			// any tap.
			a.wordListScreen.open();
			AppHost.idle(1500);
		}
		copy(text);
		// If the clipboard screen is already open, back leaves it first, so tapping the button
		// reopens it and it reads the new clip.
		if (a.currentScreen == a.clipboardScreen)
			back();
		AppHost.tap(a.wordListScreen, "clipboardButton");
		// A copied address loads on a worker thread; its result is posted to this one.
		for (int i = 0; i < 250 && lines()[0].startsWith("LOADING"); i++)
		{
			Thread.sleep(20);
			AppHost.idle(20);
		}
	}

	void back()
	{
		a.onBackPressed();
		// The idle lets the screen transition finish, as after a tap.
		AppHost.idle(1500);
	}

	void copy(String text)
	{
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		if (text == null)
			clipboard.clearPrimaryClip();
		else
			clipboard.setPrimaryClip(ClipData.newPlainText("", text));
	}

	/** Serves the page on this machine and returns its address. */
	String serve(String path, String page) throws Exception
	{
		if (server == null)
		{
			// Bound to the loopback address; a backlog of 0 leaves the queue length to the system.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange ->
			{
				// Only the path is used as the key; the body is encoded as UTF-8 so its byte count
				// can be sent ahead in the headers.
				byte[] body = pages.get(exchange.getRequestURI().getPath()).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
		}
		// The page is added after any start, so later paths work on the same server.
		pages.put(path, page);
		return url(path);
	}

	String url(String path)
	{
		// The port is read from the bound address, since port 0 was asked for.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	String[] pending()
	{
		// Null when the clip was refused, as in the too-many-words case.
		return (String[]) AppHost.get(a.clipboardScreen, "pendingWords");
	}

	String[] lines()
	{
		// The shown lines are TextBlocks held by the screen's wordList.
		TextBlock[] blocks = (TextBlock[]) AppHost.get(AppHost.get(a.clipboardScreen, "wordList"), "lines");
		String[] text = new String[blocks.length];
		for (int i = 0; i < blocks.length; i++)
			text[i] = blocks[i].getText();
		return text;
	}

	/** Title and message of the last dialog. */
	static String[] dialog()
	{
		// Robolectric's latest dialog is cast to AlertDialog to read its title and message.
		ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
		return new String[] {dialog.getTitle().toString(), dialog.getMessage().toString()};
	}
}
