/*
 * Central activity that starts the app, owns every screen and shared service, routes touches and
 * back presses, and stores settings. onCreate must run first: it sets the static instance,
 * measures the display, loads stored flags and the solved count, builds the screens and services,
 * shows the title screen and schedules the move to the menu. Navigation goes through switchScreen
 * and the screenStack, and stepCallback redraws the current screen on each tick. Each save/load
 * pair opens the prefs store in one direction and then calls one shared persist method, so reads
 * and writes use the same field order.
 */
package com.quatevel.backtalk;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import backtalk.backtalk.com.backtalk.R;

public class Activity extends android.app.Activity
{
	/**
	 * Set in onCreate, so any static access through it before then sees null.
	 */
	static Activity instance;
	
	PracticeScreen practiceScreen;
	CampaignScreen campaignScreen;
	PlayScreen playScreen;
	RecordScreen recordScreen;
	ResultScreen resultScreen;
	
	CongratulationsScreen congratulationsScreen;
	OptionsScreen optionsScreen;
	TimeOptionsScreen timeOptionsScreen;
	CategoryScreen categoryScreen;
	NameEntryScreen nameEntryScreen;
	ListenScreen2 listenScreen2;
	ResultsScreen2 resultsScreen2;
	SayBackwardsScreen sayBackwardsScreen;
	MinutesLeftScreen minutesLeftScreen;
	TimesUpScreen timesUpScreen;
	ResultsScreen resultsScreen;
	
	CategoriesScreen categoriesScreen;
	UpgradeScreen2[] upgradeScreens;
	UpgradeScreen ciScreen;
	
	EditScreen editScreen;
	
	NewCategoryScreen newCategoryScreen;
	RemoveScreen removeScreen;
	WordListScreen wordListScreen;
	AddWordScreen addWordScreen;
	
	RemoveWordsScreen removeWordsScreen;
	ClipboardScreen clipboardScreen;
	
	/**
	 * Must be non-null before switchScreen runs, because switchScreen calls exit on it first.
	 */
	Screen currentScreen;
	Screen previousScreen;
	
	Utils.AudioConfig micInfo;
	
	boolean transitionsEnabled = true;
	boolean musicEnabled = true;
	boolean soundEnabled = true;
	boolean removeSilence = true;
	
	/**
	 * True for SDK level 18 and below.
	 */
	boolean isOldSdk;
	Handler uiHandler = new Handler();
	Handler mainHandler;
	Handler delayHandler = new Handler();
	Handler handler = new Handler(); // delayed sounds only, so SoundClip.stop can cancel them alone
	
	/**
	 * -1 means nothing is pending. Any other value makes the next stepCallback tick pass it to
	 * analyticsTracker.purchase instead of redrawing, and then resets it to -1.
	 */
	int pendingScreen = -1;
	
	SoundBank sounds;
	OverlayManager inputHandler; // Processes user touch input and dispatches to appropriate UI widgets
	MusicPlayer music;
	UndoStack screenStack;
	FileStore prefs;
	DialogHelper dialogs;
	PaintSet paints;
	LevelData levelData;
	
	GameSession gameState;
	WordBank wordBank;
	AudioRecorder recorder;
	SampleLoader sampleLoader;
	AnalyticsLogger analytics;
	
	KeyboardInput textInput; // Configurable text input
	PurchaseManager analyticsTracker;
	
	BackTalkTitleScreen titleScreen;
	MainMenuScreen mainMenuScreen;
	
	/**
	 * While set, the next down, move and up events go straight to this widget instead of normal
	 * dispatch; a down or an up clears it.
	 */
	Widget dragTarget = null;
	
	/**
	 * Subtracted from every raw touch y so touch coordinates match the height given to
	 * Dimens.init.
	 */
	private int statusBarHeight;
	/**
	 * Set by touchCallback when the reported position is above the screen bottom. While it is
	 * true, touches only hide the keyboard on a down event.
	 */
	private boolean touchActive = false;
	
