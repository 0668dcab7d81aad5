package com.valvavo.android.pirates.game;

import com.valvavo.android.pirates.base.TextLibrary;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Class that tracks a player's reputation with an Empire
 * Also contains the player's letter of marque and rank with it
 *
 */
public class Reputation {
    /**
     * rank_ is expected in 0..5 by the text methods. rankPoints_ and threatPoints_ only grow here.
     */
    public Empire empire_;
    public boolean letterOfMarque_ = false;
    public int rank_ = 0;
    public int rankPoints_ = 0;
    public int threatPoints_ = 0;

    /**
     * Instantiates a new reputation.
     *
     * @param empire the empire
     */
    public Reputation(Empire empire) {
        empire_ = empire;
    }

    /**
     * Instantiates a new reputation.
     *
     * @param empire the empire
     * @param letter whether the player holds a letter of marque
     * @param rank the rank
     * @param rankPoints the rank points
     * @param threatPoints the threat points
     */
    public Reputation(Empire empire, boolean letter, int rank, int rankPoints, int threatPoints) {
        empire_ = empire;
        letterOfMarque_ = letter;
        rank_ = rank;
        rankPoints_ = rankPoints;
        threatPoints_ = threatPoints;
    }

    /**
     * Level of threat posed by the reputation
     * -1 = none, 0 = low, 5 = very high
     *
     * @return integer level
     */
    public int getThreatLevel() {
        // The bands double: 2, 6, 12, 24, 48. For example, 7 points gives level 2, and 49 or more
        // gives 5.
        if (threatPoints_ <= 0)
            return -1;
        else if (threatPoints_ <= 2)
            return 0;
        else if (threatPoints_ <= 6)
            return 1;
        else if (threatPoints_ <= 12)
            return 2;
        else if (threatPoints_ <= 24)
            return 3;
        else if (threatPoints_ <= 48)
            return 4;
        return 5;
    }

    /**
     * Gets the military rank.
     *
     * @return integer rank
     */
    public int getRank() {
        return rank_;
    }

    /**
     * Returns a rank representing the player's suitability for a military post.
     *
     * @return RankLevel
     */
    public int getRankLevel() {
        // The bands are 3, 6, 12, 24, 48 points. For example, 10 rank points gives level 2.
        if (rankPoints_ < 3)
            return 0;
        if (rankPoints_ < 6)
            return 1;
        if (rankPoints_ < 12)
            return 2;
        if (rankPoints_ < 24)
            return 3;
        if (rankPoints_ < 48)
            return 4;
        return 5;
    }

    /**
     * A ship has been attacked, adjusts threat and revokes letters.
     *
     * @param c the campaign
     * @param ship the ship
     */
    public void shipAttacked(Campaign c, Ship ship) {
        // Attacking pirates has no effect
        if (ship.isPirate())
            return;
        // This check and the ally check below are independent. An own ship costs 2 points and the
        // letter, and an allied owner's ship adds 1.
        if (empire_ == ship.getOwner()) {
            // Attacking the empire's own ship revokes letters
            if (letterOfMarque_) {
                letterOfMarque_ = false;
                Object[] args = { empire_.getAdjective() };
                c.toast(TextLibrary.getString("info.loseletter", args));
            }
            threatPoints_ += 2;
        }
        // Attacking an ally is a threat
        if (empire_.isAllied(ship.getOwner()))
            threatPoints_++;
    }

    /**
     * A ship has been defeated, adjusts rank points.
     *
     * @param ship the ship
     */
    public void shipDefeated(Ship ship) {
        // Rank points are earned only against an empire at war with this one, and only while
        // holding a letter.
        if (empire_.isAtWar(ship.getOwner())) {
            if (letterOfMarque_) {
                // Defeating war ships gives more rank points
                if (ship.isWarship())
                    rankPoints_ += 2;
                else
                    rankPoints_++;
            }
        }
    }

    /**
     * Text describing the player's status with a government (letter of marque)
     *
     * @return license text
     */
    public String licenseText() {
        if (letterOfMarque_) {
            Object[] args = { empire_.getAdjective() };
            return TextLibrary.getString("status.letter", args);
        } else {
            return "";
        }
    }

