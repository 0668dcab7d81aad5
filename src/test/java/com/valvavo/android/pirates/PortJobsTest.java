/*
 * Checks the port screen and every job in it by clicking through the GameActivity as a player
 * would. A game reaches the harbour in one of two ways. inPort starts a new British campaign,
 * while continuedInPort first rewrites attributes in the autosave XML to set up gold, location,
 * reputation or ship. Both helpers then fix every roll to fail with Play.dice and press Port; a
 * test can swap the dice later. Merchant rows are looked up afresh with row after every press,
 * because the list rebinds them.
 */
package com.valvavo.android.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.valvavo.android.pirates.Screen.enabled;
import static com.valvavo.android.pirates.Screen.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.valvavo.android.pirates.game.Campaign;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Port from the map: the open and the closed port, governor, merchant, shipyard, tavern, treasure. */
@RunWith(RobolectricTestRunner.class)
public class PortJobsTest {
    /**
     * Prefixes of start tags in autosave.xml; continuedInPort edits the first tag that begins with
     * one of them. The two Reputation prefixes include the empire attribute, so each picks that
     * nation's entry.
     */
    private static final String PIRATE = "<Pirate ", SHIP = "<Ship ", BRITAIN = "<Reputation empire=\"Great Britain\"",
            SPAIN = "<Reputation empire=\"Spain\"";

    /**
     * Clicks each id in the order given, so a single call can walk from one screen to the next.
     */
    private static void go(Activity a, int... ids) {
        for (int id : ids)
            Screen.click(a, id);
    }

    /** A new British campaign with every roll failing, in its port. */
    private static GameActivity inPort() {
        GameActivity game = Play.newCampaign();
        // With 99, nextInt gives bound-1 and nextDouble gives 0.99, so every roll fails until a
        // test sets other dice.
        Play.dice(game, 99);
        Screen.click(game, R.id.PortButton);
        return game;
    }

    /**
     * A new British campaign saved at sea, its autosave.xml edited (element start, attribute,
     * value, ...), continued from the title screen and, with every roll failing, into port.
     */
    private static GameActivity continuedInPort(Object... edits) throws Exception {
        // edits is read as triples of tag prefix, attribute and new value. For example, (PIRATE,
        // "gold", 2000) turns gold="…" in the first <Pirate tag into gold="2000".
        GameActivity game = Play.continueSaved(xml -> {
            for (int i = 0; i < edits.length; i += 3) {
                // The edit is confined to the text between the tag's start and its first '>', so
                // an attribute of the same name in another element is left alone.
                int start = xml.indexOf((String) edits[i]), end = xml.indexOf('>', start);
                // The leading space keeps the pattern from matching the end of a longer attribute
                // name. Values are joined as strings, so false and 9 are written as "false" and
                // "9".
                String attr = " " + edits[i + 1] + "=\"";
                xml = xml.substring(0, start)
                        + xml.substring(start, end).replaceFirst(attr + "[^\"]*\"", attr + edits[i + 2] + "\"")
                        + xml.substring(end);
            }
            // If an attribute is not in that tag, replaceFirst leaves the text unchanged.
            return xml;
        });
        // The dice must be set after loading, because continueSaved returns a new activity and
        // campaign whose random_ fields are replaced here.
        Play.dice(game, 99);
        Screen.click(game, R.id.PortButton);
        return game;
    }

    /** Port Royal with the letter of marque lost and threat level 2 with Britain: closed. */
    private static GameActivity closedPortRoyal() throws Exception {
        // Location 9 is the port the tests below see titled "Port Royal". The two BRITAIN edits
        // change the letter and the threat on the same Reputation element.
        return continuedInPort(PIRATE, "location", 9, BRITAIN, "letter", false, BRITAIN, "threatPoints", 7);
    }

