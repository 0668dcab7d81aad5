/*
 * Holds and drives one game session. The constructor loads ship, improvement, configuration,
 * trade-good and event data from XML assets, then either builds a fresh pirate from the Pirates
 * start settings or restores one from autosave.xml. Player commands such as move, search, enter,
 * leave, the battle actions and port purchases update state shared on this object (status_,
 * encounterState_, location_, gold_, the player ship_ and the current opponent_) and then ask the
 * GameActivity to show the matching view. Time advances through passTime, which moves the calendar
 * and updates skills, events and diplomacy. saveGame writes the state back to autosave.xml, and
 * endGame merges the final treasure into scores.xml.
 */
package com.valvavo.android.pirates.game;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.valvavo.android.pirates.GameActivity;
import com.valvavo.android.pirates.Pirates;
import com.valvavo.android.pirates.R;
import com.valvavo.android.pirates.base.TextLibrary;
import com.valvavo.android.pirates.game.xml.CampaignHandler;
import com.valvavo.android.pirates.game.xml.RumorHandler;
import com.valvavo.android.pirates.game.xml.ShipConfigurationHandler;
import com.valvavo.android.pirates.game.xml.ShipImprovementHandler;
import com.valvavo.android.pirates.game.xml.ShipTypeHandler;
import com.valvavo.android.pirates.game.xml.TradeGoodHandler;
import com.valvavo.android.pirates.gui.EndGameView;
import com.valvavo.android.pirates.gui.EventView;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * Campaign class is the main holder of all structural instances for a single game
 */
public class Campaign {
    public static final String TAG = Campaign.class.getName();
    public static final int DEFAULT_SKILL_INCREMENT = 3;
    /**
     * Markup on a shipyard vessel's worth: getShipPurchaseCost multiplies by 1.15, so a ship worth
     * 2000 is priced at 2300 before the player's own ship is traded in.
     */
    public static final double COST_INCREASE_SHIPS = 1.15;

    /**
     * Values of status_, which decides the view shown and which branches the actions take;
     * saveGame stores the raw number and getView returns it, so these numbers are part of the save
     * format.
     */
    public static final int STATE_SEA = 0;
    public static final int STATE_PORT = 1;
    public static final int STATE_CLOSEDPORT = 2;
    public static final int STATE_PLUNDER = 4;
    public static final int STATE_TRIAL = 6;
    public static final int STATE_MAROONED = 8;
    public static final int STATE_SUNK = 9;
    public static final int STATE_RETIRED = 10;

    // special user action states
    public static final int STATE_BATTLESEA = 20;
    /**
     * The APPROACH states come from port and event encounters, the SEA states from encounters in
     * open water; playerAttacks and opponentAttacks turn each ENCOUNTER state into the matching
     * BATTLE state.
     */
    public static final int STATE_BATTLEAPPROACH = 21;
    public static final int STATE_ENCOUNTERSEA = 22;
    public static final int STATE_ENCOUNTERAPPROACH = 23; // in the first stage of an encounter

    // battle distances
    public static final int BATTLE_DISTANCE = 0;
    public static final int BATTLE_CLOSE = 1;
    public static final int BATTLE_BOARD = 2;

    /**
     * Set by sunk, boarded, distanced, plunder and battleSubmit; the battle action methods check
     * it to skip the opponent's reply once a fight is over.
     */
    public static final int BATTLE_ENDED = 3;
    public static final int DEFAULT_CANNON_DISTANCE = 10;
    public static final int DEFAULT_CANNON_CHANCE = 30;
    public static final int DEFAULT_CANNON_SPECIAL = 10;
    /**
     * Per-die success chance in percent for roll(), used for initiative, rumors, mutiny and
     * sneaking: each skill point gives one die with a 30% chance of a success.
     */
    public static final int DEFAULT_CHANCE = 30;
    // in-port costs
    private static final int COST_CANNON = 50;
    /**
     * Multiplied by the nation's threat points in initializePort, so 4 threat points make amnesty
     * cost 400 gold.
     */
    private static final int COST_AMNESTY = 100;
    public static final double COST_INCREASE_GOODS = 1.15;
    public static final int GUARD_SIZE = 100;
    /**
     * Per-die chance for the cunning roll in search(); any success leads to an encounter attempt.
     */
    public static final int SEARCH_ENCOUNTER = 30;
    /**
     * Percent chance, checked once per passTime, that diplomacy() runs.
     */
    public static final int DIPLOMACY_CHANCE = 10;
    /**
     * Per-die chance after a move, rolled with the area's value as the number of dice, so areas
     * with a higher value roll more dice.
     */
    public static final int RANDOM_ENCOUNTER = 20;
    /**
     * Per-die chance for an encounter when entering port from sea, again with the area's value as
     * the dice count.
     */
    public static final int PORT_ENCOUNTER = 30;
    // gold value per rank step, used for the treasure share and the promotion cost
    public static final int RANK_COSTS = 1000;
    // if something is impossible, set this (used to set rum cost)
    public static final int IMPOSSIBLE_COST = 100000000;

    /**
     * Map of all areas; it is redrawn whenever the location changes or time passes.
     */
    private CampaignMap campaignMap_;
    private AssetManager assets_;
    /**
     * Index of the chosen difficulty: 0 skips trials and always takes the mutiny branch, and
     * getDifficultyShare maps 0 to 5 onto the treasure share.
     */
    private int difficulty_;

    /**
     * Current STATE_ value.
     */
    private int status_;
    /**
     * Number appended to flag_pirate to pick the player's flag bitmap.
     */
    private int pirateFlag_;

    /**
     * Index into empires_ for the starting nation; saved and written into the score table.
     */
    private int nationId_;
    /**
     * Starting ship type index, kept for saving and the score table.
     */
    private int careerId_;

    private Area location_;
    private String name_;
    private int gold_;
    /**
     * Gold secured by stashing and retirement; endGame records this, not gold_, as the score.
     */
    private int treasure_;
    /**
     * Raised by 1 per plundered ship and by 2 per sunk ship; getPirateReputationLevel buckets it.
     */
    private int notoriety_;
    private int shipsTaken_;
    /**
     * Crew loyalty, held between 0 and 10 by changeLoyalty; going below 0 triggers a mutiny or
     * marooning.
     */
    private int loyalty_;
    /**
     * Count of mutinies so far; each one raises the leadership successes needed to avoid being
     * marooned next time.
     */
    private int mutinies_;
    /**
     * Unspent skill points, granted once per new year up to 1660 and spent by the improve methods.
     */
    private int skillPoints_;
    /**
     * Keyed by empire name; the four entries are created in the constructor and many methods look
     * them up by these exact names.
     */
    private HashMap<String, Reputation> reputations_;
    // current opponent (for any ongoing action)
    private Ship opponent_;

    // current status text
    private String statusText_;

    /**
     * Port prices and stock, set by initializePort or restored by setPort; saveGame writes them
     * only while in port.
     */
    private int letterCost_;
    private int amnestyCost_;
    private int cannonCost_;
    private int cannonAvailable_;
    /**
     * Crew hirable in the tavern; halved when the nation's threat level is above 1.
     */
    private int crewAvailable_;
    /**
     * Rumors purchasable this visit, capped at 3 and at the number of events still unknown.
     */
    private int rumorAvailable_;

    // Ship improvement currently for sale in port
    private ShipImprovement improvement_;

    /**
     * True once the governor has sold a letter, amnesty or promotion; passTime clears it, allowing
     * one such deal per month.
     */
    private boolean governorAction_;

    /**
     * Current BATTLE_ value during an encounter.
     */
    private int encounterState_;

    /**
     * Month runs 1 to 12; getDate turns it into a localized month name followed by the year.
     */
    private int month_;
    private int year_;

    // special data stores used to load from files
    private Vector<ShipType> shipTypes_;
    private Vector<ShipImprovement> improvements_;
    private Vector<ShipConfiguration> configurations_;
    private Vector<TradeGood> tradeGoods_;
    // a list of event types
    private Vector<GameEvent> eventTypes_;
    // a list of actual events occuring in the game
    private Vector<GameEvent> gameEvents_;
    /**
     * The four empires in fixed order: Great Britain, Dutch Republic, France, Spain; the encounter
     * methods index this list by number.
     */
    private Vector<Empire> empires_;
    /**
     * Port last visited and months counted since; initializePort restocks only for a different
     * port or after more than 3 months.
     */
    private Area lastPort_;
    private int lastTimeInPort_;

    // special merchant goods stock currently available in port (cleared upon entering new port)
    private Vector<Cargo> merchantGoods_;


    // current player ship
    private Ship ship_;
    // text to describe current encounter
    private String encounterText_;
    /**
     * Source for roll(); the encounter and event choices use GameActivity.random instead.
     */
    private Random random_;
    /**
     * Activity used for assets, private files, views, toasts and images.
     */
    GameActivity game_;

    /**
     * Builds the campaign. Creating a new game or loading an existing game
     *
     * @param g the GameActivity running the game
     */
    public Campaign(GameActivity g) {
        random_ = new Random();
        status_ = STATE_SEA;
        difficulty_ = 0;
        nationId_ = 0;
        careerId_ = 0;
        pirateFlag_ = 0;
        notoriety_ = 0;
        shipsTaken_ = 0;
        mutinies_ = 0;
        skillPoints_ = 0;
        reputations_ = new HashMap<String, Reputation>();
        opponent_ = null;
        encounterText_ = null;
        encounterState_ = BATTLE_DISTANCE;
        shipTypes_ = new Vector<ShipType>();
        // list of all improvements
        improvements_ = new Vector<ShipImprovement>();
        // list of all configurations
        configurations_ = new Vector<ShipConfiguration>();
        // list of all trade goods
        tradeGoods_ = new Vector<TradeGood>();
        // list of all rumors
        eventTypes_ = new Vector<GameEvent>();
        empires_ = new Vector<Empire>();
        merchantGoods_ = new Vector<Cargo>();
        // governor has not yet acted this turn
        governorAction_ = false;
        crewAvailable_ = 0;
        // set up open list of events
        gameEvents_ = new Vector<GameEvent>();
        lastPort_ = null;
        lastTimeInPort_ = 0;
        game_ = g;
        campaignMap_ = new CampaignMap();
        // The asset manager has to be set before any parseXml call that reads from assets.
        assets_ = game_.getAssets();
        // add each of the Empires
        empires_.add(new Empire("Great Britain", "British", "flag_britain"));
        empires_.add(new Empire("Dutch Republic", "Dutch", "flag_dutch"));
        empires_.add(new Empire("France", "French", "flag_france"));
        empires_.add(new Empire("Spain", "Spanish", "flag_spain"));

        reputations_.put("Great Britain", new Reputation(getEmpire("Great Britain")));
        reputations_.put("Dutch Republic", new Reputation(getEmpire("Dutch Republic")));
        reputations_.put("France", new Reputation(getEmpire("France")));
        reputations_.put("Spain", new Reputation(getEmpire("Spain")));

        // Ship types, improvements, configurations and trade goods load before any ship is built
        // or contraband is looked up by name; each handler is given this campaign to store what it
        // parses.
        parseXml("shiptype.xml", new ShipTypeHandler(this));
        parseXml("shipimpr.xml", new ShipImprovementHandler(this));
        parseXml("shipconf.xml", new ShipConfigurationHandler(this));
        parseXml("tradegood.xml", new TradeGoodHandler(this));
        // set nation contraband
        empires_.get(0).addContraband(getTradeGood("Weapons"));
        empires_.get(1).addContraband(getTradeGood("Gems"));
        empires_.get(2).addContraband(getTradeGood("Gems"));
        empires_.get(3).addContraband(getTradeGood("Weapons"));
        // Spain receives both goods, so it is the only empire with two contraband entries.
        empires_.get(3).addContraband(getTradeGood("Gems"));
        // load random events
        parseXml("gameevent.xml", new RumorHandler(this), true);
        // get initialization settings from Pirates
        if (Pirates.newGame_) {
            // load map
            parseXml("gamemap.xml", new CampaignHandler(this, campaignMap_));

            // New-game settings are copied from static fields on Pirates.
            difficulty_ = Pirates.difficulty_;
            name_ = Pirates.newName_;
            nationId_ = Pirates.empireId_;
            Empire nation = empires_.get(nationId_);
            // gain initial letter of marque
            reputations_.get(nation.getName()).letterOfMarque_ = true;
            careerId_ = Pirates.shipTypeId_;
            // The ship carries the player's four skills and the owning nation; the ship type id is
            // the same value kept in careerId_.
            ship_ = new Ship(Pirates.shipName_, Pirates.newLeadership_, Pirates.newSailing_, Pirates.newBargaining_, Pirates.newCunning_, getShipType(Pirates.shipTypeId_), nation);
            // Ship type index 1 starts with half its crew, rounded down by integer division: 25
            // crew becomes 12.
            if (Pirates.shipTypeId_ == 1) {
                ship_.setCrew(ship_.getCrew() / 2);
            }
            pirateFlag_ = Pirates.flagId_;
            // The game starts in the area the map associates with the chosen nation.
            location_ = campaignMap_.getArea(nation);
            gold_ = 250;
            loyalty_ = 5;

            // add goods to ship_
            Vector<Cargo> cargo = ship_.getGoods();
            // The starting cargo uses the first trade good loaded from tradegood.xml, built with
            // the crew count.
            cargo.add(new Cargo(tradeGoods_.get(0), ship_.getCrew(), 0, 0, 0));

            // load merchant goods (stock)
            merchantGoods_.clear();
            // set up random goods available in port
            for (int i = 0; i < tradeGoods_.size(); i++) {
                // Each trade good yields one stock entry, so merchantGoods_ lines up with
                // tradeGoods_ by index; the final false is the flag initializePort sets when the
                // nation's threat level is above 1.
                merchantGoods_.add(tradeGoods_.get(i).getStock(location_, ship_.getBargain(), false));
            }
            // initial wars and alliances
            getEmpire("Spain").setWar(getEmpire("Great Britain"));
            getEmpire("Spain").setWar(getEmpire("Dutch Republic"));
            getEmpire("Spain").setWar(getEmpire("France"));
            getEmpire("Great Britain").setAlly(getEmpire("Dutch Republic"));
        } else {
            // load from autosave
            merchantGoods_.clear();
            // load saved game
            parseXml("autosave.xml", new CampaignHandler(this, campaignMap_), false);

            // stock at port if not already stocked
            if (merchantGoods_.size() == 0) {
                // The stock list was cleared before loading, so an empty list means the save held
                // no port stock and a fresh one is generated; if no ship was loaded, bargaining
                // falls back to 0 and the error is reported to Flurry.
                int bargain = 0;
                if (ship_ != null) {
                    bargain = ship_.getBargain();
                } else {
                    FlurryAgent.onError("ShipNotLoaded", "Ship returned NULL upon load of autosave.xml", Campaign.class.getName());
                }
                for (int i = 0; i < tradeGoods_.size(); i++) {
                    TradeGood good = tradeGoods_.get(i);
                    Cargo cargo = good.getStock(location_, bargain, false);
                    merchantGoods_.add(cargo);
                }
            }
        }
        // draw map after all areas loaded
        campaignMap_.draw(game_, location_);
    }

