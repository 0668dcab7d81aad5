/*
 * Models a trade good and prices it per port: getStock returns a Cargo whose amount and two prices
 * come from the port's value, demand and surplus state, the owner's contraband rules, bargain
 * skill and criminal status.
 */
package com.valvavo.android.pirates.game;

import com.valvavo.android.pirates.GameActivity;
import com.valvavo.android.pirates.base.NamedObject;

public class TradeGood extends NamedObject {
	private int costLowest_;
	private int costIncrease_;
	private int variance_;
	private int productionHighest_;
	private int stock_;
	
	public TradeGood(String name, int costL, int costI, int v, int pr, int st) {
		super(name);
		costLowest_ = costL;
		costIncrease_ = costI;
		variance_ = v;
		productionHighest_ = pr;
		stock_ = st;
	}
	
	public Cargo getStock(Area location, int bargain, boolean criminal) {
		int amount = 0;
		for (int j = 0; j < stock_; j++) {
			amount = amount + GameActivity.random(6);
		}
		// Amount and price both depend on the distance between productionHighest_ and the port's
		// value: distance 30 keeps 70/10 of the rolled sum, turning 12 into 84, and prices 5 +
		// 2×30 = 65.
		amount = ((100 - java.lang.Math.abs(productionHighest_ - location.getValue()))* amount) / 10;
		double buyPrice = costLowest_ + (costIncrease_ * java.lang.Math.abs(productionHighest_ - location.getValue()));
		if (amount < stock_ * 10)
			buyPrice = buyPrice * 1.25;
		if (amount > stock_ * 40)
			buyPrice = buyPrice * 0.75;
		buyPrice = buyPrice + GameActivity.random(variance_);
		buyPrice = buyPrice - GameActivity.random(variance_);
		if (location.isDemand(this)) {
			amount = amount / 10;
			buyPrice = buyPrice * 2;
		}
		if (location.isSurplus(this)) {
			amount = amount * 2;
			buyPrice = buyPrice / 2;
		}
		// Contraband costs half again and is unavailable unless the port has a surplus.
		if ((location.getOwner() != null) && (location.getOwner().isContraband(this))) {
			buyPrice = buyPrice * 1.5;
			if (location.isSurplus(this)) {
				amount = amount / 2;
			} else
				amount = 0;
		}
		double sellPrice = buyPrice * Campaign.COST_INCREASE_GOODS;
		double increments = (sellPrice - buyPrice) / 10;
		int best = 0;
		// Each bargain point rolls once, and every success cuts a tenth of the markup from the
		// sell price.
		for (int i = 0; i < bargain; i++) {
			if (GameActivity.random(100) < 30)
				best++;
		}
		if (best > 0) {
			sellPrice = sellPrice - (best * increments);
		}
		if (criminal) {
			sellPrice = sellPrice * 2;
			buyPrice = buyPrice * 0.5;
		}
        int buy = (int)buyPrice;
        int sell = (int)sellPrice;
		// Keeps the sell price at least one above the buy price after truncation.
		if (sell <= buy)
			sell = buy + 1;
		return new Cargo(this, amount, sell, buy, 0);
	}
}