    /** The merchant's row of a good, bound afresh. */
    private static View row(GameActivity game, String good) {
        ListView list = (ListView) game.findViewById(R.id.CargoListView);
        // Robolectric makes the ListView build its child rows from the adapter; without this,
        // getChildCount would not reflect the current goods.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.CargoName).startsWith(good + " ("))
                return list.getChildAt(i);
        throw new AssertionError("no row for " + good);
    }

    private static void press(View row, int id, boolean all) {
        View button = row.findViewById(id);
        // Asserting that the button is enabled first makes a disabled button fail the test, rather
        // than the click quietly doing nothing.
        assertTrue(button.isEnabled());
        if (all)
            button.performLongClick();
        else
            button.performClick();
        // Runs the work posted to the main looper, so the list and gold show the trade before the
        // caller looks at them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void portShowsTheHarbourAndDoneSailsBackToTheMap() {
        GameActivity game = inPort();
        String port = game.campaign_.getLocation().getName();
        assertEquals(port, text(game, R.id.PortTitle));
        assertEquals("January 1650", text(game, R.id.PortDate));
        assertEquals("250 gold", text(game, R.id.PortGold));
        assertTrue(text(game, R.id.PortInfo).startsWith(port + " flies the British flag. Trade here is "));
        for (int id : new int[]{R.id.PortGovernorButton, R.id.PortMerchantButton, R.id.PortShipButton,
                R.id.PortTavernButton, R.id.PortTreasureButton, R.id.PortStatusButton})
            assertTrue(enabled(game, id));
        // Done from the port returns to the sea map and moves the date on by one month, from
        // January to February.
        Screen.click(game, R.id.PortDoneButton);
        assertNotNull(game.findViewById(R.id.SurfaceGameView));
        assertTrue(game.campaign_.isSeaView());
        assertTrue(text(game, R.id.PirateInfo).endsWith("February 1650"));
    }

    @Test
    public void doneOnEveryPortJobReturnsToThePort() {
        GameActivity game = inPort();
        String port = text(game, R.id.PortTitle);
        // Each pair is a port job's button and that job's Done button; after each pair the port
        // screen with the same title must be back.
        int[][] jobs = {{R.id.PortGovernorButton, R.id.GovernorDoneButton}, {R.id.PortMerchantButton, R.id.CargoDoneButton},
                {R.id.PortShipButton, R.id.ShipyardDoneButton}, {R.id.PortTavernButton, R.id.TavernDoneButton},
                {R.id.PortTreasureButton, R.id.TreasureDoneButton}, {R.id.PortStatusButton, R.id.StatusDoneButton}};
        for (int[] job : jobs) {
            Screen.click(game, job[0]);
            Screen.click(game, job[1]);
            assertEquals(port, text(game, R.id.PortTitle));
        }
    }

    @Test
    public void aClosedPortTellsWhyAndSneakingInOpensIt() throws Exception {
        GameActivity game = closedPortRoyal();
        assertEquals("Port Royal", text(game, R.id.PortTitle));
        assertEquals("The harbour is closed to you. Guns on the fort are trained on your ship.", text(game, R.id.PortInfo));
        assertTrue(text(game, R.id.PortOption).startsWith("A garrison of 500 soldiers watches the harbour."));
        // Status and its Done keep the port closed; the port's Done returns to sea.
        go(game, R.id.PortStatusButton, R.id.StatusDoneButton, R.id.PortDoneButton);
        assertTrue(game.campaign_.isSeaView());
        go(game, R.id.PortButton);
        // Port is pressed again to bring back the closed harbour with its Sneak button, and only
        // then are the dice switched to 0 so that the sneak succeeds.
        Play.dice(game, 0);
        Screen.click(game, R.id.PortSneakButton);
        assertTrue(game.campaign_.isPortView());
        assertTrue(text(game, R.id.PortInfo).endsWith("Beware, the garrison of 500 soldiers has orders to seize you on sight."));
    }

