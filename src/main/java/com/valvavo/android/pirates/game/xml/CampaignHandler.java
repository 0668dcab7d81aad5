/*
 * Rebuilds a campaign's state from a saved-game XML stream fed through SAX. Each start tag is
 * matched by local name in startElement, which parses its attributes and pushes the values into
 * the Campaign or, for regions and paths, the CampaignMap. Three fields carry context between
 * callbacks: ship_ marks an open Ship or Opponent so nested Improvement and Good tags attach to
 * it, port_ marks an open Port so goods with no ship go to the merchant, and region_ holds an Area
 * until its end tag hands it to the map. endElement clears that context, so the nesting of the XML
 * decides where child data lands.
 */
package com.valvavo.android.pirates.game.xml;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.valvavo.android.pirates.game.Area;
import com.valvavo.android.pirates.game.Campaign;
import com.valvavo.android.pirates.game.CampaignMap;
import com.valvavo.android.pirates.game.Cargo;
import com.valvavo.android.pirates.game.Empire;
import com.valvavo.android.pirates.game.GameEvent;
import com.valvavo.android.pirates.game.Path;
import com.valvavo.android.pirates.game.Reputation;
import com.valvavo.android.pirates.game.Ship;
import com.valvavo.android.pirates.game.ShipImprovement;
import com.valvavo.android.pirates.game.ship_action;
import com.valvavo.android.pirates.game.ship_mission;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the XML data for the campaign saved games.
 */
public class CampaignHandler extends DefaultHandler {
    public static final String TAG = CampaignHandler.class.getName();
    Campaign campaign_;
    CampaignMap map_;
    /**
     * Area of the Region element currently open; null between regions, and only handed to the map
     * in endElement.
     */
    Area region_;
    /**
     * True from a Port start tag until its end tag.
     */
    private boolean port_;
    /**
     * Ship or Opponent currently open; Improvement and Good tags attach to it only while it is
     * non-null.
     */
    private Ship ship_;

    /**
     * The handler writes into the given campaign and map rather than creating its own, so callers
     * read the parsed state from these same objects afterwards.
     */
    public CampaignHandler(Campaign campaign, CampaignMap map) {
        campaign_ = campaign;
        map_ = map;
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }


    /**
     * Dispatch uses localName, which SAX leaves empty when namespace processing is off, so the
     * parser feeding this handler needs it on for any branch to match.
     */
    public void startElement(String uri, String localName, String qName,
                             Attributes atts) throws SAXException {

        // Both root names are accepted. status, year and month are required, because
        // Integer.parseInt throws NumberFormatException on a missing (null) value.
        if (localName.equals("CampaignGame") || localName.equals("SaveGame")) {
            campaign_.setStatus(Integer.parseInt(atts.getValue("status")));
            campaign_.setGameYear(Integer.parseInt(atts.getValue("year")));
            campaign_.setGameMonth(Integer.parseInt(atts.getValue("month")));
            // difficulty is optional; when it is absent the campaign keeps the difficulty it
            // already had.
            if ((atts.getValue("difficulty") != null)) {
                campaign_.setDifficulty(Integer.parseInt(atts.getValue("difficulty")));
            }
        } else if (localName.equals("Pirate")) {
            // treasure, careerId and nationId default to 0 when absent; every other Pirate
            // attribute is required.
            int treasure = 0;
            if ((atts.getValue("treasure") != null)) {
                treasure = Integer.parseInt(atts.getValue("treasure"));
            }
            int careerId = 0;
            if ((atts.getValue("careerId") != null)) {
                careerId = Integer.parseInt(atts.getValue("careerId"));
            }
            int nationId = 0;
            if ((atts.getValue("nationId") != null)) {
                nationId = Integer.parseInt(atts.getValue("nationId"));
            }
            campaign_.setPirate(atts.getValue("name"), Integer.parseInt(atts.getValue("flag")),
                    Integer.parseInt(atts.getValue("gold")), treasure,
                    Integer.parseInt(atts.getValue("notoriety")), Integer.parseInt(atts.getValue("shipsTaken")),
                    Integer.parseInt(atts.getValue("loyalty")), Integer.parseInt(atts.getValue("skillPoints")),
                    Integer.parseInt(atts.getValue("mutinies")), Integer.parseInt(atts.getValue("location")), nationId, careerId);
        } else if (localName.equals("Reputation")) {
            // The empire name is both the reputation's key and the lookup for its Empire.
            // Boolean.parseBoolean gives false for a missing letter attribute, so only the text
            // true, in any case, grants a letter.
            campaign_.addReputation(atts.getValue("empire"), new Reputation(campaign_.getEmpire(atts.getValue("empire")),
                    Boolean.parseBoolean(atts.getValue("letter")), Integer.parseInt(atts.getValue("rank")),
                    Integer.parseInt(atts.getValue("rankPoints")), Integer.parseInt(atts.getValue("threatPoints"))));
        } else if (localName.equals("Ship")) {
            // starving is optional for the player's ship and defaults to 0.
            int nofood = 0;
            if ((atts.getValue("starving") != null)) {
                nofood = Integer.parseInt(atts.getValue("starving"));
            }
            ship_ = new Ship(atts.getValue("name"), campaign_.getEmpire(atts.getValue("owner")),
                    Integer.parseInt(atts.getValue("leadership")), Integer.parseInt(atts.getValue("sailing")),
                    Integer.parseInt(atts.getValue("cunning")), Integer.parseInt(atts.getValue("bargain")),
                    Integer.parseInt(atts.getValue("hull")), Integer.parseInt(atts.getValue("mast")),
                    Integer.parseInt(atts.getValue("rigging")), Integer.parseInt(atts.getValue("crew")),
                    Integer.parseInt(atts.getValue("cannon")), Integer.parseInt(atts.getValue("gold")), nofood,
                    campaign_.getShipType(atts.getValue("shipType")));
            // ship_ stays set until the matching end tag, so Improvement and Good children that
            // follow attach to this ship.
            campaign_.setShip(ship_);
            // action and mission must name an enum constant exactly, or valueOf throws.
            ship_.setLastAction(ship_action.valueOf(atts.getValue("action")));
            ship_.setMission(ship_mission.valueOf(atts.getValue("mission")));
        } else if (localName.equals("Improvement")) {
            // Improvements outside a Ship or Opponent are ignored.
            if (ship_ != null) {
                ship_.loadImprovement(campaign_.getImprovement(atts.getValue("name")));
            }
        } else if (localName.equals("Good")) {
            // The Cargo is built before its destination is known, so all five attributes must
            // parse even for a good that is then dropped.
            Cargo good = new Cargo(campaign_.getTradeGood(atts.getValue("name")),
                    Integer.parseInt(atts.getValue("amount")), Integer.parseInt(atts.getValue("buyPrice")),
                    Integer.parseInt(atts.getValue("sellPrice")), Integer.parseInt(atts.getValue("status")));
            // An open ship takes priority over an open port, so a Good inside a ship inside a Port
            // goes to the ship; a Good outside both is discarded.
            if (ship_ != null) {
                ship_.addCargo(good);
                Log.d(TAG, "Loaded ship goods " + good.getName());
            } else if (port_) {
                campaign_.addMerchant(good);
            }
        } else if (localName.equals("Opponent")) {
            // Same attributes as Ship, except starvation is fixed at 0 and the result becomes the
            // campaign's opponent; because it shares ship_, nested goods and improvements go to
            // the opponent.
            ship_ = new Ship(atts.getValue("name"), campaign_.getEmpire(atts.getValue("owner")),
                    Integer.parseInt(atts.getValue("leadership")), Integer.parseInt(atts.getValue("sailing")),
                    Integer.parseInt(atts.getValue("cunning")), Integer.parseInt(atts.getValue("bargain")),
                    Integer.parseInt(atts.getValue("hull")), Integer.parseInt(atts.getValue("mast")),
                    Integer.parseInt(atts.getValue("rigging")), Integer.parseInt(atts.getValue("crew")),
                    Integer.parseInt(atts.getValue("cannon")), Integer.parseInt(atts.getValue("gold")), 0,
                    campaign_.getShipType(atts.getValue("shipType")));
            campaign_.setOpponent(ship_);
            ship_.setLastAction(ship_action.valueOf(atts.getValue("action")));
            ship_.setMission(ship_mission.valueOf(atts.getValue("mission")));

        } else if (localName.equals("Encounter")) {
            campaign_.setEncounter(Integer.parseInt(atts.getValue("state")), atts.getValue("text"));
        } else if (localName.equals("Port")) {
            // improvement and amnestyCost are optional, giving null and 0; the other Port
            // attributes are required.
            ShipImprovement imp = null;
            if ((atts.getValue("improvement") != null)) {
                imp = campaign_.getImprovement(atts.getValue("improvement"));
            }
            int amnestycost = 0;
            if ((atts.getValue("amnestyCost") != null)) {
                amnestycost = Integer.parseInt(atts.getValue("amnestyCost"));
            }
            campaign_.setPort(Integer.parseInt(atts.getValue("letterCost")), amnestycost,
                    Boolean.parseBoolean(atts.getValue("governorAct")), Integer.parseInt(atts.getValue("cannonCost")),
                    Integer.parseInt(atts.getValue("cannonAvailable")), Integer.parseInt(atts.getValue("crewAvailable")),
                    Integer.parseInt(atts.getValue("rumorAvailable")), imp);
            // Stays true until the Port end tag; Good elements seen meanwhile with no open ship
            // become merchant stock.
            port_ = true;
        } else if (localName.equals("Status")) {
            campaign_.setStatusText(atts.getValue("text"));
        } else if (localName.equals("Region")) {
            int id;
            id = Integer.parseInt(atts.getValue("id"));
            String name;
            name = atts.getValue("name");
            Empire nation = null;
            int value = 0;
            int guard = 0;
            // value and guard are read only when nation is present, so an unowned region keeps 0
            // for both and need not carry them.
            if ((atts.getValue("nation") != null)) {
                nation = campaign_.getEmpire(atts.getValue("nation"));
                value = Integer.parseInt(atts.getValue("value"));
                guard = Integer.parseInt(atts.getValue("guard"));
            }
            Point city = null;
            // cityY is read only when cityX exists; a region without cityX gets a null city.
            if ((atts.getValue("cityX") != null)) {
                city = new Point(Integer.parseInt(atts.getValue("cityX")), Integer.parseInt(atts.getValue("cityY")));
            }
            Point ship = new Point(Integer.parseInt(atts.getValue("shipX")), Integer.parseInt(atts.getValue("shipY")));
            // Width and height become right and bottom edges: rectX 10, rectY 20, rectW 30, rectH
            // 40 give Rect(10, 20, 40, 60).
            Rect rect = new Rect(Integer.parseInt(atts.getValue("rectX")), Integer.parseInt(atts.getValue("rectY")),
                    (Integer.parseInt(atts.getValue("rectX")) + Integer.parseInt(atts.getValue("rectW"))),
                    (Integer.parseInt(atts.getValue("rectY")) + Integer.parseInt(atts.getValue("rectH"))));
            region_ = new Area(id, name, nation, value, guard, city, ship, rect);
            // The cloned event is located at the region and registered with the campaign only when
            // setEvent returns true; otherwise it is dropped.
            if ((atts.getValue("event") != null)) {
                GameEvent evt = campaign_.getEventCloneById(Integer.parseInt(atts.getValue("event")));
                if (region_.setEvent(evt)) {
                    evt.setLocation(region_);
                    campaign_.addEvent(evt);
                }
            }
        } else if (localName.equals("Path")) {
            // Both ends are looked up by id through the campaign; if either lookup returns null,
            // the path is logged and skipped.
            Area from = campaign_.getAreaById(Integer.parseInt(atts.getValue("from")));
            Area to = campaign_.getAreaById(Integer.parseInt(atts.getValue("to")));
            if ((from != null) && (to != null)) {
                map_.addPath(new Path(from, to));
            } else {
                Log.e(TAG, "Illegal path node");
            }
        } else if (localName.equals("Alliance")) {
            Empire emp1 = campaign_.getEmpire(atts.getValue("emp1"));
            Empire emp2 = campaign_.getEmpire(atts.getValue("emp2"));
            // Only emp1 is called here; nothing in this handler makes the same call on emp2.
            emp1.setAlly(emp2);
        } else if (localName.equals("War")) {
            Empire emp1 = campaign_.getEmpire(atts.getValue("emp1"));
            Empire emp2 = campaign_.getEmpire(atts.getValue("emp2"));
            emp1.setWar(emp2);
        }

    }

    /**
     * Clears the context opened in startElement so later siblings do not attach to a finished
     * ship, port or region.
     */
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        if (localName.equals("Region")) {
            // region_ is null when no Region start tag set it, so such an end tag adds nothing to
            // the map.
            if (region_ != null) {
                map_.addRegion(region_);
                region_ = null;
            }
        }
        if (localName.equals("Ship")) {
            ship_ = null;
        }
        if (localName.equals("Opponent")) {
            ship_ = null;
        }
        if (localName.equals("Port")) {
            port_ = false;
        }


    }
}
