/*
 * Models one ship of the game: its captain's four skills, current damage values checked against
 * maxima taken from its ShipType plus named improvements, its cargo and gold, and a mission that
 * decides how it behaves in an encounter. An encounter calls encounterReaction and
 * startInitiative, then battleAI for each turn, which picks one of the public battle moves. Those
 * moves change both Ship objects directly, report results to the Campaign through calls such as
 * setBattleClose, sunk, boarded and plunder, and return localized text from TextLibrary. The two
 * ships share state through lastAction_: closeRoll, distanceRoll and battleDistance read the
 * opponent's last move. Hit flags set during a fight stay set until resetDamage, while passTime,
 * saveShip and the crew and rum methods handle upkeep between fights.
 */
package com.valvavo.android.pirates.game;

import android.util.Log;

import com.valvavo.android.pirates.GameActivity;
import com.valvavo.android.pirates.base.NamedObject;
import com.valvavo.android.pirates.base.TextLibrary;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlSerializer;

/**
 * Ship class, contains all information regarding a ship
 *
 */
public class Ship extends NamedObject {
    public static final int ROLE_MERCHANT = 0;

    public static final int ROLE_TREASURE = 1;

    public static final int ROLE_SMUGGLER = 2;

    public static final int ROLE_MAILRUNNER = 3;

    public static final int ROLE_PATROL = 4;

    public static final int ROLE_TROOPS = 5;

    public static final int ROLE_WARSHIP = 6;

    public static final int ROLE_PIRATEHUNTER = 7;

    public static final int ROLE_PIRATE = 8;

    /**
     * Captain skills, passed as the first argument to Campaign.roll or turned into chances:
     * sailing_ in closing, distancing and grappling, leading_ in boarding, retreat and surrender,
     * and bargain_ when starving. reduceSkill lowers one of them, and mustRetire is true once any
     * falls below 1.
     */
    private int leading_;
    private int sailing_;
    private int bargain_;
    private int cunning_;
    private ShipType shipType_;

    // Damage levels
    private int hull_;
    /**
     * mast_ is measured against the type's getRigging() and shown by getRiggingText. rigging_ is
     * measured against getSpeed() and shown by getSpeedText, and it also sets the strength of
     * closeRoll and distanceRoll.
     */
    private int mast_;
    private int rigging_;
    /**
     * Broadside, deck and boarding damage never leave crew_ below 5, and 5 or less counts as lost
     * and defeated.
     */
    private int crew_;
    private int cannon_;

    // Empire owning the ship
    private Empire owner_;

    // Improvements list
    private Vector<ShipImprovement> improvements_ = new Vector<ShipImprovement>();

    // Gold carried by the ship
    private int gold_ = 0;

    // Goods being carried
    private Vector<Cargo> goods_ = new Vector<Cargo>();

    // Number of turns the ship has gone without food
    private int turnsNoFood_ = 0;

    // Flags to indicate whether a damage level has been hit
    private boolean hullHit_;
    /**
     * Each hit flag is set when the matching value takes damage in a battle move and stays set
     * until resetDamage; the get...Color methods turn it into red or black.
     */
    private boolean mastHit_;
    private boolean riggingHit_;
    private boolean crewHit_;
    private boolean cannonHit_;
    private boolean cargoHit_;

    /**
     * The opponent's closeRoll, distanceRoll and battleDistance read this field. Two ships that
     * both try to close, both try to distance, or both retreat from boarding therefore succeed
     * without a roll. saveShip also writes it out.
     */
    private ship_action lastAction_ = ship_action.ACTION_NONE;

    public static final String TAG = Ship.class.getName();

    /**
     * encounterReaction, startInitiative and battleAI all switch on this value. Several encounter
     * paths, battleDistance and setAttacked rewrite it during an encounter, for example to
     * SHIP_IGNORE or SHIP_WARSHIP.
     */
    private ship_mission mission_ = ship_mission.SHIP_PIRATE;

    /*
     * Create new ship with a given name and abilities, at the full strength of its type.
     */
    protected Ship(String name, int l, int s, int b, int c, ShipType s_type,
                   Empire owner) {
        super(name);
        leading_ = l;
        sailing_ = s;
        bargain_ = b;
        cunning_ = c;
        shipType_ = s_type;

        // Each damage value starts at the type's base value without improvement bonuses, which is
        // correct only because improvements_ is still empty here.
        hull_ = s_type.getHull();
        mast_ = s_type.getRigging();
        rigging_ = s_type.getSpeed();
        crew_ = s_type.getCrew();
        cannon_ = s_type.getCannons();

        owner_ = owner;
    }

    /**
     * Builds a ship with explicit damage, gold and starvation counters. The skill arguments run
     * leading, sailing, cunning, bargain, while the protected constructor takes leading, sailing,
     * bargain, cunning, so callers must match this order. mission_ stays SHIP_PIRATE and
     * lastAction_ stays ACTION_NONE unless they are set afterwards.
     */
    public Ship(String name, Empire empire, int l, int s, int c, int b, int h,
                int m, int r, int cr, int ca, int g, int f, ShipType shipType) {
        super(name);
        owner_ = empire;
        leading_ = l;
        sailing_ = s;
        cunning_ = c;
        bargain_ = b;
        hull_ = h;
        mast_ = m;
        rigging_ = r;
        crew_ = cr;
        cannon_ = ca;
        gold_ = g;
        turnsNoFood_ = f;
        shipType_ = shipType;
    }

    public int getHull() {
        return hull_;
    }

    public int getMast() {
        return mast_;
    }

    public int getRigging() {
        return rigging_;
    }

    public int getCrew() {
        return crew_;
    }

    public int getCannon() {
        return cannon_;
    }

    /**
     * Returns the type's cargo capacity, not the load carried; getCargoSize gives the load.
     */
    public int getCargo() {
        return shipType_.getCargo();
    }

    public int getLeading() {
        return leading_;
    }

    public int getSailing() {
        return sailing_;
    }

    public int getBargain() {
        return bargain_;
    }

    public int getCunning() {
        return cunning_;
    }

    /**
     * Returns the field itself, so a caller's changes to the vector change this ship's cargo.
     */
    public Vector<Cargo> getGoods() {
        return goods_;
    }

    /**
     * Compares against getCannonMax, so the cannon improvement raises the threshold.
     */
    public boolean needsCannon() {
        return (cannon_ < getCannonMax());
    }