	/**
	 * Music target volume captured in onPause; onResume fades back to it only if it is above 0.01.
	 */
	private float savedVolume = 0.0f;
	private List<String> errorFiles = new ArrayList<String>(); // Deferred file errors
	/**
	 * Stored through transferByte in the "v","e" file.
	 */
	int solvedCount;
	private boolean feedbackShown; // True once the count is pinned at 255 (FF)
	private AudioManager audioManager;
	
	boolean firstRun = false;
	private boolean firstResume = true;
	private IntentFilter noisyFilter;
	private AudioBecomingNoisyReceiver noisyReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		isOldSdk = android.os.Build.VERSION.SDK_INT <= 18;
		
		Utils.requestNoTitle(this);
		
		instance = this;
		
		DisplayMetrics resources = getResources().getDisplayMetrics();
		
		statusBarHeight = 0;
		// The platform status bar dimen is looked up by name; if it is missing, the id is 0 and
		// the height stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(resourceId > 0)
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		
		// Example: a 1920 px tall display with a 63 px status bar gives Dimens a height of 1857.
		Dimens.init(resources.widthPixels, resources.heightPixels - statusBarHeight);
		
		// Create global services before building UI
		prefs = new FileStore();
		// Flags must load before MusicPlayer is built below, because the stored musicEnabled value
		// is passed to its constructor.
		loadFlags();
		loadSolvedCount();
		// 255 marks the feedback prompt as already shown; addSolved stops counting after that.
		feedbackShown = (solvedCount == 255);
		
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		textInput = new KeyboardInput(this);
		
		paints = new PaintSet(Typeface.createFromAsset(getAssets(), "font.ttf"));
		
		inputHandler = new OverlayManager(touchCallback);
		titleScreen = new BackTalkTitleScreen();
		mainMenuScreen = new MainMenuScreen();
		
		practiceScreen = new PracticeScreen();
		campaignScreen = new CampaignScreen();
		playScreen = new PlayScreen();
		recordScreen = new RecordScreen();
		resultScreen = new ResultScreen();
		
		congratulationsScreen = new CongratulationsScreen();
		optionsScreen = new OptionsScreen();
		timeOptionsScreen = new TimeOptionsScreen();
		categoryScreen = new CategoryScreen();
		nameEntryScreen = new NameEntryScreen();
		listenScreen2 = new ListenScreen2();
		resultsScreen2 = new ResultsScreen2();
		sayBackwardsScreen = new SayBackwardsScreen();
		minutesLeftScreen = new MinutesLeftScreen();
		timesUpScreen = new TimesUpScreen();
		resultsScreen = new ResultsScreen();
		
		categoriesScreen = new CategoriesScreen();
		ciScreen = new UpgradeScreen();
		
		editScreen = new EditScreen();
		
		newCategoryScreen = new NewCategoryScreen();
		removeScreen = new RemoveScreen();
		wordListScreen = new WordListScreen();
		addWordScreen = new AddWordScreen();
		
		removeWordsScreen = new RemoveWordsScreen();
		clipboardScreen = new ClipboardScreen();
		
		sounds = new SoundBank();
		music = new MusicPlayer(0.5f, musicEnabled, Utils.isAprilFools());
		screenStack = new UndoStack();
		dialogs = new DialogHelper();
		// A sampleRate of -1 is the no-microphone case checked below. The same rate and buffer
		// size later size the recorder.
		micInfo = Utils.findAudioRate();
		
		String analyticsBase = System.getProperty("backtalk.analytics", "http://www.developer.example/analytics/");
		analytics = new AnalyticsLogger(analyticsBase + "id.php", analyticsBase + "in.php");
		analytics.start(true);
		analytics.flushLog();
		
		// The dialog is shown, but the rest of onCreate still runs and builds the remaining
		// services.
		if(micInfo.sampleRate == -1)
		{
			instance.dialogs.showMessageAndExit("Error", "Back Talk requires a microphone but couldn't access one. This may be due to the microphone permission being disabled, uncommon audio hardware, or this device may not have a microphone.");
			new ByteCommand((byte) 102);
		}
		
		noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		noisyReceiver = new AudioBecomingNoisyReceiver();
		
		titleScreen.show();
		
		wordBank = new WordBank();
		wordBank.addScreen(removeScreen);
		wordBank.addScreen(categoryScreen);
		wordBank.addScreen(editScreen);
		
		// Must exist before loadSettings, because persistFlags walks its products array.
		analyticsTracker = new PurchaseManager(readAppKey());
		loadSettings();
		gameState = new GameSession();
		
		levelData = new LevelData(getResources());
		// Titles come in pairs. Example: 6 titles give 3 screens, and screen 1 takes titles 2 and
		// 3 and tierIds[1].
		String[] premiumTitles = levelData.getTitles();
		upgradeScreens = new UpgradeScreen2[premiumTitles.length / 2];
		for(int i = 0; i < premiumTitles.length; i += 2)
			upgradeScreens[i / 2] = new UpgradeScreen2(premiumTitles[i], premiumTitles[i + 1], PurchaseManager.tierIds[i / 2]);
		
		mainHandler = new Handler(getMainLooper());
		recorder = new AudioRecorder(micInfo.sampleRate, micInfo.bufferSize);
		sampleLoader = new SampleLoader();
		
		analytics.sendDeviceInfo();
		
		// Off-store installs get resized recorder buffers and a crash message after 15 seconds.
		if(!LicenseChecker.isInstalledFromStore())
		{
			recorder.resizeBuffers();
			delayHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					dialogs.showMessage(Dimens.crashError);
				}
			}, 15000);
		}
		
		// Moves off the title screen after 3 seconds. A tap on the title screen runs the same
		// runnable early.
		delayHandler.postDelayed(startupTimer, 3000);
		
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			// Request code 1 is the one onRequestPermissionsResult checks.
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 1);
		}
	}
	
	private String readAppKey()
	{
		try
		{
			// Reads at most 100 bytes in one call and decodes the whole buffer as ASCII. On
			// IOException it records "app key" so errorReporter shows the failure and exits, and
			// it returns null.
			InputStream rawKey = getResources().openRawResource(R.raw.key);
			byte[] buffer = new byte[100];
			rawKey.read(buffer);
			rawKey.close();
			return new String(buffer, "US-ASCII");
		}
		catch(IOException e)
		{
			addError("app key");
			return null;
		}
	}
	
	/**
	 * ACTION_AUDIO_BECOMING_NOISY is sent when audio output is about to move to the speaker. The
	 * music stream is halved with integer division, for example 9 becomes 4. It is registered in
	 * onResume and unregistered in onPause.
	 */
	private class AudioBecomingNoisyReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
	        if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action))
	        {
	        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / 2, 0);
	        }
		}
	}
	
	void addError(String report) // Records a file that could not be opened
	{
		errorFiles.add(report);
	}
	
	/**
	 * Posted 1 second after startupTimer leaves the title screen. On a first run it shows the
	 * privacy policy in place of the feedback check. Collected file errors are then joined into
	 * one message that exits the app.
	 */
	Runnable errorReporter = new Runnable()
	{
		public void run()
		{
			if(firstRun)
			{
				instance.dialogs.showPrivacyPolicy();
			}
			else
			{
				// Prompts once solvedCount passes 40, then pins it at 255 and saves it so the prompt
				// never repeats.
				if(!feedbackShown && solvedCount > 40)
				{
					instance.dialogs.showFeedbackPrompt();
					feedbackShown = true;
					solvedCount = 255;
					instance.saveSolvedCount();
				}
			}
			
			if(errorFiles.size() > 0)
			{
				String errorMessage = "Could not open ";
				for(int i = 0; i < errorFiles.size(); i++)
				{
					if(i > 0)
						errorMessage += ", ";
						
					// Example: errors "app key" and "x" give "Could not open app key., x."
					errorMessage += errorFiles.get(i) + ".";
				}
				
				new ByteCommand((byte) 106);
				instance.dialogs.showMessageAndExit("FILE ERROR", errorMessage);
			}
		}
	};
	
	@Override
	public void onResume()
	{
		registerReceiver(noisyReceiver, noisyFilter);
		
		// Product details are fetched on the first resume only; purchases are restored on every
		// resume.
		if(firstResume)
		{
			firstResume = false;
			analyticsTracker.fetchProductDetails();
		}
		
		analyticsTracker.restorePurchases();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The fade back only happens when music was audible at pause time.
		if(savedVolume > 0.01f)
			music.fadeTo(savedVolume, 2, false);
			
		// Restore record bar view
		
		if(currentScreen == sayBackwardsScreen)
			sayBackwardsScreen.resetRecordBar();
			
		// Start analytics timers
		
		analytics.endIdle();
		gameState.resumeTimer();
		analyticsTracker.resumeAdTimer();
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		try
		{
			// unregisterReceiver throws if the receiver is not registered, so that exception is
			// swallowed here.
			unregisterReceiver(noisyReceiver);
		}
		catch(Exception e) {}
		
		sounds.pauseMusic();
		recorder.stopRecording();
		recorder.stopPlayback();
		setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		
		// A game is saved only when a session is active and it has reached round 2.
		if(gameState.sessionActive && gameState.round >= 2)
			gameState.saveGame();
			
		analytics.beginIdle();
		// Read before fadeTo so the pre-pause level survives for onResume.
		savedVolume = music.getTargetVolume();
		if(savedVolume > 0.01f)
			music.fadeTo(0, 4, false);
			
		inputHandler.hideKeyboard();
		gameState.pauseTimer();
		analyticsTracker.pauseAdTimer();
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		analytics.flushLog();
		analyticsTracker.disconnectBilling();
		// Clears pending runnables such as startupTimer, errorReporter and the delayed crash
		// message so none run after destroy.
		delayHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		mainHandler.removeCallbacksAndMessages(null);
		music.stopMusic();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() // Intercept hardware back button
	{
		// Back is ignored while recording.
		if(recorder.isRecording())
			return;
		
		// In-game back
		
		if((currentScreen != resultsScreen2 || gameState.turnActive) && gameState.sessionActive && (gameState.round > 1 || gameState.currentPlayer > 0))
		{
			dialogs.confirmQuit();
			return;
		}
		
		// Menu back
		
		inputHandler.hideKeyboard();
		sounds.pauseMusic();
		recorder.stopRecording();
		recorder.stopPlayback();
		sounds.slideSound.stop(); // Stop animation sounds
		// An empty stack returns null, and the default back behavior then closes the activity.
		Screen backScreen = screenStack.pop();
		if(backScreen == null)
			super.onBackPressed();
		else
			switchScreen(backScreen, true);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(touchActive)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				inputHandler.hideKeyboard();
		}
		else
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					if(dragTarget != null)
					{
						inputHandler.sendTouch((int)event.getX(), (int)(event.getY() - statusBarHeight), dragTarget);
						dragTarget = null;
					}
					else if(currentScreen == titleScreen)
						startupTimer.run();
					else
						inputHandler.dispatchTouch((int)event.getX(), (int)(event.getY() - statusBarHeight));
					break;
					
				case MotionEvent.ACTION_MOVE:
					if(dragTarget != null)
						dragTarget.onMove((int)event.getX(), (int)(event.getY() - statusBarHeight));
					break;
					
				case MotionEvent.ACTION_UP:
					if(dragTarget != null)
					{
						inputHandler.sendTouch((int)event.getX(), (int)(event.getY() - statusBarHeight), dragTarget);
						dragTarget = null;
					}
					break;
			}
		}
		
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			// An empty result array counts as a denial.
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				dialogs.showMessage(Dimens.micDeniedMessage);
			}
		}
	}

	void showPanel()
	{
		new OptionsMessage();
	}
	
	// Saved file settings
	// ----------------------
	
	void saveSettings()
	{
		// persistFlags transfers each product's purchaseData in index order and closes the store,
		// so saving and loading must keep that order.
		prefs.openWrite("v", "o");
		persistFlags();
	}
	
	void loadSettings()
	{
		prefs.openRead("v", "o");
		persistFlags();
	}
	
	private void persistFlags()
	{
		for(int i = 0; i < analyticsTracker.products.length; i++)
			analyticsTracker.products[i].purchaseData = prefs.transferString(analyticsTracker.products[i].purchaseData);
			
		prefs.close();
	}
	
	void applySettings(boolean transitionsEnabled, boolean soundEnabled, boolean musicEnabled, boolean removeSilence)
	{
		this.transitionsEnabled = transitionsEnabled;
		this.soundEnabled = soundEnabled;
		this.musicEnabled = musicEnabled;
		this.removeSilence = removeSilence;
		
		music.setEnabled(musicEnabled);
		// The woosh sound effects follow the transitions flag, not the sound flag.
		sounds.sfxWoosh1.setEnabled(instance.transitionsEnabled);
		sounds.sfxWoosh2.setEnabled(instance.transitionsEnabled);
		sounds.sfxWoosh3.setEnabled(instance.transitionsEnabled);
		
		new OptionsMessage();
		
		saveFlags();
	}
	
	void saveFlags()
	{
		prefs.openWrite("v", "b");
		persistAudioFlags();
	}
	
	void loadFlags()
	{
		prefs.openRead("v", "b");
		persistAudioFlags();
	}
	
	private void persistAudioFlags()
	{
		// The order of these four booleans is the file layout; reordering them breaks files that
		// were already saved.
		transitionsEnabled = prefs.transferBoolean(transitionsEnabled);
		soundEnabled = prefs.transferBoolean(soundEnabled);
		musicEnabled = prefs.transferBoolean(musicEnabled);
		removeSilence = prefs.transferBoolean(removeSilence);
		
		prefs.close();
	}
	
	void saveSolvedCount()
	{
		prefs.openWrite("v", "e");
		persistSolvedCount();
	}
	
	void loadSolvedCount()
	{
		prefs.openRead("v", "e");
		persistSolvedCount();
	}
	
	private void persistSolvedCount()
	{
		solvedCount = prefs.transferByte(solvedCount);
		prefs.close();
	}
	
	// Client methods
	// --------------------
	
	void openMarket()
	{
		try
		{
			// If no app handles the market scheme, ActivityNotFoundException falls back to the web
			// store address.
			startActivity(buildMarketIntent("market://details"));
		}
		catch(ActivityNotFoundException e)
		{
			startActivity(buildMarketIntent("http://play.google.com/store/apps/details"));
		}
	}
	
	private Intent buildMarketIntent(String appURL)
	{
		Intent targetShareIntents = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", appURL, getPackageName())));
		int flags;
		// FLAG_ACTIVITY_NEW_DOCUMENT is used from SDK 22 up, and
		// FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET before that. Both are combined with NO_HISTORY and
		// MULTIPLE_TASK.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
			flags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
		else
			flags = Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
		
		targetShareIntents.addFlags(flags | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		return targetShareIntents;
	}
	
	void addSolved(int count)
	{
		// Once the count is pinned at 255, further solves are neither counted nor saved.
		if(feedbackShown)
			return;
		else
		{
			// Example: 38 plus 3 gives 41, which passes the over-40 test. The prompt then appears
			// when errorReporter runs at a later startup, because only startupTimer posts it.
			solvedCount += count;
			saveSolvedCount();
		}
	}
	
	void switchScreen(Screen screen, boolean back)
	{
		// The outgoing screen exits first, then the fields swap. With transitions off, an
		// immediate stepCallback tick shows the new screen.
		currentScreen.exit(back);
		previousScreen = currentScreen;
		currentScreen = screen;
		
		// Update screen if sounds disabled
		
		if(!transitionsEnabled)
			stepCallback.onTick();
	}
	
	void refreshScreen()
	{
		currentScreen.show();
	}
	
	void saveKey(String key)
	{
		prefs.openWrite("v", "k");
		// In loadKey the value returned by transferString is used, and the argument is passed the
		// same way.
		prefs.transferString(key);
		prefs.close();
	}
	
	String loadKey(String key)
	{
		prefs.openRead("v", "k");
		String loadedKey = prefs.transferString(key);
		prefs.close();
		return loadedKey;
	}
	
	String getMicInfoText()
	{
		return micInfo.sampleRate + "\n" + micInfo.bufferSize + "\n";
	}
	
	void saveLevelA(int level)
	{
		// The level is stored as a single byte in the "v","l" file; loadLevelA reads the same byte
		// back.
		instance.prefs.openWrite("v", "l");
		instance.prefs.transferByte(level);
		instance.prefs.close();
	}
	
	int loadLevelA(int level)
	{
		instance.prefs.openRead("v", "l");
		int loadedLevel = instance.prefs.transferByte(level);
		instance.prefs.close();
		return loadedLevel;
	}
	
	void saveLevelB(int mode)
	{
		// The mode is stored as a single byte in the "v","m" file, mirrored by loadLevelB.
		instance.prefs.openWrite("v", "m");
		instance.prefs.transferByte(mode);
		instance.prefs.close();
	}
	
	int loadLevelB(int mode)
	{
		instance.prefs.openRead("v", "m");
		int loadedMode = instance.prefs.transferByte(mode);
		instance.prefs.close();
		return loadedMode;
	}
	
	// Callbacks
	// ---------------------
	
	Runnable startupTimer = new Runnable()
	{
		public void run()
		{
			// Only acts while the title screen is current, so the delayed post and an early tap do
			// not both switch screens. With a saved game, the main menu is pushed first so back
			// from the results screen returns there.
			if(currentScreen == titleScreen)
			{
				delayHandler.postDelayed(errorReporter, 1000);
				if(gameState.loadSavedGame())
				{
					screenStack.push(mainMenuScreen);
					switchScreen(resultsScreen2, false);
				}
				else
					switchScreen(mainMenuScreen, false);
			}
		}
	};
	
	Callback touchCallback = new Callback()
	{
		// A position equal to the screen height ends the active state: the text listener is
		// restored, names are made unique on the name entry screen, the offset is reset, and the
		// record screen reveals its answer.
		void onProgress(int positionY)
		{
			if(touchActive && positionY == Dimens.screenHeight)
			{
				touchActive = false;
				
				if(textInput.listener != null)
				{
					textInput.listener.restore(false);
					if(currentScreen == nameEntryScreen)
						nameEntryScreen.ensureUniqueName(textInput.listener, 1);
				}
				
				inputHandler.setOffset(0);
				
				if(currentScreen == recordScreen)
					recordScreen.revealAnswer();
			}
			else
			{
				if(positionY < Dimens.screenHeight)
				{
					touchActive = true;
					
					if(textInput.listener != null)
					{
						textInput.listener.clear();
						// Example: screenHeight 1000, rowHeight 100, value 0.7, positionY 600
						// gives 600 - 800 = -200, so the container moves up 200. A positive result
						// is clamped to 0.
						inputHandler.setOffset((int)Math.min(0, positionY - (textInput.listener.value * Dimens.screenHeight + Dimens.rowHeight))); // Adjust container position to prevent keyboard from hiding field
					}
				}
			}
		}
	};
	
	Callback stepCallback = new Callback()
	{
		void onTick()
		{
			// A pending purchase takes the whole tick, so the screen is not redrawn on that tick.
			if(pendingScreen != -1)
			{
				analyticsTracker.purchase(pendingScreen);
				pendingScreen = -1;
			}
			else
			{
				if(currentScreen != mainMenuScreen && currentScreen != resultScreen)
					currentScreen.show();
				else
				{
					// On the main menu and the result screen, an interstitial is tried first, and
					// the screen is redrawn only while none is shown.
					if(!analyticsTracker.showInterstitialIfReady())
						currentScreen.show(); // Update screen until we see the ad
				}
			}
		}
	};
}