    @Test
    public void aSpottedSneakEscapesToSeaOrEndsAtTheTrial() throws Exception {
        // Havana's guard makes two successes too few to slip in but enough to escape.
        GameActivity game = continuedInPort(PIRATE, "location", 0, SPAIN, "threatPoints", 7, SHIP, "cunning", 2);
        // Even with every roll succeeding, the edited cunning and the Spanish threat still leave
        // the sneak spotted; it ends at sea, and Sneak is disabled afterwards.
        Play.dice(game, 0);
        Screen.click(game, R.id.PortSneakButton);
        assertEquals("You are spotted by the watch! You flee back to your ship and escape to sea.", text(game, R.id.PortInfo));
        assertFalse(enabled(game, R.id.PortSneakButton));
        Screen.click(game, R.id.PortDoneButton);
        assertTrue(game.campaign_.isSeaView());

        // closedPortRoyal keeps the failing dice from continuedInPort, so this sneak is caught
        // with no escape, and Done opens the trial screen.
        game = closedPortRoyal();
        Screen.click(game, R.id.PortSneakButton);
        assertEquals("You are spotted by the watch! The soldiers seize you and drag you off to stand trial.",
                text(game, R.id.PortInfo));
        Screen.click(game, R.id.PortDoneButton);
        assertNotNull(game.findViewById(R.id.TrialInfo));
        assertTrue(game.campaign_.isTrialView());
    }

    @Test
    public void aLetterOfMarqueKeepsAThreatenedPortOpen() throws Exception {
        // Same as the closed Port Royal, but the letter is not edited, so the harbour opens with
        // only the warning.
        GameActivity game = continuedInPort(PIRATE, "location", 9, BRITAIN, "threatPoints", 7);
        assertTrue(game.campaign_.isPortView());
        assertTrue(text(game, R.id.PortInfo).endsWith("has orders to seize you on sight."));
    }

    @Test
    public void governorPardonsThenSellsALetterOfMarque() throws Exception {
        // Gold 2000 and threat 3: the pardon costs 300 (2000 → 1700), and the letter then costs
        // 1500 (1700 → 200). The letter's button stays disabled until the pardon is bought.
        GameActivity game = continuedInPort(PIRATE, "location", 9, PIRATE, "gold", 2000, BRITAIN, "letter", false,
                BRITAIN, "threatPoints", 3);
        go(game, R.id.PortGovernorButton);
        assertEquals("Governor of Port Royal", text(game, R.id.GovernorTitle));
        assertTrue(text(game, R.id.GovernorInfo).startsWith("The governor receives you coldly"));
        assertTrue(text(game, R.id.GovernorBusiness).endsWith("for 300 gold I could grant you a pardon."));
        assertFalse(enabled(game, R.id.GovernorPrivateerButton));
        Screen.click(game, R.id.GovernorAmnestyButton);
        assertEquals("1700 gold", text(game, R.id.GovernorGold));
        assertTrue(text(game, R.id.GovernorInfo).startsWith("Very well, your crimes are pardoned."));
        assertFalse(enabled(game, R.id.GovernorAmnestyButton));
        Screen.click(game, R.id.GovernorPrivateerButton);
        assertEquals("200 gold", text(game, R.id.GovernorGold));
        assertFalse(enabled(game, R.id.GovernorPrivateerButton));
        assertTrue(game.campaign_.getPirateStatus().contains("Letter of marque: British."));
    }

    @Test
    public void governorRefusesAPardonOrALetterTheGoldCannotPay() throws Exception {
        GameActivity game = continuedInPort(PIRATE, "location", 9, BRITAIN, "letter", false, BRITAIN, "threatPoints", 3);
        go(game, R.id.PortGovernorButton);
        assertFalse(enabled(game, R.id.GovernorAmnestyButton));
        Screen.click(game, R.id.GovernorDoneButton);
        // From 250 gold this makes 1600, enough for the 300 pardon; the 1300 left is short of the
        // 1500 letter, so its button stays off.
        game.campaign_.changeGold(1350);
        go(game, R.id.PortGovernorButton, R.id.GovernorAmnestyButton);
        assertEquals("1300 gold", text(game, R.id.GovernorGold));
        assertFalse(enabled(game, R.id.GovernorPrivateerButton));
    }

