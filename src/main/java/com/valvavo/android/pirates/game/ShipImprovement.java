/*
 * Prices a shipyard improvement and formats its offer text: getCost scales the base cost by one
 * stat of the ship's type, and getMerchantDescription applies a discount to that cost.
 */
package com.valvavo.android.pirates.game;

import com.valvavo.android.pirates.base.NamedObject;
import com.valvavo.android.pirates.base.TextLibrary;

public class ShipImprovement extends NamedObject {
	private int cost_;
	private int costMultiplier_;
	private String description_;
	
	public ShipImprovement(String name, String desc, int c, int m) {
		super(name);
		description_ = desc;
		cost_ = c;
		costMultiplier_ = m;
	}
	
	public String getMerchantDescription(Ship ship, double discount) {
		// The discounted price is truncated to int, so 40 at 0.9 gives 36.
		Object[] txt = {getName(), description_, Integer.toString((int) (getCost(ship)*discount))};
		return TextLibrary.getString("shipyard.improve", txt);
	}

	public int getCost(Ship ship) {
        // Codes 1 to 5 pick hull, rigging, speed, crew or cannons, e.g. cost 5 with code 3 and
        // speed 8 gives 40; unknown codes price at 0.
        switch (costMultiplier_) {
            case 0:
                return cost_;
            case 1:
                return cost_ * ship.getType().getHull();
            case 2:
                return cost_ * ship.getType().getRigging();
            case 3:
                return cost_ * ship.getType().getSpeed();
            case 4:
                return cost_ * ship.getType().getCrew();
            case 5:
                return cost_ * ship.getType().getCannons();
            default:
                return 0;
        }
	}
}
