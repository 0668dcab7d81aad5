/*
 * Holds the game's global state as static fields: character, ship and settings values, plus two
 * score tables kept in descending order. onCreate records the singleton and reads settings.xml
 * through a SAX parser with SettingsHandler. It then loads the two typefaces and picks the bitmap
 * config. saveSettings writes a subset of the statics back as attributes of a single Settings
 * element. Scores live in scores.xml: getScores and insertScore reload both tables through
 * ScoresHandler each time, insertScore keeps descending order and saves, and saveScores writes at
 * most 25 entries per table.
 */
package com.valvavo.android.pirates;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import com.valvavo.android.game.model.CargoItem;
import com.valvavo.android.game.model.CrewMember;
import com.valvavo.android.game.model.Gender;
import com.valvavo.android.pirates.model.GameState;
import com.valvavo.android.pirates.model.Score;
import com.valvavo.android.pirates.xml.ScoresHandler;
import com.valvavo.android.pirates.xml.SettingsHandler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

/**
 * The top level Android Application class of the game.
 */
public class GameApplication extends Application {

    // Debug statics
    public static String packageId = "com.valvavo.android.pirates.Pirates";
    public static boolean debug = false;

    // switched to ARGB_8888 on API level 18 in onCreate
    public static Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

    // Character Generation
    public static String playerName = "Westley Roberts";
    public static Gender playerGender = Gender.MALE;
    public static int empireId = 0;
    public static String playerCareer = "ADVENTURER";
    public static String portraitName = "fig_silhouette_male";

    // Saved Character Data
    public static Vector<CrewMember> crew = new Vector<>();
    public static int goldCount = 0;
    public static int foodCount = 0;
    public static int shipCount = 0;
    public static int crewCount = 0;
    public static Vector<CargoItem> cargo = new Vector<>();

    // Ship Generation
    public static String shipName = "Revenge";
    public static int shipTypeId = 0;
    public static int flagId = 0;

    // Game Settings
    public static int difficulty = 0;
    public static int saveFrequency = 2;
    public static boolean immortal = false;
    public static boolean ironman = false;
    public static boolean hints = true;
    /**
     * Null means no saveFile attribute is written to settings.xml.
     */
    public static String saveFile = null;
    public static Typeface primaryTypeface;
    public static Typeface secondaryTypeface;
    // Static Instance
    private static GameApplication instance = null;
    /**
     * Both tables are null until loadScores first runs, and every load replaces them with new
     * vectors.
     */
    private static Vector<Score> interactiveScores = null;
    private static Vector<Score> replayScores = null;
    // Member Data
    private GameState gameState = null;

    /**
     * Return the Android Application singleton instance of the class.
     *
     * @return android instance
     */
    public static GameApplication getInstance() {
        checkCreated();
        return instance;
    }


    private static void checkCreated() {
        if (instance == null) {
            throw new IllegalStateException("GameApplication not created yet!");
        }
    }


    public GameState getGameState() {
        return gameState;
    }


    /*
     * (non-Javadoc)
     *
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        try {
            // Class.forName runs AsyncTask's static initialization here on the main thread; any
            // Throwable is ignored so startup goes on.
            Class.forName("android.os.AsyncTask");
        } catch (final Throwable ignore) {
        }
        super.onCreate();
        // Assigned before loading settings so code reached from there can already call
        // getInstance.
        instance = this;
        loadSettings();
        primaryTypeface = Typeface.createFromAsset(getAssets(), "fonts/LT_11347.ttf");
        secondaryTypeface = Typeface.createFromAsset(getAssets(), "fonts/GEMELLI_.TTF");
        if (Build.VERSION.SDK_INT == 18) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
    }


    public void setGameState(final GameState gameState) {
        this.gameState = gameState;
    }


    /**
     * Parse errors are logged and swallowed, so startup continues with whatever values the statics
     * hold at that point.
     */
    private void loadSettings() {
        // See if settings file exists
        if (getFileStreamPath("settings.xml").exists()) {
            // Read in XML data from file
            InputStream m_fis = null;
            try {
                m_fis = openFileInput("settings.xml");
                final SAXParserFactory m_spf = SAXParserFactory.newInstance();
                final SAXParser m_sp = m_spf.newSAXParser();
                final XMLReader m_xr = m_sp.getXMLReader();
                final SettingsHandler sh = new SettingsHandler();
                m_xr.setContentHandler(sh);
                m_xr.parse(new InputSource(m_fis));
            } catch (final FileNotFoundException m_fnf) {
                Log.e("Pirates", "File not found exception: settings.xml");
            } catch (final Exception m_e) {
                Log.e("Pirates", "Exception thrown when decoding file settings.xml");
                m_e.printStackTrace();
            }
            // The stream is closed whether parsing succeeded or failed.
            if (m_fis != null) {
                try {
                    m_fis.close();
                } catch (final IOException m_e) {
                    m_e.printStackTrace();
                }
            }
        }
    }