    /*
     * Take the cannon of an enemy ship.
     * Will attempt to fill positions if value less than capacity otherwise will fill 
     * own cannon capacity and hand the excess to the other ship.
     * returns number of cannon stolen
     */
    public int takeCannon(Ship opp) {
        // Example with a maximum of 20: owning 14 against an opponent's 10 ends at 20 and 4 and
        // returns 6. Owning 23 pushes 3 to the opponent and returns 0.
        int ret = 0;
        if (cannon_ >= getCannonMax()) {
            opp.cannon_ += (cannon_ - getCannonMax());
            cannon_ = getCannonMax();
        } else {
            if (opp.cannon_ <= (getCannonMax() - cannon_)) {
                cannon_ += opp.cannon_;
                ret = opp.cannon_;
                opp.cannon_ = 0;
            } else {
                ret = (getCannonMax() - cannon_);
                cannon_ += ret;
                opp.cannon_ -= ret;
            }
        }
        return ret;
    }

    /**
     * Builds this ship's opening text from mission_. Warships and hunters may drop to SHIP_IGNORE
     * here, which makes later steps avoid a fight. ret stays null for any mission without a case.
     */
    public String encounterReaction(Campaign c, Ship op) {
        String ret = null;
        Object[] text_args = {getName(), shipType_.getName(), owner_.getAdjective()};

        switch (mission_) {
            case SHIP_PATROL:
                ret = TextLibrary.getString("initenc.patrol", text_args);
                ret += " ";
                ret += TextLibrary.getString("initenc.patrolfail", text_args);
                break;
            case SHIP_PIRATE:
            case SHIP_IGNORE:
                ret = TextLibrary.getString("initenc.default", text_args);
                break;
            case SHIP_MISSION:
                ret = TextLibrary.getString("initenc.mission", text_args);
                break;
            case SHIP_TRADING:
                ret = TextLibrary.getString("initenc.trading", text_args);
                break;
            case SHIP_WARSHIP:
            	ret = TextLibrary.getString("initenc.default", text_args);
                // Decide whether to attack player
                int a = c.getPirateRating(owner_);	// Pirate rating that owner gives to the player
                if ((c.roll(a, Campaign.DEFAULT_CHANCE) <= 0) && (a <= 3)) {
                    a = c.getPirateReputationLevel();	// Pirate reputation level of the player
                    if (!owner_.isAtWar(op.owner_) || (c.roll(a, Campaign.DEFAULT_CHANCE) <= 0)) {
                    	mission_ = ship_mission.SHIP_IGNORE;
                    }
                }
                break;
            case SHIP_HUNTER:
            	ret = TextLibrary.getString("initenc.default", text_args);
                // Decide whether to attack player
                a = c.getRank(owner_);	// player's rank for the ship's owner
                if ((c.getPirateReputationLevel() <= 0) || (a >= 3)) {
                	mission_ = ship_mission.SHIP_IGNORE;
                }
                break;
        }
        return ret;
    }

    /**
     * Makes this ship's first move of an encounter from mission_, may switch the Campaign to close
     * range, and returns the text to show. ret is null when a pirate or a trader wins its distance
     * roll, and for SHIP_IGNORE.
     */
    public String startInitiative(Campaign c, Ship op) {
        String ret = null;
        Object[] text_args = {getName(), shipType_.getName(), owner_.getAdjective()};

        switch (mission_) {
            case SHIP_MISSION:
                ret = TextLibrary.getString("initenc.mission", text_args);
                break;
            case SHIP_PIRATE:
                // A pirate with fewer cannon than its opponent tries to break away and shows the
                // flee text only when that attempt fails. Otherwise it tries to close.
                if (op.cannon_ > cannon_) {
                    if (distanceRoll(c, op) == false) {
                        ret = TextLibrary.getString("initenc.pirateflee", text_args);
                    }
                } else {
                    // Starts empty, so the appended text begins with a space.
                    ret = new String();
                    if (closeRoll(c, op)) {
                        c.setBattleClose();
                        ret += " ";
                        ret += TextLibrary.getString("initenc.pirateclose", text_args);
                    } else {
                        ret += " ";
                        ret += TextLibrary.getString("initenc.piratefail", text_args);
                    }
                }
                break;
            case SHIP_TRADING:
                if (distanceRoll(c, op) == false) {
                    ret = TextLibrary.getString("initenc.trading", text_args);
                }
                break;
            case SHIP_PATROL:
                // The patrol text is followed by the owner's own patrol text before the ship
                // attempts to close.
                ret = TextLibrary.getString("initenc.patrol", text_args);

                ret += " ";
                ret += owner_.getPatrolText();
                if (closeRoll(c, op)) {
                    c.setBattleClose();
                    ret += " ";
                    ret += TextLibrary.getString("initenc.patrolclose", text_args);
                } else {
                    ret += " ";
                    ret += TextLibrary.getString("initenc.patrolfail", text_args);
                }
                break;
            case SHIP_WARSHIP:
                ret = TextLibrary.getString("initenc.default", text_args);
                // Against an owner at war, a roll on the player's pirate reputation that yields
                // more than 0 starts a closing attempt. Otherwise the ship engages only if the
                // owner's pirate rating is above 3 or a roll on it yields more than 0, and it
                // drops to SHIP_IGNORE if not.
                if (owner_.isAtWar(op.owner_) && (c.roll(c.getPirateReputationLevel(), Campaign.DEFAULT_CHANCE) > 0)) {
                    if (closeRoll(c, op)) {
                        c.setBattleClose();
                        ret += " ";
                        ret += TextLibrary.getString("initenc.atwarclose", text_args);
                    } else {
                        ret += " ";
                        ret += TextLibrary.getString("initenc.atwarfail", text_args);
                    }
                } else {
                    int a = c.getPirateRating(owner_);
                    if ((c.roll(a, Campaign.DEFAULT_CHANCE) > 0) || (a > 3)) {
                        if (closeRoll(c, op)) {
                            c.setBattleClose();
                            ret += " ";
                            ret += TextLibrary.getString("initenc.atwarclose", text_args);
                        } else {
                            ret += " ";
                            ret += TextLibrary.getString("initenc.atwarfail", text_args);
                        }
                    } else {
                        ret += " ";
                        ret += TextLibrary.getString("initenc.nowarignore", text_args);
                        mission_ = ship_mission.SHIP_IGNORE;
                    }
                }
                break;
            case SHIP_HUNTER:
                ret = new String();
                // Uses the same rank and reputation test as encounterReaction, but here the ship
                // either tries to close or stands down.
                int a = c.getRank(owner_);
                if ((c.getPirateReputationLevel() > 0) && (a < 3)) {
                    if (closeRoll(c, op)) {
                        c.setBattleClose();
                        ret += " ";
                        ret += TextLibrary.getString("initenc.hunterclose", text_args);
                    } else {
                        ret += " ";
                        ret += TextLibrary.getString("initenc.hunterfail", text_args);
                    }
                } else {
                    ret += " ";
                    ret += TextLibrary.getString("initenc.nowarignore", text_args);
                    mission_ = ship_mission.SHIP_IGNORE;
                }
                break;
            case SHIP_IGNORE:
                // Logs the error and falls through to default, so ret stays null.
                Log.e(TAG, "Ship ignore is not a valid starting mission");
            default:

        }
        return ret;
    }

