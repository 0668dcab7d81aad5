/*
 * Builds ships for one named configuration made of a base type, optional alternate types, an owner
 * and a mission. generateShip rolls captain skills from the campaign difficulty, picks a type,
 * then sets gold and cargo by mission. generateShipPurchase offers one alternate type if the tech
 * level allows it. The setters must run first: the mission is switched on, so an unset mission
 * throws NullPointerException, and a null base type with no alternate drawn yields null.
 */
package com.valvavo.android.pirates.game;

import android.util.Log;

import com.valvavo.android.pirates.GameActivity;
import com.valvavo.android.pirates.base.NamedObject;

import java.util.Vector;

public class ShipConfiguration extends NamedObject {
    public static final String TAG = ShipConfiguration.class.getName();
    /**
     * Fallback type, used whenever the random draw does not land on an alternate.
     */
    private ShipType baseType_;
    /**
     * Alternates are indexed by the random draws in both generate methods; setShipAlt appends, so
     * adding a type twice raises its chance in generateShip.
     */
    private Vector<ShipType> extraTypes_ = new Vector<>();
    private Empire owner_;
    private ship_mission mission_;

	public ShipConfiguration(String name) {
		super(name);
	}

	public void setShipBase(ShipType shipType) {
        baseType_ = shipType;
	}
	
	public void setShipAlt(ShipType shipType) {
		extraTypes_.add(shipType);
	}	
	
	public void setOwner(Empire owner) {
		owner_ = owner;
	}
	