    /**
     * Text describing the player's reputation threat level with a government
     *
     * @return Reputation text
     */
    public String getReputationText() {
        String ret;
        Object[] args = { empire_.getName() };
        // Threat level -1 (no threat points) maps to an empty string.
        switch (getThreatLevel()) {
        case 0:
            ret = TextLibrary.getString("thr.0", args);
            break;
        case 1:
            ret = TextLibrary.getString("thr.1", args);
            break;
        case 2:
            ret = TextLibrary.getString("thr.2", args);
            break;
        case 3:
            ret = TextLibrary.getString("thr.3", args);
            break;
        case 4:
            ret = TextLibrary.getString("thr.4", args);
            break;
        case 5:
            ret = TextLibrary.getString("thr.5", args);
            break;
        default:
            ret = "";
            break;
        }
        return ret;
    }

    public void save(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag(null, "Reputation");
        // The empire is saved by name, so loading must match it back by name.
        serializer.attribute(null, "empire", empire_.getName());
        serializer.attribute(null, "letter", Boolean.toString(letterOfMarque_));
        serializer.attribute(null, "rank", Integer.toString(rank_));
        serializer.attribute(null, "rankPoints", Integer.toString(rankPoints_));
        serializer.attribute(null, "threatPoints", Integer.toString(threatPoints_));
        serializer.endTag(null, "Reputation");
    }

    /**
     * Checks whether the player survives a trial (holds a letter of marque)
     *
     * @return whether the trial is survived
     */
    public boolean surviveTrial() {
        // Holding a letter of marque is the only condition checked.
        return letterOfMarque_;
    }

    /**
     * Returns boolean on whether this Rep can be promoted
     * @return whether a promotion is possible
     */
    public boolean canPromote() {
        if(!letterOfMarque_)
            return false;
        // Rank may rise while it is below the level earned by points. For example, 7 points gives
        // level 2, so rank 1 can be promoted but rank 2 cannot.
        return (rank_ < getRankLevel());
    }

    /**
     * Current Rank in text
     * @return rank text
     */
    public String getRankText() {
        String ret = "";
        // Rank 0 has no title and yields an empty string.
        switch(rank_) {
            case 1:
                ret = TextLibrary.getString("rank.1");
                break;
            case 2:
                ret = TextLibrary.getString("rank.2");
                break;
            case 3:
                ret = TextLibrary.getString("rank.3");
                break;
            case 4:
                ret = TextLibrary.getString("rank.4");
                break;
            case 5:
                ret = TextLibrary.getString("rank.5");
                break;
            default:
                ret = "";
        }
        return ret;
    }

    /**
     * Text represent promotion
     * @return text of the next rank
     */
    public String getPromoteText() {
        String ret = "";
        // This gives the title one step above rank_. At rank 5 or above it is empty.
        switch(rank_) {
            case 0:
                ret = TextLibrary.getString("rank.1");
                break;
            case 1:
                ret = TextLibrary.getString("rank.2");
                break;
            case 2:
                ret = TextLibrary.getString("rank.3");
                break;
            case 3:
                ret = TextLibrary.getString("rank.4");
                break;
            case 4:
                ret = TextLibrary.getString("rank.5");
                break;
            default:
                ret = "";
        }
        return ret; 
    }

    /**
     * Money text for promotion
     * @return promotion cost as text
     */
    public String getPromoteCost() {
        // Cost is (rank+1)*1000, so rank 2 pays 3000. It must match getPromoteCostI.
        return Integer.toString((rank_+1)*Campaign.RANK_COSTS);
    }
    public int getPromoteCostI() {
        return (rank_+1)*Campaign.RANK_COSTS;
    }

    /**
     * Current Rank as a Status Report
     * @return the ranking report
     */
    public String rankStatusText() {
        // Rank 0 returns an empty string without the adjective. Other ranks end with a trailing
        // space.
        String ret = "";
        ret = empire_.getAdjective() + " ";
        switch(rank_) {
            case 1:
                ret += TextLibrary.getString("rank.1");
                break;
            case 2:
                ret += TextLibrary.getString("rank.2");
                break;
            case 3:
                ret += TextLibrary.getString("rank.3");
                break;
            case 4:
                ret += TextLibrary.getString("rank.4");
                break;
            case 5:
                ret += TextLibrary.getString("rank.5");
                break;
            default:
                return "";
        }
        ret += " ";
        return ret;
    }
}
