package com.valvavo.android.pirates.game;

import com.valvavo.android.pirates.GameActivity;
import com.valvavo.android.pirates.base.NamedObject;
import com.valvavo.android.pirates.base.TextLibrary;

import java.util.Vector;

/**
 * Class that represents an Empire
 * Contains its wars, alliances and contraband goods
 *
 */
public class Empire extends NamedObject {
    /**
     * Both lists are kept symmetric: setWar and setAlly add each empire to the other's list, and
     * declareWar and makePeace remove from both sides.
     */
    private Vector<Empire> wars_ = new Vector<Empire>();
    private Vector<Empire> allies_ = new Vector<Empire>();
    private Vector<TradeGood> contraband_ = new Vector<TradeGood>();
    private String adjective_;
    private String flag_;

    /**
     * Constructor
     * @param name Name
     * @param adj Adjective
     * @param flag Flag identifier
     */
    protected Empire(String name, String adj, String flag) {
        super(name);
        adjective_ = adj;
        flag_ = flag;
    }

    /**
     * Gets the Empire's Adjective
     * @return Adjective
     */
    public String getAdjective() {
        return adjective_;
    }

    /**
     * Gets the Empire's Flag Identifier
     * @return Flag Identifier
     */
    public String getFlagId() {
        return flag_;
    }

    /**
     * Is this Empire at war with another Empire
     * @param e Empire Owner of a ship
     * @return Is At War
     */
    public boolean isAtWar(Empire e) {
        // Membership uses contains, so it relies on Empire equality rather than on names.
        return wars_.contains(e);
    }

    /**
     * Gets a string value describing the war status of the Empire
     * @return War Text
     */
    public String getWarText() {
        // At most three enemies are named. With four or more, the three-name text is used with
        // only the first three wars.
        if (wars_.size() == 0) {
            return TextLibrary.getString("governor.nowars");
        } else if (wars_.size() == 1) {
            Object[] args = { wars_.get(0).getName() };
            return TextLibrary.getString("governor.wars1", args);
        } else if (wars_.size() == 2) {
            Object[] args = { wars_.get(0).getName(), wars_.get(1).getName() };
            return TextLibrary.getString("governor.wars2", args);
        } else {
            Object[] args = { wars_.get(0).getName(), wars_.get(1).getName(), wars_.get(2).getName() };
            return TextLibrary.getString("governor.wars3", args);
        }
    }

    public String getShortWarText() {
        if (wars_.size() == 0) {
            return TextLibrary.getString("info.nowars");
        } else if (wars_.size() == 1) {
            Object[] args = { wars_.get(0).getName() };
            return TextLibrary.getString("info.wars1", args);
        } else if (wars_.size() == 2) {
            Object[] args = { wars_.get(0).getName(), wars_.get(1).getName() };
            return TextLibrary.getString("info.wars2", args);
        } else {
            Object[] args = { wars_.get(0).getName(), wars_.get(1).getName(), wars_.get(2).getName() };
            return TextLibrary.getString("info.wars3", args);
        }
    }

    /**
     * Is this good contraband in this Empire
     * @param gd TradeGood to test
     * @return Is Contraband
     */
    public boolean isContraband(TradeGood gd) {
        return contraband_.contains(gd);
    }

    /**
     * Adds Contraband Goods
     * @param gd Contraband goods
     */
    public void addContraband(TradeGood gd) {
        contraband_.add(gd);
    }

    /**
     * Is this Empire at war with any other Empire
     * @return Is At War
     */
    public boolean isAtWar() {
        return (wars_.size() > 0);
    }

    /**
     * Declares war between this Empire and another Empire
     * @param c Campaign
     * @param e Empire to declare war against
     */
    public void declareWar(Campaign c, Empire e) {
        // Cannot declare war against self
        if (e == this)
            return;
        // If we are allied, break the alliance instead
        if (allies_.contains(e)) {
            // Breaking an alliance is the whole effect of this call. No war is declared until
            // declareWar is called again.
            allies_.remove(e);
            e.allies_.remove(this);
            Object[] args = { getName(), e.getName() };
            c.toast(TextLibrary.getString("diplo.breakalliance", args));
        } else {
            // Before war is set, this empire allies with one randomly picked enemy of the target,
            // unless it is already at war with that pick.
            if (e.wars_.size() > 0) {
                Empire ally = e.wars_.get(GameActivity.random(e.wars_.size()));
                if (!isAtWar(ally))
                    createAlly(c, ally);
            }
            // Declare war, unless already at war with the target
            if (!isAtWar(e))
                setWar(e);
            // Every ally of the target not yet at war with this one joins the war. An empire
            // allied to both sides first loses its alliance with this one.
            if (e.allies_.size() > 0) {
                for(int i=0; i< e.allies_.size(); i++) {
                    Empire ally = e.allies_.get(i);
                    if (allies_.contains(ally)) {
                        allies_.remove(ally);
                        ally.allies_.remove(this);
                    }
                    if (!isAtWar(ally))
                        setWar(ally);
                }
            }
            // The toast wording depends on whether the target brought allies into the war.
            if(e.allies_.size()==0) {
                Object[] args = {getName(), e.getName()};
                c.toast(TextLibrary.getString("diplo.declarewar", args));
            } else {
                Object[] args = {getName(), e.getName()};
                c.toast(TextLibrary.getString("diplo.declarewarally", args));
            }
        }
    }

