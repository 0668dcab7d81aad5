/*
 * Checks the new pirate screen and both ways into the map by driving the title activity through
 * Screen clicks under Robolectric. Choices made there reach the game in two ways: Start copies the
 * skills into static fields of Pirates, and Play.open then builds the GameActivity from the intent
 * that Start fired. The last test destroys that game so its autosave is written, then builds a
 * fresh title screen whose Continue must rebuild the same campaign.
 */
package com.valvavo.android.pirates;

import static com.valvavo.android.pirates.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.valvavo.android.pirates.game.Campaign;
import com.valvavo.android.pirates.game.Cargo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The new pirate screen, Start on a new campaign, and Continue from the autosave. */
@RunWith(RobolectricTestRunner.class)
public class NewCampaignTest {

    /**
     * Reads the resource id that the flag ImageView's drawable was made from, which Robolectric's
     * shadow records; two flags can then be compared as R.drawable ids.
     */
    private static int flag(Pirates title) {
        return shadowOf(((ImageView) title.findViewById(R.id.NewFlag)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void skillPointsMoveBetweenThePoolAndASkillWithinTheBudget() {
        Pirates title = Robolectric.setupActivity(Pirates.class);
        Screen.click(title, R.id.NewPirateButton);
        for (int i = 0; i < 4; i++)
            Screen.click(title, R.id.NewLeadingP);
        assertEquals("0", text(title, R.id.NewSkillPoints));
        assertEquals("6", text(title, R.id.NewLeadership));
        // Three presses give back only two points, so one of the three presses leaves both counts
        // unchanged.
        for (int i = 0; i < 3; i++)
            Screen.click(title, R.id.NewSailingM);
        assertEquals("2", text(title, R.id.NewSkillPoints));
        assertEquals("1", text(title, R.id.NewSailing));
        Screen.click(title, R.id.NewPirateStart);
        // Start copies the chosen skills into static fields of Pirates, so they are read there
        // rather than from a view.
        assertEquals(6, Pirates.newLeadership_);
        assertEquals(1, Pirates.newSailing_);
    }

    @Test
    public void theFlagWrapsAtBothEnds() {
        Pirates title = Robolectric.setupActivity(Pirates.class);
        Screen.click(title, R.id.NewPirateButton);
        assertEquals(R.drawable.flag_pirate0, flag(title));
        // Minus on the first flag jumps to flag_pirate10, and plus from there comes back to
        // flag_pirate0.
        Screen.click(title, R.id.NewFlagM);
        assertEquals(R.drawable.flag_pirate10, flag(title));
        Screen.click(title, R.id.NewFlagP);
        assertEquals(R.drawable.flag_pirate0, flag(title));
    }

    @Test
    public void newPirateHelpReturnsToTheNewPirateScreen() {
        Pirates title = Robolectric.setupActivity(Pirates.class);
        Screen.click(title, R.id.NewPirateButton);
        Screen.click(title, R.id.NewLeadingP);
        Screen.click(title, R.id.NewPirateHelpButton);
        assertEquals("file:///android_asset/help_newgame.html",
                Screen.helpUrl(title));
        // After Done, the pool still shows the point spent before opening help, so the screen
        // comes back with its edits intact.
        Screen.click(title, R.id.HelpDoneButton);
        assertEquals("2", text(title, R.id.NewSkillPoints));
    }

    @Test
    public void startOpensTheMapOfANewCampaignAsChosen() {
        GameActivity game = Play.newCampaign("Mary Read", "Ranger", 1, 2, Pirates.DIFFICULTY_HARD).get();
        Campaign campaign = game.campaign_;
        assertNotNull(game.findViewById(R.id.SurfaceGameView));
        assertEquals("Mary Read", campaign.getPirateName());
        assertEquals("Ranger", campaign.getShipName());
        assertEquals(game.getResources().getStringArray(R.array.newshiptype)[1], campaign.getShipType());
        assertEquals("French", campaign.getPirateEmpire());
        assertEquals(Pirates.DIFFICULTY_HARD, campaign.getDifficulty());
        assertEquals("France", campaign.getLocation().getOwner().getName());
        assertEquals(250, campaign.getGold());
        Cargo food = campaign.getShipGoods().get(0);
        assertEquals("Food", food.getName());
        // getShipCrew returns "count/max", and the food aboard at the start equals the count
        // before the slash.
        assertEquals(Integer.parseInt(campaign.getShipCrew().split("/")[0]), food.getAmount());
        assertTrue(text(game, R.id.PirateInfo).startsWith("Mary Read (250 gold)"));
    }

    @Test
    public void continueReopensTheSavedCampaign() {
        ActivityController<GameActivity> first = Play.newCampaign("Calico", "Kingston", 2, 3, Pirates.DIFFICULTY_EASY);
        Campaign saved = first.get().campaign_;
        // The location and cargo are read before the destroy, while the first activity's campaign
        // is still live.
        int location = saved.getLocation().getId();
        String cargo = saved.getShipCargo();
        // Taking the activity through pause, stop and destroy writes the autosave that Continue
        // reads.
        first.pause().stop().destroy();

        Pirates title = Robolectric.setupActivity(Pirates.class);
        Screen.click(title, R.id.ContinuePirateButton);
        // Continue only starts an intent; Play.open builds the GameActivity from it, so its
        // campaign_ is the one loaded from the save.
        Campaign loaded = Play.open(title).get().campaign_;
        assertEquals(location, loaded.getLocation().getId());
        assertEquals("Calico", loaded.getPirateName());
        assertEquals(250, loaded.getGold());
        assertEquals("Kingston", loaded.getShipName());
        assertEquals(title.getResources().getStringArray(R.array.newshiptype)[2], loaded.getShipType());
        assertEquals(cargo, loaded.getShipCargo());
        assertEquals("Food", loaded.getShipGoods().get(0).getName());
        assertEquals(Pirates.DIFFICULTY_EASY, loaded.getDifficulty());
    }
}
