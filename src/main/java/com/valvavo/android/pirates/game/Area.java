/*
 * Represents one map region: its owner, its value and guard levels, at most one event, and the
 * positions of its city marker, ship icons and touch rectangle. CampaignMap draws it, hit-tests it
 * and passes time through it. The text methods build localized dialog strings for ports, governors
 * and taverns from TextLibrary templates. The event slot links the area to rumors: setEvent fills
 * it, passTime ages it and clears it once it is resolved, and the demand, surplus, encounter and
 * map-label queries all read it.
 */
package com.valvavo.android.pirates.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.valvavo.android.pirates.GameActivity;
import com.valvavo.android.pirates.base.NamedObject;
import com.valvavo.android.pirates.base.TextLibrary;

import org.xmlpull.v1.XmlSerializer;

public class Area extends NamedObject {
    public static final String TAG = Area.class.getName();

    // ***** DATA *****
    // Details
    private Empire owner_ = null;
    /**
     * The value picks one of five value texts (1 to 5). The guard times Campaign.GUARD_SIZE gives
     * the garrison shown to the player, and guard / 3 gives the sneak difficulty.
     */
    private int value_ = 0;
    private int guard_ = 0;
    private GameEvent event_ = null;

    /**
     * cityPos_ may be null; then no flag or label is drawn or saved. shipPos_ anchors the row of
     * icons, and rect_ is the touch area.
     */
    private Point cityPos_;
    private Point shipPos_;
    private Rect rect_;

    public Area(int id, String name, Empire nation, int value, int guard, Point cPos, Point sPos,
                Rect pRect) {
        super(id, name);
        owner_ = nation;
        value_ = value;
        guard_ = guard;
        cityPos_ = cPos;
        shipPos_ = sPos;
        rect_ = pRect;
    }

    /**
     * The flag and label need both an owner and a city position. Icons are drawn in a row starting
     * at shipPos_, and each one shifts the next 32 pixels right. For example, with currentLocation
     * false and selected true, the X sits at shipPos_ and the rumor icon at shipPos_.x + 32.
     */
    public void draw(GameActivity game, Canvas canvas, boolean currentLocation, boolean selected, Paint paintRect, Paint paintText) {
        int curX, curY;

        if ((owner_ != null) && (cityPos_ != null)) {
            canvas.drawBitmap(game.getImages().getBitmap(owner_.getFlagId()), cityPos_.x - 18, cityPos_.y - 12,
                    null);

            // The label reads value-guard, so value 3 and guard 6 give "3-6".
            String text = Integer.toString(value_) + "-" + Integer.toString(guard_);
            Rect r = new Rect();
            paintText.getTextBounds(text, 0, text.length(), r);
            // Places the box with its right edge 21 pixels left of the city point and its bottom
            // on the city baseline. inset(-3, -3) then grows it by 3 pixels on every side as
            // padding.
            r.offsetTo(cityPos_.x - r.width() - 21, cityPos_.y - r.height());
            r.inset(-3, -3);
            canvas.drawRect(r, paintRect);
            canvas.drawText(text, cityPos_.x - 21 - r.width() / 2, cityPos_.y, paintText);
        }

        curX = shipPos_.x;
        curY = shipPos_.y;
        if (currentLocation) {
            canvas.drawBitmap(game.getImages().getBitmap("pirate_ship"), curX, curY, null);
            curX += 32;
        }
        if (selected) {
            canvas.drawBitmap(game.getImages().getBitmap("pirate_x"), curX, curY, null);
            curX += 32;
        }
        if ((event_ != null) && (event_.isKnown())) {
            canvas.drawBitmap(game.getImages().getBitmap("rumor"), curX, curY, null);
        }
    }

    public Point getPos() {
        return shipPos_;
    }