    public boolean closeRoll(Campaign c, Ship op) {
        // Records ACTION_CLOSE first, so an opponent that also tries to close afterwards succeeds
        // at once.
        lastAction_ = ship_action.ACTION_CLOSE;
        if (op.lastAction_ == ship_action.ACTION_CLOSE) {
            return true;
        } else {
            // Each side rolls its rigging_ with a chance of sailing*3+30, so sailing 5 gives 45.
            // The higher roll wins, and a tie goes to this ship when random(2) returns 0.
            int a = sailing_ * 3 + 30;
            int b = op.sailing_ * 3 + 30;
            int p1 = c.roll(rigging_, a);
            int p2 = c.roll(op.rigging_, b);
            if (p1 > p2) {
                return true;
            } else if ((p1 == p2) && (GameActivity.random(2) == 0)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Roll for either opponent to breakoff combat.
     */
    public boolean distanceRoll(Campaign c, Ship op) {
        // Same contest as closeRoll, but it marks ACTION_DISTANCE and rolls only half of rigging_
        // with integer division, so rigging 5 rolls with 2.
        lastAction_ = ship_action.ACTION_DISTANCE;
        if (op.lastAction_ == ship_action.ACTION_DISTANCE) {
            return true;
        } else {
            int a = sailing_ * 3 + 30;
            int b = op.sailing_ * 3 + 30;
            int p1 = c.roll(rigging_ / 2, a);
            int p2 = c.roll(op.rigging_ / 2, b);
            if (p1 > p2) {
                return true;
            } else if ((p1 == p2) && (GameActivity.random(2) == 0)) {
                return true;
            }
        }
        return false;
    }

    public void setMission(ship_mission mission) {
        mission_ = mission;
    }

    public ShipType getType() {
        return shipType_;
    }

    /**
     * Plays one battle turn for this ship based on mission_. Aggressive missions use battleAIWar,
     * SHIP_IGNORE tries to leave, and trading or mission ships use battleAIPeaceFul. ret stays
     * null for any other mission.
     */
    public String battleAI(Campaign c, Ship op) {
        String ret = null;
        switch (mission_) {
            case SHIP_PATROL:
            case SHIP_PIRATE:
            case SHIP_HUNTER:
            case SHIP_WARSHIP:
                ret = battleAIWar(c, op);
                break;
            case SHIP_IGNORE:
                ret = battleAIIgnore(c, op);
                break;
            case SHIP_MISSION:
            case SHIP_TRADING:
                ret = battleAIPeaceFul(c, op);
                break;
        }
        return ret;
    }

    private String battleAIIgnore(Campaign c, Ship op) {
        // A sunk ship returns null and does nothing. A ship with mast, rigging, cannon or crew at
        // 0 surrenders, and otherwise it tries to pull away.
        if (hull_ == 0) {
            return null;
        } else if (mast_ == 0) {
            return battleSubmit(c);
        } else if (rigging_ == 0) {
            return battleSubmit(c);
        } else if (cannon_ == 0) {
            return battleSubmit(c);
        } else if (crew_ == 0) {
            return battleSubmit(c);
        }
        return battleDistance(c, op);
    }

    private String battleAIPeaceFul(Campaign c, Ship op) {
        if (hull_ == 0) {
            return null;
        } else if (mast_ == 0) {
            return battleSubmit(c);
        } else if (rigging_ == 0) {
            return battleSubmit(c);
        } else if (cannon_ == 0) {
            return battleSubmit(c);
        } else if (crew_ <= 5) {
        	return battleSubmit(c);
        }

        // value sums damage taken: missing cannon, hull, mast and rigging against type base
        // values, plus a crew term. With a 100-crew type and 60 aboard, the crew term is 100/20 -
        // 60/10 = -1. The ship surrenders when random(points) falls below value and a leadership
        // roll yields 0, so a type with more points surrenders less readily.
        int submit_score = shipType_.getPoints();
        int value = (shipType_.getCrew() / 20) - (crew_ / 10);
        value += (shipType_.getCannons() - cannon_);
        value += (shipType_.getHull() - hull_);
        value += (shipType_.getRigging() - mast_);
        value += (shipType_.getSpeed() - rigging_);
        if ((GameActivity.random(submit_score) < value) && (c.roll(leading_, Campaign.DEFAULT_CHANCE) == 0)) {
            return battleSubmit(c);
        } else if (c.isDistanceEncounter()) {
            return battleDistance(c, op);
        } else if (c.isBoardingEncounter()) {
            // opponentAttacks is reported before every attacking move; only surrender and the
            // distance-encounter retreat skip it.
            c.opponentAttacks();
            return battleBoarding(c, op);
        } else if (((op.rigging_ - rigging_) < (cannon_ / 2)) && ((op.rigging_ - rigging_) > -1) && (op.rigging_ > 0)
                && (GameActivity.random(10) < 8)) {
            c.opponentAttacks();
            return battleDistance(c, op);
        } else if ((crew_ > (op.crew_ * 2)) && (GameActivity.random(10) < 5)) {
            c.opponentAttacks();
            return battleBoarding(c, op);
        } else if ((crew_ > (op.crew_ * 1.5)) && (GameActivity.random(10) < 2)) {
            c.opponentAttacks();
            return battleBoarding(c, op);
        } else if ((op.rigging_ < (cannon_ / 4)) && (GameActivity.random(10) < 5)) {
            c.opponentAttacks();
            return battleRigging(c, op);
        } else if (((op.crew_ - crew_) < (cannon_ / 2)) && ((op.crew_ - crew_) > -5) && (op.crew_ > 0)
                && (GameActivity.random(10) < 5)) {
            c.opponentAttacks();
            return battleDeck(c, op);
        } else {
            c.opponentAttacks();
            return battleBroadside(c, op);
        }
    }

    private String battleAIWar(Campaign c, Ship op) {
        // This routine has no hull check. The ship surrenders when mast, rigging or cannon are 0
        // or crew is 5 or less.
        int value = 0;
        if (mast_ == 0) {
            return battleSubmit(c);
        } else if (rigging_ == 0) {
            return battleSubmit(c);
        } else if (cannon_ == 0) {
            return battleSubmit(c);
        } else if (crew_ <= 5) {
        	return battleSubmit(c);
        }
        // At distance the ship closes when its cannon plus crew at least match the opponent's, for
        // example 10+60 against 12+50. Otherwise it pulls away when random(10) is below 5 and else
        // falls through to the attack choices.
        if (c.isDistanceEncounter()) {
            value = cannon_ + crew_;
            if (value >= op.cannon_ + op.crew_) {
                c.opponentAttacks();
                return battleClose(c, op);
            }
            if (GameActivity.random(10) < 5) {
                return battleDistance(c, op);
            }
        }
        if (c.isBoardingEncounter()) {
            c.opponentAttacks();
            return battleBoarding(c, op);
        } else if ((crew_ > (op.crew_ * 2)) && (GameActivity.random(10) < 5)) {
            c.opponentAttacks();
            return battleBoarding(c, op);
        } else if ((crew_ > (op.crew_ * 1.5)) && (GameActivity.random(10) < 2)) {
            c.opponentAttacks();
            return battleBoarding(c, op);
        } else if (((op.rigging_ - rigging_) < (cannon_ / 4)) && ((op.rigging_ - rigging_) > -5) && (op.rigging_ > 0)
                && (GameActivity.random(10) < 5)) {
            c.opponentAttacks();
            return battleRigging(c, op);
        } else if (((op.crew_ - crew_) < (cannon_ / 2)) && ((op.crew_ - crew_) > -5) && (op.crew_ > 0)
                && (GameActivity.random(10) < 5)) {
            c.opponentAttacks();
            return battleDeck(c, op);
        } else {
            c.opponentAttacks();
            return battleBroadside(c, op);
        }
    }

    /**
     * Half the cannon fire each turn, and an odd gun is added when random(2) gives 0. Each firing
     * gun needs 5 crew, so 7 cannon give 3 or 4 shots, but 15 crew cap that at 3.
     */
    private int battleCannons() {
        int n = cannon_ / 2;
        if ((cannon_ % 2 != 0) && (GameActivity.random(2) == 0)) {
            n++;
        }
        if (crew_ < (n * 5)) {
            n = crew_ / 5;
        }
        return n;
    }

    private String battleSubmit(Campaign c) {
        String ret;
        Object[] argB = {getName(), getTypeName()};

        // Hands this ship to c.plunder before the surrender text is built.
        c.plunder(this);
        ret = TextLibrary.getString("enc.aisurrender", argB);
        return ret;
    }

    /**
     * Fires battleCannons guns through c.roll, with a base chance that depends on range; Heavy
     * Cannon adds 10. The roll result n is the number of hits, and each hit picks one of six
     * outcomes on the opponent and sets its hit flag.
     */
    public String battleBroadside(Campaign c, Ship op) {
        String ret;
        Object[] argB = {getName(), getTypeName(), op.getName(), op.getTypeName()};
        ret = TextLibrary.getString("enc.broadside", argB);
        ret += " ";
        int n = Campaign.DEFAULT_CANNON_CHANCE;
        if (c.isDistanceEncounter()) {
            n = Campaign.DEFAULT_CANNON_DISTANCE;
        }
        if (hasImprovement("Heavy Cannon")) {
            n += 10;
        }
        n = c.roll(battleCannons(), n);
        if (n != 0) {
            for (int i = 0; i < n; i++) {
                // Two of the six cases strike the hull, and case 5 may also strike cargo.
                switch (GameActivity.random(6)) {
                    case 0:
                        op.hull_--;
                        op.hullHit_ = true;
                        break;
                    case 1:
                        op.mast_--;
                        op.mastHit_ = true;
                        break;
                    case 2:
                        op.rigging_--;
                        op.riggingHit_ = true;
                        break;
                    case 3:
                        // Each crew hit kills 5, 10 or 15 depending on random(3).
                        op.crew_ = op.crew_ - (((GameActivity.random(3) + 1) * 5));
                        op.crewHit_ = true;
                        break;
                    case 4:
                        op.cannon_--;
                        op.cannonHit_ = true;
                        break;
                    case 5:
                        op.hull_--;
                        op.hullHit_ = true;
                        // The chance of a cargo hit rises with how full the hold is. When it
                        // lands, the first good whose running total of amounts passes hitC loses
                        // 10.
                        if (GameActivity.random(op.shipType_.getCargo()) < op.getCargoSize()) {

                            int hitC = GameActivity.random(op.getCargoSize());
                            int cargoI = 0;
                            for (int j = 0; j < op.goods_.size(); j++) {
                                if (hitC < (op.goods_.get(j).getAmount() + cargoI)) {
                                    op.goods_.get(j).setAmount(op.goods_.get(j).getAmount() - 10);
                                    break;
                                } else {
                                    cargoI += op.goods_.get(j).getAmount();
                                }
                            }
                            op.cargoHit_ = true;
                        }
                        break;
                }
            }
            // Values are clamped only after all hits: damage values to 0 and crew to 5.
            if (op.hull_ < 0) {
                op.hull_ = 0;
            }
            if (op.mast_ < 0) {
                op.mast_ = 0;
            }
            if (op.rigging_ < 0) {
                op.rigging_ = 0;
            }
            if (op.cannon_ < 0) {
                op.cannon_ = 0;
            }
            if (op.crew_ < 5) {
                op.crew_ = 5;
            }

            // Only a hull at 0 calls c.sunk; a mast or rigging at 0 only changes the text.
            if (op.hull_ < 1) {
                ret += TextLibrary.getString("enc.cannon0kill", argB);
                c.sunk(op);
            } else if (op.mast_ < 1) {
                ret += TextLibrary.getString("enc.cannon1kill", argB);
            } else if (op.rigging_ < 1) {
                ret += TextLibrary.getString("enc.cannon2kill", argB);
            } else {
                Object[] argH = {getName(), getTypeName(), op.getName(), op.getTypeName(), Integer.toString(n)};
                ret += TextLibrary.getString("enc.cannonhit", argH);
            }
        } else {
            ret += TextLibrary.getString("enc.cannonfail", argB);
        }
        return ret;
    }

    /**
     * Works only at close range and returns null otherwise; Chainshot doubles the special-shot
     * chance.
     */
    public String battleRigging(Campaign c, Ship op) {
        String ret;
        Object[] argB = {getName(), getTypeName(), op.getName(), op.getTypeName()};
        if (!c.isCloseEncounter()) {
            return null;
        }
        ret = TextLibrary.getString("enc.broadsiderigging", argB);
        ret += " ";
        int n = Campaign.DEFAULT_CANNON_SPECIAL;
        if (hasImprovement("Chainshot")) {
            n *= 2;
        }
        n = c.roll(battleCannons(), n);
        if (n != 0) {
            for (int i = 0; i < n; i++) {
                // Each hit lowers the opponent's mast_ or rigging_. Either one reaching 0 gives
                // the crippling text, but no Campaign call is made.
                switch (GameActivity.random(2)) {
                    case 0:
                        op.mast_--;
                        op.mastHit_ = true;
                        break;
                    case 1:
                        op.rigging_--;
                        op.riggingHit_ = true;
                        break;
                }
            }
            if (op.mast_ < 0) {
                op.mast_ = 0;
            }
            if (op.rigging_ < 0) {
                op.rigging_ = 0;
            }
            if ((op.mast_ < 1) || (op.rigging_ < 1)) {
                ret += TextLibrary.getString("enc.cannonriggingkill", argB);
            } else {
                Object[] argH = {getName(), getTypeName(), op.getName(), op.getTypeName(), Integer.toString(n)};
                ret += TextLibrary.getString("enc.cannonrigging", argH);
            }
        } else {
            ret += TextLibrary.getString("enc.cannonriggingfail", argB);
        }
        return ret;
    }

    /**
     * Works only at close range; Grapeshot doubles the chance. Hits remove a cannon or 5, 10 or 15
     * crew, crew is floored at 5, and no Campaign call is made even when crew reaches the floor.
     */
    public String battleDeck(Campaign c, Ship op) {
        String ret;
        Object[] argB = {getName(), getTypeName(), op.getName(), op.getTypeName()};
        if (!c.isCloseEncounter()) {
            return null;
        }
        ret = TextLibrary.getString("enc.broadsidedeck", argB);
        ret += " ";
        int n = Campaign.DEFAULT_CANNON_SPECIAL;
        if (hasImprovement("Grapeshot")) {
            n *= 2;
        }
        n = c.roll(battleCannons(), n);
        if (n != 0) {
            for (int i = 0; i < n; i++) {
                switch (GameActivity.random(2)) {
                    case 0:
                        op.cannon_--;
                        op.cannonHit_ = true;
                        break;
                    case 1:
                        op.crew_ = op.crew_ - (((GameActivity.random(3) + 1) * 5));
                        op.crewHit_ = true;
                        break;
                }
            }
            if (op.cannon_ < 0) {
                op.cannon_ = 0;
            }
            if (op.crew_ < 5) {
                op.crew_ = 5;
            }
            Object[] argH = {getName(), getTypeName(), op.getName(), op.getTypeName(), Integer.toString(n)};
            ret += TextLibrary.getString("enc.cannondeck", argH);
        } else {
            ret += TextLibrary.getString("enc.cannondeckfail", argB);
        }
        return ret;
    }

    public String battleBoarding(Campaign c, Ship op) {
        Object[] argB = {getName(), getTypeName(), op.getName(), op.getTypeName()};
        String ret = new String();
        // At close range this ship must first grapple. Its sailing roll, with Grapples adding 10
        // chance, must beat the opponent's. A win switches the Campaign to boarding and continues
        // into the melee below in the same call.
        if (c.isCloseEncounter()) {
            int myChance = Campaign.DEFAULT_CHANCE;
            if (hasImprovement("Grapples")) {
                myChance += 10;
            }
            int myRoll = c.roll(sailing_, myChance);
            int oppRoll = c.roll(op.sailing_, Campaign.DEFAULT_CHANCE);
            if (myRoll <= oppRoll) {
                ret += TextLibrary.getString("enc.boardfail", argB);
                return ret;
            } else {
                c.setBattleBoarding();
                ret += TextLibrary.getString("enc.boardsuccess", argB);
                ret += " ";
            }
        }
        if (c.isBoardingEncounter()) {
            // Both sides roll crew/25 with a chance of leading*3+30. The call returns null when
            // the encounter is neither close nor boarding.
            int myChance = leading_ * 3 + 30;
            int oppChance = op.leading_ * 3 + 30;
            int myRoll = c.roll(crew_ / 25, myChance);
            int oppRoll = c.roll(op.crew_ / 25, oppChance);
            if (myRoll > oppRoll) {
                // The loser loses (random(margin)+2)*5 crew, and the winner loses 5 only if the
                // loser rolled above a third of the winner's roll. With rolls 4 and 1, the
                // opponent loses (random(3)+2)*5, and since 1 is not above 4/3 = 1, this ship
                // loses nobody.
                int casInf = ((GameActivity.random(myRoll - oppRoll) + 2) * 5);
                op.crew_ -= casInf;
                op.crewHit_ = true;
                String casOwn = TextLibrary.getString("no");
                if (oppRoll > (myRoll / 3)) {
                    crew_ -= 5;
                    crewHit_ = true;
                    casOwn = Integer.toString(5);
                }
                if (op.crew_ > 5) {
                    Object[] argsH = {getName(), getTypeName(), op.getName(), op.getTypeName(),
                            Integer.toString(casInf), casOwn};
                    ret += TextLibrary.getString("enc.boardwin", argsH);
                } else {
                    // A side left at 5 crew or fewer is set to 5 and handed to c.boarded.
                    op.crew_ = 5;
                    ret += TextLibrary.getString("enc.boardkill", argB);
                    c.boarded(op);
                }
            } else if (myRoll < oppRoll) {
                int casTak = ((GameActivity.random(oppRoll - myRoll) + 2) * 5);
                crew_ -= casTak;
                crewHit_ = true;
                String casOpp = TextLibrary.getString("non");
                if (myRoll > (oppRoll / 3)) {
                    op.crew_ -= 5;
                    op.crewHit_ = true;
                    casOpp = Integer.toString(5);
                }
                if (crew_ > 5) {
                    Object[] argsH = {getName(), getTypeName(), op.getName(), op.getTypeName(), Integer.toString(casTak),
                            casOpp};
                    ret += TextLibrary.getString("enc.boardlose", argsH);
                } else {
                    crew_ = 5;
                    ret += TextLibrary.getString("enc.boarddefeated", argB);
                    c.boarded(this);
                }
            } else {
                ret += TextLibrary.getString("enc.boarddraw", argB);
            }
        } else {
            return null;
        }
        return ret;
    }

    public String battleClose(Campaign c, Ship op) {
        Object[] argB = {getName(), getTypeName(), op.getName(), op.getTypeName()};
        // Closing uses the shared closeRoll, so it succeeds outright if the opponent's last action
        // was also a close attempt.
        if (closeRoll(c, op)) {
            c.setBattleClose();
            return TextLibrary.getString("enc.closeset", argB);
        } else {
            return TextLibrary.getString("enc.closefail", argB);
        }
    }

    public String battleDistance(Campaign c, Ship op) {
        Object[] argB = {getName(), getTypeName(), op.getName(), op.getTypeName()};
        // While boarded, a retreat made after the opponent's own retreat breaks free at once.
        // Otherwise this ship marks ACTION_RETREAT and must win a leadership contest or lose 5
        // crew. Breaking free returns the fight to close range.
        if (c.isBoardingEncounter()) {
            if (op.lastAction_ == ship_action.ACTION_RETREAT) {
                c.setBattleClose();
                return TextLibrary.getString("enc.boardrelease", argB);
            } else {
                lastAction_ = ship_action.ACTION_RETREAT;
                if (c.roll(leading_, Campaign.DEFAULT_CHANCE) > c.roll(op.leading_, Campaign.DEFAULT_CHANCE)) {
                    c.setBattleClose();
                    return TextLibrary.getString("enc.boardrelease", argB);
                } else {
                    crew_ -= 5;
                    crewHit_ = true;
                    return TextLibrary.getString("enc.boardreleasefail", argB);
                }
            }
        } else if (distanceRoll(c, op)) {
            if (c.isDistanceEncounter()) {
                c.distanced();
                return TextLibrary.getString("enc.distanceflee", argB);
            } else {
                c.setBattleDistance();
                return TextLibrary.getString("enc.distanceset", argB);
            }
        } else {
            if (op.mission_ == ship_mission.SHIP_PATROL) {
                op.mission_ = ship_mission.SHIP_WARSHIP;
            }
            return TextLibrary.getString("enc.distancefail", argB);
        }
    }

    public boolean isSunk() {
        if (hull_ <= 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isLost() {
        // The crew floor of 5 used in battle makes this true for any ship beaten down to it.
        if (crew_ <= 5) {
            return true;
        }
        return false;
    }

    public String getHullText() {
        return Integer.toString(hull_) + "/" + Integer.toString(getHullMax());
    }

    /**
     * Improvement bonuses are found by name: Reinforced Hull adds 4 to the type's hull.
     */
    private int getHullMax() {
        int ret = shipType_.getHull();
        if (hasImprovement("Reinforced Hull")) {
            ret += 4;
        }
        return ret;
    }

    public String getRiggingText() {
        return Integer.toString(mast_) + "/" + Integer.toString(getMastMax());
    }

    /**
     * Reinforced Mast adds 4 to the mast maximum, which is based on the type's rigging value.
     */
    private int getMastMax() {
        int ret = shipType_.getRigging();
        if (hasImprovement("Reinforced Mast")) {
            ret += 4;
        }
        return ret;
    }

    public String getSpeedText() {
        return Integer.toString(rigging_) + "/" + Integer.toString(getRiggingMax());
    }

    /**
     * Cotton Sails adds 4 to the rigging maximum, which is based on the type's speed value.
     */
    private int getRiggingMax() {
        int ret = shipType_.getSpeed();
        if (hasImprovement("Cotton Sails")) {
            ret += 4;
        }
        return ret;
    }

    public String getCrewText() {
        return Integer.toString(crew_) + "/" + Integer.toString(getCrewMax());
    }

    /**
     * Extra Hammocks raises the crew limit by half, truncated, so 75 becomes 112.
     */
    private int getCrewMax() {
        int ret = shipType_.getCrew();
        if (hasImprovement("Extra Hammocks")) {
            ret = (int) (ret * 1.5);
        }
        return ret;
    }

    public String getCannonText() {
        return Integer.toString(cannon_) + "/" + Integer.toString(getCannonMax());
    }

    public String getCargoText() {
        return Integer.toString(getCargoSize()) + "/" + Integer.toString(shipType_.getCargo());
    }

    /**
     * Sums the amounts and divides by 10, truncating, so goods of 25 and 17 give 4. hasCapacity,
     * getCapacity, getCargoText and the broadside cargo hit all work in this unit.
     */
    private int getCargoSize() {
        int ret = 0;
        for (int i = 0; i < goods_.size(); i++) {
            ret += goods_.get(i).getAmount();
        }
        return ret / 10;
    }

    /**
     * Lists improvement names after the mod.list text, each followed by a period, or returns
     * mod.none when there are none.
     */
    public String getModificationText() {
        String ret;
        if (improvements_.size() != 0) {
            ret = TextLibrary.getString("mod.list");
            for (int i = 0; i < improvements_.size(); i++) {
                ret += " ";
                ret += improvements_.get(i).getName();
                ret += ".";
            }
            return ret;
        }
        return TextLibrary.getString("mod.none");
    }

	/**
	 * Moves this crew into the captured ship. Type, improvements, hull, mast, rigging and cannon
	 * are swapped with opp, while skills, crew, gold, goods and mission stay. Mast and rigging are
	 * raised from 0 to 1 after the swap.
	 */
	public void takeControl(Ship opp) {
		ShipType typ = shipType_;
		shipType_ = opp.shipType_;
		opp.shipType_ = typ;
		Vector<ShipImprovement> imp = improvements_;
		improvements_ = opp.improvements_;
		opp.improvements_ = imp;
		int tmp = hull_;
		hull_ = opp.hull_;
		opp.hull_ = tmp;
		tmp = mast_;
		mast_ = opp.mast_;
		opp.mast_ = tmp;
		if(mast_ == 0)mast_=1;
		tmp = rigging_;
		rigging_ = opp.rigging_;
		opp.rigging_ = tmp;
		if(rigging_ == 0)rigging_=1;
		tmp = cannon_;
		cannon_ = opp.cannon_;
		opp.cannon_ = tmp;
		// takeCannon then fills up from the guns now on opp, which are the old ship's, or returns
		// any excess over the new maximum. Crew is cut to the new ship's limit.
		takeCannon(opp);
		if(crew_ > getCrewMax())crew_ = getCrewMax();
	}

    public String getImage() {
        return shipType_.getImage();
    }

    public void setGold(int gold) {
        gold_ = gold;
    }

    public void setCargo(Vector<Cargo> goods) {
        goods_ = goods;
    }

    public int getGold() {
        return gold_;
    }

    /**
     * True while the load in tens is below the type's capacity.
     */
    public boolean hasCapacity() {
        return (getCargoSize() < shipType_.getCargo());
    }

    public String getCapacityText() {
        return TextLibrary.getString("goods.capacity") + Integer.toString(getCargoSize()) + "/"
                + Integer.toString(shipType_.getCargo());
    }

    /**
     * Counts missing hull, mast and rigging points against the improved maxima. Crew and cannon
     * are not included, which matches what repair restores.
     */
    public int getRepair() {
        int hits = 0;
        hits += (getHullMax() - hull_);
        hits += (getMastMax() - mast_);
        hits += (getRiggingMax() - rigging_);
        return hits;
    }

    /**
     * Matches by object equality; the private overload below matches by improvement name.
     */
    public boolean hasImprovement(ShipImprovement imp) {
        return improvements_.contains(imp);
    }

    private boolean hasImprovement(String str) {
        for (int i = 0; i < improvements_.size(); i++) {
            if (improvements_.get(i).getName().equals(str)) {
                return true;
            }
        }
        return false;
    }

    public void addCannon() {
        cannon_++;
        if (cannon_ > getCannonMax()) {
            cannon_ = getCannonMax();
        }
    }

    /**
     * The cannon improvement is matched against the localized impr.cannons string and adds 8. The
     * other improvements are matched by fixed English names.
     */
    private int getCannonMax() {
        int ret = shipType_.getCannons();
        if (hasImprovement(TextLibrary.getString("impr.cannons"))) {
            ret += 8;
        }
        return ret;
    }

    /**
     * Restores hull, mast and rigging to their improved maxima; crew and cannon need recruitCrew
     * and addCannon.
     */
    public void repair() {
        hull_ = getHullMax();
        mast_ = getMastMax();
        rigging_ = getRiggingMax();
    }

    /**
     * For the three +4 improvements, the current value rises along with the maximum, so the gap to
     * the new maximum stays the same. Extra Hammocks and the cannon improvement only raise maxima.
     */
    public void addImprovement(ShipImprovement imp) {
        improvements_.add(imp);
        if (imp.getName().equals("Reinforced Hull")) {
            hull_ += 4;
        }
        if (imp.getName().equals("Reinforced Mast")) {
            mast_ += 4;
        }
        if (imp.getName().equals("Cotton Sails")) {
            rigging_ += 4;
        }
    }

    /**
     * Adds the improvement without touching current values. It suits restoring a ship whose hull,
     * mast and rigging, as written by saveShip, already include the bonus.
     */
    public void loadImprovement(ShipImprovement imp) {
        improvements_.add(imp);
    }

    public boolean isUndermanned() {
        return (crew_ < getCrewMax());
    }

    /**
     * Returns the recruits that do not fit. With a maximum of 100, 80 aboard and 30 offered, the
     * ship fills to 100 and returns 10.
     */
    public int recruitCrew(int newC) {
        int ret;
        if (newC <= (getCrewMax() - crew_)) {
            crew_ += newC;
            ret = 0;
        } else {
            ret = newC - (getCrewMax() - crew_);
            crew_ = getCrewMax();
        }
        return ret;
    }

    public boolean isPatrol() {
        return (mission_ == ship_mission.SHIP_PATROL);
    }

    /**
     * A contraband good counts only when its amount is above 0.
     */
    public boolean hasContraband(Empire empire) {
        for (int i = 0; i < goods_.size(); i++) {
            Cargo good = goods_.get(i);
            if (empire.isContraband(good.getTradeGood())) {
                if (good.getAmount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeGoods() {
        goods_.clear();
    }

    /**
     * Being attacked turns a patrol or an ignoring ship into a warship; other missions are kept.
     */
    public void setAttacked() {
        if (mission_ == ship_mission.SHIP_PATROL) {
            mission_ = ship_mission.SHIP_WARSHIP;
        }
        if (mission_ == ship_mission.SHIP_IGNORE) {
            mission_ = ship_mission.SHIP_WARSHIP;
        }
    }

    public Empire getOwner() {
        return owner_;
    }

    /**
     * Groups missions into fighting and non-fighting; any value not listed counts as non-fighting.
     */
    public boolean isWarship() {
        switch (mission_) {
            case SHIP_PATROL:
            case SHIP_PIRATE:
            case SHIP_WARSHIP:
            case SHIP_HUNTER:
                return true;
            case SHIP_IGNORE:
            case SHIP_MISSION:
            case SHIP_TRADING:
                return false;
        }
        return false;
    }

    /**
     * Reports crew in units of 50, so 75 crew gives "1.5".
     */
    public String getCrewInfo() {
        Object[] args = {Double.toString(crew_ / 50d)};
        return TextLibrary.getString("status.crewinfo", args);
    }

    /**
     * Uses the first good named Food. With none, the starvation count rises, and once it reaches a
     * bargaining roll, loyalty drops by 1. With food, crew/5 is eaten and the counter resets.
     */
    public void passTime(Campaign c) {
        Cargo food = null;
        for (int i = 0; i < goods_.size() && food == null; i++) {
            if (goods_.get(i).getName().equals("Food")) {
                food = goods_.get(i);
            }
        }
        if (food == null) {
            turnsNoFood_++;
            int roll = c.roll(bargain_, Campaign.DEFAULT_CHANCE);
            if (turnsNoFood_ >= roll) {
                c.changeLoyalty(-1);
                c.toast(TextLibrary.getString("info.nofoodangry"));
            } else {
                c.toast(TextLibrary.getString("info.nofood"));
            }
        } else {
            int f = food.getAmount();
            f -= (crew_ / 5);
            if (f > food.getAmount()) {
                f = food.getAmount();
            }
            if (food.getAmount() > 0) {
                // The buy price shrinks in proportion to the food eaten, keeping it as the value
                // of what remains. With 40 food at 200, 50 crew eat 10, leaving 30 food at 200 -
                // 200*10/40 = 150.
                food.setBuyPrice(food.getBuyPrice()
                        - (food.getBuyPrice() * (food.getAmount() - f) / food.getAmount()));
            }
            food.setAmount(f);
            turnsNoFood_ = 0;
            if (food.getAmount() <= 0) {
                goods_.remove(food);
                c.toast(TextLibrary.getString("info.nofood"));
            } else if (food.getAmount() < ((crew_ / 5) * 3)) {
                c.toast(TextLibrary.getString("info.lowfood"));
            }
        }
    }

    /**
     * Lowers one random skill with no floor; mustRetire detects a skill that drops below 1.
     */
    public void reduceSkill() {
        switch (GameActivity.random(4)) {
            case 0:
                leading_--;
                break;
            case 1:
                sailing_--;
                break;
            case 2:
                bargain_--;
                break;
            case 3:
                cunning_--;
                break;
        }
    }

    public void improveLeadership() {
        leading_++;
    }

    public void improveSailing() {
        sailing_++;
    }

    public void improveBargaining() {
        bargain_++;
    }

    public void improveCunning() {
        cunning_++;
    }

    /**
     * True when any skill sits at exactly 1, one reduction away from mustRetire.
     */
    public boolean lowSkill() {
        return (leading_ == 1 || sailing_ == 1 || bargain_ == 1 || cunning_ == 1);
    }

    public boolean mustRetire() {
        return (leading_ < 1 || sailing_ < 1 || bargain_ < 1 || cunning_ < 1);
    }

    /**
     * Writes attributes on an element the caller must already have opened, then Improvement child
     * elements and each good via saveGood. XmlSerializer requires attributes before child content,
     * so this order matters.
     */
    public void saveShip(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {

        serializer.attribute(null, "name", getName());
        serializer.attribute(null, "owner", owner_.getName());
        serializer.attribute(null, "leadership", Integer.toString(leading_));
        serializer.attribute(null, "sailing", Integer.toString(sailing_));
        serializer.attribute(null, "cunning", Integer.toString(cunning_));
        serializer.attribute(null, "bargain", Integer.toString(bargain_));
        serializer.attribute(null, "hull", Integer.toString(hull_));
        serializer.attribute(null, "mast", Integer.toString(mast_));
        serializer.attribute(null, "rigging", Integer.toString(rigging_));
        serializer.attribute(null, "crew", Integer.toString(crew_));
        serializer.attribute(null, "cannon", Integer.toString(cannon_));
        serializer.attribute(null, "gold", Integer.toString(gold_));
        serializer.attribute(null, "starving", Integer.toString(turnsNoFood_));
        serializer.attribute(null, "shipType", shipType_.getName());
        serializer.attribute(null, "action", lastAction_.toString());
        serializer.attribute(null, "mission", mission_.toString());
        for (int i = 0; i < improvements_.size(); i++) {
            serializer.startTag(null, "Improvement");
            serializer.attribute(null, "name", improvements_.get(i).getName());
            serializer.endTag(null, "Improvement");
        }
        for (int i = 0; i < goods_.size(); i++) {
            goods_.get(i).saveGood(serializer);
        }
    }

    public void setLastAction(ship_action act) {
        lastAction_ = act;
    }

    public void addCargo(Cargo good) {
        goods_.add(good);
    }

    public void setCrew(int i) {
        crew_ = i;
    }

    /**
     * Returns the amount of the first Rum entry only.
     */
    public int getRum() {
        for (int i = 0; i < goods_.size(); i++) {
            if (goods_.get(i).getName().equals("Rum")) {
                return goods_.get(i).getAmount();
            }
        }
        return 0;
    }

    /**
     * Draws kegs from the first Rum entry and returns how many could not be supplied. Rum 5
     * against 8 removes the entry and returns 3. Rum 10 priced 100 against 4 leaves 6 priced 60
     * and returns 0.
     */
    public int useRum(int kegsN) {
        int i, n;
        for (i = 0; i < goods_.size(); i++) {
            if (goods_.get(i).getName().equals("Rum")) {
                n = goods_.get(i).getAmount();
                if (n <= kegsN) {
                    goods_.get(i).setAmount(0);
                    goods_.remove(i);
                    kegsN -= n;
                } else {
                    if (goods_.get(i).getAmount() > 0) {
                        goods_.get(i).setBuyPrice(
                                goods_.get(i).getBuyPrice() - ((goods_.get(i).getBuyPrice() * kegsN) / goods_.get(i).getAmount()));
                    }
                    goods_.get(i).setAmount(goods_.get(i).getAmount() - kegsN);
                    kegsN = 0;
                }
                break;
            }
        }
        return kegsN;
    }

    public boolean isPirate() {
        return mission_ == ship_mission.SHIP_PIRATE;
    }

    public String getShortInfo() {
        String ret = getName() + ". " + shipType_.getName() + ". " + owner_.getShortWarText() + " "
                + owner_.getShortAllyText();
        return ret;
    }

    /**
     * Opaque red when the value was hit since resetDamage, opaque black otherwise; the other
     * colour getters follow the same rule.
     */
    public int getHullColor() {
        return hullHit_ ? 0xFFFF0000 : 0xFF000000;
    }

    public int getMastColor() {
        return mastHit_ ? 0xFFFF0000 : 0xFF000000;
    }

    public int getRiggingColor() {
        return riggingHit_ ? 0xFFFF0000 : 0xFF000000;
    }

    public int getCrewColor() {
        return crewHit_ ? 0xFFFF0000 : 0xFF000000;
    }

    public int getCannonColor() {
        return cannonHit_ ? 0xFFFF0000 : 0xFF000000;
    }

    public int getCargoColor() {
        return cargoHit_ ? 0xFFFF0000 : 0xFF000000;
    }

    /**
     * Clears all six hit flags, so every colour getter returns black until new damage lands.
     */
    public void resetDamage() {
        hullHit_ = false;
        mastHit_ = false;
        riggingHit_ = false;
        crewHit_ = false;
        cannonHit_ = false;
        cargoHit_ = false;
    }

    public boolean isDefeated() {
        // Defeated means any of hull, mast, rigging or cannon at 0 or below, or crew at 5 or
        // below.
        return (hull_ <= 0 ? true : mast_ <= 0 ? true : rigging_ <= 0 ? true : crew_ <= 5 ? true : cannon_ <= 0);
    }

    /**
     * Each skill can be raised only while below 10.
     */
    public boolean canImproveLeading() {
        return leading_ < 10;
    }

    public boolean canImproveSailing() {
        return sailing_ < 10;
    }

    public boolean canImproveBargain() {
        return bargain_ < 10;
    }

    public boolean canImproveCunning() {
        return cunning_ < 10;
    }

    /**
     * Uses the crew limit rather than current crew. Hull 10, mast 8, rigging 6, crew limit 100, 12
     * cannon and 2 improvements give 5000+4000+3000+5000+1800+1000 = 19800.
     */
    public int getShipWorth() {
        int ret = 0;
        ret += hull_ * 500;
        ret += mast_ * 500;
        ret += rigging_ * 500;
        ret += getCrewMax() * 50;
        ret += getCannon() * 150;
        ret += (improvements_.size() * 500);
        return ret;
    }

    /**
     * Prices each good at the first merchant entry with the same trade good name: amount/10 times
     * its sell price. Setting j to size ends the inner loop, and goods with no match add nothing.
     */
    public int getCargoWorth(Vector<Cargo> merchantGoods) {
        int ret = 0;
        for (int i = 0; i < goods_.size(); i++) {
            Cargo good = goods_.get(i);
            for (int j = 0; j < merchantGoods.size(); j++) {
                Cargo trade = merchantGoods.get(j);
                if (good.getName().equals(trade.getTradeGood().getName())) {
                    ret += ((good.getAmount() / 10) * trade.getSellPrice());
                    j = merchantGoods.size();
                }
            }
        }
        return ret;
    }

    /**
     * Free space in units of 10, the same unit getCargoSize uses.
     */
    public int getCapacity() {
        return shipType_.getCargo() - getCargoSize();
    }

    public String getTypeName() {
        return shipType_.getName();
    }
}