    /**
     * Make peace with all Empires this one is at war with
     * @param c Campaign
     */
    public void makePeace(Campaign c) {
        // For each enemy, this empire is dropped from that enemy's war list. Any ally still
        // fighting that enemy loses the alliance on both sides.
        for(int i=0; i<wars_.size(); i++) {
            Empire emp = wars_.get(i);
            emp.wars_.remove(this);
            for(int j=0; j< allies_.size(); j++) {
                Empire ally = allies_.get(j);
                if(ally.wars_.contains(emp)) {
                    allies_.remove(ally);
                    ally.allies_.remove(this);
                    // Stay on the same index, the next ally has moved into it
                    j--;
                    Object[] args = { getName(), ally.getName() };
                    c.toast(TextLibrary.getString("diplo.breakalliance", args));
                }
            }
        }
        // The list is cleared only after the loop, so the indexes stay valid while iterating.
        wars_.clear();
        Object[] args = { getName() };
        c.toast(TextLibrary.getString("diplo.endwar", args));
    }

    /**
     * Allying with a current enemy ends every one of this empire's wars instead. In that case no
     * alliance is formed.
     */
    public void createAlly(Campaign c, Empire e) {
        if(e==this)
            return;
        if(isAtWar(e)) {
            makePeace(c);
        } else {
            setAlly(e);
            Object[] args = { getName(), e.getName() };
            c.toast(TextLibrary.getString("diplo.createally", args));
        }
    }

    /**
     * Declares war between this Empire and another Empire
     * No checking is done, see declareWar
     * @param e Empire to declare war against
     */
    public void setWar(Empire e) {
        // Both sides are updated, so isAtWar gives the same answer from either empire.
        wars_.add(e);
        e.wars_.add(this);
    }

    /**
     * Both sides are updated with no self or duplicate check. createAlly is the caller that
     * rejects self.
     */
    public void setAlly(Empire e) {
        allies_.add(e);
        e.allies_.add(this);
    }

    public boolean hasAllies() {
        return allies_.size()>0;
    }

    /**
     * Expects at least one ally (see hasAllies). With more than three allies, only the first three
     * are named.
     */
    public String getAllyText() {
        if(allies_.size()==1) {
            Object[] args = {allies_.get(0).getName()};
            return TextLibrary.getString("governor.ally1", args);
        } else if (allies_.size()==2) {
            Object[] args = { allies_.get(0).getName(), allies_.get(1).getName() };
            return TextLibrary.getString("governor.ally2", args);
        } else {
            Object[] args = { allies_.get(0).getName(), allies_.get(1).getName(), allies_.get(2).getName() };
            return TextLibrary.getString("governor.ally3", args);
        }
    }

    /**
     * With no allies this returns an empty string rather than a library text.
     */
    public String getShortAllyText() {
        String ret = "";
        if(allies_.size()==0) {
            ret = "";
        } else if (allies_.size()==1) {
            Object[] args = { allies_.get(0).getName() };
            ret = TextLibrary.getString("info.ally1", args);
        } else if (allies_.size()==2) {
            Object[] args = { allies_.get(0).getName(), allies_.get(1).getName() };
            ret = TextLibrary.getString("info.ally2", args);
        } else {
            Object[] args = { allies_.get(0).getName(), allies_.get(1).getName(), allies_.get(2).getName() };
            ret = TextLibrary.getString("info.ally3", args);
        }
        return ret;
    }

    public boolean isAllied(Empire emp) {
        return allies_.contains(emp);
    }

    /**
     * Returns description of Empire's patrolling
     * @return Patrol String
     */
    public String getPatrolText() {
        // At most the first two contraband goods are named, however many are listed.
        if(contraband_.size()==0) {
            return TextLibrary.getString("enc.contraband0");
        } else if(contraband_.size()==1) {
            Object[] args = { contraband_.get(0).getName() };
            return TextLibrary.getString("enc.contraband1", args);
        } else {
            Object[] args = { contraband_.get(0).getName(), contraband_.get(1).getName() };
            return TextLibrary.getString("enc.contraband2", args);
        }
    }
}
