package com.norretix.bubble.princess.pop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the app through its launcher intent, takes the activity through its
 * lifecycle and prints the log, where the stand-ins write what Unity and the services receive.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        Launch.controller().setup().pause().stop().destroy();
    }
}
