/*
 * Holds the campaign's areas and the paths that link them. It renders the map into an offscreen
 * bitmap: the base map is copied in first, then each area draws its own flag, label and icons on
 * top. It also finds areas by id, name, point or owner, tells whether two areas are linked, and
 * advances each area's event every turn. It saves areas and then paths inside one Map element.
 * isDrawing_ is true only while draw runs.
 */
package com.valvavo.android.pirates.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.valvavo.android.pirates.GameActivity;

import java.util.Vector;

import org.xmlpull.v1.XmlSerializer;

public class CampaignMap {
    public static final String TAG = CampaignMap.class.getName();
    // Paint variables
    Paint paintRect_ = new Paint();
    Paint paintText_ = new Paint();
    // Data variables
    private Bitmap mapImage_;
    /**
     * Both vectors start with capacity 30. Every lookup is a linear scan in the order areas were
     * added.
     */
    private Vector<Area> areas_ = new Vector<Area>(30);
    private Vector<Path> paths_ = new Vector<Path>(30);
    private boolean isDrawing_;

    public CampaignMap() {
        paintRect_.setAntiAlias(true);
        paintRect_.setColor(Color.BLACK);
        paintText_.setAntiAlias(true);
        paintText_.setTextSize(16.0f);
        paintText_.setColor(Color.WHITE);
        paintText_.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The bitmap is created once, matching the base map's size and config, and reused on later
     * draws. The selected area is marked only when a path links it to the current location, and
     * never when it is the current location itself.
     */
    public void draw(GameActivity game, Area location) {
        Canvas canvas;
        Area select;

        try {
            isDrawing_ = true;
            if (mapImage_ == null)
                mapImage_ = Bitmap.createBitmap(game.getImages().getBaseMap().getWidth(), game.getImages().getBaseMap().getHeight(), game.getImages().getBaseMap().getConfig());

            canvas = new Canvas(mapImage_);
            if ((game.getImages() != null)) {
                canvas.drawBitmap(game.getImages().getBaseMap(), 0, 0, null);
            }
            select = game.getSelectedArea();
            if (!canMove(location, select))
                select = null;
            Area area;
            for (int i = 0; i < areas_.size(); i++) {
                area = areas_.get(i);
                area.draw(game, canvas, (location == area), ((select == area) && (select != location)), paintRect_, paintText_);
            }
            isDrawing_ = false;
        } catch (NullPointerException npe) {
            // A NullPointerException cuts drawing short; the map is no longer being drawn.
            isDrawing_ = false;
            return;
        }
    }

    public int getWidth() {
        return (mapImage_ == null) ? 0 : mapImage_.getWidth();
    }

    public int getHeight() {
        return (mapImage_ == null) ? 0 : mapImage_.getHeight();
    }

    public Bitmap getImage() {
        return mapImage_;
    }

    public void addRegion(Area area) {
        areas_.add(area);
    }

    /**
     * Logs when the id is not below the area count, but still scans by id, since ids need not
     * equal indexes. Returns null when no area has that id.
     */
    public Area getArea(int id) {
        if (id >= areas_.size())
            Log.e(TAG, "Trying to retrieve area " + id + ". Regions.size() = " + areas_.size());
        for (int i = 0; i < areas_.size(); i++)
            if (areas_.get(i).getId() == id)
                return areas_.get(i);
        return null;
    }

    /**
     * When rectangles overlap, the area added first wins.
     */
    public Area getArea(int x, int y) {
        for (int i = 0; i < areas_.size(); i++)
            if (areas_.get(i).contains(x, y))
                return areas_.get(i);
        return null;
    }

    public Area getAreaById(int id) {
        for (int i = 0; i < areas_.size(); i++)
            if (areas_.get(i).getId() == id) {
                return areas_.get(i);
            }
        return null;
    }

    /**
     * Areas are written before paths. An exception is printed and swallowed.
     */
    public void saveMap(XmlSerializer serial) {
        try {
            serial.startTag(null, "Map");

            for (int i = 0; i < areas_.size(); i++) {
                areas_.get(i).saveXml(serial);
            }
            for (int i = 0; i < paths_.size(); i++) {
                paths_.get(i).saveXml(serial);
            }
            serial.endTag(null, "Map");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Area getArea(String name) {
        for (int i = 0; i < areas_.size(); i++)
            if (areas_.get(i).getName().equals(name))
                return areas_.get(i);
        return null;
    }

    public void addPath(Path path) {
        paths_.add(path);
    }

    /**
     * Paths are undirected, so a path matches in either direction.
     */
    public boolean canMove(Area from, Area to) {
        for (int i = 0; i < paths_.size(); i++) {
            Path path = paths_.get(i);
            if ((path.getFrom() == from) && (path.getTo() == to))
                return true;
            if ((path.getFrom() == to) && (path.getTo() == from))
                return true;
        }
        return false;
    }

    /**
     * Requires at least one area. The index comes from GameActivity.random(size).
     */
    public Area getRandomArea() {
        return areas_.get(GameActivity.random(areas_.size()));
    }

    public void passTime(Campaign c) {
        for (int i = 0; i < areas_.size(); i++) {
            Area area = areas_.get(i);
            area.passTime(c);
        }
    }

    /**
     * Picks one of the nation's areas at random, or returns null if it owns none. Passing null
     * picks among the unowned areas.
     */
    public Area getArea(Empire nation) {
        Vector<Area> locs = new Vector<Area>();
        for (int i = 0; i < areas_.size(); i++) {
            Area area = areas_.get(i);
            if (area.getOwner() == nation) {
                locs.add(area);
            }
        }
        return ((locs.size() == 0) ? null : locs.get(GameActivity.random(locs.size())));
    }

    public boolean isDrawing() {
        return isDrawing_;
    }
}