    @Test
    public void governorPromotesForGoldOnceAMonth() throws Exception {
        // Gold 3500 with rankPoints 6 offers Ensign for 1000, leaving 2500 after the promotion.
        GameActivity game = continuedInPort(PIRATE, "location", 9, PIRATE, "gold", 3500, BRITAIN, "rankPoints", 6);
        go(game, R.id.PortGovernorButton);
        assertTrue(text(game, R.id.GovernorBusiness).endsWith("1000 gold, I can raise you to the rank of Ensign."));
        Screen.click(game, R.id.GovernorRankButton);
        assertEquals("2500 gold", text(game, R.id.GovernorGold));
        assertEquals("Rise, Ensign Anne, and serve the crown with honour.", text(game, R.id.GovernorInfo));
        assertFalse(enabled(game, R.id.GovernorRankButton));
        // Leaving the governor and coming back within the same port visit keeps the rank button
        // disabled.
        go(game, R.id.GovernorDoneButton, R.id.PortGovernorButton);
        assertFalse(enabled(game, R.id.GovernorRankButton));
        // Leaving port passes a month, after which the next rank, Lieutenant, is offered for 2000.
        go(game, R.id.GovernorDoneButton, R.id.PortDoneButton, R.id.PortButton, R.id.PortGovernorButton);
        assertTrue(enabled(game, R.id.GovernorRankButton));
        assertTrue(text(game, R.id.GovernorBusiness).endsWith("2000 gold, I can raise you to the rank of Lieutenant."));
    }

    @Test
    public void aWarDeclaredOnAnEnemyAgainNamesItOnce() {
        GameActivity game = inPort();
        Campaign c = game.campaign_;
        // The war is declared directly on the campaign's empires, with no screen, before the
        // governor's text is built.
        c.getEmpire("Spain").declareWar(c, c.getEmpire("Great Britain"));
        Screen.click(game, R.id.PortGovernorButton);
        assertTrue(text(game, R.id.GovernorInfo).contains(" We are at war with Spain. "));
    }

    @Test
    public void merchantTradesAUnitPerClickAndAllOnALongClick() {
        GameActivity game = inPort();
        Screen.click(game, R.id.PortMerchantButton);
        assertEquals("Hold: 5/10", text(game, R.id.CargoCapacity));
        View rum = row(game, "Rum");
        int price = Integer.parseInt(text(rum, R.id.CargoBuyPrice));
        press(rum, R.id.CargoBuyButton, false);
        // Rows are rebound after each trade, so a row must be looked up again before it is read.
        rum = row(game, "Rum");
        assertEquals("1.0", text(rum, R.id.CargoNumber));
        assertEquals((250 - price) + " gold", text(game, R.id.CargoGold));
        View food = row(game, "Food");
        int sell = Integer.parseInt(text(food, R.id.CargoSellPrice));
        // A long click sells all 5 food: gold goes to 250 - price + 5 × sell, and the hold drops
        // to the 1 rum just bought.
        press(food, R.id.CargoSellButton, true);
        food = row(game, "Food");
        assertEquals("0.0", text(food, R.id.CargoNumber));
        assertFalse(food.findViewById(R.id.CargoSellButton).isEnabled());
        assertEquals((250 - price + 5 * sell) + " gold", text(game, R.id.CargoGold));
        assertEquals("Hold: 1/10", text(game, R.id.CargoCapacity));
    }

