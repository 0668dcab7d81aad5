/*
 * Receives SAX events and, for each element whose local name is TradeGood, builds a TradeGood from
 * six attributes and adds it to the campaign given at construction. Goods reach the campaign in
 * document order. The other callbacks are empty, so the handler keeps no parse state of its own.
 */
package com.valvavo.android.pirates.game.xml;

import com.valvavo.android.pirates.game.Campaign;
import com.valvavo.android.pirates.game.TradeGood;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML data for instantiating individual TradeGood objects
 */
public class TradeGoodHandler extends DefaultHandler {
    public static final String TAG = TradeGoodHandler.class.getName();
    /**
     * Receives every trade good this handler parses; nothing is kept here between elements.
     */
    private Campaign campaign_;

    public TradeGoodHandler(Campaign campaign) {
        campaign_ = campaign;
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    /**
     * Every numeric attribute is required, and a missing one throws NumberFormatException.
     */
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (localName.equals("TradeGood")) {
            // Arguments go in the order name, cost, increase, variance, production, stock; a
            // missing name passes null, a value such as "-3" parses to -3 because parseInt accepts
            // a sign, and "3.0" throws NumberFormatException.
            campaign_.addTradeGood(new TradeGood(attributes.getValue("name"),
                    Integer.parseInt(attributes.getValue("cost")), Integer.parseInt(attributes.getValue("increase")),
                    Integer.parseInt(attributes.getValue("variance")), Integer.parseInt(attributes.getValue("production")),
                    Integer.parseInt(attributes.getValue("stock"))));
        }
    }

    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

    }
}
