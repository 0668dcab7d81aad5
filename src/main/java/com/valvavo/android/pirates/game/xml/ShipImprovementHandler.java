/*
 * Receives SAX events and, for each element whose local name is ShipImprovement, builds a
 * ShipImprovement from its name, description, cost and multiplier attributes. Each one is handed
 * to the campaign passed in at construction, in document order. The document, end-element and text
 * events do nothing, so the handler's whole effect lands on that campaign.
 */
package com.valvavo.android.pirates.game.xml;

import com.valvavo.android.pirates.game.Campaign;
import com.valvavo.android.pirates.game.ShipImprovement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML data for instantiating individual ShipImprovement objects
 */
public class ShipImprovementHandler extends DefaultHandler {
    public static final String TAG = ShipImprovementHandler.class.getName();
    /**
     * Receives every improvement this handler parses; the handler keeps no list of its own.
     */
    private Campaign campaign_;

    public ShipImprovementHandler(Campaign campaign) {
        campaign_ = campaign;
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    /**
     * cost and multiplier are required, and a missing one throws NumberFormatException.
     */
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (localName.equals("ShipImprovement")) {
            // An absent name or description arrives as null, since SAX getValue returns null for a
            // missing attribute; cost="100" multiplier="2" become 100 and 2, while a decimal such
            // as "2.5" throws NumberFormatException.
            campaign_.addImprovement(new ShipImprovement(attributes.getValue("name"),
                    attributes.getValue("description"), Integer.parseInt(attributes.getValue("cost")),
                    Integer.parseInt(attributes.getValue("multiplier"))));
        }
    }

    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

    }
}