    @Test
    public void merchantSellsNoMoreThanTheHoldTakesOrTheGoldPays() {
        GameActivity game = inPort();
        Screen.click(game, R.id.PortMerchantButton);
        // A long click on buy fills the hold to 10, and with no room left every bulk good's buy
        // button turns off.
        press(row(game, "Food"), R.id.CargoBuyButton, true);
        assertEquals("Hold: 10/10", text(game, R.id.CargoCapacity));
        for (String good : new String[]{"Food", "Rum", "Sugar", "Lumber", "Cotton"})
            assertFalse(row(game, good).findViewById(R.id.CargoBuyButton).isEnabled());
        press(row(game, "Food"), R.id.CargoSellButton, true);
        View gems = row(game, "Gems");
        int gold = game.campaign_.getGold(), price = Integer.parseInt(text(gems, R.id.CargoBuyPrice));
        // With the hold emptied, the gems bought are limited by gold alone: gold / price whole
        // units, with gold % price left over. For example, 300 gold at 70 each buys 4 and leaves
        // 20.
        press(gems, R.id.CargoBuyButton, true);
        gems = row(game, "Gems");
        assertEquals(gold / price + ".0", text(gems, R.id.CargoNumber));
        assertEquals(gold % price + " gold", text(game, R.id.CargoGold));
        assertFalse(gems.findViewById(R.id.CargoBuyButton).isEnabled());
    }

    @Test
    public void shipyardSellsCannonRepairsAndTheImprovementWhileTheGoldLasts() throws Exception {
        // Gold 450 with hull and cannon at 5 of 8. A cannon costs 50 (450 → 400), the repair 150
        // (→ 250) and the Cargo Hold 200 (→ 50). The last cannon takes the gold to 0, after which
        // its button turns off.
        GameActivity game = continuedInPort(PIRATE, "gold", 450, SHIP, "hull", 5, SHIP, "cannon", 5);
        go(game, R.id.PortShipButton);
        assertEquals("5/8", text(game, R.id.ShipyardHull));
        assertEquals("Repairs to your ship will cost 150 gold.", text(game, R.id.ShipyardRepairCost));
        Screen.click(game, R.id.ShipyardCannonButton);
        assertEquals("400 gold", text(game, R.id.ShipyardGold));
        assertEquals("6/8", text(game, R.id.ShipyardCannon));
        Screen.click(game, R.id.ShipyardRepairButton);
        assertEquals("250 gold", text(game, R.id.ShipyardGold));
        assertEquals("8/8", text(game, R.id.ShipyardHull));
        assertEquals("Your ship needs no repairs.", text(game, R.id.ShipyardRepairCost));
        assertFalse(enabled(game, R.id.ShipyardRepairButton));
        assertEquals("Cargo Hold (Better stowage for trade goods) for 200 gold.", text(game, R.id.ShipyardImprovement));
        Screen.click(game, R.id.ShipyardImproveButton);
        assertEquals("50 gold", text(game, R.id.ShipyardGold));
        assertEquals("No improvements on offer.", text(game, R.id.ShipyardImprovement));
        assertEquals("Improvements: Cargo Hold.", game.campaign_.getPirateEquipment());
        Screen.click(game, R.id.ShipyardCannonButton);
        assertEquals("0 gold", text(game, R.id.ShipyardGold));
        assertEquals("7/8", text(game, R.id.ShipyardCannon));
        assertFalse(enabled(game, R.id.ShipyardCannonButton));
    }

    @Test
    public void shipyardTradesTheShipForTheOneOnOffer() throws Exception {
        // Location 0 has a Frigate for sale; 250 gold is not enough for it, so its button starts
        // disabled.
        GameActivity game = continuedInPort(PIRATE, "location", 0);
        go(game, R.id.PortShipButton);
        String offer = text(game, R.id.ShipyardShip);
        assertTrue(offer.startsWith("For sale: Frigate with hull 18,"));
        Matcher cost = Pattern.compile("she costs (\\d+) gold").matcher(offer);
        assertTrue(cost.find());
        assertFalse(enabled(game, R.id.ShipyardShipButton));
        Screen.click(game, R.id.ShipyardDoneButton);
        // Adding exactly the quoted cost and buying brings the gold back to 250, so the trade
        // charges that price and no more. The 5 units of cargo move to the frigate's hold of 30.
        game.campaign_.changeGold(Integer.parseInt(cost.group(1)));
        go(game, R.id.PortShipButton, R.id.ShipyardShipButton);
        assertEquals("250 gold", text(game, R.id.ShipyardGold));
        assertEquals("Frigate", game.campaign_.getShipType());
        assertEquals("5/30", text(game, R.id.ShipyardCargo));
        assertEquals("No ship for sale.", text(game, R.id.ShipyardShip));
        assertFalse(enabled(game, R.id.ShipyardShipButton));
    }

