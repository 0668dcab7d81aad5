/*
 * Loads rumor events into the campaign: each Rumor element becomes one or more GameEvent objects
 * passed to addRumor, and other elements are ignored.
 */
package com.valvavo.android.pirates.game.xml;

import com.valvavo.android.pirates.game.Campaign;
import com.valvavo.android.pirates.game.GameEvent;
import com.valvavo.android.pirates.game.event_type;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RumorHandler extends DefaultHandler {
    public static final String TAG = RumorHandler.class.getName();
    private Campaign campaign_;

    public RumorHandler(Campaign campaign) {
        campaign_ = campaign;

    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (localName.equals("Rumor")) {
            // number sets how many separate but identical GameEvent instances are added, e.g.
            // number 3 adds three; 0 or a negative number adds none.
            int mult = Integer.parseInt(attributes.getValue("number"));
            for (int i = 0; i < mult; i++) {
                // The attributes are parsed again on each pass, so a bad id or type throws before
                // the first copy is added.
                campaign_.addRumor(new GameEvent(Integer.parseInt(attributes.getValue("id")), attributes.getValue("name"),
                        event_type.valueOf(attributes.getValue("type")), attributes.getValue("value"),
                        attributes.getValue("description"), attributes.getValue("rumor")));
            }
        }
    }

    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

    }


}
