package com.quatevel.backtalk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: launches the app, lets the title card pass and writes target/screen.png.
 * Run with: mvn -q test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AppRunner
{
	@Test
	public void start() throws Exception
	{
		AppHost.start();
		System.out.println("Screen: " + Activity.instance.currentScreen.getClass().getSimpleName()
				+ ", written to " + AppHost.screenshot("screen.png").getAbsolutePath());
	}
}