    @Test
    public void tavernSellsARumorSignsOnCrewAndPoursRum() throws Exception {
        GameActivity game = continuedInPort(PIRATE, "location", 9, SHIP, "crew", 30);
        // The harbour is left and entered again once before the tavern opens. The rumour costs 1
        // gold (250 → 249), and the round of rum later costs 68 (249 → 181).
        go(game, R.id.PortDoneButton, R.id.PortButton, R.id.PortTavernButton, R.id.TavernRumorButton);
        assertEquals("249 gold", text(game, R.id.TavernGold));
        assertEquals("Many settlers are bound for Bridgetown.", text(game, R.id.TavernInfo));
        assertFalse(enabled(game, R.id.TavernRumorButton));
        Screen.click(game, R.id.TavernRecruitButton);
        // 20 recruits fill the crew of 30 to its maximum of 50, after which the recruit button
        // turns off.
        assertEquals("20 sailors sign on with your crew.", text(game, R.id.TavernInfo));
        assertEquals("50/50", game.campaign_.getShipCrew());
        assertEquals("4", game.campaign_.getCrewLoyalty());
        assertFalse(enabled(game, R.id.TavernRecruitButton));
        assertEquals("A round of rum for the crew will cost 68 gold.", text(game, R.id.TavernRum));
        Screen.click(game, R.id.TavernRumButton);
        assertEquals("181 gold", text(game, R.id.TavernGold));
        assertEquals("5", game.campaign_.getCrewLoyalty());
    }

    @Test
    public void aSailorWithNoNewRumorSwindlesRatherThanRetellAKnownOne() throws Exception {
        GameActivity game = continuedInPort(PIRATE, "location", 9);
        // Every roll fails; each month's new event goes to area[0], and a search among three
        // events picks the second.
        int[] area = {0};
        Play.dice(game, new Random() {
            @Override
            public int nextInt(int bound) {
                return bound == 17 ? area[0] : bound == 3 ? 1 : Math.min(99, bound - 1);
            }
        });
        go(game, R.id.PortDoneButton, R.id.PortButton);
        // The second month's event goes to area 3, and the rumour bought in this visit names San
        // Juan.
        area[0] = 3;
        go(game, R.id.PortDoneButton, R.id.PortButton, R.id.PortTavernButton, R.id.TavernRumorButton);
        assertEquals("Many settlers are bound for San Juan.", text(game, R.id.TavernInfo));
        // The third event is at Port Royal, known on entering; only Havana's is still unknown.
        area[0] = 9;
        go(game, R.id.TavernDoneButton, R.id.PortDoneButton, R.id.PortButton, R.id.PortTavernButton,
                R.id.TavernRumorButton);
        assertEquals("The sailor takes your coin and tells you nothing of value.", text(game, R.id.TavernInfo));
    }

