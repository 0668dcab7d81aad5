/*
 * Turns each ShipType element into one ShipType and registers it with the campaign through
 * addShipType; other elements are ignored.
 */
package com.valvavo.android.pirates.game.xml;

import com.valvavo.android.pirates.game.Campaign;
import com.valvavo.android.pirates.game.ShipType;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML data for instantiating individual ShipType objects
 */
public class ShipTypeHandler extends DefaultHandler {
    public static final String TAG = ShipTypeHandler.class.getName();
    private Campaign campaign_;

    public ShipTypeHandler(Campaign campaign) {
        campaign_ = campaign;
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (localName.equals("ShipType")) {
            // Every numeric attribute is required and parsed with Integer.parseInt, which throws
            // on a missing value; pix is passed on as the raw string and is null when absent.
            ShipType ship = new ShipType(attributes.getValue("name"),
                    Integer.parseInt(attributes.getValue("hull")), Integer.parseInt(attributes.getValue("rigging")),
                    Integer.parseInt(attributes.getValue("speed")), Integer.parseInt(attributes.getValue("crew")),
                    Integer.parseInt(attributes.getValue("cannons")), Integer.parseInt(attributes.getValue("cargo")),
                    attributes.getValue("pix"), Integer.parseInt(attributes.getValue("techlevel")));
            campaign_.addShipType(ship);
        }
    }

    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

    }


}