    /**
     * Overwrites settings.xml; only the attributes written below persist, so gender, career,
     * portrait, crew and cargo are not saved here.
     */
    public void saveSettings() {
        FileOutputStream m_fos = null;
        try {
            m_fos = openFileOutput("settings.xml", Context.MODE_PRIVATE);
        } catch (final FileNotFoundException m_fnf) {
            Log.e("GameApplication", "Failed to create file settings.xml");
            return;
        } catch (final Exception m_e) {
            Log.e("GameApplication", "Failed to open settings.xml for unexplained reason");
            m_e.printStackTrace();
            if (m_fos != null) {
                try {
                    m_fos.close();
                } catch (final IOException m_e1) {
                    m_e1.printStackTrace();
                }
            }
            return;
        }
        final XmlSerializer m_se = Xml.newSerializer();
        try {
            m_se.setOutput(m_fos, "UTF-8");
            m_se.startDocument(null, true);
            m_se.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);
            m_se.startTag(null, "Settings");
            // The player name is stored under the attribute name newName, so reading code must use
            // that name.
            m_se.attribute(null, "newName", playerName);
            m_se.attribute(null, "shipName", shipName);
            m_se.attribute(null, "shipTypeId", Integer.toString(shipTypeId));
            m_se.attribute(null, "empireId", Integer.toString(empireId));
            m_se.attribute(null, "flagId", Integer.toString(flagId));
            m_se.attribute(null, "difficulty", Integer.toString(difficulty));
            m_se.attribute(null, "saveFrequency",
                    Integer.toString(saveFrequency));
            m_se.attribute(null, "immortal", Boolean.toString(immortal));
            m_se.attribute(null, "ironman", Boolean.toString(ironman));
            m_se.attribute(null, "hints", Boolean.toString(hints));
            if (saveFile != null) {
                m_se.attribute(null, "saveFile", saveFile);
            }
            m_se.endTag(null, "Settings");
            m_se.endDocument();
            m_se.flush();
            // Closing on the success path; the catch below closes the stream when writing fails.
            m_fos.close();
        } catch (final Exception m_e) {
            Log.e("Exception", "Error occurred while creating playerlog.xml file");
            m_e.printStackTrace();
            if (m_fos != null) {
                try {
                    m_fos.close();
                } catch (final IOException m_e1) {
                    m_e1.printStackTrace();
                }
            }
        }
    }


    /**
     * Starts from empty tables on every call, discarding in-memory entries, so a missing or
     * unreadable file yields empty lists.
     */
    private void loadScores() {
        replayScores = new Vector<>();
        interactiveScores = new Vector<>();
        // See if scores file exists
        if (getFileStreamPath("scores.xml").exists()) {
            // Read in XML data from file
            InputStream m_fis = null;
            try {
                m_fis = openFileInput("scores.xml");
                final SAXParserFactory m_spf = SAXParserFactory.newInstance();
                final SAXParser m_sp = m_spf.newSAXParser();
                final XMLReader m_xr = m_sp.getXMLReader();
                final ScoresHandler sh = new ScoresHandler();
                m_xr.setContentHandler(sh);
                m_xr.parse(new InputSource(m_fis));
            } catch (final FileNotFoundException m_fnf) {
                Log.e("PiratesApp", "File not found exception: scores.xml");
            } catch (final Exception m_e) {
                Log.e("PiratesApp", "Exception thrown when decoding file: scores.xml");
                m_e.printStackTrace();
            }
            if (m_fis != null) {
                try {
                    m_fis.close();
                } catch (final IOException m_e) {
                    m_e.printStackTrace();
                }
            }
        }
    }


    /**
     * Appends without keeping order and requires the tables to exist, meaning loadScores has
     * already run.
     */
    public static void addScore(final Score score, final boolean interactive) {
        if (interactive) {
            interactiveScores.add(score);
        } else {
            replayScores.add(score);
        }
    }


    /**
     * Reloads from disk, inserts before the first strictly lower score, then saves: [90, 70, 50]
     * plus 70 becomes [90, 70, 70, 50], so ties go after existing equal scores.
     */
    public void insertScore(final Score score, final boolean interactive) {
        loadScores();
        int i = 0;
        boolean inserted = false;
        if (interactive) {
            if (interactiveScores.size() == 0) {
                interactiveScores.add(score);
            } else {
                while (i < interactiveScores.size() && !inserted) {
                    if (interactiveScores.get(i).score < score.score) {
                        interactiveScores.insertElementAt(score, i);
                        inserted = true;
                    }
                    i++;
                }
                if (!inserted) {
                    interactiveScores.add(score);
                }
            }
        } else {
            if (replayScores.size() == 0) {
                replayScores.add(score);
            } else {
                while (i < replayScores.size() && !inserted) {
                    if (replayScores.get(i).score < score.score) {
                        replayScores.insertElementAt(score, i);
                        inserted = true;
                    }
                    i++;
                }
                if (!inserted) {
                    replayScores.add(score);
                }
            }
        }
        // Saving right away means the file, capped at 25 per table, reflects the insert before the
        // next reload.
        saveScores();
    }


    /**
     * Reloads on every call; the returned vector is the live static table, which the next load
     * replaces rather than updates.
     */
    public Vector<Score> getScores(final boolean interactive) {
        loadScores();
        if (interactive) {
            return interactiveScores;
        } else {
            return replayScores;
        }
    }


    private void saveScores() {
        FileOutputStream m_fos = null;
        try {
            m_fos = openFileOutput("scores.xml", Context.MODE_PRIVATE);
        } catch (final FileNotFoundException m_exc) {
            Log.e("PiratesApp", "Could not create scores.xml");
            return;
        }
        final XmlSerializer m_se = Xml.newSerializer();
        try {
            m_se.setOutput(m_fos, "UTF-8");
            m_se.startDocument(null, true);
            m_se.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);
            m_se.startTag(null, "Scores");
            // Only the first 25 entries of each table are written, and the interactive ones all
            // come before the replay ones.
            for (int i = 0; i < interactiveScores.size() && i < 25; i++) {
                final Score s = interactiveScores.get(i);
                m_se.startTag(null, "ScoreI");
                m_se.attribute(null, "name", s.name);
                m_se.attribute(null, "flag", s.flag);
                m_se.attribute(null, "shipName", s.shipName);
                m_se.attribute(null, "score", Integer.toString(s.score));
                m_se.attribute(null, "comment", s.comment);
                m_se.attribute(null, "difficulty", Integer.toString(s.difficulty));
                m_se.attribute(null, "nationId", s.nationId);
                m_se.attribute(null, "careerId", s.careerId);
                m_se.attribute(null, "rank", Integer.toString(s.rank));
                m_se.attribute(null, "reputation", Integer.toString(s.reputation));
                m_se.attribute(null, "jobsDone", Integer.toString(s.jobsDone));
                m_se.attribute(null, "shipsSunk", Integer.toString(s.shipsSunk));
                m_se.attribute(null, "shipsCaptured", Integer.toString(s.shipsCaptured));
                m_se.attribute(null, "version", s.version);
                m_se.endTag(null, "ScoreI");
            }
            for (int i = 0; i < replayScores.size() && i < 25; i++) {
                final Score s = replayScores.get(i);
                m_se.startTag(null, "ScoreR");
                m_se.attribute(null, "name", s.name);
                m_se.attribute(null, "flag", s.flag);
                m_se.attribute(null, "shipName", s.shipName);
                m_se.attribute(null, "score", Integer.toString(s.score));
                m_se.attribute(null, "comment", s.comment);
                m_se.attribute(null, "difficulty", Integer.toString(s.difficulty));
                m_se.attribute(null, "nationId", s.nationId);
                m_se.attribute(null, "careerId", s.careerId);
                m_se.attribute(null, "rank", Integer.toString(s.rank));
                m_se.attribute(null, "reputation", Integer.toString(s.reputation));
                m_se.attribute(null, "jobsDone", Integer.toString(s.jobsDone));
                m_se.attribute(null, "shipsSunk", Integer.toString(s.shipsSunk));
                m_se.attribute(null, "shipsCaptured", Integer.toString(s.shipsCaptured));
                m_se.attribute(null, "version", s.version);
                m_se.endTag(null, "ScoreR");
            }
            m_se.endTag(null, "Scores");
            m_se.endDocument();
            m_se.flush();
            m_fos.close();
        } catch (final Exception m_e) {
            Log.e("Exception", "Error occurred while creating scores.xml file");
            m_e.printStackTrace();
            if (m_fos != null) {
                try {
                    m_fos.close();
                } catch (final IOException m_e1) {
                    m_e1.printStackTrace();
                }
            }
        }
    }


    /**
     * Needs the tables loaded first; afterwards the file holds an empty Scores element.
     */
    public void clearScores() {
        replayScores.clear();
        interactiveScores.clear();
        saveScores();
    }

}
