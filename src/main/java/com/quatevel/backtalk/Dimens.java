/*
 * Holds layout measurements as static fields derived from the screen size, together with fixed
 * title and body message pairs and a default pattern string. init must run before any widget reads
 * these fields; until then every numeric field is zero. Apart from screenHeight and topInset,
 * every value is a fraction of the screen width, so layouts scale with width and not height.
 */
package com.quatevel.backtalk;

class Dimens {
	static int screenWidth;
	static int screenHeight;
	static float sideMargin;
	static float margin;
	static float marginHalf;
	static float marginTiny;
	static float gutter;
	static float textInset;
	static float topInset;
	static float rowHeight;
	static float labelWidth;
	static float halfWidth;
	static float halfScreen;
	static float gridUnit;
	static int gapSmall;
	static float strokeScale;
	static int animSpeed;
	static float iconSize;
	static float buttonInset;
	static float smallInset;
	static float cornerRadius;
	static float cornerOffset;
	static float shadowOffsetX;
	static float shadowOffsetY;
	static float edgeInset;
	static float hairline;
	static float bodyHeight;
	static float cardWidth;

	/**
	 * Each message is a two-element array with the title first and the body second.
	 * audioCodecErrorMessage reuses the body of audioExtractErrorMessage, which works only because
	 * that array is declared earlier in the same initializer.
	 */
	static final String[]
		crashError = {"MANGLER ERROR", "Contact developer."},
		micDeniedMessage = {"Record Permission Denied", "Back Talk is unplayable without a microphone. Please grant access to the microphone."},
		playbackErrorMessage = {"ERROR", "Back Talk cannot play your recording. Restart your device or try a different device."},
		recordStartErrorMessage = {"ERROR", "Back Talk could not start recording. Check the app permissions, restart your device or try a different device."},
		nothingRecordedMessage = {"Nothing Recorded", "Hold record button to start recording. Release to stop recording."},
		quietRecordingMessage = {"Quiet Recording", "First, make sure you are not covering the mic. Then, restart your device or try a different device."},
		audioExtractErrorMessage = {"AUDIO EXTRACT ERROR", "Unable to load word. Restart your device or try a different device."},
		audioCodecErrorMessage = {"AUDIO CODEC ERROR", audioExtractErrorMessage[1]},
		fileErrorMessage = {"FILE ERROR", "Unable to load extra categories."},
		connectErrorMessage = {"ERROR", "Unable to connect to Google Play."},
		updateGooglePlayMessage = {"ERROR", "Please update the Google Play app to the latest version and try again."},
		upgradeErrorMessage = {"ERROR", "Unknown issue with Back Talk upgrades."},
		purchaseVerifyMessage = {"ERROR", "Unable to verify purchase."},
		noCategoryMessage = {"No category added.", "Category entered invalid or duplicate."},
		notEnoughWordsMessage = {"Not enough words.", "Select more categories or add more words to selected categories."},
		noWordAddedMessage = {"No word added.", "Entered text was invalid or already in category."},
		noWordsAddedMessage = {"No words added.", "Categories are limited to 1000 words."},
		noWordsAllInvalidMessage = {"No words added.", "All words were either duplicates or used invalid characters."},
		dataTooLargeMessage = {"Changes not saved.", "Amount of data entered too large."};

	static String defaultPattern = "1111111111000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";

	static void init(int screenWidth, int screenHeight) {
		Dimens.screenWidth = screenWidth;
		Dimens.screenHeight = screenHeight;
		// Scroller adds speed times seconds to a pixel position, so this is five screen widths per
		// second; e.g. on a 1000 px screen a one-width slide takes about 0.2 s.
		animSpeed = screenWidth * 5;
		marginHalf = screenWidth * .05f;
		marginTiny = screenWidth * .005f;
		sideMargin = screenWidth * .14f;
		margin = screenWidth * .1f;
		textInset = screenWidth * .025f;
		topInset = screenHeight * .1f;
		rowHeight = screenWidth * .172f;
		// Truncated to whole pixels; e.g. 1000 / 3 gives 333.
		gapSmall = (int) (screenWidth / 3);
		// halfWidth and halfScreen hold the same value.
		halfWidth = screenWidth * .5f;
		halfScreen = screenWidth * .5f;
		iconSize = (float) screenWidth * .115f;
		cornerRadius = (float) screenWidth * .08f;
		cornerOffset = (float) screenWidth * .02f;
		hairline = (float) screenWidth * .012f;
		bodyHeight = (float) screenWidth * .12f;
		// The shadow falls further down than right, at a 2:3 ratio; e.g. about 10 px by 16 px on a
		// 1000 px screen.
		shadowOffsetX = (float) screenWidth * .0104f;
		shadowOffsetY = (float) screenWidth * .0156f;
		buttonInset = (float) screenWidth * .06f;
		smallInset = (float) screenWidth * .03f;
		edgeInset = (float) screenWidth * .02f;
		// Splits the width left between the two side margins into four columns; e.g. (1000 - 2 *
		// 140) / 4 = 180.
		gutter = (screenWidth - sideMargin * 2) / 4;
		labelWidth = screenWidth * .085f;
		gridUnit = screenWidth * .1f;
		strokeScale = screenWidth * .04242f;
		cardWidth = (float) screenWidth * .37f;
	}
}
