package com.calveto.helixhdlite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts HelixHdLite under Robolectric on an 854x480 landscape
 * screen and writes what it shows to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelixHdLiteStart {
	@Test
	public void start() {
		HelixHdLite activity = Host.launch().get();
		// Host.draw draws twice, so the saved image shows what views laid out during the first
		// pass.
		Host.save(Host.draw(activity), "start");
	}
}