    /**
     * Parses the specified XML file using the provided handler
     *
     * @param fileName What file to parse
     * @param handler  What handler to use
     */
    private void parseXml(String fileName, DefaultHandler handler) {
        // Convenience form that always reads from the assets folder.
        parseXml(fileName, handler, true);
    }

    /**
     * Parses the specified XML file using the provided handler
     *
     * @param fileName What file to parse
     * @param handler  What handler to use
     * @param assets   Whether the file is in the assets folder
     */
    private void parseXml(String fileName, DefaultHandler handler, boolean assets) {
        // Declared outside the try so the stream can be closed after both success and failure.
        InputStream istream = null;
        try {
            if (assets) {
                // Assets are data packaged with the app; the other branch reads a private app file
                // such as the autosave.xml written by saveGame.
                istream = assets_.open(fileName);
            } else {
                istream = game_.openFileInput(fileName);
            }

            SAXParserFactory spf = SAXParserFactory.newInstance();
            // The handlers match localName, which the parser fills only when it processes namespaces.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(handler);
            // Parsing drives the handler's callbacks; an exception midway leaves whatever the
            // handler had already stored in this campaign.
            xr.parse(new InputSource(istream));
        } catch (FileNotFoundException fe) {
            // Failures are only logged, so a missing file leaves the related collections empty and
            // the constructor continues.
            Log.e(TAG, "File not found exception: " + fileName);
        } catch (Exception e) {
            Log.e(TAG, "Exception thrown when decoding file");
            e.printStackTrace();
        }
        closeStream(istream);
    }

