/*
 * Holds a ship class's fixed stats, image name and tech level, set once in the constructor and
 * read through getters, with getPoints rating the class as one number.
 */
package com.valvavo.android.pirates.game;

import com.valvavo.android.pirates.base.NamedObject;

public class ShipType extends NamedObject {
	private int hull_;
	private int rigging_;
	private int speed_;
	private int crew_;
	private int cannons_;
	private int cargo_;
	private String image_;
	private int techLevel_;

	public ShipType(String name, int st, int rg, int sp, int cr, int can, int crg, String img, int tech) {
		super(name);
		hull_ = st;
		rigging_ = rg;
		speed_ = sp;
		crew_ = cr;
		cannons_ = can;
		cargo_ = crg;
		image_ = img;
		techLevel_ = tech;
	}

	int getHull() {
		return hull_;
	}

	int getRigging() {
		return rigging_;
	}

	int getSpeed() {
		return speed_;
	}

	int getCrew() {
		return crew_;
	}

	int getCannons() {
		return cannons_;
	}

    int getCargo () {
		return cargo_;
    }
	
	public String getImage() {
		return image_;
	}
	
	public int getPoints() {
		int ret = 0;
		ret += hull_;
		ret += rigging_;
		ret += speed_;
		ret += cannons_;
		// Crew counts a tenth, truncated, while cargo and tech level are left out: hull 10,
		// rigging 8, speed 6, cannons 4 and crew 45 give 32.
		ret += (crew_ / 10);
		return ret;
	}
	
	public int getTechLevel() {
		return techLevel_;
	}
}
