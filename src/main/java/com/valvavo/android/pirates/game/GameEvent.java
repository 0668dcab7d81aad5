package com.valvavo.android.pirates.game;

import com.flurry.android.FlurryAgent;
import com.valvavo.android.pirates.GameActivity;
import com.valvavo.android.pirates.base.NamedObject;
import com.valvavo.android.pirates.base.TextLibrary;

/**
 * Class that represents a world event the player can learn of.
 * The event happens at a location and carries a value string.
 *
 */
public class GameEvent extends NamedObject {
    /** The constant, class name. */
    public final static String TAG = GameEvent.class.getName();
    private event_type event_;
    /**
     * Counts passTime calls. It is the only input to resolved().
     */
    private int age_ = 0;
    private boolean known_ = false;
    private String description_;
    private String value_;
    private Area location_ = null;
    private String rumor_;

    /**
     * Instantiates a new game event.
     *
     * @param id the id
     * @param name the name
     * @param evt the event type
     * @param value the value
     * @param desc the description
     * @param rumor the rumor
     */
    public GameEvent(int id, String name, event_type evt, String value, String desc, String rumor) {
        super(id, name);
        event_ = evt;
        value_ = value;
        description_ = desc;
        rumor_ = rumor;
    }

    @Override
    public GameEvent clone() {
        // The copy carries id, name, type and texts but not age, known flag or location. It starts
        // unknown, at age 0, with no location.
        return new GameEvent(getId(), getName(), event_, value_, description_, rumor_);
    }

    /**
     * Determines whether this event is known or not.
     *
     * @return is event known
     */
    public boolean isKnown() {
        return known_;
    }

    /**
     * Returns the event's rumor.
     *
     * @return the rumor
     */
    public String getRumor() {
        // Returns null until a location is set. The location name is the only argument parsed into
        // the rumor text.
        if (location_ == null) {
            return null;
        } else {
            Object[] args = { location_.getName() };
            return TextLibrary.parse(rumor_, args);
        }
    }

    /**
     * Sets the event as known.
     */
    public void know() {
        known_ = true;
    }

    /**
     * Simulates the passage of time for this event.
     */
    public void passTime() {
        // Past age 5, a random roll below the current age jumps age to 12. The increment then
        // makes it 13 and resolved() becomes true. For example, at age 7 a roll of 3 resolves the
        // event on this call.
        if (age_ > 5)
            if (GameActivity.random(20) < age_)
                age_ = 12;
        age_++;
    }

    /**
     * Event is resolved if it has resolved (age greater than 12)
     *
     * @return if event is resolved
     */
    public boolean resolved() {
        return age_ > 12;
    }

    /**
     * Name of the location of this event.
     *
     * @return name of the location, or null if it is not set
     */
    public String getLocationName() {
        if (location_ == null) {
            // A missing location is reported to Flurry, and callers still get null.
            FlurryAgent.onError("LocationMissing", "Null location in Game Event", TAG);
            return null;
        } else {
            return location_.getName();
        }
    }

    /**
     * Sets the location of this event.
     *
     * @param place the new location
     */
    public void setLocation(Area place) {
        this.location_ = place;
    }

    /**
     * Gets the value string of this event.
     *
     * @return the value string
     */
    public String getValue() {
        return value_;
    }

    /**
     * Is this a demand event?
     *
     * @return is this event a demand
     */
    public boolean isDemand() {
        return event_ == event_type.DEMAND;
    }

    /**
     * Is this a surplus event?
     *
     * @return is this event a surplus
     */
    public boolean isSurplus() {
        return event_ == event_type.SURPLUS;
    }

    /**
     * Gets the Event Description.
     *
     * @return the description
     */
    public String getDescription() {
        if (location_ == null) {
            return null;
        } else {
            Object[] args = { location_.getName() };
            return TextLibrary.parse(description_, args);
        }
    }

    /**
     * Gets the short event description
     * [Location] ([Name])
     *
     * @return the short version of a description
     */
    public String getShort() {
        String ret = null;
        if (location_ == null) {
            return ret;
        } else {
            ret = location_.getName() + " (" + getName() + ")";
            return ret;
        }
    }

    /**
     * Determines if this is a hunter event.
     *
     * @return is this event a hunter event
     */
    public boolean isHunter() {
        return event_ == event_type.HUNTER;
    }

}
