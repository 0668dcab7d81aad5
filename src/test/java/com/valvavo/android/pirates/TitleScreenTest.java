/*
 * Starts the title screen as a launcher would, prints its visible texts, and saves a 480x800 PNG
 * of it. It then checks that all six title buttons are shown, and that Continue is enabled only
 * once an autosave file exists.
 */
package com.valvavo.android.pirates;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as its launcher does and shows the title screen: its texts on the console
 * and its picture in target/screen-pirates.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleScreenTest {
    /**
     * The six buttons the title layout must show, in on-screen order.
     */
    private static final int[] BUTTONS = {R.id.NewPirateButton, R.id.ContinuePirateButton, R.id.HighScoreButton,
            R.id.HelpButton, R.id.SupportButton, R.id.GameMoreButton};

    @Test
    public void titleScreenOpensWithSixButtons() throws Exception {
        Pirates title = Robolectric.setupActivity(Pirates.class);
        System.out.println("Title screen shows: " + Screen.texts(title));
        System.out.println("Screenshot: " + Screen.save(title, "pirates").getAbsolutePath());
        for (int id : BUTTONS)
            assertTrue(title.findViewById(id).isShown());
        // A fresh install has no autosave.xml, so Continue starts disabled.
        assertFalse(title.findViewById(R.id.ContinuePirateButton).isEnabled());
    }

    @Test
    public void continueIsEnabledWhileAnAutosaveExists() throws Exception {
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<Pirates> controller = Robolectric.buildActivity(Pirates.class).setup();
        Pirates title = controller.get();
        try (FileOutputStream out = title.openFileOutput("autosave.xml", 0)) {
            out.write("<SaveGame/>".getBytes());
        }
        // Writing the file alone is not expected to change the button; the test relies on the
        // resume to look for the autosave again.
        controller.pause().resume();
        assertTrue(((Button) title.findViewById(R.id.ContinuePirateButton)).isEnabled());
    }
}