    @Test
    public void rumCostsOnlyTheKegsMissingAboardAndNeedsTheGold() {
        GameActivity game = inPort();
        Campaign c = game.campaign_;
        Screen.click(game, R.id.PortMerchantButton);
        View rum = row(game, "Rum");
        int price = Integer.parseInt(text(rum, R.id.CargoBuyPrice));
        press(rum, R.id.CargoBuyButton, false);
        Screen.click(game, R.id.CargoDoneButton);
        // Sets the gold to one less than the price of the keg just bought, using changeGold on the
        // difference, so the rum round is just out of reach.
        c.changeGold(price - 1 - c.getGold());
        Screen.click(game, R.id.PortTavernButton);
        assertEquals("You cannot buy enough rum here for your crew.", text(game, R.id.TavernRum));
        assertFalse(enabled(game, R.id.TavernRumButton));
        Screen.click(game, R.id.TavernDoneButton);
        // With exactly that price, the round costs the same as one keg from the merchant, and
        // buying it leaves 0 gold and a content crew.
        c.changeGold(1);
        Screen.click(game, R.id.PortTavernButton);
        assertEquals("A round of rum for the crew will cost " + price + " gold.", text(game, R.id.TavernRum));
        Screen.click(game, R.id.TavernRumButton);
        assertEquals("0 gold", text(game, R.id.TavernGold));
        assertEquals("Your crew is content and needs no rum.", text(game, R.id.TavernRum));
    }

    @Test
    public void goodsDumpedFromTheHoldTakeAllTheirCostAlong() throws Exception {
        // The first <Good tag is food at its start; its buyPrice is raised to 100 so that a later
        // purchase would show if the old cost stayed.
        GameActivity game = continuedInPort("<Good ", "buyPrice", 100);
        go(game, R.id.PortStatusButton, R.id.StatusCargoButton);
        // A long click on sell in the status cargo list dumps all of the first good from the hold.
        press(Screen.cargoRow(game, 0), R.id.CargoSellButton, true);
        go(game, R.id.CargoDoneButton, R.id.StatusDoneButton, R.id.PortMerchantButton);
        View food = row(game, "Food");
        String price = text(food, R.id.CargoBuyPrice);
        press(food, R.id.CargoBuyButton, false);
        go(game, R.id.CargoDoneButton, R.id.PortStatusButton, R.id.StatusCargoButton);
        // After the dump, one unit bought at the market price is described at that price alone; no
        // trace of the edited 100 remains.
        assertEquals("Bought at " + price + " gold each.", text(Screen.cargoRow(game, 0), R.id.CargoDesc));
    }

    @Test
    public void treasureStashesTheChosenShareOfTheGold() {
        GameActivity game = inPort();
        Screen.click(game, R.id.PortTreasureButton);
        Spinner share = (Spinner) game.findViewById(R.id.TreasureStashSpinner);
        assertEquals("50%", share.getSelectedItem().toString());
        // The 50% default takes 125 of the 250 gold, and 25 of it reaches the buried treasure.
        assertTrue(text(game, R.id.TreasureStash).startsWith("Stash 125 gold. After the crew takes its cut, 25 gold"));
        Screen.click(game, R.id.TreasureStashButton);
        assertEquals("125 gold", text(game, R.id.TreasureGold));
        assertEquals("Your buried treasure holds 25 gold.", text(game, R.id.TreasureInfo));
        // Position 0 of the share spinner is chosen next; 31 gold leaves the purse (125 → 94), and
        // the treasure rises by 6 (25 → 31).
        share.setSelection(0);
        Screen.click(game, R.id.TreasureStashButton);
        assertEquals("94 gold", text(game, R.id.TreasureGold));
        assertEquals("Your buried treasure holds 31 gold.", text(game, R.id.TreasureInfo));
    }

    @Test
    public void retiringAsksFirstAndYesEndsTheCareer() {
        GameActivity game = inPort();
        go(game, R.id.PortTreasureButton, R.id.TreasureRetireButton);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to retire?", shadowOf(ask).getMessage().toString());
        // The negative button only closes the dialog; the career goes on and Retire can be pressed
        // again.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ask.isShowing());
        Screen.click(game, R.id.TreasureRetireButton);
        // Yes ends the campaign: its view becomes STATE_RETIRED and the end screen shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Campaign.STATE_RETIRED, game.campaign_.getView());
        assertEquals("Retired", text(game, R.id.EndTitle));
        assertTrue(text(game, R.id.EndInfo).startsWith("You leave the sea for a life ashore."));
    }
}
