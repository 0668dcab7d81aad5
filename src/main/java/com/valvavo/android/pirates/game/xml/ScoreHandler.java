/*
 * Reads saved score records and hands each to the Pirates game object: a Scores element goes to
 * addLastScore, and each Score element goes to addScore. Both branches read the same attributes
 * with the same defaults. They differ only in the flag range check and in the method they call.
 */
package com.valvavo.android.pirates.game.xml;

import com.valvavo.android.pirates.Pirates;
import com.valvavo.android.pirates.game.GameScore;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the XML data for the game scores
 */
public class ScoreHandler extends DefaultHandler {
    public static final String TAG = ScoreHandler.class.getName();
    private Pirates game_;

    public ScoreHandler(Pirates game) {
        game_ = game;
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // flag is taken as stored here, with no range check, unlike the Score branch below.
        if (localName.equals("Scores")) {
            String name = attributes.getValue("name");
            int flag = Integer.parseInt(attributes.getValue("flag"));
            // shipName defaults to Revenge when absent; nationId and careerId default to 0, while
            // name, comment and version come through as null when missing.
            String shipName = "Revenge";
            if ((attributes.getValue("shipName") != null)) {
                shipName = attributes.getValue("shipName");
            }
            int value = Integer.parseInt(attributes.getValue("score"));
            String desc = attributes.getValue("comment");
            // flag, score and difficulty are required; Integer.parseInt throws
            // NumberFormatException when any is missing.
            int diff = Integer.parseInt(attributes.getValue("difficulty"));
            int nationId = 0;
            if ((attributes.getValue("nationId") != null)) {
                nationId = Integer.parseInt(attributes.getValue("nationId"));
            }
            int careerId = 0;
            if ((attributes.getValue("careerId") != null)) {
                careerId = Integer.parseInt(attributes.getValue("careerId"));
            }
            String vers = attributes.getValue("version");
            GameScore score = new GameScore(name, flag, shipName, value, desc, diff, nationId, careerId, vers);
            game_.addLastScore(score);
        } else if (localName.equals("Score")) {
            String name = attributes.getValue("name");
            int flag = Integer.parseInt(attributes.getValue("flag"));
            // Flags outside 0 to 10 are reset to 0: 12 or -1 become 0, while 7 is kept.
            if (flag > 10) {
                flag = 0;
            } else if (flag < 0) {
                flag = 0;
            }
            String shipName = "Revenge";
            if ((attributes.getValue("shipName") != null)) {
                shipName = attributes.getValue("shipName");
            }
            int value = Integer.parseInt(attributes.getValue("score"));
            String desc = attributes.getValue("comment");
            int diff = Integer.parseInt(attributes.getValue("difficulty"));
            int nationId = 0;
            if ((attributes.getValue("nationId") != null)) {
                nationId = Integer.parseInt(attributes.getValue("nationId"));
            }
            int careerId = 0;
            if ((attributes.getValue("careerId") != null)) {
                careerId = Integer.parseInt(attributes.getValue("careerId"));
            }
            String vers = attributes.getValue("version");
            GameScore score = new GameScore(name, flag, shipName, value, desc, diff, nationId, careerId, vers);
            game_.addScore(score);

        }
    }

    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

    }

}
