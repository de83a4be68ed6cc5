/*
 * Launches the app, lets it run two seconds, then checks that it rests on the main menu, showed no
 * dialog titled "FILE ERROR" and is not closing itself.
 */
package com.quatevel.backtalk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startsToTheMainMenuWithoutFileError()
	{
		Activity activity = AppHost.start();
		AppHost.idle(2000);
		assertSame(activity.mainMenuScreen, activity.currentScreen);
		// Each shown dialog is cast to AlertDialog, so any other dialog type fails the test with a
		// ClassCastException.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertNotEquals("FILE ERROR", String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
		assertFalse(activity.isFinishing());
	}
}
