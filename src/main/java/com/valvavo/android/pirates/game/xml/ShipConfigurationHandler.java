/*
 * Builds ShipConfiguration objects from nested XML. A ShipConf start tag creates one and sets its
 * mission and owner, and ShipTypeBase and ShipType children fill in ship types while it is open.
 * The ShipConf end tag hands it to the campaign and clears it. Type children outside a ShipConf
 * are logged and skipped.
 */
package com.valvavo.android.pirates.game.xml;

import android.util.Log;

import com.valvavo.android.pirates.game.Campaign;
import com.valvavo.android.pirates.game.ShipConfiguration;
import com.valvavo.android.pirates.game.ship_mission;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML data for ship configurations to be used for generating NPC ships
 */
public class ShipConfigurationHandler extends DefaultHandler {
    public static final String TAG = ShipConfigurationHandler.class.getName();
    private Campaign campaign_;
    /**
     * The configuration between a ShipConf start tag and its end tag; null otherwise.
     */
    private ShipConfiguration shipConf_;

    public ShipConfigurationHandler(Campaign campaign) {
        campaign_ = campaign;
        shipConf_ = null;
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (localName.equals("ShipConf")) {
            shipConf_ = new ShipConfiguration(attributes.getValue("name"));
            // mission must name a ship_mission constant exactly, or valueOf throws.
            shipConf_.setMission(ship_mission.valueOf(attributes.getValue("mission")));
            shipConf_.setOwner(campaign_.getEmpire(attributes.getValue("empire")));
        } else if (localName.equals("ShipTypeBase")) {
            if (shipConf_ != null) {
                shipConf_.setShipBase(campaign_.getShipType(attributes.getValue("name")));
            } else {
                Log.e(TAG, "Failed to set base type for Ship Configuration");
            }
        } else if (localName.equals("ShipType")) {
            if (shipConf_ != null) {
                // The same type is passed to setShipAlt chance times, e.g. chance 3 adds it three
                // times and 0 adds it none; chance is parsed again on each pass.
                for (int i = 0; i < Integer.parseInt(attributes.getValue("chance")); i++)
                    shipConf_.setShipAlt(campaign_.getShipType(attributes.getValue("name")));
            } else {
                Log.e(TAG, "Failed to set alt ship type for Ship Configuration");
            }
        } else if (localName.equals("ShipAdd")) {

        }
    }

    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        if (localName.equals("ShipConf")) {
            campaign_.addShipConfiguration(shipConf_);
            shipConf_ = null;
        }

    }
}