    /**
     * Writes one Region element. Nation, event and city coordinates appear only when present, and
     * the rectangle is stored as left, top, width and height. Any exception is printed and
     * swallowed, so a failure partway through leaves the serializer wherever it stopped.
     */
    public void saveXml(XmlSerializer serializer) {
        try {
            //attributes
            serializer.startTag(null, "Region");
            serializer.attribute(null, "id", Integer.toString(getId()));
            serializer.attribute(null, "name", getName());
            if (getOwner() != null)
                serializer.attribute(null, "nation", getOwner().getName());
            serializer.attribute(null, "value", Integer.toString(value_));
            serializer.attribute(null, "guard", Integer.toString(guard_));
            if (event_ != null) {
                serializer.attribute(null, "event", Integer.toString(event_.getId()));
            }
            if (cityPos_ != null) {
                serializer.attribute(null, "cityX", Integer.toString(cityPos_.x));
                serializer.attribute(null, "cityY", Integer.toString(cityPos_.y));
            }
            serializer.attribute(null, "shipX", Integer.toString(shipPos_.x));
            serializer.attribute(null, "shipY", Integer.toString(shipPos_.y));
            serializer.attribute(null, "rectX", Integer.toString(rect_.left));
            serializer.attribute(null, "rectY", Integer.toString(rect_.top));
            serializer.attribute(null, "rectW", Integer.toString(rect_.width()));
            serializer.attribute(null, "rectH", Integer.toString(rect_.height()));
            serializer.endTag(null, "Region");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get whether or not this area contains the map coordinates entered.
     *
     * @param x X coordinate to check.
     * @param y Y coordinate to check.
     * @return If this area contains the coordinates given.
     */
    public boolean contains(int x, int y) {
        return rect_.contains(x, y);
    }

    public int getValue() {
        return value_;
    }

    /**
     * Any value outside 1 to 5 falls through to the port.error text.
     */
    private String getValueText() {
        String ret = null;
        switch (value_) {
            case 1:
                ret = TextLibrary.getString("port.value1");
                break;
            case 2:
                ret = TextLibrary.getString("port.value2");
                break;
            case 3:
                ret = TextLibrary.getString("port.value3");
                break;
            case 4:
                ret = TextLibrary.getString("port.value4");
                break;
            case 5:
                ret = TextLibrary.getString("port.value5");
                break;
            default:
                ret = TextLibrary.getString("port.error");
                break;
        }
        return ret;
    }

    private String getGarrisonText() {
        return Integer.toString(guard_ * Campaign.GUARD_SIZE);
    }

    /**
     * Needs a non-null owner for the adjective. When intel is above 1, the port.threat template is
     * used instead of port.info. Both templates get name, value text, owner adjective and garrison
     * as {0} to {3}. If an event is present, its description is appended after a space.
     */
    public String getInfo(int intel) {
        Object[] args = {
                getName(), getValueText(), owner_.getAdjective(), getGarrisonText()
        };
        String ret = new String();
        if (intel > 1) {
            ret += TextLibrary.getString("port.threat", args);
        } else {
            ret += TextLibrary.getString("port.info", args);
        }

        if (event_ != null)
            ret += " " + event_.getDescription();
        return ret;
    }

    public String getClosedInfo() {
        Object[] args = {
                getName()
        };
        String ret = TextLibrary.getString("port.denied", args);
        return ret;
    }

    /**
     * Compares integer fractions of cunning with the sneak difficulty. With guard 9 the difficulty
     * is 3, so cunning 20 (20/5 = 4) rates diff0, cunning 12 (12/5 = 2, 12/3 = 4) rates diff1,
     * cunning 5 rates diff2, and cunning 3 rates diff3.
     */
    public String getClosedOption(Empire me, int cunning) {
        int diff = getSneakDifficulty(me);
        String difficulty;
        if (cunning / 5 > diff) {
            difficulty = TextLibrary.getString("port.diff0");
        } else if (cunning / 3 > diff) {
            difficulty = TextLibrary.getString("port.diff1");
        } else if (cunning > diff) {
            difficulty = TextLibrary.getString("port.diff2");
        } else {
            difficulty = TextLibrary.getString("port.diff3");
        }

        Object[] args = {
                Integer.toString(guard_ * Campaign.GUARD_SIZE), difficulty
        };
        String ret = TextLibrary.getString("port.sneak", args);
        return ret;
    }

    /**
     * Guard 9 gives 3, or 2 when the asking empire owns the area. Small guards can go negative:
     * guard 2 on an owned area gives -1.
     */
    public int getSneakDifficulty(Empire me) {
        int ret = guard_ / 3;
        if (me == owner_)
            ret--;
        return ret;
    }

    public String getGovernorName() {
        Object[] args = {
                getName()
        };
        return TextLibrary.getString("governor.name", args);
    }

    /**
     * Any threat forces the cold greeting. Otherwise rank 0 gets the cordial greeting, ranks 1 and
     * 2 the friendly one, and ranks 3 to 5 the loving one. Any other rank adds no greeting,
     * leaving only the space and the owner's war text. Needs a non-null owner.
     */
    public String getGovernorInfo(Reputation rep) {
        String ret = new String();
        if (rep.getThreatLevel() > 0)
            ret += TextLibrary.getString("governor.greetcold");
        else
            switch (rep.getRankLevel()) {
                case 0:
                    ret += TextLibrary.getString("governor.greetcordial");
                    break;
                case 1:
                case 2:
                    ret += TextLibrary.getString("governor.greetfriendly");
                    break;
                case 3:
                case 4:
                case 5:
                    ret += TextLibrary.getString("governor.greetloving");
                    break;
            }
        ret += " ";
        ret += owner_.getWarText();
        if (owner_.hasAllies()) {
            ret += " ";
            ret += owner_.getAllyText();
        }
        return ret;
    }

    /**
     * Each piece is prefixed with a space, so a non-empty result starts with one. If the owner is
     * not at war, there is no letter offer. If a letter is already held, the result is the
     * negative notice quoting amCost when under threat, or the plain notice otherwise. Without a
     * letter, a threat brings an amnesty offer at amCost, and no threat brings a letter offer at
     * letCost. A promotion offer is appended only when promote is set and the threat is zero or
     * less.
     */
    public String getGovernorBusiness(Reputation rep, int letCost, int amCost, boolean promote) {
        String ret = new String();
        if (!(owner_.isAtWar())) {
            ret += " ";
            ret += TextLibrary.getString("governor.noletter");
        } else if (rep.letterOfMarque_) {
            if (rep.getThreatLevel() > 0) {
                Object[] args = {
                        Integer.toString(amCost)
                };
                ret += " ";
                ret += TextLibrary.getString("governor.haveletterneg", args);
            } else {
                ret += " ";
                ret += TextLibrary.getString("governor.haveletter");
            }
        } else {
            if (rep.getThreatLevel() > 0) {
                Object[] args = {
                        Integer.toString(amCost)
                };
                ret += " ";
                ret += TextLibrary.getString("governor.offeramnesty", args);
            } else {
                Object[] args = {
                        Integer.toString(letCost)
                };
                ret += " ";
                ret += TextLibrary.getString("governor.offerletter", args);
            }
        }
        if ((promote) && (rep.getThreatLevel() <= 0)) {
            Object[] args = {
                    rep.getPromoteText(), rep.getPromoteCost()
            };
            ret += " ";
            ret += TextLibrary.getString("governor.offerpromote", args);
        }

        return ret;
    }

    public String getTavernName() {
        Object[] args = {
                getName()
        };
        return TextLibrary.getString("tavern.name", args);
    }

    public Empire getOwner() {
        return owner_;
    }

    /**
     * Holds only one event at a time. A second call leaves both the stored event and evt untouched
     * and returns false. The event is told its location before it is stored.
     */
    public boolean setEvent(GameEvent evt) {
        if (event_ == null) {
            evt.setLocation(this);
            event_ = evt;
            return true;
        }
        return false;
    }

    public void knowEvent() {
        if (event_ != null) {
            event_.know();
        }
    }

    /**
     * Ages the event each turn. Once it is resolved, it is removed from the campaign's rumors and
     * the slot is emptied so setEvent can accept a new one.
     */
    public void passTime(Campaign c) {
        if (event_ != null) {
            event_.passTime();
            if (event_.resolved()) {
                c.removeRumor(event_);
                event_ = null;
            }
        }
    }

    /**
     * True only when the event is a demand whose value equals this trade good's name.
     */
    public boolean isDemand(TradeGood tg) {
        return (event_ != null) && (event_.isDemand()) && (event_.getValue().equals(tg.getName()));
    }

    public boolean isSurplus(TradeGood tg) {
        return (event_ != null) && (event_.isSurplus()) && (event_.getValue().equals(tg.getName()));
    }

    /**
     * Builds "Name (Event) - Adjective". The event part appears only when the event is known, and
     * the adjective part only when an owner exists.
     */
    public String getMapInfo() {
        String ret = getName();
        if ((event_ != null) && (event_.isKnown())) {
            ret += " (";
            ret += event_.getName();
            ret += ")";
        }
        if (owner_ != null) {
            ret += " - ";
            ret += owner_.getAdjective();
        }
        return ret;
    }

    /**
     * Only hunter events yield a ship, built from the configuration named by the owner adjective,
     * a space and the event value; this requires an owner. The new ship's cunning is rolled with
     * Campaign.DEFAULT_CHANCE, and a result of 0 discards the ship, so even a hunter event can
     * return null.
     */
    public Ship getEventEncounter(Campaign c) {
        Ship ret;
        if (event_ == null)
            ret = null;
        else {
            if (event_.isHunter()) {
                Empire shipFlag = getOwner();
                String conf = shipFlag.getAdjective() + " " + event_.getValue();
                ShipConfiguration shipConfig = c.getShipConfiguration(conf);
                if (shipConfig != null) {
                    ret = shipConfig.generateShip(c);
                    int check = c.roll(ret.getCunning(), Campaign.DEFAULT_CHANCE);
                    if (check == 0)
                        ret = null;
                } else {
                    Log.e(TAG, "Could not identify ship configuration: " + conf);
                    ret = null;
                }
            } else
                ret = null;
        }
        return ret;
    }
}
