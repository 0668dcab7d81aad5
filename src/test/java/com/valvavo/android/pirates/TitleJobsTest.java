/*
 * Exercises the title screen's secondary buttons under Robolectric. Each test starts the Pirates
 * activity, taps widgets through Screen.click, then reads the views shown or the intent started.
 * The high score test writes scores.xml into the app's private files before the activity that
 * shows them is set up. The help tests check the page each web view loaded and that Done brings
 * back the title buttons.
 */
package com.valvavo.android.pirates;

import static com.valvavo.android.pirates.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** High scores, FAQ, About and More games from the title screen. */
@RunWith(RobolectricTestRunner.class)
public class TitleJobsTest {

    @Test
    public void highScoresListTheScoresFileInItsOrder() throws Exception {
        // This activity is only created, not resumed, and serves as the Context for
        // openFileOutput; the file must exist before the second activity is set up.
        Pirates title = Robolectric.buildActivity(Pirates.class).create().get();
        try (FileOutputStream out = title.openFileOutput("scores.xml", 0)) {
            // The root element carries score attributes of its own, yet the test expects only the
            // two Score children as rows, in file order: Jack with 900, then Bess with 50.
            out.write(("<Scores name=\"Bess\" flag=\"2\" score=\"50\" comment=\"None\" difficulty=\"3\">"
                    + "<Score name=\"Jack\" flag=\"4\" score=\"900\" comment=\"Retired rich\" difficulty=\"3\"/>"
                    + "<Score name=\"Bess\" flag=\"2\" score=\"50\" comment=\"Sunk\" difficulty=\"3\"/>"
                    + "</Scores>").getBytes());
        }
        title = Robolectric.setupActivity(Pirates.class);
        Screen.click(title, R.id.HighScoreButton);
        ListView list = (ListView) title.findViewById(R.id.ScoreList);
        // Binds the adapter's rows so that getChildAt returns filled views.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        assertEquals("Jack", text(list.getChildAt(0), R.id.ScoreName));
        assertEquals("900", text(list.getChildAt(0), R.id.ScoreGold));
        assertEquals("Retired rich", text(list.getChildAt(0), R.id.ScoreComment));
        assertEquals("Bess", text(list.getChildAt(1), R.id.ScoreName));
        assertEquals("Sunk", text(list.getChildAt(1), R.id.ScoreComment));
        Screen.click(title, R.id.ScoreDoneButton);
        // The title's NewPirateButton being found again shows that Done returned to the title
        // layout.
        assertNotNull(title.findViewById(R.id.NewPirateButton));
    }

    @Test
    public void highScoresAreEmptyWithoutAScoresFile() {
        Pirates title = Robolectric.setupActivity(Pirates.class);
        Screen.click(title, R.id.HighScoreButton);
        // With no scores file the list is simply empty and nothing throws.
        assertEquals(0, ((ListView) title.findViewById(R.id.ScoreList)).getCount());
    }

    @Test
    public void aboutAndFaqLoadTheirPagesAndDoneReturnsToTheTitle() {
        Pirates title = Robolectric.setupActivity(Pirates.class);
        Screen.click(title, R.id.SupportButton);
        assertEquals("file:///android_asset/about.html",
                Screen.helpUrl(title));
        Screen.click(title, R.id.HelpDoneButton);
        Screen.click(title, R.id.HelpButton);
        assertEquals("Pirate F.A.Q.", text(title, R.id.HelpTitle));
        // The FAQ address carries the version as a query parameter.
        assertEquals("http://games.examplestudio.example/pirates/faq_android.php?version=1.0.0",
                Screen.helpUrl(title));
        Screen.click(title, R.id.HelpDoneButton);
        assertNotNull(title.findViewById(R.id.GameMoreButton));
    }

    @Test
    public void moreGamesStartsTheMarketSearch() {
        Pirates title = Robolectric.setupActivity(Pirates.class);
        Screen.click(title, R.id.GameMoreButton);
        // Robolectric records the intent passed to startActivity instead of launching anything,
        // and this returns it.
        Intent intent = shadowOf(title).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://search?q=pub:ExampleStudio", intent.getDataString());
    }
}