	public Ship generateShip(Campaign c) {
		// Extra skill points grow with difficulty; 0, 1 and any value outside 0..5 give none.
		int points = 0;
		switch (c.getDifficulty()) {
		case 0:
		case 1:
			points = 0; 
			break;
		case 2:
			points = GameActivity.random(11) + 1; 
			break;
		case 3:
			points = GameActivity.random(11) + 11; 
			break;
		case 4:
			points = GameActivity.random(16) + 11; 
			break;
		case 5:
			points = GameActivity.random(16) + 21; 
			break;
		}

        int leader = 1;
		int sail = 1;
		int bargain = 1;
		int cunning = 1;
		// Each skill starts at 1 and caps at 10, so a draw on a capped skill spends nothing; the
		// 500-pass limit ends the loop when points remain that no draw can spend, e.g. once all
		// four skills reach 10.
		int safetyCount = 500;
		while (points > 0 && safetyCount > 0) {
			switch (GameActivity.random(4)) {
			case 0: if (leader < 10) { leader++; points--; } break;
			case 1: if (sail < 10) { sail++; points--; } break;
			case 2: if (bargain < 10) { bargain++; points--; } break;
			case 3: if (cunning < 10) { cunning++; points--; } break;
			}
			safetyCount--;
		}

		ShipType type = baseType_;
		// A draw below the alternate count picks that alternate, else the base type: with 3
		// alternates, draws 0, 1 and 2 choose them.
		int i = GameActivity.random(10);
		if (i < extraTypes_.size())
			type = extraTypes_.get(i);



        Ship ret;
		if (type == null) {
			// This should not occur
			Log.e(TAG, "Could not identify a ship type for configuration "+getName());
			// Callers must handle a null ship.
			ret = null; 
		} else {
			ret = new Ship(getName(), leader, sail, cunning, bargain, type, owner_);
			ret.setMission(mission_);
			int gold = 0;
            int amount;
            int cargo = type.getCargo();
			Vector<Cargo> crg = new Vector<>();
			switch (mission_) {
			case SHIP_HUNTER: 
				gold = GameActivity.random(100);
				// Food is loaded in units of ten, so amount 3 becomes 30.
				amount = GameActivity.random(cargo / 2) + 1;
				crg.add(new Cargo(c.getTradeGood("Food"), amount*10, 0, 0, 0));
				break;
			case SHIP_WARSHIP: 
				gold = GameActivity.random(100);
				amount = GameActivity.random(cargo / 2) + 1;
				crg.add(new Cargo(c.getTradeGood("Food"), amount*10, 0, 0, 0));
				break;
			case SHIP_PIRATE:
				gold = 100 * GameActivity.random(10) + GameActivity.random(100);
				amount = GameActivity.random(cargo / 2) + 1;
				crg.add(new Cargo(c.getTradeGood("Food"), amount*10, 0, 0, 0));
				break;
			case SHIP_TRADING: 
				// Traders carry full crew only at difficulty 4 or above, otherwise half the type's
				// crew by integer division (51 gives 25).
				if (c.getDifficulty() >= 4)
					ret.setCrew(type.getCrew());
				else
					ret.setCrew(type.getCrew() / 2);
				gold = 50 * GameActivity.random(11) + GameActivity.random(100);
				amount = GameActivity.random(cargo / 3) + 1;
				crg.add(new Cargo(c.getTradeGood("Food"), amount*10, 0, 0, 0));
				// The second good draws from the capacity left after food and may be zero.
				cargo -= amount;
				amount = GameActivity.random(cargo + 1);
				switch (GameActivity.random(7)) {
				case 0: crg.add(new Cargo(c.getTradeGood("Sugar"), amount*10, 0, 0, 0)); break;
				case 1: crg.add(new Cargo(c.getTradeGood("Spices"), amount*10, 0, 0, 0)); break;
				case 2: crg.add(new Cargo(c.getTradeGood("Lumber"), amount*10, 0, 0, 0)); break;
				case 3: crg.add(new Cargo(c.getTradeGood("Cotton"), amount*10, 0, 0, 0)); break;
				case 4: crg.add(new Cargo(c.getTradeGood("Rum"), amount*10, 0, 0, 0)); break;
				case 5: crg.add(new Cargo(c.getTradeGood("Paper"), amount*10, 0, 0, 0)); break;
				case 6: crg.add(new Cargo(c.getTradeGood("Clothing"), amount*10, 0, 0, 0)); break;
				}
				break;
			case SHIP_MISSION: 
				gold = 300 + 100 * GameActivity.random(8) + GameActivity.random(100);
				amount = GameActivity.random(cargo / 3) + 1;
				crg.add(new Cargo(c.getTradeGood("Food"), amount*10, 0, 0, 0));
				cargo -= amount;
				amount = GameActivity.random(cargo + 1);
				// Mission ships choose among nine goods, adding Weapons and Gems to the seven
				// traders carry.
				switch (GameActivity.random(9)) {
				case 0: crg.add(new Cargo(c.getTradeGood("Sugar"), amount*10, 0, 0, 0)); break;
				case 1: crg.add(new Cargo(c.getTradeGood("Spices"), amount*10, 0, 0, 0)); break;
				case 2: crg.add(new Cargo(c.getTradeGood("Lumber"), amount*10, 0, 0, 0)); break;
				case 3: crg.add(new Cargo(c.getTradeGood("Cotton"), amount*10, 0, 0, 0)); break;
				case 4: crg.add(new Cargo(c.getTradeGood("Rum"), amount*10, 0, 0, 0)); break;
				case 5: crg.add(new Cargo(c.getTradeGood("Paper"), amount*10, 0, 0, 0)); break;
				case 6: crg.add(new Cargo(c.getTradeGood("Clothing"), amount*10, 0, 0, 0)); break;
				case 7: crg.add(new Cargo(c.getTradeGood("Weapons"), amount*10, 0, 0, 0)); break;
				case 8: crg.add(new Cargo(c.getTradeGood("Gems"), amount*10, 0, 0, 0)); break;
				}
				break;
			case SHIP_PATROL:
				gold = GameActivity.random(100);
				amount = GameActivity.random(cargo / 2) + 1;
				crg.add(new Cargo(c.getTradeGood("Food"), amount*10, 0, 0, 0));
                break;
			case SHIP_IGNORE:
                // Ignored ships keep zero gold and an empty cargo list.
                break;
			}
			ret.setGold(gold);
			ret.setCargo(crg);
		}

        return ret;
	}

	public Ship generateShipPurchase(int techLevel) {
		// One draw is made from the alternates only; if its tech level exceeds techLevel, null is
		// returned rather than trying another type.
		int i = GameActivity.random(extraTypes_.size());
        ShipType type = extraTypes_.get(i);
        Ship ret;
        if (type.getTechLevel() > techLevel)
            ret = null;
        else
            ret = new Ship(type.getName(), 0, 0, 0, 0, type, owner_);
        return ret;
    }


	public void setMission(ship_mission mis) {
		mission_ = mis; 
	}
}