    /**
     * Saves current state of game in special XML
     */
    public void saveGame() {
        // open file type such that it overwrites any existing file
        FileOutputStream file;
        // If the file cannot be created the save is abandoned without writing anything.
        try {
            file = game_.openFileOutput("autosave.xml", Activity.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Failed to create file autosave.xml");
            return;
        }

        XmlSerializer serializer = Xml.newSerializer();
        String namespace = null;
        try {
            serializer.setOutput(file, "UTF-8");
            // Writes a standalone UTF-8 declaration; indentation keeps the saved file readable.
            serializer.startDocument(namespace, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            { // Start scope1 (Save Game)
                // Attributes must follow startTag before any child tag is written, which is why
                // the game attributes come before saveMap adds its own elements.
                serializer.startTag(namespace, "SaveGame");
                {
                    // information about game
                    serializer.attribute(namespace, "status", Integer.toString(status_));
                    serializer.attribute(namespace, "year", Integer.toString(year_));
                    serializer.attribute(namespace, "month", Integer.toString(month_));
                    serializer.attribute(namespace, "difficulty", Integer.toString(difficulty_));
                }
                // save map data
                campaignMap_.saveMap(serializer);
                {
                    // all player data
                    serializer.startTag(namespace, "Pirate");
                    {
                        // The Pirate attributes mirror setPirate's parameters; the location is
                        // stored as an area id, which setPirate resolves with getAreaById.
                        serializer.attribute(namespace, "name", name_);
                        serializer.attribute(namespace, "flag", Integer.toString(pirateFlag_));
                        serializer.attribute(namespace, "gold", Integer.toString(gold_));
                        serializer.attribute(namespace, "treasure", Integer.toString(treasure_));

                        serializer.attribute(namespace, "notoriety", Integer.toString(notoriety_));
                        serializer.attribute(namespace, "shipsTaken", Integer.toString(shipsTaken_));
                        serializer.attribute(namespace, "loyalty", Integer.toString(loyalty_));
                        serializer.attribute(namespace, "location", Integer.toString(location_.getId()));
                        serializer.attribute(namespace, "skillPoints", Integer.toString(skillPoints_));
                        serializer.attribute(namespace, "mutinies", Integer.toString(mutinies_));
                        serializer.attribute(namespace, "nationId", Integer.toString(nationId_));
                        serializer.attribute(namespace, "careerId", Integer.toString(careerId_));
                        // save reputation for each nation
                        reputations_.get("Great Britain").save(serializer);
                        reputations_.get("Dutch Republic").save(serializer);
                        reputations_.get("France").save(serializer);
                        reputations_.get("Spain").save(serializer);
                    }
                    serializer.endTag(namespace, "Pirate");
                }
                {
                    // player's ship data
                    serializer.startTag(namespace, "Ship");
                    // The player ship is always written; the Opponent tag appears only when
                    // opponent_ is set, which in port is the shipyard's ship for sale.
                    ship_.saveShip(serializer);
                    serializer.endTag(namespace, "Ship");
                }
                {
                    // opponent data
                    if (opponent_ != null) {
                        serializer.startTag(namespace, "Opponent");
                        opponent_.saveShip(serializer);
                        serializer.endTag(namespace, "Opponent");
                    }
                }
                // during battle/plunder action
                if (isBattleView() || isPlunderView()) {
                    {
                        // Encounter progress is stored only while a battle or plunder view is
                        // active.
                        serializer.startTag(namespace, "Encounter");
                        serializer.attribute(namespace, "state", Integer.toString(encounterState_));
                        serializer.attribute(namespace, "text", encounterText_);
                        serializer.endTag(namespace, "Encounter");
                    }
                }
                // Port prices and merchant stock are stored only in port; elsewhere the stock is
                // rebuilt on load when none was saved.
                if (isPortView()) {
                    {
                        // saved data on port
                        serializer.startTag(namespace, "Port");
                        serializer.attribute(namespace, "letterCost", Integer.toString(letterCost_));
                        serializer.attribute(namespace, "amnestyCost", Integer.toString(amnestyCost_));
                        serializer.attribute(namespace, "governorAct", Boolean.toString(governorAction_));
                        serializer.attribute(namespace, "cannonCost", Integer.toString(cannonCost_));
                        serializer.attribute(namespace, "cannonAvailable", Integer.toString(cannonAvailable_));
                        serializer.attribute(namespace, "crewAvailable", Integer.toString(crewAvailable_));
                        serializer.attribute(namespace, "rumorAvailable", Integer.toString(rumorAvailable_));
                        // save improvement
                        if (improvement_ != null) {
                            // The improvement is stored by name; getImprovement finds it again by
                            // the same name.
                            serializer.attribute(namespace, "improvement", improvement_.getName());
                        }
                        {
                            // save stock with merchants
                            for (int i = 0; i < merchantGoods_.size(); i++) {
                                merchantGoods_.get(i).saveGood(serializer);
                            }
                        }
                        serializer.endTag(namespace, "Port");
                    }
                }
                {
                    // some special persistent texts
                    if (statusText_ != null) {
                        serializer.startTag(namespace, "Status");
                        serializer.attribute(namespace, "text", statusText_);
                        serializer.endTag(namespace, "Status");
                    }
                }
                // save state of war and alliances
                for (int i = 0; i < empires_.size(); i++) {
                    for (int j = i + 1; j < empires_.size(); j++) {
                        Empire emp1 = empires_.get(i);
                        Empire emp2 = empires_.get(j);
                        if (emp1.isAllied(emp2)) {
                            serializer.startTag(namespace, "Alliance");
                            serializer.attribute(namespace, "emp1", emp1.getName());
                            serializer.attribute(namespace, "emp2", emp2.getName());
                            serializer.endTag(namespace, "Alliance");
                        }
                        if (emp1.isAtWar(emp2)) {
                            serializer.startTag(namespace, "War");
                            serializer.attribute(namespace, "emp1", emp1.getName());
                            serializer.attribute(namespace, "emp2", emp2.getName());
                            serializer.endTag(namespace, "War");
                        }
                    }
                }
                // close tag for save game
                serializer.endTag(namespace, "SaveGame");
            }
            // close document
            serializer.endDocument();
            // Flushing before close pushes the serializer's buffered output into the file.
            serializer.flush();
            file.close();
        } catch (Exception e) {
            Log.e("Exception", "Error occurred while creating autosave.xml file");
            e.printStackTrace();
            // On failure the partly written file is still closed so the handle is released.
            closeStream(file);
        }
    }

    /**
     * Returns the width of the map for GUI to display
     *
     * @return the width of the map in pixels
     */
    public int getMapWidth() {
        return campaignMap_.getWidth();
    }

    /**
     * Returns the height of the map for GUI to display
     *
     * @return the height of the map in pixels
     */
    public int getMapHeight() {
        return campaignMap_.getHeight();
    }

    /**
     * Returns the image for the map to draw
     *
     * @return Bitmap the bitmap representing the map
     */
    public Bitmap getMapImage() {
        return campaignMap_.getImage();
    }

    /**
     * Adds a ShipType to the list of all ship types in the game
     */
    public void addShipType(ShipType ship) {
        shipTypes_.add(ship);
    }

    /**
     * Gets the specified ship type
     *
     * @param name The name of the ship type to retrieve
     * @return The ShipType of that specified name, or null if none matches
     */
    public ShipType getShipType(String name) {
        // Linear search by exact name; when names repeat, the first loaded entry wins.
        for (int i = 0; i < shipTypes_.size(); i++) {
            if (shipTypes_.get(i).getName().equals(name))
                return shipTypes_.get(i);
        }
        return null;
    }

    /**
     * Returns shiptype from list of all shiptypes
     *
     * @param shipId the shipId of the ship
     * @return ShipType the ship with that shipId
     */
    public ShipType getShipType(int shipId) {
        // The index follows the load order of shiptype.xml; an out-of-range id throws from
        // Vector.get.
        return shipTypes_.get(shipId);
    }

    public void addTradeGood(TradeGood tradeGood) {
        tradeGoods_.add(tradeGood);
    }

    /**
     * Exact-name linear search that returns null when no good matches.
     */
    public TradeGood getTradeGood(String name) {
        for (int i = 0; i < tradeGoods_.size(); i++) {
            if (tradeGoods_.get(i).getName().equals(name))
                return tradeGoods_.get(i);
        }
        return null;
    }

    /**
     * Logs a warning and returns null for an unknown name; the calls in this file pass the four
     * names created in the constructor.
     */
    public Empire getEmpire(String nationName) {
        for (int i = 0; i < empires_.size(); i++) {
            if (empires_.get(i).getName().equals(nationName))
                return empires_.get(i);
        }
        Log.w(TAG, "Was unable to find Empire " + nationName);
        return null;
    }

    public Area getArea(int x, int y) {
        return campaignMap_.getArea(x, y);
    }

    public Area getAreaById(int id) {
        return campaignMap_.getAreaById(id);
    }

    /**
     * Searching costs a month. An event in the current area takes priority; otherwise cunning is
     * rolled at 30% per die, and the successes go to searchEncounter, where every success beyond
     * the first adds a sailing die to the player's initiative roll.
     */
    public void search() {
        passTime();
        // check for event encounter
        opponent_ = location_.getEventEncounter(this);
        if (opponent_ != null) {
            initializeBattle();
        } else {
            int encounter = roll(ship_.getCunning(), Campaign.SEARCH_ENCOUNTER);
            if (encounter > 0) {
                // A null result means no configuration matched or the ship declined to engage,
                // which the player sees as the target escaping.
                opponent_ = searchEncounter(encounter);
                if (opponent_ != null) {
                    game_.showBattleView();
                } else {
                    toast(TextLibrary.getString("info.searchescaped"));
                }
            } else {
                toast(TextLibrary.getString("info.searchfailed"));
            }
        }
    }

    /**
     * Attempts to move the ship from the area containing the ship to the next specified area
     *
     * @param selectedRegion The next area to move to.
     */
    public void move(Area selectedRegion) {
        // An illegal move is logged and ignored without spending time.
        if (!canMove(selectedRegion)) {
            Log.e(TAG, "Illegal move. This action should not be possible.");
            return;
        } else {
            location_ = selectedRegion;
            // draw map after moving ship across area
            campaignMap_.draw(game_, location_);
        }
        toast(TextLibrary.getString("info.move", new String[]{location_.getName()}));

        // Time passes after the move; passTime can retire the pirate, which changes status_ away
        // from STATE_SEA and so skips the random encounter check below.
        passTime();
        // An event placed on the new area comes first and starts through initializeBattle.
        opponent_ = location_.getEventEncounter(this);
        if (opponent_ != null) {
            initializeBattle();
        } else if (status_ == Campaign.STATE_SEA) {
            // if staying put, crosscheck for an encounter
            int encounter = roll(location_.getValue(), Campaign.RANDOM_ENCOUNTER);
            // With area value 3 the roll uses 3 dice at 20% each; any success tries a random
            // encounter.
            if (encounter > 0) {
                opponent_ = randomEncounter();
                if (opponent_ != null) {
                    game_.showBattleView();
                }
            }
        }
    }

    /**
     * Starts a battle against the event ship already in opponent_: both sides roll sailing at 30%
     * per die, the higher total takes initiative, and a tie is settled by GameActivity.random(2).
     * With initiative the opponent reacts to the player, otherwise it opens the encounter; the
     * returned text becomes the battle text.
     */
    private void initializeBattle() {
        encounterState_ = BATTLE_DISTANCE;
        boolean playerInitiative = false;
        int playerRoll = roll(ship_.getSailing(), Campaign.DEFAULT_CHANCE);
        int opponentRoll = roll(opponent_.getSailing(), Campaign.DEFAULT_CHANCE);
        if (playerRoll > opponentRoll) {
            playerInitiative = true;
        } else if (playerRoll < opponentRoll) {
            playerInitiative = false;
        } else if (GameActivity.random(2) == 0) {
            playerInitiative = true;
        }
        if (playerInitiative) {
            encounterText_ = opponent_.encounterReaction(this, ship_);
        } else {
            encounterText_ = opponent_.startInitiative(this, ship_);
        }
        // set to STATE_ENCOUNTERAPPROACH to give option of surrender
        status_ = STATE_ENCOUNTERAPPROACH;
        game_.showBattleView();
        return;
    }

    /**
     * Selects a random encounter
     */
    private Ship randomEncounter() {
        // Builds a stranger ship at sea. A nation roll and then a ship roll form a configuration
        // name made of the empire adjective, a space and the localized type word, which has to
        // match a name loaded from shipconf.xml.
        Ship ship;
        int natroll = GameActivity.random(10);
        String conf;
        // home port/nation encounter
        if (natroll > 3 && location_.getOwner() != null) {
            Empire shipFlag = location_.getOwner();
            int shiproll = GameActivity.random(10);
            // what type of ship
            switch (shiproll) {
                case 0:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.smuggler");
                    // smuggler
                    break;
                case 1:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.mailrunner");
                    // mailrunner
                    break;
                case 2:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.privateer");
                    // privateer
                    break;
                case 3:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.warship");
                    // warship
                    break;
                default:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                    //merchant is default
            }
        } else {
            if (natroll > 3) {
                natroll = GameActivity.random(4); // Great Britain, dutch, french, or spanish
            }
            Empire shipFlag = empires_.get(natroll);
            int shiproll = GameActivity.random(10);
            // type of ship
            switch (shiproll) {
                case 0:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.smuggler");
                    // smuggler
                    break;
                case 1:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.mailrunner");
                    // mailrunner
                    break;
                case 2:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.privateer");
                    // privateer
                    break;
                case 3:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.warship");
                    // warship
                    break;
                case 4:
                case 5:
                    // if nations are at war, show a smuggler
                    // otherwise just give a merchant
                    if (shipFlag.isAtWar(location_.getOwner())) {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.smuggler");
                        // smuggler
                    } else {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                        //merchant is default
                    }
                    break;
                case 6:
                case 7:
                    // if nations are at war, privateer
                    if (shipFlag.isAtWar(location_.getOwner())) {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.privateer");
                        // privateer
                    } else {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                        //merchant is default
                    }
                    break;
                default:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                    //merchant is default
            }
        }
        // No configuration for the built name means no encounter.
        ShipConfiguration shipConf = getShipConfiguration(conf);
        if (shipConf == null) {
            Log.e(TAG, "Could not identify ship configuration: " + conf);
            return null;
        }
        ship = shipConf.generateShip(this);
        // Initiative works as in initializeBattle, but a null text from the ship means it did not
        // engage, and no encounter is returned.
        encounterState_ = BATTLE_DISTANCE;
        boolean playerInitiative = false;
        int playerRoll = roll(ship_.getSailing(), Campaign.DEFAULT_CHANCE);
        int opponentRoll = roll(ship.getSailing(), Campaign.DEFAULT_CHANCE);
        if (playerRoll > opponentRoll) {
            playerInitiative = true;
        } else if (playerRoll < opponentRoll) {
            playerInitiative = false;
        } else if (GameActivity.random(2) == 0) {
            playerInitiative = true;
        }
        if (playerInitiative) {
            encounterText_ = ship.encounterReaction(this, ship_);
            if (encounterText_ == null) {
                return null;
            }
        } else {
            encounterText_ = ship.startInitiative(this, ship_);
            if (encounterText_ == null) {
                return null;
            }
        }
        // encounter at sea
        status_ = STATE_ENCOUNTERSEA;
        // STATE_ENCOUNTERSEA is set only when a ship is returned, so a null result leaves status_
        // unchanged.
        return ship;
    }

    /**
     * Selects an encounter found by searching
     */
    private Ship searchEncounter(int enc) {
        // Uses the same nation and ship tables as randomEncounter, but privateers and warships may
        // be swapped for merchants depending on difficulty, and the search successes boost the
        // player's initiative roll.
        Ship ship;
        int natroll = GameActivity.random(10);
        String conf;
        // diffMod is 4 minus the difficulty: 0 gives 4, 1 gives 3, 3 gives 1. A privateer or
        // warship result turns into a merchant when GameActivity.random(4) is below it, so lower
        // difficulties meet more merchants.
        int diffMod = 3 - (difficulty_ - 1);
        // home port/nation encounter
        if (natroll > 3 && location_.getOwner() != null) {
            Empire shipFlag = location_.getOwner();
            int shiproll = GameActivity.random(10);
            // what type of ship
            switch (shiproll) {
                case 0:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.smuggler");
                    // smuggler
                    break;
                case 1:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.mailrunner");
                    // mailrunner
                    break;
                case 2:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.privateer");
                    // privateer
                    if (GameActivity.random(4) < diffMod) {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                        //merchant is default
                    }
                    break;
                case 3:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.warship");
                    // warship
                    if (GameActivity.random(4) < diffMod) {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                        //merchant is default
                    }
                    break;
                default:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                    //merchant is default
            }
        } else {
            if (natroll > 3) {
                natroll = GameActivity.random(4); // Great Britain, dutch, french, or spanish
            }
            Empire shipFlag = empires_.get(natroll);
            int shiproll = GameActivity.random(10);
            // type of ship
            switch (shiproll) {
                case 0:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.smuggler");
                    // smuggler
                    break;
                case 1:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.mailrunner");
                    // mailrunner
                    break;
                case 2:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.privateer");
                    // privateer
                    if (GameActivity.random(4) < diffMod) {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                        //merchant is default
                    }
                    break;
                case 3:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.warship");
                    // warship
                    if (GameActivity.random(4) < diffMod) {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                        //merchant is default
                    }
                    break;
                case 4:
                case 5:
                    // if nations are at war, show a smuggler
                    // otherwise just give a merchant
                    if (shipFlag.isAtWar(location_.getOwner())) {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.smuggler");
                        // smuggler
                    } else {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                        //merchant is default
                    }
                    break;
                case 6:
                case 7:
                    // if nations are at war, privateer
                    if (shipFlag.isAtWar(location_.getOwner())) {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.privateer");
                        // privateer
                    } else {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                        //merchant is default
                    }
                    // In the foreign table the merchant swap applies to rolls 6 and 7 whether or
                    // not the war check already chose a merchant.
                    if (GameActivity.random(4) < diffMod) {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                        //merchant is default
                    }
                    break;
                default:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                    //merchant is default
            }
        }
        ShipConfiguration shipConf = getShipConfiguration(conf);
        if (shipConf == null) {
            Log.e(TAG, "Could not identify ship configuration: " + conf);
            return null;
        }
        ship = shipConf.generateShip(this);
        encounterState_ = BATTLE_DISTANCE;
        boolean playerInitiative = false;
        // Adds enc minus 1 sailing dice: three search successes give the player two extra dice for
        // initiative.
        int playerRoll = roll(ship_.getSailing() + (enc - 1), Campaign.DEFAULT_CHANCE);
        int opponentRoll = roll(ship.getSailing(), Campaign.DEFAULT_CHANCE);
        if (playerRoll > opponentRoll) {
            playerInitiative = true;
        } else if (playerRoll < opponentRoll) {
            playerInitiative = false;
        } else if (GameActivity.random(2) == 0) {
            playerInitiative = true;
        }
        if (playerInitiative) {
            encounterText_ = ship.encounterReaction(this, ship_);
            if (encounterText_ == null) {
                return null;
            }
        } else {
            encounterText_ = ship.startInitiative(this, ship_);
            if (encounterText_ == null) {
                return null;
            }
        }
        // encounter at sea
        status_ = STATE_ENCOUNTERSEA;
        return ship;
    }

    /**
     * Selects an encounter upon entering a port
     */
    private Ship portEncounter() {
        // Encounter on arrival at a port. A nation roll above 3 always uses the area's owner with
        // a defensive mix: 0 mailrunner, 1 and 2 warship, 3 to 7 patrol, any other value merchant.
        Ship ship;
        int natroll = GameActivity.random(10);
        String conf;
        // home port/nation encounter
        if (natroll > 3) {
            Empire shipFlag = location_.getOwner();
            int shiproll = GameActivity.random(10);
            // what type of ship
            switch (shiproll) {
                case 0:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.mailrunner");
                    // mailrunner
                    break;
                case 1:
                case 2:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.warship");
                    // warship
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.patrol");
                    // patrol
                    break;
                default:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                    //merchant is default
            }
        } else {
            // The nation roll is 3 or less here and indexes empires_ directly; this foreign table
            // matches randomEncounter's.
            Empire shipFlag = empires_.get(natroll);
            int shiproll = GameActivity.random(10);
            // type of ship
            switch (shiproll) {
                case 0:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.smuggler");
                    // smuggler
                    break;
                case 1:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.mailrunner");
                    // mailrunner
                    break;
                case 2:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.privateer");
                    // privateer
                    break;
                case 3:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.warship");
                    // warship
                    break;
                case 4:
                case 5:
                    // if nations are at war, show a smuggler
                    // otherwise just give a merchant
                    if (shipFlag.isAtWar(location_.getOwner())) {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.smuggler");
                        // smuggler
                    } else {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                        //merchant is default
                    }
                    break;
                case 6:
                case 7:
                    // if nations are at war, privateer
                    if (shipFlag.isAtWar(location_.getOwner())) {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.privateer");
                        // privateer
                    } else {
                        conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                        //merchant is default
                    }
                    break;
                default:
                    conf = shipFlag.getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                    //merchant is default
            }
        }

        ShipConfiguration shipConf = getShipConfiguration(conf);
        if (shipConf == null) {
            Log.e(TAG, "Could not identify ship configuration: " + conf);
            return null;
        }
        ship = shipConf.generateShip(this);
        encounterState_ = BATTLE_DISTANCE;
        boolean playerInitiative = false;
        int playerRoll = roll(ship_.getSailing(), Campaign.DEFAULT_CHANCE);
        int opponentRoll = roll(ship.getSailing(), Campaign.DEFAULT_CHANCE);
        if (playerRoll > opponentRoll) {
            playerInitiative = true;
        } else if (playerRoll < opponentRoll) {
            playerInitiative = false;
        } else if (GameActivity.random(2) == 0) {
            playerInitiative = true;
        }
        if (playerInitiative) {
            encounterText_ = ship.encounterReaction(this, ship_);
            if (encounterText_ == null) {
                return null;
            }
        } else {
            encounterText_ = ship.startInitiative(this, ship_);
            if (encounterText_ == null) {
                return null;
            }
        }
        // set to STATE_ENCOUNTERAPPROACH to give option of surrender
        status_ = STATE_ENCOUNTERAPPROACH;
        // The approach status lets the player surrender to a patrol for inspection, see
        // canSurrender and battleSubmit.
        return ship;
    }

    /**
     * Enters port by convention: allows other possible views to show
     */
    public void enter() {
        // Only arrivals from open sea risk a port encounter; with area value 4 the roll uses 4
        // dice at 30% each.
        if (status_ == STATE_SEA) {
            int encounter = roll(location_.getValue(), Campaign.PORT_ENCOUNTER);
            if (encounter > 0) {
                opponent_ = portEncounter();
                // if there is an encounter, leave method early
                if (opponent_ != null) {
                    game_.showBattleView();
                    // Returning here leaves status_ at STATE_ENCOUNTERAPPROACH; distanced and
                    // battleSubmit later set STATE_PORT for the outcomes that reach the port.
                    return;
                }
            }
        }
        Empire owner = location_.getOwner();
        // An area with no owner shows no port and leaves status_ unchanged; otherwise a threat
        // level above 1 closes the port unless the player holds that nation's letter of marque.
        if (owner != null) {
            Reputation rep = reputations_.get(owner.getName());
            if (rep.getThreatLevel() > 1 && !rep.letterOfMarque_) {
                status_ = STATE_CLOSEDPORT;
                game_.showClosedPortView();
            } else {
                initializePort();
            }
        }
    }

    /**
     * Sets port and port stocks to reflect all relevant data
     */
    public void initializePort() {
        // Sets port status first; restocking below happens only for a different Area object or
        // after more than 3 months, so a quick return keeps the old prices, stock, crew and
        // shipyard offer.
        status_ = STATE_PORT;
        Empire owner = location_.getOwner();
        Reputation rep = reputations_.get(owner.getName());
        // new port occurs under two conditions
        // it is a new port or it has been a long while (more than 3 months) at the old port
        if (location_ != lastPort_ || lastTimeInPort_ > 3) {
            // set port costs
            letterCost_ = 500 + (GameActivity.random(11) * 100);

            // set up random goods available in port
            merchantGoods_.clear();
            for (int i = 0; i < tradeGoods_.size(); i++) {
                // The letter cost above is 500 plus 100 times GameActivity.random(11); the threat
                // flag passed to getStock is the same threat-above-1 condition that closes ports
                // in enter.
                merchantGoods_.add(tradeGoods_.get(i).getStock(location_, ship_.getBargain(), (rep.getThreatLevel() > 1)));
            }
            // shipyardOffer replaces opponent_ with a ship for sale, so any ship left from the
            // arrival encounter is dropped here.
            shipyardOffer();
            crewAvailable_ = 0;
            // Crew for hire comes in batches of GameActivity.random(6) times 5, one batch per
            // point of area value, plus one at rank 1 or higher and another at rank 5 or higher:
            // area value 2 at rank 5 gives 4 batches.
            int reps = location_.getValue();
            if (getRank(location_.getOwner()) > 0) {
                reps++;
            }
            if (getRank(location_.getOwner()) >= 5) {
                reps++;
            }
            for (int i = 0; i < reps; i++) {
                crewAvailable_ += GameActivity.random(6) * 5;
            }
            // A nation with threat level above 1 offers no improvement and no ship, and half the
            // crew, rounded down.
            if (rep.getThreatLevel() > 1) {
                improvement_ = null;
                opponent_ = null;
                crewAvailable_ /= 2;
            }
        }
        lastPort_ = location_;
        // Refreshed on every visit, even without restocking: 100 gold per threat point.
        amnestyCost_ = COST_AMNESTY * rep.threatPoints_;
        cannonCost_ = COST_CANNON;
        location_.knowEvent();
        // Rumors offered are cunning successes plus one, capped at 3 and then at the number of
        // unknown events, so the count can drop to 0.
        rumorAvailable_ = roll(ship_.getCunning(), Campaign.DEFAULT_CHANCE) + 1;
        if (rumorAvailable_ > 3) {
            rumorAvailable_ = 3;
        }
        // make sure there are enough unknown rumors
        int unknownEvents = 0;
        for (int i = 0; i < gameEvents_.size(); i++) {
            if (!gameEvents_.get(i).isKnown()) {
                unknownEvents++;
            }
        }
        if (rumorAvailable_ > unknownEvents) {
            rumorAvailable_ = unknownEvents;
        }
        game_.showPortView();
    }

    private void shipyardOffer() {
        // Up to twice the area value in cannons, one random improvement, and a ship from the
        // owner's shipyard configuration, kept in opponent_ for getShipPurchaseInfo and buyShip.
        cannonAvailable_ = GameActivity.random(location_.getValue() * 2);
        improvement_ = improvements_.get(GameActivity.random(improvements_.size()));

        String conf = location_.getOwner().getAdjective() + " " + TextLibrary.getString("shiptype.shipyard");
        ShipConfiguration shipConf = getShipConfiguration(conf);
        if (shipConf == null) {
            Log.e(TAG, "Could not identify ship configuration: " + conf);
            opponent_ = null;
        } else {
            opponent_ = shipConf.generateShipPurchase(location_.getValue());
        }
    }

    /**
     * Rolls the number of dice and returns the total number of successes (with the specified chance)
     *
     * @param numberRolls   The number of dice to roll
     * @param successChance The chance per dice-roll of success (0-100)
     * @return The total number of successes
     */
    public int roll(int numberRolls, int successChance) {
        int ret = 0;
        for (int i = 0; i < numberRolls; i++) {
            // nextInt(100) yields 0 to 99, so a chance of 30 succeeds on 30 of the 100 values;
            // roll(3, 30) returns 0 to 3, and zero or negative dice return 0.
            if (random_.nextInt(100) < successChance) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Advances the game by one month
     */
    private void passTime() {
        // Month 12 rolls over to month 1 of the next year; skill gains and losses are tied to that
        // change of year.
        month_++;
        if (month_ > 12) {
            month_ = 1;
            year_++;
            if (year_ <= 1660) // after 1660 no earning experience
            {
                skillPoints_++;
                toast(TextLibrary.getString("info.gainskill"));
            }

            if (year_ > 1675) //after 1675 will lose experience
            {
                ship_.reduceSkill();
                toast(TextLibrary.getString("info.loseskill"));
                if (ship_.lowSkill()) {
                    toast(TextLibrary.getString("info.retiresoon"));
                }
                if (ship_.mustRetire() || year_ > 1675) { // automatically retire
                    // Retiring ends the monthly update early, so ship, map, events and diplomacy
                    // do not advance.
                    retirePirate(true);
                    return;

                }
            }
        }
        // time passing in a port for this long makes goods reload
        lastTimeInPort_++;
        // Clearing this lets the governor do business again this month.
        governorAction_ = false;
        // passes time for the ship
        ship_.passTime(this);
        // passes time on the map
        campaignMap_.passTime(this);
        // after time passes a new event may occur in a random place
        Area place = campaignMap_.getRandomArea();
        // Events land only in owned areas; each is a clone of a random template so its state is
        // separate, and it is tracked only if setEvent accepts it.
        if (place.getOwner() != null) {
            GameEvent event = eventTypes_.get(GameActivity.random(eventTypes_.size())).clone();
            if (place.setEvent(event)) {
                // add event to list of game events
                gameEvents_.add(event);
            }
        }
        // Redraw after the ship, map and events have changed.
        campaignMap_.draw(game_, location_);
        // checks for diplomacy issues
        if (GameActivity.random(100) < Campaign.DIPLOMACY_CHANCE) {
            diplomacy();
        }
    }

    /**
     * Determines what happpens with diplomatic situation in world
     */
    private void diplomacy() {
        // if the player has a letter of marque with a nation, that nation must attack
        for (int i = 0; i < empires_.size(); i++) {
            // The first nation that granted the player a letter of marque and is at peace is
            // pushed into a war with a random empire, and that ends this round.
            Empire emp = empires_.get(i);
            Reputation rep = reputations_.get(emp.getName());
            if (rep.letterOfMarque_ && !emp.isAtWar()) {
                emp.declareWar(this, empires_.get(GameActivity.random(empires_.size())));
                return;
            }
        }
        // Otherwise one random empire acts: it makes peace if at war and GameActivity.random(3)
        // gives 0; failing that it forms an alliance on another 0, and otherwise it declares war.
        Empire emp = empires_.get(GameActivity.random(empires_.size()));
        // an empire at war may make peace; otherwise it may ally or declare war
        if (emp.isAtWar() && GameActivity.random(3) == 0) {
            emp.makePeace(this);
        } else if (GameActivity.random(3) == 0) {
            emp.createAlly(this, empires_.get(GameActivity.random(empires_.size())));
        } else {
            emp.declareWar(this, empires_.get(GameActivity.random(empires_.size())));
        }
    }

    /**
     * Checks if ship can legally move to a specific area next turn
     *
     * @param area The area to move to
     * @return True if the area can be moved to, false otherwise
     */
    public boolean canMove(Area area) {
        return campaignMap_.canMove(location_, area);
    }

    //////////////////////////////////////////
    //////////////////////////////////////////

    public String getDate() {
        String ret;
        // Months outside 1 to 12 give Error; the result is the month name, a space and the year.
        switch (month_) {
            case 1:
                ret = TextLibrary.getString("month.1");
                break;
            case 2:
                ret = TextLibrary.getString("month.2");
                break;
            case 3:
                ret = TextLibrary.getString("month.3");
                break;
            case 4:
                ret = TextLibrary.getString("month.4");
                break;
            case 5:
                ret = TextLibrary.getString("month.5");
                break;
            case 6:
                ret = TextLibrary.getString("month.6");
                break;
            case 7:
                ret = TextLibrary.getString("month.7");
                break;
            case 8:
                ret = TextLibrary.getString("month.8");
                break;
            case 9:
                ret = TextLibrary.getString("month.9");
                break;
            case 10:
                ret = TextLibrary.getString("month.10");
                break;
            case 11:
                ret = TextLibrary.getString("month.11");
                break;
            case 12:
                ret = TextLibrary.getString("month.12");
                break;
            default:
                ret = "Error";
        }
        ret += " ";
        ret += Integer.toString(year_);
        return ret;
    }

    public String getGoldText() {
        return Integer.toString(gold_) + TextLibrary.getString("p.gold");
    }

    public Bitmap getShipImage() {
        return game_.getImages().getBitmap(ship_.getImage());
    }

    public String getShipName() {
        return ship_.getName();
    }

    public String getShipHull() {
        return ship_.getHullText();
    }

    public int getShipHullColor() {
        return ship_.getHullColor();
    }

    public String getShipMast() {
        return ship_.getRiggingText();
    }

    public int getShipMastColor() {
        return ship_.getMastColor();
    }

    public String getShipRigging() {
        return ship_.getSpeedText();
    }

    public int getShipRiggingColor() {
        return ship_.getRiggingColor();
    }

    public String getShipCrew() {
        return ship_.getCrewText();
    }

    public int getShipCrewColor() {
        return ship_.getCrewColor();
    }

    public String getShipCannon() {
        return ship_.getCannonText();
    }

    public int getShipCannonColor() {
        return ship_.getCannonColor();
    }

    public String getShipCargo() {
        return ship_.getCargoText();
    }

    public int getShipCargoColor() {
        return ship_.getCargoColor();
    }

    public Bitmap getOppImage() {
        // Opponent bitmaps use the ship's image name with an _o suffix.
        return game_.getImages().getBitmap(opponent_.getImage() + "_o");
    }

    public String getOppName() {
        return opponent_.getName();
    }

    public String getOppType() {
        return opponent_.getTypeName();
    }

    public String getOppHull() {
        return opponent_.getHullText();
    }

    public String getOppMast() {
        return opponent_.getRiggingText();
    }

    public String getOppRigging() {
        return opponent_.getSpeedText();
    }

    public String getOppCrew() {
        return opponent_.getCrewText();
    }

    public String getOppCannon() {
        return opponent_.getCannonText();
    }

    public String getOppCargo() {
        return opponent_.getCargoText();
    }

    public int getOppHullColor() {
        return opponent_.getHullColor();
    }

    public int getOppMastColor() {
        return opponent_.getMastColor();
    }

    public int getOppRiggingColor() {
        return opponent_.getRiggingColor();
    }

    public int getOppCrewColor() {
        return opponent_.getCrewColor();
    }

    public int getOppCannonColor() {
        return opponent_.getCannonColor();
    }

    public int getOppCargoColor() {
        return opponent_.getCargoColor();
    }

    public String getPirateName() {
        return name_;
    }

    public String getPirateLeading() {
        return Integer.toString(ship_.getLeading());
    }

    public String getPirateSailing() {
        return Integer.toString(ship_.getSailing());
    }

    public String getPirateBargain() {
        return Integer.toString(ship_.getBargain());
    }

    public String getPirateCunning() {
        return Integer.toString(ship_.getCunning());
    }

    public String getCrewLoyalty() {
        return Integer.toString(loyalty_);
    }

    public String getPirateReputation() {
        String ret = TextLibrary.getString("status.reputation");
        ret += " ";
        // The cases cover the 0 to 5 range of getPirateReputationLevel, so every level has a text
        // key.
        switch (getPirateReputationLevel()) {
            case 0:
                ret += TextLibrary.getString("rep.0");
                break;
            case 1:
                ret += TextLibrary.getString("rep.1");
                break;
            case 2:
                ret += TextLibrary.getString("rep.2");
                break;
            case 3:
                ret += TextLibrary.getString("rep.3");
                break;
            case 4:
                ret += TextLibrary.getString("rep.4");
                break;
            case 5:
                ret += TextLibrary.getString("rep.5");
                break;
        }
        return ret;
    }

    public int getPirateReputationLevel() {
        // Thresholds double: below 4 is 0, 4 to 7 is 1, 8 to 15 is 2, 16 to 31 is 3, 32 to 63 is
        // 4, 64 and above is 5; notoriety 10 gives level 2.
        return (notoriety_ < 4) ? 0 : (notoriety_ < 8) ? 1 : (notoriety_ < 16) ? 2
                : (notoriety_ < 32) ? 3 : (notoriety_ < 64) ? 4 : 5;
    }

    public String getPirateStatus() {
        String ret = TextLibrary.getString("status.pirate") + " ";
        // All rank texts come first, then all license texts, then all reputation texts, each in
        // British, Dutch, French, Spanish order.
        ret += reputations_.get("Great Britain").rankStatusText();
        ret += reputations_.get("Dutch Republic").rankStatusText();
        ret += reputations_.get("France").rankStatusText();
        ret += reputations_.get("Spain").rankStatusText();
        ret += reputations_.get("Great Britain").licenseText();
        ret += reputations_.get("Dutch Republic").licenseText();
        ret += reputations_.get("France").licenseText();
        ret += reputations_.get("Spain").licenseText();
        ret += reputations_.get("Great Britain").getReputationText();
        ret += reputations_.get("Dutch Republic").getReputationText();
        ret += reputations_.get("France").getReputationText();
        ret += reputations_.get("Spain").getReputationText();
        return ret;
    }

    public String getPortName() {
        return location_.getName();
    }

    public String getPortInfo() {
        Reputation rep = reputations_.get(location_.getOwner().getName());
        return location_.getInfo(rep.getThreatLevel());
    }

    public String getClosedPortInfo() {
        return location_.getClosedInfo();
    }

    public String getClosedPortOption() {
        return location_.getClosedOption(ship_.getOwner(), ship_.getCunning());
    }

    public CharSequence getGovernorName() {
        return location_.getGovernorName();
    }

    public String getGovernorInfo() {
        // Null guards make the governor text null when there is no location, owner or reputation.
        if (location_ == null) {
            return null;
        }
        if (location_.getOwner() == null) {
            return null;
        }
        Reputation rep = reputations_.get(location_.getOwner().getName());
        if (rep == null) {
            return null;
        }
        return location_.getGovernorInfo(rep);
    }

    public boolean canBuyLetter() {
        if (location_ == null) {
            return false;
        }
        if (location_.getOwner() == null) {
            return false;
        }
        Reputation rep = reputations_.get(location_.getOwner().getName());
        if (rep == null) {
            return false;
        }
        // A letter needs no existing letter, enough gold and a threat level of 0 or below.
        return (!rep.letterOfMarque_ && gold_ >= letterCost_ && rep.getThreatLevel() <= 0);
    }

    public void buyLetter() {
        // Checks gold and an existing letter again; a purchase uses up the governor's deal for the
        // month.
        if (gold_ >= letterCost_) {
            Reputation rep = reputations_.get(location_.getOwner().getName());
            if (rep == null || rep.letterOfMarque_) {
                return;
            }
            gold_ -= letterCost_;
            rep.letterOfMarque_ = true;
            governorAction_ = true;
        }
    }

    public void buyAmnesty() {
        if (gold_ >= amnestyCost_) {
            Reputation rep = reputations_.get(location_.getOwner().getName());
            if (rep != null) {
                gold_ -= amnestyCost_;
                // Threat points drop to 0, and the amnesty uses up the governor's deal for the
                // month.
                rep.threatPoints_ = 0;
                governorAction_ = true;
            }
        }
    }

    public boolean canBuyAmnesty() {
        if (location_ == null) {
            return false;
        }
        if (location_.getOwner() == null) {
            return false;
        }
        Reputation rep = reputations_.get(location_.getOwner().getName());
        if (rep == null) {
            return false;
        }

        // Offered only when the nation's threat level is above 0.
        return (gold_ >= amnestyCost_ && rep.getThreatLevel() > 0);
    }

    public Vector<Cargo> getMerchantGoods() {
        // Returns the live list, so changes made through it alter the port stock that saveGame
        // writes.
        return merchantGoods_;
    }

    public void changeGold(int gold) {
        // Negative amounts spend gold; no lower bound is applied.
        gold_ += gold;
    }

    public Vector<Cargo> getShipGoods() {
        return ship_.getGoods();
    }

    public int getGold() {
        return gold_;
    }

    public int getCannonavailable() {
        return cannonAvailable_;
    }

    public int getCannonCost() {
        return cannonCost_;
    }

    // cost of repairs depends on rank with the port's owner
    public int getRepairCost() {
        // Base 50 gold per repair point drops by 5 at rank 2 and again at rank 5: rank 5 with 3
        // repair points costs 3 × 40 = 120.
        int rank = getRank(location_.getOwner());
        int baseCost = Campaign.COST_CANNON;
        if (rank >= 2) {
            baseCost -= (Campaign.COST_CANNON * 0.1);
        }
        if (rank >= 5) {
            baseCost -= (Campaign.COST_CANNON * 0.1);
        }
        return ship_.getRepair() * baseCost;
    }

    public String getTavernName() {
        return location_.getTavernName();
    }

    public String getTavernInfo() {
        // Text arguments are port name, crew for hire and rum cost.
        String[] text = new String[]{location_.getName(), Integer.toString(crewAvailable_), Integer.toString(rumCost())};
        String ret = TextLibrary.getString("tavern.intro", text);
        if (isRumorAvailable()) {
            ret += " ";
            ret += TextLibrary.getString("tavern.rumor");
        }
        return ret;
    }

    public String getTavernCrew() {
        String[] text = new String[]{location_.getName(), Integer.toString(crewAvailable_), Integer.toString(rumCost())};
        String ret;
        if (crewAvailable_ > 0) {
            ret = TextLibrary.getString("tavern.available", text);
        } else {
            ret = TextLibrary.getString("tavern.notavailable", text);
        }
        return ret;
    }

    public String getTavernRum() {
        String[] text = new String[]{location_.getName(), Integer.toString(crewAvailable_), Integer.toString(rumCost())};
        String ret;
        // Three outcomes: rum on offer (free when the cost is 0), not needed because loyalty is
        // above 5, or too costly.
        if (canProvideRum()) {
            if (rumCost() == 0) {
                ret = TextLibrary.getString("tavern.rumfree");
            } else {
                ret = TextLibrary.getString("tavern.rumcost", text);
            }
        } else {
            if (loyalty_ > 5) {
                ret = TextLibrary.getString("tavern.norumneed", text);
            } else {
                ret = TextLibrary.getString("tavern.norumcost", text);
            }
        }
        return ret;
    }

    // for tavern views
    public boolean isRumorAvailable() {
        // buyRumor charges one gold, hence the gold check.
        return (rumorAvailable_ > 0 && gold_ > 0);
    }

    public boolean canRecruit() {
        // Recruiting lowers loyalty by one, so it needs loyalty above 0 as well as crew for hire
        // and an undermanned ship.
        return (crewAvailable_ > 0 && ship_.isUndermanned() && loyalty_ > 0);
    }

    ///////////
    // setInfo:

    public void addShipConfiguration(ShipConfiguration shipConf) {
        configurations_.add(shipConf);
    }

    public ShipConfiguration getShipConfiguration(String confType) {
        // Names are compared exactly, so the adjective plus type strings built in the encounter
        // methods must match shipconf.xml entries, including the localized type word.
        for (int i = 0; i < configurations_.size(); i++) {
            if (configurations_.get(i).getName().equals(confType)) {
                return configurations_.get(i);
            }
        }
        return null;
    }

    /////////
    // Battle

    // encounter text
    public String getBattleText() {
        return encounterText_;
    }

    public void battleBroadside() {
        // Every attacking action begins with playerAttacks. The ship action can end the battle
        // through sunk, boarded or distanced; only if it did not does the opponent answer, and a
        // player ship that is defeated but still afloat then surrenders automatically.
        playerAttacks();
        encounterText_ = ship_.battleBroadside(this, opponent_);
        if (encounterState_ != BATTLE_ENDED) {
            encounterText_ += " ";
            encounterText_ += opponent_.battleAI(this, ship_);
            if (ship_.isDefeated() && !ship_.isSunk()) {
                battleSubmit();
            }
        }
    }

    public void battleRigging() {
        playerAttacks();
        encounterText_ = ship_.battleRigging(this, opponent_);
        if (encounterState_ != BATTLE_ENDED) {
            encounterText_ += " ";
            encounterText_ += opponent_.battleAI(this, ship_);
            if (ship_.isDefeated() && !ship_.isSunk()) {
                battleSubmit();
            }
        }
    }

    public void battleDeck() {
        playerAttacks();
        encounterText_ = ship_.battleDeck(this, opponent_);
        if (encounterState_ != BATTLE_ENDED) {
            encounterText_ += " ";
            encounterText_ += opponent_.battleAI(this, ship_);
            if (ship_.isDefeated() && !ship_.isSunk()) {
                battleSubmit();
            }
        }
    }

    public void battleBoarding() {
        playerAttacks();
        encounterText_ = ship_.battleBoarding(this, opponent_);
        if (encounterState_ != BATTLE_ENDED) {
            encounterText_ += " ";
            encounterText_ += opponent_.battleAI(this, ship_);
            // Boarding also skips the automatic surrender when ship_.isLost() is true.
            if (ship_.isDefeated() && !ship_.isSunk() && !ship_.isLost()) {
                battleSubmit();
            }
        }
    }

    public void battleClose() {
        playerAttacks();
        encounterText_ = ship_.battleClose(this, opponent_);
        if (encounterState_ != BATTLE_ENDED) {
            encounterText_ += " ";
            encounterText_ += opponent_.battleAI(this, ship_);
            if (ship_.isDefeated() && !ship_.isSunk()) {
                battleSubmit();
            }
        }
    }

    public void battleDistance() {
        // Opening distance is the only action that does not call playerAttacks, so on its own it
        // neither starts a battle nor touches reputations.
        encounterText_ = ship_.battleDistance(this, opponent_);
        if (encounterState_ != BATTLE_ENDED) {
            encounterText_ += " ";
            encounterText_ += opponent_.battleAI(this, ship_);
            if (ship_.isDefeated() && !ship_.isSunk()) {
                battleSubmit();
            }
        }
    }

    /*
     * Surrender and boarding/sunk conditions
     */
    public void battleSubmit() {
        // Surrendering to a patrol on a port approach is an inspection: the ship's goods are
        // removed only if it carries contraband for the port's owner, and either way the player
        // ends up in port.
        if (opponent_.isPatrol() && status_ == STATE_ENCOUNTERAPPROACH) {
            String[] text = new String[]{opponent_.getName(), opponent_.getTypeName()};
            encounterText_ = TextLibrary.getString("enc.playerinspected", text);
            encounterState_ = BATTLE_ENDED;
            if (ship_.hasContraband(location_.getOwner())) {
                ship_.removeGoods();
                encounterText_ += " ";
                encounterText_ += TextLibrary.getString("enc.hascontraband");
                status_ = STATE_PORT;
            } else {
                encounterText_ += " ";
                encounterText_ += TextLibrary.getString("enc.nocontraband");
                status_ = STATE_PORT;
            }
        } else if (opponent_.isPirate()) {
            // A pirate captor takes the goods and lets the player sail on; this branch leaves
            // encounterState_ alone and appends to the current battle text.
            ship_.removeGoods();
            encounterText_ += " ";
            encounterText_ += TextLibrary.getString("enc.piratewins");
            status_ = STATE_SEA;
        } else {
            // Any other captor puts the player on trial: the location moves to the captor nation's
            // area and 3 plus GameActivity.random(7) months pass; month 11 plus 5 wraps once to
            // month 4 of the next year.
            String[] text = new String[]{opponent_.getName(), opponent_.getTypeName()};
            encounterText_ = TextLibrary.getString("enc.playersurrender", text);
            encounterState_ = BATTLE_ENDED;
            status_ = STATE_TRIAL;
            // set location to owning nation for trial
            location_ = campaignMap_.getArea(opponent_.getOwner());
            month_ += (GameActivity.random(7) + 3);
            if (month_ > 12) {
                month_ -= 12;
                year_++;
            }
        }
    }

    // battle details
    public boolean isDistanceEncounter() {
        return encounterState_ == BATTLE_DISTANCE;
    }

    public boolean isCloseEncounter() {
        return encounterState_ == BATTLE_CLOSE;
    }

    public boolean isBoardingEncounter() {
        return encounterState_ == BATTLE_BOARD;
    }

    public void setBattleDistance() {
        encounterState_ = BATTLE_DISTANCE;
    }

    public void setBattleClose() {
        encounterState_ = BATTLE_CLOSE;
    }

    public void setBattleBoarding() {
        encounterState_ = BATTLE_BOARD;
    }

    public String getBattleDistance() {
        String text;
        // No text once the battle has ended.
        switch (encounterState_) {
            case BATTLE_DISTANCE:
                text = TextLibrary.getString("enc.distance");
                break;
            case BATTLE_CLOSE:
                text = TextLibrary.getString("enc.close");
                break;
            case BATTLE_BOARD:
                text = TextLibrary.getString("enc.board");
                break;
            default:
                text = null;
        }
        return text;
    }

    public boolean isPlunderView() {
        return status_ == STATE_PLUNDER;
    }

    public String getPirateEquipment() {
        return ship_.getModificationText();
    }

    public CharSequence getOppEquipment() {
        return opponent_.getModificationText();
    }

    public Vector<Cargo> getOpponentGoods() {
        return opponent_.getGoods();
    }

    public void commandeerShip() {
        if (opponent_ != null) {
            ship_.takeControl(opponent_);
        }
    }

    public boolean isBattleView() {
        return status_ == STATE_BATTLESEA || status_ == STATE_BATTLEAPPROACH
                || status_ == STATE_ENCOUNTERSEA || status_ == STATE_ENCOUNTERAPPROACH;
    }

    public boolean isPortView() {
        return status_ == STATE_PORT;
    }

    public boolean isSunkView() {
        return status_ == STATE_SUNK;
    }

    public boolean isTrialView() {
        return status_ == STATE_TRIAL;
    }

    // common end: stateInfo
    public String getEndInfo() {
        return statusText_;
    }

    public String getTrialInfo() {
        String ret;
        // On difficulty 0 the trial always succeeds and the text says it was skipped.
        if (isTrialSurvive()) {
            if (difficulty_ == 0) {
                ret = TextLibrary.getString("trial.skiptrial");
            } else {
                ret = TextLibrary.getString("trial.wontrial");
            }
        } else {
            ret = TextLibrary.getString("trial.losttrial");
        }
        return ret;
    }

    public boolean isTrialSurvive() {
        // survive
        if (difficulty_ == 0) {
            return true;
        } else {
            // The outcome comes from the reputation with the captor's nation, so opponent_ must be
            // set; sneak generates one for this purpose.
            return reputations_.get(opponent_.getOwner().getName()).surviveTrial();
        }
    }

    public void resolveTrial() {
        // Surviving costs the letter of marque with the captor's nation and lands the player in
        // that nation's area with port status.
        reputations_.get(opponent_.getOwner().getName()).letterOfMarque_ = false;
        // get Area by nation
        location_ = campaignMap_.getArea(opponent_.getOwner());
        status_ = STATE_PORT;
    }

    public void sunk(Ship sinker) {
        // When the ship passed in is the player's own, the game ends as sunk; any other ship
        // counts as a sunk opponent: 2 notoriety, one ship taken, and all four reputations
        // notified.
        encounterState_ = BATTLE_ENDED;
        if (ship_ == sinker) {
            status_ = STATE_SUNK;
            statusText_ = TextLibrary.getString("sunk.text");
        } else {
            notoriety_ += 2;
            shipsTaken_++;
            reputations_.get("Spain").shipDefeated(opponent_);
            reputations_.get("France").shipDefeated(opponent_);
            reputations_.get("Great Britain").shipDefeated(opponent_);
            reputations_.get("Dutch Republic").shipDefeated(opponent_);
            status_ = STATE_SEA;
        }
    }

    public void boarded(Ship captor) {
        // When the ship passed in is the player's own, the player is the one taken: a pirate
        // opponent ends the game as sunk, any other leads to trial; otherwise plunder runs with
        // that ship as captor.
        encounterState_ = BATTLE_ENDED;
        if (ship_ == captor) {
            if (opponent_.isPirate()) {
                encounterState_ = BATTLE_ENDED;
                status_ = STATE_SUNK;
                statusText_ = TextLibrary.getString("sunk.pirate");
            } else {
                status_ = STATE_TRIAL;
            }
        } else {
            plunder(captor);
        }
    }

    public void distanced() {
        encounterState_ = BATTLE_ENDED;
        // Escaping during a port approach leads into port, except from a patrol, which sends the
        // player back to sea; at sea the player stays at sea.
        if (status_ == STATE_ENCOUNTERAPPROACH) {
            if (opponent_.isPatrol()) {
                status_ = STATE_SEA;
            } else {
                status_ = STATE_PORT;
            }
        } else {
            status_ = STATE_SEA;
        }
    }

    public void plunder(Ship captor) {
        // Plunder gives 1 notoriety and 1 loyalty, notifies all four reputations, takes cannons
        // from the captor ship when the player needs them and adds the opponent's gold; the cannon
        // count picks the text.
        encounterState_ = BATTLE_ENDED;
        notoriety_++;
        shipsTaken_++;
        reputations_.get("Spain").shipDefeated(opponent_);
        reputations_.get("France").shipDefeated(opponent_);
        reputations_.get("Great Britain").shipDefeated(opponent_);
        reputations_.get("Dutch Republic").shipDefeated(opponent_);
        changeLoyalty(1);
        status_ = STATE_PLUNDER;
        int cannons = 0;
        if (ship_.needsCannon()) {
            cannons = ship_.takeCannon(captor);
        }
        String[] text = new String[]{captor.getName(), captor.getTypeName(), Integer.toString(captor.getGold()), Integer.toString(cannons)};
        gold_ += opponent_.getGold();
        if (cannons == 0) {
            statusText_ = TextLibrary.getString("enc.plundership0", text);
        } else {
            statusText_ = TextLibrary.getString("enc.plundership1", text);
        }
    }

    public String getStatusText() {
        return statusText_;
    }

    // all trade goods in the game
    public Vector<TradeGood> getTradeGoods() {
        return tradeGoods_;
    }

    public boolean hasShipCapacity() {
        return ship_.hasCapacity();
    }

    public boolean canCommander() {
        // Taking over the prize is allowed when the number of cargo entries aboard fits within the
        // opponent's cargo value.
        return ship_.getGoods().size() <= opponent_.getCargo();
    }

    public Area getLocation() {
        return location_;
    }

    public String getPlayerText() {
        // Format: name, then gold with the gold word in parentheses, then the date.
        String ret = name_;
        ret += " (";
        ret += Integer.toString(gold_);
        ret += TextLibrary.getString("p.gold");
        ret += "), ";
        ret += getDate();
        return ret;
    }

    public String getCapacityText() {
        return ship_.getCapacityText();
    }

    public boolean isImprovementAvailable() {
        // False when nothing is on offer or the ship already has that improvement.
        return (improvement_ != null && !ship_.hasImprovement(improvement_));
    }

    public String getImprovementText() {
        if (improvement_ == null) {
            return null;
        }
        double discount = 1;
        // Rank 4 or higher with the port's nation gives a 20% discount, the same rule
        // buyImprovement applies.
        if (getRank(location_.getOwner()) >= 4) {
            discount = 0.8;
        }
        return improvement_.getMerchantDescription(ship_, discount);
    }

    // purchase equipment
    public boolean canBuyCannon() {
        return (gold_ >= cannonCost_ && ship_.needsCannon());
    }

    public boolean canRepairShip() {
        return gold_ >= getRepairCost();
    }

    public boolean canImproveShip() {
        // improvement_ must be set, so this is meaningful only when isImprovementAvailable is
        // true.
        return gold_ >= improvement_.getCost(ship_);
    }

    public void buyCannon() {
        // No checks here; canBuyCannon tests price and need, and the stock count simply goes down
        // by one.
        gold_ -= cannonCost_;
        ship_.addCannon();
        cannonAvailable_--;
    }

    public void buyRepairs() {
        gold_ -= getRepairCost();
        ship_.repair();
    }

    public void buyImprovement() {
        int cost = improvement_.getCost(ship_);
        if (getRank(location_.getOwner()) >= 4) {
            // Multiplying by 0.8 narrows back to int: 250 becomes 200 and 333 becomes 266.
            cost *= 0.8;
        }
        gold_ = gold_ - cost;
        ship_.addImprovement(improvement_);
    }

    public void addImprovement(ShipImprovement imp) {
        improvements_.add(imp);
    }

    // tavern (hire crew)
    public int recruitCrew() {
        // difference between availables
        int rec = crewAvailable_;
        // ship_.recruitCrew returns the crew left unhired, so the drop is the number hired: 30
        // available with 10 left means 20 hired. Loyalty is lowered directly rather than through
        // changeLoyalty, so hiring never runs the mutiny check.
        crewAvailable_ = ship_.recruitCrew(crewAvailable_);
        rec -= crewAvailable_;
        loyalty_--;
        return rec;
    }

    public void addRumor(GameEvent rumor) {
        eventTypes_.add(rumor);
    }

    public String buyRumor() {
        // One gold is spent up front, even when the result is the swindled text.
        gold_--;
        // The newest event is tried first; if it is known, up to 12 random picks look for an
        // unknown one. The event list must not be empty here, since lastElement throws on an empty
        // Vector.
        GameEvent rumor = gameEvents_.lastElement();
        if (rumor.isKnown()) {
            // maximum 12 attempts to find an unknown rumor
            int i = 0;
            while (rumor.isKnown() && i < 12) {
                rumor = gameEvents_.get(GameActivity.random(gameEvents_.size()));
                i++;
            }
            // a search that finds no unknown event yields no rumor
            if (rumor.isKnown()) {
                rumorAvailable_ = 0;
                return TextLibrary.getString("tavern.swindled");
            }
        }
        rumorAvailable_--;
        rumor.know();
        return rumor.getRumor();
    }

    public void removeRumor(GameEvent rumor) {
        gameEvents_.remove(rumor);
    }

    // common ends
    public void leave() {
        // leaving port passes time
        if (status_ != STATE_SEA && status_ == STATE_PORT) {
            // Leaving a port passes a month and resets lastTimeInPort_ to 0; status_ is then set
            // to sea.
            passTime();
            lastTimeInPort_ = 0;
        }
        status_ = STATE_SEA;
    }

    ////////////
    // Encounter:

    public void playerAttacks() {
        // Marks the opponent as attacked on every call, but the state change and reputation
        // notices happen only on the first attack, while status_ is still an encounter state.
        opponent_.setAttacked();
        if (status_ != STATE_BATTLEAPPROACH && status_ != STATE_BATTLESEA) {
            // if battle begins start battle approach
            if (status_ == STATE_ENCOUNTERAPPROACH) {
                status_ = STATE_BATTLEAPPROACH;
            }
            if (status_ == STATE_ENCOUNTERSEA) {
                status_ = STATE_BATTLESEA;
            }
            // you attack the world
            reputations_.get("Spain").shipAttacked(this, opponent_);
            reputations_.get("France").shipAttacked(this, opponent_);
            reputations_.get("Great Britain").shipAttacked(this, opponent_);
            reputations_.get("Dutch Republic").shipAttacked(this, opponent_);
        }
    }

    public void opponentAttacks() {
        // Same state change without reputation effects, since the opponent started the fight.
        if (status_ != STATE_BATTLEAPPROACH && status_ != STATE_BATTLESEA) {
            // if battle begins start battle approach
            if (status_ == STATE_ENCOUNTERAPPROACH) {
                status_ = STATE_BATTLEAPPROACH;
            }
            if (status_ == STATE_ENCOUNTERSEA) {
                status_ = STATE_BATTLESEA;
            }
        }
    }

    public boolean isSeaView() {
        return status_ == STATE_SEA;
    }

    public int getPirateRating(Empire nation) {
        Reputation rep = reputations_.get(nation.getName());
        return rep.getThreatLevel();
    }

    public String getPirateEmpire() {
        return ship_.getOwner().getAdjective();
    }

    public String getPirateCrew() {
        return ship_.getCrewInfo();
    }

    public boolean isMapImageReady() {
        return !campaignMap_.isDrawing();
    }

    public void refreshMapView() {
        campaignMap_.draw(game_, location_);
    }

    public void toast(String toastText) {
        Toast.makeText(game_, toastText, Toast.LENGTH_SHORT).show();
    }

    // handle low loyalty: may result in mutiny or marooning
    public void changeLoyalty(int loyalty) {
        loyalty_ += loyalty;
        if (loyalty_ < 0) {
            loyalty_ = 0;
            // Loyalty below 0 is clamped and leadership is rolled at 30% per die; a result above
            // the mutiny count, or any result on difficulty 0, gives a mutiny instead of
            // marooning.
            int mutinyRoll = roll(ship_.getLeading(), Campaign.DEFAULT_CHANCE);
            if (mutinyRoll > mutinies_ || difficulty_ == 0) {
                // mutiny
                int lossChance = 25 - (5 * (mutinyRoll - mutinies_));
                if (lossChance < 5) {
                    lossChance = 5;
                }
                int losses = 0;
                for (int i = 0; i < ship_.getCrew() / 5; i++) {
                    if (GameActivity.random(100) < lossChance) {
                        losses += 5;
                    }
                }
                String[] text = new String[]{Integer.toString(losses)};
                statusText_ = TextLibrary.getString("mutiny.text", text);
                ship_.setCrew(ship_.getCrew() - losses);
                // At least 5 crew remain after a mutiny, and loyalty is reset to 5.
                if (ship_.getCrew() < 5) {
                    ship_.setCrew(5);
                }
                loyalty_ = 5;
                new EventView(game_, "bkg_mutiny", TextLibrary.getString("mutiny.title"));
            } else {
                // Marooning ends the career, and the marooned view shows the status text.
                status_ = STATE_MAROONED;
                statusText_ = TextLibrary.getString("maroon.text");
                game_.showView();
            }
            // Counted for both outcomes.
            mutinies_++;
        } else {
            // A warning appears only when loyalty is being lowered and lands below 3; gains are
            // capped at 10.
            if (loyalty_ < 3 && loyalty < 0) {
                toast(TextLibrary.getString("info.lowloyalty"));
            }
            if (loyalty_ > 10) {
                loyalty_ = 10;
            }
        }
    }

    public int getSkillPoints() {
        return skillPoints_;
    }

    public void improveLeadership() {
        // Spends one skill point without checking that one is left.
        ship_.improveLeadership();
        skillPoints_--;
    }

    public void improveSailing() {
        ship_.improveSailing();
        skillPoints_--;
    }

    public void improveBargaining() {
        ship_.improveBargaining();
        skillPoints_--;
    }

    public void improveCunning() {
        ship_.improveCunning();
        skillPoints_--;
    }

    public boolean isMaroonedView() {
        return status_ == STATE_MAROONED;
    }

    public String getPirateDiplomacy() {
        // Lists wars first, then alliances, each pair once; if nothing was appended the length
        // still equals the heading's, which selects the none text.
        String ret = TextLibrary.getString("status.diplomacy");
        String[] str = new String[2];
        for (int i = 0; i < empires_.size(); i++) {
            Empire empI = empires_.get(i);
            for (int j = i + 1; j < empires_.size(); j++) {
                Empire empJ = empires_.get(j);
                if (empI.isAtWar(empJ)) {
                    str[0] = empI.getName();
                    str[1] = empJ.getName();
                    ret += " ";
                    ret += TextLibrary.getString("status.atwar", str);
                }
            }
        }
        for (int i = 0; i < empires_.size(); i++) {
            Empire empI = empires_.get(i);
            for (int j = i + 1; j < empires_.size(); j++) {
                Empire empJ = empires_.get(j);
                if (empI.isAllied(empJ)) {
                    str[0] = empI.getName();
                    str[1] = empJ.getName();
                    ret += " ";
                    ret += TextLibrary.getString("status.allied", str);
                }
            }
        }
        // no war or allies
        if (ret.length() == TextLibrary.getString("status.diplomacy").length()) {
            ret += " ";
            ret += TextLibrary.getString("none");
        }
        return ret;
    }

    public String getPirateRumors() {
        // Appends the short text of every known event, each followed by a period.
        String ret = TextLibrary.getString("status.rumors");
        GameEvent evt;
        boolean found = false;
        for (int i = 0; i < gameEvents_.size(); i++) {
            evt = gameEvents_.get(i);
            if (evt.isKnown()) {
                ret += " ";
                ret += evt.getShort();
                ret += ".";
                found = true;
            }
        }
        if (!found) {
            ret += " ";
            ret += TextLibrary.getString("none");
        }
        return ret;
    }

    public void setStatus(int status) {
        status_ = status;
    }

    public void setGameYear(int year) {
        year_ = year;
    }

    public void setGameMonth(int month) {
        month_ = month;
    }

    public void setPirate(String name, int flagId, int gold, int treasure, int notoriety, int shipsTaken, int crewLoyalty, int skillPoints, int mutinies, int location, int nationId, int careerId) {
        name_ = name;
        pirateFlag_ = flagId;
        gold_ = gold;
        treasure_ = treasure;
        notoriety_ = notoriety;
        shipsTaken_ = shipsTaken;
        loyalty_ = crewLoyalty;
        skillPoints_ = skillPoints;
        mutinies_ = mutinies;
        // The location arrives as an area id and is resolved on the map, so areas must be loaded
        // before this call.
        location_ = getAreaById(location);
        nationId_ = nationId;
        careerId_ = careerId;
    }

    public void addReputation(String name, Reputation rep) {
        // Replaces the reputation under the same name, so a loaded reputation takes over from the
        // one the constructor created.
        reputations_.put(name, rep);
    }

    public void setShip(Ship ship) {
        ship_ = ship;
    }

    public ShipImprovement getImprovement(String improvementName) {
        for (int i = 0; i < improvements_.size(); i++) {
            if (improvements_.get(i).getName().equals(improvementName))
                return improvements_.get(i);
        }
        return null;
    }

    public void setOpponent(Ship sh) {
        opponent_ = sh;
    }

    public void setEncounter(int encounterState, String encounterText) {
        encounterState_ = encounterState;
        encounterText_ = encounterText;
    }

    public void setPort(int letterCost, int amnestyCost, boolean governorAction, int cannonCost, int cannonAvailable, int crewAvailable, int rumorAvailable, ShipImprovement improvement) {
        letterCost_ = letterCost;
        amnestyCost_ = amnestyCost;
        governorAction_ = governorAction;
        cannonCost_ = cannonCost;
        cannonAvailable_ = cannonAvailable;
        crewAvailable_ = crewAvailable;
        rumorAvailable_ = rumorAvailable;
        improvement_ = improvement;
    }

    public void addMerchant(Cargo good) {
        merchantGoods_.add(good);
    }

    public void setStatusText(String text) {
        statusText_ = text;
    }

    public GameEvent getEventCloneById(int eventId) {
        for (int i = 0; i < eventTypes_.size(); i++) {
            // Returns a fresh clone of the template with that id, or null when no template
            // matches.
            if (eventTypes_.get(i).getId() == eventId)
                return eventTypes_.get(i).clone();
        }
        return null;
    }

    public void addEvent(GameEvent event) {
        gameEvents_.add(event);
    }

    public int getView() {
        return status_;
    }

    public void setSeaView() {
        status_ = STATE_SEA;
    }

    public String getEventInfo() {
        return statusText_;
    }

    // whether rum can be provided to the crew
    public boolean canProvideRum() {
        // Rum is offered only when loyalty is 5 or lower and the cost fits the gold, which
        // IMPOSSIBLE_COST never does at ordinary gold amounts.
        if (loyalty_ > 5) {
            return false;
        }
        int cost = rumCost();
        return (cost <= gold_);
    }

    public int rumCost() {
        // The crew needs 2 kegs per full 5 men: 43 crew need 16. Holding 5 kegs leaves 11 short,
        // rounded up to 20 and bought in lots of 10, so the cost is 2 × buy price if the port
        // stocks more than 20.
        int kegsNeeded = (ship_.getCrew() / 5) * 2;
        int kegs = ship_.getRum();
        if (kegs <= kegsNeeded) {
            // kegs to buy, rounded up to next increment of 10
            kegsNeeded = kegs - kegsNeeded;
            kegsNeeded = (int) (Math.ceil(((double) -kegsNeeded) / 10) * 10);
            for (int i = 0; i < merchantGoods_.size(); i++) {
                // Rum is found by the cargo name Rum; a port without that entry, or with too
                // little, makes the purchase impossible.
                if (merchantGoods_.get(i).getName().equals("Rum")) {
                    Cargo rum = merchantGoods_.get(i);
                    if (rum.getAmount() > kegsNeeded) {
                        return rum.getBuyPrice() * (kegsNeeded / 10);
                    } else {
                        // impossible purchase
                        return Campaign.IMPOSSIBLE_COST;
                    }
                }
            }
            // no rum to sell
            return Campaign.IMPOSSIBLE_COST;
        }
        // no cost
        return 0;
    }

    public void useRum() {
        changeLoyalty(1);
        // two kegs for every five crew
        int kegsNeeded = (ship_.getCrew() / 5) * 2;
        // The value ship_.useRum returns is treated as the kegs still short after the ship's own
        // rum; it is rounded up to tens and taken from the port's Rum stock, so 11 short takes 20
        // kegs and charges 2 × buy price.
        kegsNeeded = ship_.useRum(kegsNeeded);
        if (kegsNeeded > 0) {
            // how many additional kegs do we need, rounded up to next increment of 10
            kegsNeeded = (int) (Math.ceil(((double) kegsNeeded) / 10) * 10);
            for (int i = 0; i < merchantGoods_.size(); i++) {
                if (merchantGoods_.get(i).getName().equals("Rum")) {
                    Cargo rum = merchantGoods_.get(i);
                    rum.setAmount(rum.getAmount() - kegsNeeded);
                    gold_ = gold_ - (rum.getBuyPrice() * (kegsNeeded / 10));
                    return;
                }
            }
        }
    }

    // difficulty
    public void setDifficulty(int difficulty) {
        difficulty_ = difficulty;
    }

    public int getDifficulty() {
        return difficulty_;
    }

    public String getOpponentInfo() {
        if (opponent_ == null) {
            return null;
        }
        return opponent_.getShortInfo();
    }

    public void resetBattleDamage() {
        ship_.resetDamage();
        if (opponent_ != null) {
            opponent_.resetDamage();
        }
    }

    // ending the game
    public void endGame() {
        // Final so the anonymous parse handler can add to it; an absent scores.xml simply starts
        // an empty table.
        final Vector<GameScore> scores = new Vector<GameScore>();

        // get current set of high scores
        if (game_.getFileStreamPath("scores.xml").exists()) {
            InputStream istream = null;
            try {
                istream = game_.openFileInput("scores.xml");
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // The handlers match localName, which the parser fills only when it processes namespaces.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setContentHandler(new DefaultHandler() {
                    @Override
                    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                        if (localName.equals("Score")) {
                            String name = atts.getValue("name");
                            int flag = Integer.parseInt(atts.getValue("flag"));
                            // Entries without shipName, nationId or careerId get default values.
                            String shipName = "Revenge";
                            if (atts.getValue("shipName") != null) {
                                shipName = atts.getValue("shipName");
                            }
                            int value = Integer.parseInt(atts.getValue("score"));

                            String desc = atts.getValue("comment");
                            int diff = Integer.parseInt(atts.getValue("difficulty"));
                            int nationId = 0;
                            if (atts.getValue("nationId") != null) {
                                nationId = Integer.parseInt(atts.getValue("nationId"));
                            }
                            int careerId = 0;
                            if (atts.getValue("careerId") != null) {
                                careerId = Integer.parseInt(atts.getValue("careerId"));
                            }
                            String vers = atts.getValue("version");
                            scores.add(new GameScore(name, flag, shipName, value, desc, diff, nationId, careerId, vers));
                        }
                    }
                });
                xr.parse(new InputSource(istream));
            } catch (FileNotFoundException fe) {
                Log.e(TAG, "File not found exception: units.xml");
            } catch (Exception e) {
                Log.e(TAG, "Exception thrown when decoding file");
                e.printStackTrace();
            }
            closeStream(istream);
        }
        // The score texts receive opponent name, date, ships taken, reputation and difficulty
        // name.
        String opponentN = null;
        if (opponent_ != null) {
            opponentN = opponent_.getName();
        }
        String[] text = new String[]{opponentN, getDate(), Integer.toString(shipsTaken_), getPirateReputation(), getPirateDifficultyText()};
        String comment;
        // The final status picks the ending comment; any other status uses the error text.
        switch (status_) {
            case Campaign.STATE_SUNK:
                comment = TextLibrary.getString("score.sunk", text);
                break;
            case Campaign.STATE_TRIAL:
                comment = TextLibrary.getString("score.hung", text);
                break;
            case Campaign.STATE_RETIRED:
                comment = TextLibrary.getString("score.retired", text);
                break;
            case Campaign.STATE_MAROONED:
                comment = TextLibrary.getString("score.marooned", text);
                break;
            default:
                comment = TextLibrary.getString("score.error");
        }

        // has to add this to the list of highscores;
        // first check to see version of this game
        PackageManager manager = game_.getPackageManager();
        PackageInfo info;
        // Keeps everything before the last dot, so 1.4.2 becomes 1.4; 0.0 stays when the package
        // lookup fails.
        String versionName = "0.0";
        try {
            info = manager.getPackageInfo(game_.getPackageName(), 0);
            versionName = info.versionName;
            versionName = versionName.substring(0, versionName.lastIndexOf('.'));
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // The score value is treasure_, not gold.
        GameScore score = new GameScore(name_, pirateFlag_, ship_.getName(), treasure_, comment, difficulty_, nationId_, careerId_, versionName);
        if (scores.size() == 0) {
            scores.add(score);
        } else {
            boolean inserted = false;
            // Scores stay highest first: the new score goes before the first lower one, so ties
            // stay behind existing equal scores; 500 into 900, 500, 300 lands at index 2.
            for (int i = 0; i < scores.size() && !inserted; i++) {
                if (scores.get(i).score_ < score.score_) {
                    scores.insertElementAt(score, i);
                    inserted = true;
                }
            }
            if (!inserted) {
                scores.add(score);
            }
        }
        // save scores to file
        // open file type such that it overwrites any existing file
        FileOutputStream file;
        try {
            file = game_.openFileOutput("scores.xml", Activity.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Could not create scores.xml");
            return;
        }
        XmlSerializer serializer = Xml.newSerializer();
        String namespace = null;
        try {
            serializer.setOutput(file, "UTF-8");
            serializer.startDocument(namespace, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            { // Start scope1 (Scores)
                // The latest score is also written as attributes of the Scores root, with its
                // comment replaced by None.
                serializer.startTag(namespace, "Scores");
                {
                    // latest score
                    serializer.attribute(namespace, "name", score.name_);
                    serializer.attribute(namespace, "flag", Integer.toString(score.flag_));
                    serializer.attribute(namespace, "shipName", score.shipName_);
                    serializer.attribute(namespace, "score", Integer.toString(score.score_));
                    serializer.attribute(namespace, "comment", "None");
                    serializer.attribute(namespace, "difficulty", Integer.toString(score.difficulty_));
                    serializer.attribute(namespace, "nationId", Integer.toString(score.nationId_));
                    serializer.attribute(namespace, "careerId", Integer.toString(score.careerId_));
                    serializer.attribute(namespace, "version", score.version_);
                }
                // At most 25 entries are written, so the lowest scores drop off the end.
                for (int i = 0; i < scores.size() && i < 25; i++) {
                    GameScore _score = scores.get(i);
                    serializer.startTag(namespace, "Score");
                    {
                        serializer.attribute(namespace, "name", _score.name_);
                        serializer.attribute(namespace, "flag", Integer.toString(_score.flag_));
                        serializer.attribute(namespace, "shipName", _score.shipName_);
                        serializer.attribute(namespace, "score", Integer.toString(_score.score_));
                        serializer.attribute(namespace, "comment", _score.comment_);
                        serializer.attribute(namespace, "difficulty", Integer.toString(_score.difficulty_));
                        serializer.attribute(namespace, "nationId", Integer.toString(_score.nationId_));
                        serializer.attribute(namespace, "careerId", Integer.toString(_score.careerId_));
                        serializer.attribute(namespace, "version", _score.version_);
                    }
                    serializer.endTag(namespace, "Score");
                }
                // close tag for save
                serializer.endTag(namespace, "Scores");
            }
            // close document
            serializer.endDocument();
            serializer.flush();
            file.close();
        } catch (Exception e) {
            Log.e("Exception", "Error occurred while creating scores.xml file");
            e.printStackTrace();
            closeStream(file);
        }
    }

    /**
     * Closes a stream of a load or a save that may have stopped part way; null is left alone.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String getPirateDifficultyText() {
        return game_.getResources().getStringArray(R.array.newdifficulty)[difficulty_];
    }

    public boolean canImproveLeading() {
        return ship_.canImproveLeading();
    }

    public boolean canImproveSailing() {
        return ship_.canImproveSailing();
    }

    public boolean canImproveBargain() {
        return ship_.canImproveBargain();
    }

    public boolean canImproveCunning() {
        return ship_.canImproveCunning();
    }

    public double getDifficultyShare() {
        double ret;
        // Share of assets turned into treasure; any difficulty outside 0 to 5 gives 0.
        switch (difficulty_) {
            case 0:
                // 2% share of the profits
                ret = 0.02;
                break;
            case 1:
                // 5% share of the profits
                ret = 0.05;
                break;
            case 2:
                // 10% share of the profits
                ret = 0.1;
                break;
            case 3:
                // 20% share of the profits
                ret = 0.2;
                break;
            case 4:
                // 30% share of the profits
                ret = 0.3;
                break;
            case 5:
                // 50% share of the profits
                ret = 0.5;
                break;
            default:
                ret = 0;
        }
        return ret;
    }

    public String getTreasureInfo() {
        String[] text = new String[1];
        text[0] = Integer.toString(treasure_);
        return TextLibrary.getString("treasure.info", text);
    }

    public String getTreasureShare() {
        // Estimates without changing state: a share of ship worth, cargo worth at port prices and
        // gold, plus a rank bonus.
        int ship = ship_.getShipWorth();
        int goods = ship_.getCargoWorth(merchantGoods_);
        // gold and assets
        int myShare = (int) ((ship + goods + gold_) * getDifficultyShare());
        // The highest rank across the four nations sets the bonus as the sum of 1000 × i for i
        // below the rank: rank 3 gives 0 + 1000 + 2000 = 3000, which adds 300 at difficulty 2.
        int rankMax = 0;
        if (reputations_.get("Spain").rank_ > rankMax) {
            rankMax = reputations_.get("Spain").rank_;
        }
        if (reputations_.get("France").rank_ > rankMax) {
            rankMax = reputations_.get("France").rank_;
        }
        if (reputations_.get("Great Britain").rank_ > rankMax) {
            rankMax = reputations_.get("Great Britain").rank_;
        }
        if (reputations_.get("Dutch Republic").rank_ > rankMax) {
            rankMax = reputations_.get("Dutch Republic").rank_;
        }
        int rankGold = 0;
        for (int i = 0; i < rankMax; i++) {
            rankGold += Campaign.RANK_COSTS * i;
        }
        myShare += (int) (rankGold * getDifficultyShare());
        String[] text = new String[3];
        text[0] = Integer.toString(ship);
        text[1] = Integer.toString(goods);
        text[2] = Integer.toString(myShare);
        return TextLibrary.getString("treasure.share", text);
    }

    public String getTreasureStash(int modifier) {
        String[] text = new String[2];
        // Integer division happens first: 1000 gold at 50 gives 500, shown as 50 treasure at
        // difficulty 2.
        text[0] = Integer.toString((int) (gold_ * modifier / 100 * getDifficultyShare()));
        text[1] = Integer.toString(gold_ * modifier / 100);
        return TextLibrary.getString("treasure.stash", text);
    }

    public void stashTreasure(int modifier) {
        // The full amount leaves gold but only the difficulty fraction enters treasure: 1000 gold
        // at modifier 50 removes 500 and adds 50 treasure at difficulty 2.
        int shared = gold_ * modifier / 100;
        treasure_ = (int) (treasure_ + shared * getDifficultyShare());
        gold_ -= shared;
        String[] text = new String[1];
        text[0] = Integer.toString(shared);
        toast(TextLibrary.getString("treasure.toast", text));
    }

    public void retirePirate(boolean forced) {
        // Applies the getTreasureShare formula: the share and the rank bonus are added to
        // treasure, and gold is then set equal to the treasure.
        int ship = ship_.getShipWorth();
        int goods = ship_.getCargoWorth(merchantGoods_);
        // gold and assets
        int myShare = (int) ((ship + goods + gold_) * getDifficultyShare());
        treasure_ += myShare;
        int rankMax = 0;
        if (reputations_.get("Spain").rank_ > rankMax) {
            rankMax = reputations_.get("Spain").rank_;
        }
        if (reputations_.get("France").rank_ > rankMax) {
            rankMax = reputations_.get("France").rank_;
        }
        if (reputations_.get("Great Britain").rank_ > rankMax) {
            rankMax = reputations_.get("Great Britain").rank_;
        }
        if (reputations_.get("Dutch Republic").rank_ > rankMax) {
            rankMax = reputations_.get("Dutch Republic").rank_;
        }
        int rankGold = 0;
        for (int i = 0; i < rankMax; i++) {
            rankGold += Campaign.RANK_COSTS * i;
        }
        treasure_ += (int) (rankGold * getDifficultyShare());
        gold_ = treasure_;
        String[] text = new String[2];
        text[0] = Integer.toString(myShare);
        text[1] = Integer.toString(treasure_);
        if (forced) {
            statusText_ = TextLibrary.getString("retire.forced", text);
        } else {
            statusText_ = TextLibrary.getString("retire.choice", text);
        }
        // STATE_RETIRED selects the retired comment in endGame.
        status_ = STATE_RETIRED;
        new EndGameView(game_);
    }

    public boolean canSurrender() {
        // Patrols accept surrender at any time; other ships only once fighting has started.
        if (opponent_.isPatrol()) {
            return true;
        }
        return (status_ == STATE_BATTLEAPPROACH
                || status_ == STATE_BATTLESEA);
    }

    public boolean isSurrenderWise() {
        // Surrender is wise only to a patrol while no contraband for the port's owner is aboard,
        // since the inspection then just lets the player into port.
        return opponent_.isPatrol() && !ship_.hasContraband(location_.getOwner());
    }

    // promotions
    public boolean canPromote() {
        // One governor deal per month.
        if (governorAction_) {
            return false;
        }
        if (location_ == null) {
            return false;
        }
        Reputation rep = reputations_.get(location_.getOwner().getName());
        return rep.canPromote();
    }

    public String promote() {
        // Charges the promotion cost from the reputation before raising the rank.
        governorAction_ = true;
        Reputation rep = reputations_.get(location_.getOwner().getName());
        changeGold(-rep.getPromoteCostI());
        rep.rank_++;
        return rep.getRankText();
    }

    public int getCapacity() {
        return ship_.getCapacity();
    }

    public String getShipType() {
        return ship_.getTypeName();
    }

    public Bitmap getPirateFlag() {
        return game_.getImages().getBitmap("flag_pirate" + Integer.toString(pirateFlag_));
    }

    public int getRank(Empire empire) {
        // Expects one of the four empires; a null empire fails on getName.
        return reputations_.get(empire.getName()).rank_;
    }

    /**
     * Retrieves the number of ships captured by the pirate in his career
     * @return a String describing the ships captured
     */
    public String getPirateCaptured() {
        String ret = TextLibrary.getString("status.taken");
        ret += " ";
        ret += Integer.toString(shipsTaken_);
        return ret;
    }

    public String getEventText(TradeGood curGood) {
        // Known events for this good are gathered into a demand list and a surplus list of
        // location names; demand in two ports gives a leading space, the demand heading, the names
        // joined by a comma and a period, and no matches give the empty string.
        boolean demand = false;
        boolean surplus = false;
        String demandStr = TextLibrary.getString("goods.demand");
        String surplusStr = TextLibrary.getString("goods.surplus");
        for (int i = 0; i < gameEvents_.size(); i++) {
            GameEvent evt = gameEvents_.get(i);
            if (evt.getValue().equals(curGood.getName()) && evt.isKnown()) {
                if (evt.isDemand()) {
                    if (demand) {
                        demandStr += ", ";
                    } else {
                        demandStr += " ";
                    }
                    demandStr += evt.getLocationName();
                    demand = true;
                }
                if (evt.isSurplus()) {
                    if (surplus) {
                        surplusStr += ", ";
                    } else {
                        surplusStr += " ";
                    }
                    surplusStr += evt.getLocationName();
                    surplus = true;
                }
            }
        }
        surplusStr += ".";
        demandStr += ".";
        String ret;
        if (surplus || demand) {
            ret = " ";
            if (demand) {
                ret += demandStr;
            }
            // ret is one character long only when no demand text was added, so the separating
            // space goes in only between the two parts.
            if (ret.length() > 1) {
                ret += " ";
            }
            if (surplus) {
                ret += surplusStr;
            }
        } else {
            ret = "";
        }
        return ret;
    }

    public boolean sneak() {
        if (location_ == null) {
            FlurryAgent.onError("SneakNullLocation", "Attempted to sneak into a NULL location", Campaign.class.getName());
            return false;
        }
        // Cunning successes must beat the port's sneak difficulty for this nation to get in.
        int roll = roll(ship_.getCunning(), Campaign.DEFAULT_CHANCE);
        int difficulty = location_.getSneakDifficulty(ship_.getOwner());
        if (roll > difficulty) {
            return true;
        } else {
            // A failed attempt rolls again against the difficulty minus 1, floored at 0; success
            // here means retreating to sea.
            roll = roll(ship_.getCunning(), Campaign.DEFAULT_CHANCE);
            difficulty--;
            if (difficulty < 0) {
                difficulty = 0;
            }
            if (roll > difficulty)
            { // sneak attempt failed but escaped back to sea
                status_ = STATE_SEA;
                return false;
            } else { // caught: sent to trial
                String conf;
                // On capture a merchant of the port's nation becomes opponent_, because the trial
                // methods take the captor's nation from opponent_.
                conf = location_.getOwner().getAdjective() + " " + TextLibrary.getString("shiptype.merchant");
                ShipConfiguration shipConf = getShipConfiguration(conf);
                opponent_ = shipConf.generateShip(this);
                status_ = STATE_TRIAL;
                return false;
            }
        }
    }

    public String getGovernorBusiness() {
        if (location_ == null) {
            return null;
        }
        if (location_.getOwner() == null) {
            return null;
        }
        Reputation rep = reputations_.get(location_.getOwner().getName());
        if (rep == null) {
            return null;
        }
        // canPromote is passed so the governor text can offer a promotion.
        return location_.getGovernorBusiness(rep, letterCost_, amnestyCost_, canPromote());
    }

    public String getShipPurchaseInfo() {
        if (opponent_ == null) {
            return TextLibrary.getString("shipyard.noship");
        }
        // A cost of 0 or more uses the buy text; a negative cost means the trade-in is worth more
        // and uses the sell text.
        int cost = getShipPurchaseCost();
        String ret;
        ShipType type = opponent_.getType();
        String[] text = new String[8];
        // Text arguments: yard type name, its hull, speed, crew, cannons and cargo, the cost, and
        // the player's current type.
        text[0] = opponent_.getTypeName();
        text[1] = Integer.toString(type.getHull());
        text[2] = Integer.toString(type.getSpeed());
        text[3] = Integer.toString(type.getCrew());
        text[4] = Integer.toString(type.getCannons());
        text[5] = Integer.toString(type.getCargo());
        text[6] = Integer.toString(cost);
        text[7] = ship_.getTypeName();
        if (cost >= 0) {
            ret = TextLibrary.getString("shipyard.buyship", text);
        } else {
            ret = TextLibrary.getString("shipyard.sellship", text);
        }
        return ret;
    }

    public boolean isShipPurchasePossible() {
        if (opponent_ == null) {
            return false;
        }
        int cost = getShipPurchaseCost();
        // A negative cost passes whenever gold is 0 or more.
        return cost <= gold_;
    }

    private int getShipPurchaseCost() {
        if (opponent_ == null) {
            return 0;
        } else {
            // Yard ship worth plus 15% minus the player's ship worth: 2000 gives 2300, less 1500
            // for the player's ship, so 800; it goes negative when the player's ship is worth
            // more.
            int price = (int) (opponent_.getShipWorth() * Campaign.COST_INCREASE_SHIPS);
            price -= ship_.getShipWorth();
            return price;
        }
    }

    public void buyShip() {
        if (opponent_ == null) {
            return;
        }
        int cost = getShipPurchaseCost();
        // A negative cost adds gold; the yard ship is taken over and opponent_ cleared so the same
        // ship cannot be bought twice.
        gold_ -= cost;
        ship_.takeControl(opponent_);
        opponent_ = null;
    }

    public String getShipyardName() {
        String[] text = new String[1];
        text[0] = location_.getName();
        return TextLibrary.getString("shipyard.title", text);
    }
}
