/*
 * Drives a GameActivity under Robolectric through sea encounters and what follows them: plunder,
 * command of a prize, flight, surrender and trial, sinking, retiring and marooning. Each test
 * starts or loads its own campaign through Play, then fixes the dice with Play.dice before the
 * click that rolls them. It reads the views through Screen and the small helpers here. Tests that
 * end a game keep the ActivityController, so backToTitleScores can finish the lifecycle and read
 * the title screen's high score list, which carries over from one campaign to the next within a
 * test.
 */
package com.valvavo.android.pirates;

import static com.valvavo.android.pirates.Screen.background;
import static com.valvavo.android.pirates.Screen.cargoRow;
import static com.valvavo.android.pirates.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavo.android.pirates.game.Area;
import com.valvavo.android.pirates.game.Campaign;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Encounters and the end of the game. With dice 0 a search meets a British Smuggler (a Pinnace,
 * 20 crew, 1 unit of food), with dice 3 a Spanish Warship (a Brig, 90 crew).
 */
@RunWith(RobolectricTestRunner.class)
public class EncounterJobsTest {

    /**
     * Lists the labels of the enabled encounter buttons, separated by spaces and ordered by this
     * id array rather than by screen position; it returns an empty string when none is enabled.
     * Because it reads the Submit button's label, that button appears as Submit or Continue
     * depending on the stage of the encounter.
     */
    private static String enabled(Activity a) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[] {R.id.EncBroadsideButton, R.id.EncRiggingButton, R.id.EncDeckButton,
                R.id.EncBoardButton, R.id.EncCloseButton, R.id.EncDistanceButton, R.id.EncSubmitButton})
            if (a.findViewById(id).isEnabled())
                out.append(out.length() == 0 ? "" : " ").append(((Button) a.findViewById(id)).getText());
        return out.toString();
    }

    /**
     * The dice are set first because the Search click rolls them; dice 0 meets the British
     * Smuggler and dice 3 the Spanish Warship.
     */
    private static void search(GameActivity game, int dice) {
        Play.dice(game, dice);
        Screen.click(game, R.id.SearchButton);
    }

    /** Play.dice, but a draw over the 17 areas gives area, one over the 18 rumor copies rumor. */
    private static void dice(GameActivity game, int area, int rumor, int value) {
        Play.dice(game, new Random() {
            @Override
            public int nextInt(int bound) {
                // The fake answers by the bound it is asked for: 17 gives area, 18 gives rumor,
                // and any other bound gives value capped at bound - 1. So value 20 yields 9 for a
                // bound of 10 and 20 for a bound of 100. Only nextInt(int) is overridden.
                return bound == 17 ? area : bound == 18 ? rumor : Math.min(value, bound - 1);
            }
        });
    }

    private static void yes() {
        // Confirms the latest dialog, then idles the main looper so the work posted by the click
        // runs before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int food(Campaign c) {
        // Reads the first good in the ship's hold as the food amount and reports 0 for an empty
        // hold; the tests rely on food being that first entry.
        return c.getShipGoods().isEmpty() ? 0 : c.getShipGoods().get(0).getAmount();
    }

    /** After Done the activity goes (autosave deleted); the title's High scores, as "score comment". */
    private static List<String> backToTitleScores(ActivityController<GameActivity> controller) {
        // The autosave still exists while the activity is finishing and is gone once destroy has
        // run, so an ended game removes it during teardown, and the title's Continue button is
        // then disabled. populateItems makes the ListView create its rows under Robolectric; each
        // row becomes its ScoreGold and ScoreComment text joined by a space.
        GameActivity game = controller.get();
        assertTrue(game.isFinishing());
        assertTrue(game.getFileStreamPath("autosave.xml").exists());
        controller.pause().stop().destroy();
        assertFalse(game.getFileStreamPath("autosave.xml").exists());
        Pirates title = Robolectric.setupActivity(Pirates.class);
        assertFalse(title.findViewById(R.id.ContinuePirateButton).isEnabled());
        Screen.click(title, R.id.HighScoreButton);
        ListView list = (ListView) title.findViewById(R.id.ScoreList);
        shadowOf(list).populateItems();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(text(list.getChildAt(i), R.id.ScoreGold) + " " + text(list.getChildAt(i), R.id.ScoreComment));
        return out;
    }

    // ---- the jobs ----

    @Test
    public void searchMeetsAShipAndABroadsideDamagesItByTheRolledHits() {
        // Dice 0 meets the British Smuggler at long range, where Board, Rigging and Deck stay
        // disabled before the first shot.
        GameActivity game = Play.newCampaign();
        search(game, 0);
        assertEquals(R.drawable.bkg_encounter, background(game));
        assertEquals("Swift", text(game, R.id.EncPlyShipName));
        assertEquals("British Smuggler", text(game, R.id.EncOppShipName));
        assertEquals("Long range", text(game, R.id.EncDistance));
        assertEquals("6/6", text(game, R.id.EncOppHull));
        assertEquals("The British Smuggler (British Pinnace) is a trader and tries to run from you.",
                text(game, R.id.EncText));
        assertEquals("Broadside Close Distance", enabled(game));

        Screen.click(game, R.id.EncBroadsideButton);
        // 4 of the Swift's 8 guns fire, all 4 hit the hull.
        assertEquals("2/6", text(game, R.id.EncOppHull));
        // At 2/6 the opponent's hull is drawn in opaque red, ARGB 0xFFFF0000, while the Swift's
        // undamaged 8/8 is checked only by its text.
        assertEquals(0xFFFF0000, ((TextView) game.findViewById(R.id.EncOppHull)).getCurrentTextColor());
        assertEquals("8/8", text(game, R.id.EncPlyHull));
        assertTrue(text(game, R.id.EncText).startsWith("The Swift fires a broadside at the British Smuggler. "
                + "4 shots strike home on the British Smuggler."));
        // The fight has begun: surrender is offered.
        assertEquals("Broadside Close Distance Submit", enabled(game));
    }

    @Test
    public void aWonBoardingLeadsToPlunderAndTakeMovesTheGoodsIntoTheHold() {
        GameActivity game = Play.newCampaign();
        Campaign campaign = game.campaign_;
        search(game, 0);
        // Boarding needs close range, so Close comes first; with dice 0 the boarding is won in one
        // click against the Smuggler's 20 crew.
        Screen.click(game, R.id.EncCloseButton);
        assertEquals("Close range", text(game, R.id.EncDistance));
        Screen.click(game, R.id.EncBoardButton);
        assertTrue(text(game, R.id.EncText).endsWith("The crew of the British Smuggler is beaten and yields to the Swift!"));
        assertEquals("Continue", enabled(game));

        // The Submit button, labelled Continue at this stage, opens the plunder screen.
        Screen.click(game, R.id.EncSubmitButton);
        assertEquals("You plunder the British Smuggler and find 0 gold aboard.", text(game, R.id.PlunderSum));
        int before = food(campaign);
        // Taking the single listed unit raises the hold's food amount by 10, the amount one unit
        // of cargo stands for, and leaves the prize with none, so its Take button is disabled.
        Screen.click(game, R.id.PlunderCargoButton);
        assertEquals("Food (1)", text(cargoRow(game, 0), R.id.CargoName));
        Button take = (Button) cargoRow(game, 0).findViewById(R.id.CargoBuyButton);
        assertEquals("Take", take.getText().toString());
        take.performClick();
        assertEquals(before + 10, food(campaign));
        assertEquals("Food (0)", text(cargoRow(game, 0), R.id.CargoName));
        assertFalse(cargoRow(game, 0).findViewById(R.id.CargoBuyButton).isEnabled());

        Screen.click(game, R.id.CargoDoneButton);
        assertEquals("0/8", text(game, R.id.PlunderCargo));
        // Done on the plunder screen returns to the sea map, as both the SurfaceGameView and the
        // sea view state show.
        Screen.click(game, R.id.PlunderDoneButton);
        assertNotNull(game.findViewById(R.id.SurfaceGameView));
        assertTrue(campaign.isSeaView());
    }

    @Test
    public void commandTakesTheCapturedShip() {
        GameActivity game = Play.newCampaign();
        search(game, 0);
        Screen.click(game, R.id.EncCloseButton);
        Screen.click(game, R.id.EncBoardButton);
        Screen.click(game, R.id.EncSubmitButton);
        assertEquals("Pinnace", text(game, R.id.PlunderShipName));

        Screen.click(game, R.id.PlunderCommandButton);
        // The Sloop stays behind with the beaten crew; the Swift sails on in the Pinnace.
        assertEquals("Sloop", text(game, R.id.PlunderShipName));
        assertEquals("5/50", text(game, R.id.PlunderCrew));
        // Status opened from the plunder screen shows the ship now sailed, a Pinnace full at 40 of
        // 40 crew, and its Done returns to the plunder screen with the prize's title.
        Screen.click(game, R.id.PlunderStatusButton);
        assertEquals("Pinnace", text(game, R.id.StatusShipType));
        assertEquals("40/40", game.campaign_.getShipCrew());
        Screen.click(game, R.id.StatusDoneButton);
        assertEquals("British Smuggler", text(game, R.id.PlunderTitle));
    }

    @Test
    public void fleeingAtLongRangeReturnsToTheMap() {
        GameActivity game = Play.newCampaign();
        search(game, 0);
        // At long range Distance flees instead of closing and ends the encounter at once; Continue
        // then returns to the map, still in the sea view.
        Screen.click(game, R.id.EncDistanceButton);
        assertEquals("The Swift escapes from the British Smuggler.", text(game, R.id.EncText));
        assertEquals("Continue", enabled(game));
        Screen.click(game, R.id.EncSubmitButton);
        assertNotNull(game.findViewById(R.id.SearchButton));
        assertTrue(game.campaign_.isSeaView());
    }

    @Test
    public void surrenderLeadsToTrialAndTheHangedPirateEndsTheGame() {
        // The controller form of newCampaign takes a name, a ship name, two numbers and a
        // difficulty; the controller is kept so backToTitleScores can pause, stop and destroy the
        // activity.
        ActivityController<GameActivity> controller = Play.newCampaign("Anne", "Swift", 0, 0, Pirates.DIFFICULTY_NORMAL);
        GameActivity game = controller.get();
        search(game, 0);
        // Firing on a British ship costs the British letter of marque.
        Screen.click(game, R.id.EncBroadsideButton);
        // Submit during a fight asks for confirmation, and yes() accepts it so the surrender goes
        // to trial. On the normal difficulty with dice 0 the verdict is hanging, while
        // aPardonedPirateGoesOnInPort shows the easiest level freeing the pirate with the same
        // dice.
        Screen.click(game, R.id.EncSubmitButton);
        yes();
        assertEquals("You strike your colours to the British Smuggler. You are put in chains to stand trial.",
                text(game, R.id.EncText));
        Screen.click(game, R.id.EncSubmitButton);
        assertEquals(R.drawable.bkg_gallows, background(game));
        assertEquals("You are found guilty of piracy and sentenced to hang.", text(game, R.id.TrialInfo));

        Screen.click(game, R.id.TrialDoneButton);
        // The hanged pirate's score is the only entry, at 0 gold.
        List<String> scores = backToTitleScores(controller);
        assertEquals(1, scores.size());
        assertTrue(scores.get(0), scores.get(0).startsWith("0 Hanged for piracy"));
    }

    @Test
    public void monthsInChainsBeforeTheTrialRunOnIntoTheNextYear() throws Exception {
        // The loaded save is rewritten from January to October 1650 so that the months added in
        // chains carry over into 1651.
        GameActivity game = Play.continueSaved(xml -> xml.replace("year=\"1650\" month=\"1\"", "year=\"1650\" month=\"10\""));
        search(game, 0);
        Screen.click(game, R.id.EncBroadsideButton);
        Screen.click(game, R.id.EncSubmitButton);
        yes();
        // The search brings November; dice 0 adds 3 months in chains.
        assertEquals("February 1651", game.campaign_.getDate());
    }

    @Test
    public void aPardonedPirateGoesOnInPort() {
        GameActivity game = Play.newCampaign("Anne", "Swift", 0, 0, Pirates.DIFFICULTY_EEASY).get();
        search(game, 0);
        Screen.click(game, R.id.EncBroadsideButton);
        Screen.click(game, R.id.EncSubmitButton);
        yes();
        Screen.click(game, R.id.EncSubmitButton);
        // The freed pirate is put into a port owned by Great Britain, the same nation as the
        // Smuggler, and the port screen carries that port's name.
        assertEquals(R.drawable.bkg_governor, background(game));
        assertEquals("The judge is in a merciful mood and sets you free.", text(game, R.id.TrialInfo));

        Screen.click(game, R.id.TrialDoneButton);
        assertTrue(game.campaign_.isPortView());
        assertEquals("Great Britain", game.campaign_.getLocation().getOwner().getName());
        assertEquals(game.campaign_.getLocation().getName(), text(game, R.id.PortTitle));
    }

    @Test
    public void sinkingAndRetiringEachWriteAScoreListedHighestFirst() {
        ActivityController<GameActivity> first = Play.newCampaign("Anne", "Swift", 0, 0, Pirates.DIFFICULTY_NORMAL);
        GameActivity game = first.get();
        search(game, 3);
        assertEquals("Spanish Warship", text(game, R.id.EncOppShipName));
        // With dice 5 the warship fires a broadside: 8 guns, 8 hull hits on the Swift.
        Play.dice(game, 5);
        // Closing gives the warship its broadside, which sinks the Swift outright; Continue then
        // shows the Sunk! end screen.
        Screen.click(game, R.id.EncCloseButton);
        assertEquals("0/8", text(game, R.id.EncPlyHull));
        assertTrue(text(game, R.id.EncText).endsWith("The Swift is holed below the waterline and sinks!"));
        Screen.click(game, R.id.EncSubmitButton);
        assertEquals(R.drawable.bkg_sunk, background(game));
        assertEquals("Sunk!", text(game, R.id.EndTitle));
        Screen.click(game, R.id.EndDoneButton);
        assertEquals(1, backToTitleScores(first).size());

        ActivityController<GameActivity> second = Play.newCampaign("Mary", "Ranger", 0, 0, Pirates.DIFFICULTY_NORMAL);
        game = second.get();
        // This is a second campaign under a new name: dice 99 let the port approach pass without a
        // ship, and the treasure screen offers a share of gold.
        Play.dice(game, 99);
        Screen.click(game, R.id.PortButton);
        Screen.click(game, R.id.PortTreasureButton);
        // The regex keeps only the number from text ending "... comes to N gold.", so "comes to
        // 120 gold." gives "120". It must be positive for retiring to score above the sunk game's
        // 0.
        String share = text(game, R.id.TreasureShare).replaceAll(".* comes to (\\d+) gold\\.", "$1");
        assertTrue(Integer.parseInt(share) > 0);
        Screen.click(game, R.id.TreasureRetireButton);
        yes();
        assertEquals(R.drawable.bkg_retire, background(game));
        assertEquals("Retired", text(game, R.id.EndTitle));
        assertEquals("You leave the sea for a life ashore. Your share of " + share
                + " gold brings your fortune to " + share + " gold.", text(game, R.id.EndInfo));
        Screen.click(game, R.id.EndDoneButton);
        List<String> scores = backToTitleScores(second);
        // Both games' scores are listed, the retired one first because its gold exceeds the 0 of
        // the sunk one.
        assertEquals(2, scores.size());
        assertTrue(scores.get(0), scores.get(0).startsWith(share + " Retired rich"));
        assertTrue(scores.get(1), scores.get(1).startsWith("0 Sent to the bottom by the Spanish Warship"));
    }

    @Test
    public void aStarvingCrewMaroonsItsCaptainAndEndsTheGame() {
        ActivityController<GameActivity> controller = Play.newCampaign("Anne", "Swift", 0, 0, Pirates.DIFFICULTY_NORMAL);
        GameActivity game = controller.get();
        // The dice 99 set inside dumpTheFood stay in force for the searches below; the loop ends
        // once another screen replaces the map, within 10 searches.
        dumpTheFood(game, 99);
        // Every roll fails: each hungry month costs loyalty; below 0 the Leadership roll fails too.
        for (int i = 0; i < 10 && game.findViewById(R.id.SearchButton) != null; i++)
            Screen.click(game, R.id.SearchButton);
        assertEquals(R.drawable.bkg_maroon, background(game));
        assertEquals("Marooned!", text(game, R.id.EndTitle));
        Screen.click(game, R.id.EndDoneButton);
        List<String> scores = backToTitleScores(controller);
        assertTrue(scores.get(0), scores.get(0).startsWith("0 Marooned by a mutinous crew"));
    }

    private static void dumpTheFood(GameActivity game, int dice) {
        // Empties the hold with a long click on Sell for the first row, which removes the whole
        // food stack, then backs out through Cargo and Status to the map. The dice set here serve
        // the caller's later rolls.
        Play.dice(game, dice);
        Screen.click(game, R.id.StatusButton);
        Screen.click(game, R.id.StatusCargoButton);
        cargoRow(game, 0).findViewById(R.id.CargoSellButton).performLongClick();
        Screen.click(game, R.id.CargoDoneButton);
        Screen.click(game, R.id.StatusDoneButton);
        assertEquals(0, food(game.campaign_));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void broadsidesHitAtCloseRangeOnlyWithARollBetweenTheirChancesAndTheOpponentAnswers() {
        GameActivity game = Play.newCampaign();
        // Dice 20: a roll against 10 (long range) fails, one against 30 (close range) succeeds.
        search(game, 20);
        assertEquals("British Merchant", text(game, R.id.EncOppShipName));
        Screen.click(game, R.id.EncBroadsideButton);
        assertEquals("10/10", text(game, R.id.EncOppHull));
        assertTrue(text(game, R.id.EncText).contains("Every shot misses the British Merchant."));

        Screen.click(game, R.id.EncCloseButton);
        assertEquals("Broadside Rigging Deck Board Distance Submit", enabled(game));
        // The merchant's Fluyt fires 3 of its 6 guns.
        assertEquals("5/8", text(game, R.id.EncPlyHull));
        // At close range the same dice 20 beat the chance of 30, so 4 hits take the Merchant from
        // 10 to 6, and its answering 3 hits leave the Swift at 2 of 8.
        Screen.click(game, R.id.EncBroadsideButton);
        assertEquals("6/10", text(game, R.id.EncOppHull));
        assertEquals("2/8", text(game, R.id.EncPlyHull));
    }

    @Test
    public void aCrippledShipStrikesItsColoursButASunkShipLeavesNoPrize() {
        GameActivity game = Play.newCampaign();
        search(game, 0);
        Screen.click(game, R.id.EncCloseButton);
        // With dice 0 at close range each Rigging shot takes 4 of the Smuggler's 6 masts, 6 to 2
        // and then 0. A ship with no masts strikes instead of sinking, which leaves a prize to
        // plunder.
        Screen.click(game, R.id.EncRiggingButton);
        assertEquals("2/6", text(game, R.id.EncOppMast));
        Screen.click(game, R.id.EncRiggingButton);
        assertEquals("0/6", text(game, R.id.EncOppMast));
        assertTrue(text(game, R.id.EncText).endsWith("The British Smuggler strikes her colours and surrenders!"));
        Screen.click(game, R.id.EncSubmitButton);
        assertEquals("British Smuggler", text(game, R.id.PlunderTitle));

        Screen.click(game, R.id.PlunderDoneButton);
        // A second Smuggler fired on twice at long range loses 4 hull each time, 6 to 2 and then
        // out of hull, and sinks. Continue therefore goes straight back to the map with no plunder
        // screen.
        search(game, 0);
        Screen.click(game, R.id.EncBroadsideButton);
        Screen.click(game, R.id.EncBroadsideButton);
        assertTrue(text(game, R.id.EncText).endsWith("The British Smuggler is holed below the waterline and sinks!"));
        Screen.click(game, R.id.EncSubmitButton);
        assertNotNull(game.findViewById(R.id.SearchButton));
    }

    @Test
    public void aLostBoardingPutsThePirateOnTrial() {
        GameActivity game = Play.newCampaign();
        search(game, 3);
        // Dice 3 picks the warship and dice 0 then drives the fight. Once boarded, only Board,
        // Distance and Submit stay enabled, and the Swift's crew falls from 50 to 30, 10 and 5
        // over three rounds.
        Play.dice(game, 0);
        Screen.click(game, R.id.EncCloseButton);
        Screen.click(game, R.id.EncBoardButton);
        // 2 boarding dice for the Swift's 50 men against 3 for the Brig's 90.
        assertEquals("Board Distance Submit", enabled(game));
        assertEquals("30/50", text(game, R.id.EncPlyCrew));
        Screen.click(game, R.id.EncBoardButton);
        assertEquals("10/50", text(game, R.id.EncPlyCrew));
        Screen.click(game, R.id.EncBoardButton);
        assertEquals("5/50", text(game, R.id.EncPlyCrew));
        assertTrue(text(game, R.id.EncText).endsWith("The crew of the Swift is beaten and yields to the Spanish Warship!"));
        // A lost boarding ends on the trial screen, just as a surrender does.
        Screen.click(game, R.id.EncSubmitButton);
        assertNotNull(game.findViewById(R.id.TrialInfo));
    }

    @Test
    public void atAPortApproachFleeingReachesThePortAndAPatrolOnlySearchesTheHold() {
        GameActivity game = Play.newCampaign();
        // Dice 0 on the Port approach meets the Smuggler; fleeing from it still reaches the port
        // instead of the map.
        Play.dice(game, 0);
        Screen.click(game, R.id.PortButton);
        assertEquals("British Smuggler", text(game, R.id.EncOppShipName));
        Screen.click(game, R.id.EncDistanceButton);
        Screen.click(game, R.id.EncSubmitButton);
        assertTrue(game.campaign_.isPortView());

        game = Play.newCampaign();
        // Dice 5 meets a British Patrol, which offers Submit at once. Submitting lets it search a
        // hold holding only the 50 food, so nothing is taken and the pirate enters the port.
        Play.dice(game, 5);
        Screen.click(game, R.id.PortButton);
        assertEquals("British Patrol", text(game, R.id.EncOppShipName));
        assertEquals("Broadside Close Distance Submit", enabled(game));
        Screen.click(game, R.id.EncSubmitButton);
        assertEquals("The British Patrol sends a party aboard to search your hold. "
                + "They find nothing unlawful and let you go.", text(game, R.id.EncText));
        assertEquals(50, food(game.campaign_));
        Screen.click(game, R.id.EncSubmitButton);
        assertTrue(game.campaign_.isPortView());
    }

    @Test
    public void aCaptainWhoWinsTheMutinyRollPutsItDownAndSailsOn() {
        GameActivity game = Play.newCampaign();
        // Dice 25: rolls against 30 succeed, so the Leadership roll beats the count of mutinies;
        // rolls against 20 fail, so moving meets no ship.
        dumpTheFood(game, 25);
        // Finds the lowest-numbered area other than home that the ship may move to, so the moves
        // can go back and forth between the two.
        Area home = game.campaign_.getLocation();
        Area next = null;
        for (int id = 0; next == null; id++)
            if (game.campaign_.getAreaById(id) != home && game.campaign_.canMove(game.campaign_.getAreaById(id)))
                next = game.campaign_.getAreaById(id);
        // Alternates between next and home for up to 12 moves and stops when an event replaces the
        // map and takes the Move button with it.
        for (int i = 0; i < 12 && game.findViewById(R.id.MoveButton) != null; i++) {
            Play.tap(game, i % 2 == 0 ? next : home);
            Screen.click(game, R.id.MoveButton);
        }
        assertEquals(R.drawable.bkg_mutiny, background(game));
        assertEquals("The crew rises in mutiny! You put it down, but 0 men are lost.", text(game, R.id.EventInfo));
        // The put-down mutiny leaves crew loyalty at 5, and with Leadership winning no men are
        // lost.
        assertEquals("5", game.campaign_.getCrewLoyalty());
        Screen.click(game, R.id.EventDoneButton);
        assertTrue(game.campaign_.isSeaView());
    }

    @Test
    public void aWarshipAtPeaceThatWinsTheCloseRollClosesIn() throws Exception {
        // Rewrites the save so that Great Britain, still granting a letter, holds 30 threat points
        // instead of 0; the capture group keeps the attributes before threatPoints unchanged.
        GameActivity game = Play.continueSaved(xml -> xml.replaceFirst(
                "(\"Great Britain\" letter=\"true\" rank=\"0\" rankPoints=\"0\" threatPoints=)\"0\"", "$1\"30\""));
        Deque<Integer> draws = new ArrayDeque<>(Arrays.asList(5, 1));
        // Off the home port: a ship of its nation (5), a warship (1), all its points in sailing.
        // Rolls succeed until then and fail after: the tied initiative goes to the warship, whose
        // close roll at 60 beats the Swift's at 39.
        Play.dice(game, new Random() {
            @Override
            public int nextInt(int bound) {
                // The first two ten-sided draws come from the queue, 5 and then 1. Percent rolls
                // return 0 while the queue still holds draws and 50 once it is empty; bounds 2 and
                // 4 return 1, and every other bound returns 0.
                if (bound == 10 && !draws.isEmpty())
                    return draws.poll();
                return bound == 100 ? (draws.isEmpty() ? 50 : 0) : bound == 2 || bound == 4 ? 1 : 0;
            }
        });
        Screen.click(game, R.id.PortButton);
        assertEquals("British Warship", text(game, R.id.EncOppShipName));
        assertTrue(text(game, R.id.EncText).endsWith("The British Warship runs out her guns and closes in to attack!"));
        // The warship's advance leaves the encounter at close range before the player acts.
        assertEquals("Close range", text(game, R.id.EncDistance));
    }

    @Test
    public void aPirateHunterPostedWhereThePirateSearchesMeetsHimInBattle() throws Exception {
        GameActivity game = Play.newCampaign();
        // Rumor copy 12 is the Pirate Hunter; the month's event lands on the pirate's own area.
        dice(game, game.campaign_.getLocation().getId(), 12, 20);
        Screen.click(game, R.id.SearchButton);
        assertEquals("British Pirate Hunter", text(game, R.id.EncOppShipName));
        assertEquals("Sail ho! The British Pirate Hunter (British Frigate) is in sight.", text(game, R.id.EncText));
        assertEquals("Broadside Close Distance", enabled(game));
    }
}
