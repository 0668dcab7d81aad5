/*
 * Drives the map screen of a running campaign under Robolectric: selecting areas by tap, sailing
 * with Move, searching, the status, cargo and help screens, new-year skill points, hunger, mutiny
 * and the exit prompt. sea and sail keep the ship going between two sea areas next to the starting
 * port, so months pass without port visits. Play.dice fixes the rolls before each action. Loaded
 * saves are edited as XML text to set the date, place, price or year.
 */
package com.valvavo.android.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.valvavo.android.pirates.Screen.background;
import static com.valvavo.android.pirates.Screen.enabled;
import static com.valvavo.android.pirates.Screen.helpUrl;
import static com.valvavo.android.pirates.Screen.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.valvavo.android.pirates.game.Area;
import com.valvavo.android.pirates.game.Campaign;
import com.valvavo.android.pirates.gui.GameView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The map of a running campaign: selecting areas, Move, Search, Status, events, Help and leaving. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /** A British start is Port Royal (9) or Bridgetown (16); the sea areas 10 and 5, or 11 and 7, lie beyond it. */
    private static Area sea(GameActivity game, int which) {
        // Any of 9, 10 or 5 selects the Port Royal pair and anything else the Bridgetown pair. A
        // start at 16 and a ship already on 11 both give {11, 7}, so the helper also works
        // mid-voyage.
        int at = game.campaign_.getLocation().getId();
        int[] ids = (at == 9 || at == 10 || at == 5) ? new int[]{10, 5} : new int[]{11, 7};
        return game.campaign_.getAreaById(ids[which]);
    }

    /** Sails n months to and fro between the two sea areas beyond the start, by tap and Move. */
    private static void sail(GameActivity game, int n) {
        Area a = sea(game, 0), b = sea(game, 1);
        for (int i = 0; i < n; i++) {
            // Each move goes to a unless the ship is already on a, in which case it goes to b; so
            // the first move from the port reaches a, and each Move costs one month.
            Play.tap(game, game.campaign_.getLocation() == a ? b : a);
            Screen.click(game, R.id.MoveButton);
        }
    }

    private static void tapAt(GameActivity game, int x, int y) {
        // moveView(0, 0) puts the view at the map's origin, so x and y count from that origin; the
        // tap is a down and an up at the same point.
        GameView map = (GameView) game.findViewById(R.id.SurfaceGameView);
        map.moveView(0, 0);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void back(GameActivity game) {
        // Sends both halves of the Back key, then idles the looper so the exit dialog is showing
        // before it is read.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void moveIsEnabledOnlyForAnAreaJoinedToTheShip() {
        GameActivity game = Play.newCampaign();
        Area home = game.campaign_.getLocation();
        Area sea = sea(game, 0);
        assertFalse(enabled(game, R.id.MoveButton));
        Play.tap(game, sea);
        assertEquals(sea.getName(), text(game, R.id.PanelInfo));
        assertTrue(enabled(game, R.id.MoveButton));
        Play.tap(game, game.campaign_.getAreaById(0));
        assertEquals("Havana - Spanish", text(game, R.id.PanelInfo));
        assertFalse(enabled(game, R.id.MoveButton));
        Play.tap(game, home);
        assertEquals(home.getName() + " - British", text(game, R.id.PanelInfo));
        assertFalse(enabled(game, R.id.MoveButton));
        Play.tap(game, sea);
        // With the sea area selected, a tap at (805, 605) leaves the panel on that area's name but
        // turns Move off.
        tapAt(game, 805, 605);
        assertFalse(enabled(game, R.id.MoveButton));
        assertEquals(sea.getName(), text(game, R.id.PanelInfo));
    }

    @Test
    public void aTapSelectsTheAreaTheMapShowsUnderItAtTheMapsEdge() throws Exception {
        GameActivity game = Play.continueSaved(xml -> xml.replace("location=\"16\"", "location=\"9\""));
        // The view is centred off the map's left edge on Port Royal (20, 400); the map is drawn
        // from its left edge down to its bottom one, 600 rows high.
        GameView map = (GameView) game.findViewById(R.id.SurfaceGameView);
        // The map's 600 rows are drawn up to the view's bottom edge, so row 401 sits 199 rows
        // above that edge and y is the height minus 199; x 21 is one column right of Port Royal's
        // 20.
        int y = map.getHeight() - (600 - 401);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 21, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 21, y, 0));
        assertEquals("Port Royal - British", text(game, R.id.PanelInfo));
    }

    @Test
    public void aMoveSailsThereInAMonthEatsFoodAndSetsThePortButton() {
        GameActivity game = Play.newCampaign();
        Campaign c = game.campaign_;
        Area home = c.getLocation();
        Area sea = sea(game, 0);
        // Dice 99 make the rolls fail, so neither move meets a ship. A month's sailing takes food
        // from 50 to 40, and Port is offered only back at the home port.
        Play.dice(game, 99);
        Play.tap(game, sea);
        Screen.click(game, R.id.MoveButton);
        assertSame(sea, c.getLocation());
        assertEquals("Anne (250 gold), February 1650", text(game, R.id.PirateInfo));
        assertEquals("You sail to " + sea.getName() + ".", ShadowToast.getTextOfLatestToast());
        assertEquals(40, c.getShipGoods().get(0).getAmount());
        assertFalse(enabled(game, R.id.PortButton));
        Play.tap(game, home);
        Screen.click(game, R.id.MoveButton);
        assertSame(home, c.getLocation());
        assertEquals("Anne (250 gold), March 1650", text(game, R.id.PirateInfo));
        assertTrue(enabled(game, R.id.PortButton));
    }

    @Test
    public void theFoodEatenTakesItsShareOfThePriceAndLeavesTheRestAtTheSameCost() throws Exception {
        // Edits the save's food purchase price to 100 gold for its 5.0 units; after a month 4.0
        // units remain, and the price per unit is still 100 / 5 = 20.
        GameActivity game = Play.continueSaved(xml -> xml.replace("buyPrice=\"0\"", "buyPrice=\"100\""));
        Play.dice(game, 99);
        sail(game, 1);
        Screen.click(game, R.id.StatusButton);
        Screen.click(game, R.id.StatusCargoButton);
        assertEquals("4.0", text(Screen.cargoRow(game, 0), R.id.CargoNumber));
        assertEquals("Bought at 20 gold each.", text(Screen.cargoRow(game, 0), R.id.CargoDesc));
    }

    @Test
    public void shipsAreMetInBusyAreasButNotOnTheOpenSea() {
        GameActivity game = Play.newCampaign();
        Area home = game.campaign_.getLocation();
        // With dice 0 the open-sea area meets nothing, while the move back to the home area starts
        // an encounter.
        Play.dice(game, 0);
        Play.tap(game, sea(game, 0));
        Screen.click(game, R.id.MoveButton);
        assertEquals(Campaign.STATE_SEA, game.campaign_.getView());
        assertNotNull(game.findViewById(R.id.MoveButton));
        Play.tap(game, home);
        Screen.click(game, R.id.MoveButton);
        assertEquals(Campaign.STATE_ENCOUNTERSEA, game.campaign_.getView());
        assertNotNull(game.findViewById(R.id.EncHelpButton));
    }

    @Test
    public void searchFindsNothingOnFailedRollsAndAShipOnGoodOnes() {
        GameActivity game = Play.newCampaign();
        // A failed search still costs the month, January to February; the successful one costs
        // another and reaches March.
        Play.dice(game, 99);
        Screen.click(game, R.id.SearchButton);
        assertEquals(game.getString(R.string.info_searchfailed), ShadowToast.getTextOfLatestToast());
        assertEquals("Anne (250 gold), February 1650", text(game, R.id.PirateInfo));
        assertNotNull(game.findViewById(R.id.SearchButton));
        Play.dice(game, 0);
        Screen.click(game, R.id.SearchButton);
        assertEquals(Campaign.STATE_ENCOUNTERSEA, game.campaign_.getView());
        assertNotNull(game.findViewById(R.id.EncHelpButton));
        assertEquals("March 1650", game.campaign_.getDate());
    }

    /** Good dice: the hungry crew (Bargaining 3) stays loyal for the year, and the open sea brings no ships. */
    @Test
    public void aNewYearGivesASkillPointThatStatusSpendsOnASkill() {
        GameActivity game = Play.newCampaign();
        Play.dice(game, 0);
        // Twelve moves from January 1650 reach January 1651, which brings one skill point;
        // spending it on Sailing raises that skill from 3 to 4 and disables all four skill
        // buttons.
        sail(game, 12);
        assertEquals("Anne (250 gold), January 1651", text(game, R.id.PirateInfo));
        Screen.click(game, R.id.StatusButton);
        Screen.click(game, R.id.StatusPirateButton);
        assertEquals("You have 1 skill points to spend.", text(game, R.id.StatusSkillPoints));
        assertEquals("3", text(game, R.id.StatusDet0));
        Screen.click(game, R.id.StatusSailingButton);
        assertEquals("4", text(game, R.id.StatusDet0));
        assertEquals("No skill points to spend.", text(game, R.id.StatusSkillPoints));
        for (int id : new int[]{R.id.StatusSailingButton, R.id.StatusLeadingButton, R.id.StatusBargainButton, R.id.StatusCunningButton})
            assertFalse(enabled(game, id));
    }

    /** Continues a campaign saved in December of the given year and sails one month into the next. */
    private static Campaign newYearFrom(int year) throws Exception {
        // Loads the save with its date moved to December of year, so one month's sailing enters
        // January of year + 1.
        GameActivity game = Play.continueSaved(xml -> xml.replace("year=\"1650\" month=\"1\"", "year=\"" + year + "\" month=\"12\""));
        Play.dice(game, 99);
        sail(game, 1);
        return game.campaign_;
    }

    @Test
    public void skillPointsComeWithEachNewYearUpTo1660() throws Exception {
        // The new year 1660 still gives a point, and 1661 gives none.
        Campaign c = newYearFrom(1659);
        assertEquals("January 1660", c.getDate());
        assertEquals(1, c.getSkillPoints());
        c = newYearFrom(1660);
        assertEquals("January 1661", c.getDate());
        assertEquals(0, c.getSkillPoints());
    }

    @Test
    public void aStarvingCrewMutiniesOnTheEventScreenAndDoneReturnsToTheMap() {
        GameActivity game = Play.newCampaign();
        Play.dice(game, 99);
        // Ten failed months short of food bring loyalty to 0. With dice 0 the mutiny in the
        // eleventh month is put down, leaving 5 of the 50 crew and loyalty back at 5.
        sail(game, 10);
        assertEquals("0", game.campaign_.getCrewLoyalty());
        Play.dice(game, 0);
        sail(game, 1);
        assertEquals(R.drawable.bkg_mutiny, background(game));
        assertEquals("Mutiny!", text(game, R.id.EventTitle));
        assertEquals("The crew rises in mutiny! You put it down, but 50 men are lost.", text(game, R.id.EventInfo));
        assertEquals("5/50", game.campaign_.getShipCrew());
        assertEquals("5", game.campaign_.getCrewLoyalty());
        // Help from the event screen opens the event page, and its Done returns to the same event.
        Screen.click(game, R.id.EventHelpButton);
        assertEquals("file:///android_asset/help_event.html", helpUrl(game));
        Screen.click(game, R.id.HelpDoneButton);
        assertEquals("Mutiny!", text(game, R.id.EventTitle));
        Screen.click(game, R.id.EventDoneButton);
        // Eleven months after January the date is December 1650, and Done lands back on the map.
        assertEquals("Anne (250 gold), December 1650", text(game, R.id.PirateInfo));
        assertTrue(enabled(game, R.id.SearchButton));
    }

    @Test
    public void aFailedLeadershipRollMaroonsTheCaptainExceptOnTheEasiestLevel() {
        GameActivity game = Play.newCampaign();
        Play.dice(game, 99);
        // After eleven months of failed rolls the normal level maroons the captain on the failed
        // Leadership roll, while the easiest level, with the same dice, leaves a put-down mutiny
        // and the ship at sea.
        sail(game, 11);
        assertEquals(Campaign.STATE_MAROONED, game.campaign_.getView());
        assertTrue(Screen.texts(game).contains("Marooned!"));
        game = Play.newCampaign("Anne", "Swift", 0, 0, Pirates.DIFFICULTY_EEASY).get();
        Play.dice(game, 99);
        sail(game, 11);
        assertEquals(Campaign.STATE_SEA, game.campaign_.getView());
        assertEquals("The crew rises in mutiny! You put it down, but 0 men are lost.", text(game, R.id.EventInfo));
    }

    @Test
    public void statusShowsShipPirateAndCargoAndEachDoneGoesBack() {
        GameActivity game = Play.newCampaign();
        Screen.click(game, R.id.StatusButton);
        assertEquals(R.drawable.bkg_pirate, background(game));
        assertEquals("Swift", text(game, R.id.StatusShipName));
        Screen.click(game, R.id.StatusPirateButton);
        assertEquals("Anne", text(game, R.id.StatusShipName));
        assertEquals("British", text(game, R.id.StatusShipType));
        assertTrue(text(game, R.id.StatusInfo0).startsWith("Reputation: "));
        assertTrue(text(game, R.id.StatusInfo1).contains("Letter of marque: British."));
        Screen.click(game, R.id.StatusCargoButton);
        ListView hold = (ListView) game.findViewById(R.id.CargoListView);
        shadowOf(hold).populateItems();
        // The hold has a single row: food at amount 50, shown as 5.0 units.
        assertEquals(1, hold.getCount());
        View food = hold.getChildAt(0);
        assertEquals("Food", text(food, R.id.CargoName));
        assertEquals("5.0", text(food, R.id.CargoNumber));
        // Each help screen's Done returns to the screen that opened it, and Cargo's Done returns
        // to the pirate view of Status.
        Screen.click(game, R.id.CargoHelpButton);
        assertEquals("file:///android_asset/help_cargohold.html", helpUrl(game));
        Screen.click(game, R.id.HelpDoneButton);
        Screen.click(game, R.id.CargoDoneButton);
        assertEquals("Anne", text(game, R.id.StatusShipName));
        Screen.click(game, R.id.StatusHelpButton);
        assertEquals("file:///android_asset/help_status.html", helpUrl(game));
        Screen.click(game, R.id.HelpDoneButton);
        Screen.click(game, R.id.StatusDoneButton);
        assertEquals("Anne (250 gold), January 1650", text(game, R.id.PirateInfo));
    }

    @Test
    public void mapHelpShowsTheMapPageAndDoneReturnsToTheMap() {
        GameActivity game = Play.newCampaign();
        // Help from the map shows its title and page, and Done restores the map with the date
        // unchanged.
        Screen.click(game, R.id.MapHelpButton);
        assertEquals("The Caribbean", text(game, R.id.HelpTitle));
        assertEquals("file:///android_asset/help_map.html", helpUrl(game));
        Screen.click(game, R.id.HelpDoneButton);
        assertEquals("Anne (250 gold), January 1650", text(game, R.id.PirateInfo));
    }

    @Test
    public void backAsksBeforeLeavingAndYesLeavesTheCampaignSaved() {
        ActivityController<GameActivity> controller = Play.newCampaign("Anne", "Swift", 0, 0, Pirates.DIFFICULTY_NORMAL);
        GameActivity game = controller.get();
        // No closes the dialog and leaves the game running with no autosave written. Yes finishes
        // the activity, and the autosave file appears once it is destroyed, the reverse of an
        // ended game, whose autosave is removed on destroy.
        back(game);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ask.isShowing());
        assertFalse(game.isFinishing());
        assertTrue(enabled(game, R.id.StatusButton));
        assertFalse(game.getFileStreamPath("autosave.xml").exists());
        back(game);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(game.getFileStreamPath("autosave.xml").exists());
    }
}
