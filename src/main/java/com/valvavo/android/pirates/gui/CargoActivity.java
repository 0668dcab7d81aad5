package com.valvavo.android.pirates.gui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.R;
import com.valvavo.android.pirates.trade.CargoEntry;
import com.valvavo.android.pirates.trade.Good;

import java.util.Vector;

/**
 * CargoActivity is a multi-mode game menu that creates and displays a table of
 * user-selectable items based on the provided game mode and stock/item data.
 *         <p/>
 *         In cargo mode, only stock goods carried by the ship's cargo are
 *         available for selection.
 *         <p/>
 *         In merchant mode, both stock goods available in port and stock goods
 *         on the ship's cargo are available for selection
 */
public class CargoActivity extends BaseActivity {
	public static final int CARGOMODE = 0;
	public static final int PLUNDERMODE = 1;
	public static final int MERCHANTMODE = 2;
	private static String TAG = CargoActivity.class.getName();
	int mode;
	Vector goodsList = new Vector();
	private Vector cargo;
	private Vector otherGoods;
	private ImageButton helpButton;
	private Button doneButton;
	private TextView capacityText;
	private GoodsAdapter goodsAdapter;
	private String helpTitle;
	private String helpUrl;
	/** The total number of trade transactions on MERCHANT mode. */
	private int tradeCount = 0;

	/**
	 * This private utility method tests if the provided stock/trade data
	 * contains the provided GoodItem.
	 * 
	 * @param trades
	 *            A populated Vector of trade data
	 * @param gItem
	 *            A GoodItem to be tested for existence
	 * @return A flag indicating whether the trade data contains the GoodItem
	 */
	private static boolean containsGood(Vector trades, Good gItem) {
		// A null list, as in cargo mode, counts as not containing the good.
		if (trades != null) {
			for (int i = 0; i < trades.size(); i++) {
				// Goods are matched by reference, not equals, here and in every lookup in this
				// class.
				if (((CargoEntry) trades.get(i)).getGood() == gItem)
					return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Updates all modifiable fields in the activity based whenever a change in
	 * currency or stock/trade quantity occurs. This method should be called
	 * whenever a new transaction occurs.
	 */
	private void updateDisplay() {
		// refresh the generic fields
		dateText.setText(GameApplication.getInstance().getGameState().getDateText());
		goldText.setText(GameApplication.getInstance().getGameState().getGoldText());
		capacityText.setText(GameApplication.getInstance().getGameState().getCapacityText());
		// Refresh the listview
		goodsAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the string quantity of the specified good in the ship's cargo
	 * 
	 * @param item
	 *            The good to search for
	 * @return A string representing how many units of the specified good are in
	 *         the ship's cargo
	 */
	public final String getCargoQuantity(Good item) {
		for (int i = 0; i < this.cargo.size(); i++) {
			if (((CargoEntry) this.cargo.get(i)).getGood() == item) {
				return Integer.toString(((CargoEntry) this.cargo.get(i))
						.getQuantity());
			}
		}
		return "0";
	}

	/**
	 * Moves selected amount of the provided trade item from the merchant's
	 * inventory into the player's cargo.
	 * 
	 * @param item
	 *            The good to be transferred
	 * @param all
	 *            Transfer all available units of the good (otherwise, only 1
	 *            unit will be transferred)
	 */
	protected final void acquireGoods(Good item, boolean all) {
		// search for any quantity of the provided Good in the player's cargo
		CargoEntry cargoRecord = null;
		// Setting i to size ends the loop at the first match, so only the first entry for a good
		// is used.
		for (int i = 0; i < this.cargo.size(); i++) {
			if (((CargoEntry) this.cargo.get(i)).getGood() == item) {
				cargoRecord = (CargoEntry) this.cargo.get(i);
				i = this.cargo.size();
			}
		}
		// search for any quantity of the provided Good in the merchant's cargo
		CargoEntry otherRecord = null;
		for (int i = 0; i < otherGoods.size(); i++) {
			if (((CargoEntry) otherGoods.get(i)).getGood() == item) {
				otherRecord = (CargoEntry) otherGoods.get(i);
				i = otherGoods.size();
			}
		}
		// if the item exists in the merchant's inventory, perform the
		// exchange
		if (otherRecord != null) {
			// determine the total quantity to be transferred, based on item
			// availability and maximum quantity restrictions
			int quantity = 1;
			// With all, the amount is capped by the per-trade maximum, then the merchant's stock,
			// then in merchant mode by what the gold buys, e.g. max 10, stock 6, price 30, gold
			// 100 gives 3.
			if (all) {
				quantity = GameApplication.getInstance().getGameState().getMaxTradeQuantity();
				if (quantity > otherRecord.getQuantity()) {
					quantity = otherRecord.getQuantity();
				}
				// make sure the player does not try to buy more than they can
				// afford
				if (mode == MERCHANTMODE
						&& (otherRecord.getPrice() * quantity) > GameApplication.getInstance()
								.getGameState().getGold()) {
					// Integer division rounds down, so the cost never exceeds the gold held.
					quantity = GameApplication.getInstance().getGameState().getGold()
							/ otherRecord.getPrice();
				}
			}
			// decrease the quantity of the item in the merchant's inventory
			otherRecord.setQuantity(otherRecord.getQuantity() - quantity);
			// charge the player for the quantity of the item if this is a
			// merchant screen
			if (mode == MERCHANTMODE) {
				GameApplication.getInstance().getGameState()
						.addGold(-(otherRecord.getPrice() * quantity));
			}
			// add the item to the player's inventory if it does not already
			// exist, otherwise increase the quantity
			if (cargoRecord == null) {
				// if the player is not purchasing items, set the price of the
				// item to be transferred to zero
				if (mode == PLUNDERMODE) {
					// Plundered goods enter cargo with a stored value of zero.
					cargoRecord = new CargoEntry(item, quantity, 0, 0, 0);
				} else {
					// The cargo price holds the total paid for the batch, not a unit price, e.g. 4
					// units at 25 gives 100.
					cargoRecord = new CargoEntry(item, quantity,
							(quantity * otherRecord.getPrice()), 0, 0);
				}
				this.cargo.add(cargoRecord);
			} else {
				cargoRecord.setQuantity(cargoRecord.getQuantity() + quantity);
				// Plundered goods add nothing to the stored value.
				if (mode != PLUNDERMODE) {
					cargoRecord.setPrice(cargoRecord.getPrice()
							+ (otherRecord.getPrice() * quantity));
				}
			}
			// track the total number of trades
			tradeCount += quantity;
			// refresh the display
			updateDisplay();
		}
	}

	/**
	 * Returns a formated string containing the name of the specified good and
	 * the available quantity of that good in the merchant's stocks.
	 * 
	 * @param item
	 *            A GoodItem specifying the good for which to return a formated
	 *            string
	 * @return The formated string with the name and quantity of the specified
	 *         good
	 */
	public final String getGoodLabel(Good item) {
		if (otherGoods != null) {
			for (int i = 0; i < otherGoods.size(); i++) {
				if (((CargoEntry) otherGoods.get(i)).getGood() == item) {
					return item.getName()
							+ " ("
							+ Integer.toString(((CargoEntry) otherGoods
									.get(i)).getQuantity()) + ")";
				}
			}
			// Another party with no entry for the good shows zero stock; with no party, as in
			// cargo mode, only the name is shown.
			return item.getName() + " ( 0 )";
		}
		return item.getName();
	}

	/**
	 * Moves selected amount of the provided trade item from the player's
	 * cargo into the merchant's inventory.
	 * 
	 * @param item
	 *            The good to be transferred
	 * @param all
	 *            Transfer all available units of the good (otherwise, only 1
	 *            unit will be transferred)
	 */
	protected final void sellGoods(Good item, boolean all) {
		// search for any quantity of the provided Good in the player's cargo
		CargoEntry cargoRecord = null;
		for (int i = 0; i < this.cargo.size(); i++) {
			if (((CargoEntry) this.cargo.get(i)).getGood() == item) {
				cargoRecord = (CargoEntry) this.cargo.get(i);
				i = this.cargo.size();
			}
		}
		// if the player has the good, perform the exchange
		if (cargoRecord != null) {
			// determine the total quantity to be transferred
			int quantity = 1;
			if (all) {
				quantity = cargoRecord.getQuantity();
			}
			// there is no other party, so the goods are simply removed
			if (otherGoods == null) {
				// reduce the stored value of the batch by its average unit
				// value for each unit removed
				for (int i = 0; i < quantity; i++) {
					// The divisor is the units still held; the check keeps it from hitting zero.
					if (cargoRecord.getQuantity() - i > 0) {
						cargoRecord.setPrice(cargoRecord.getPrice()
								- (cargoRecord.getPrice() / (cargoRecord
										.getQuantity() - i)));
					}
				}
				// decrease the quantity of the item in the player's inventory
				cargoRecord.setQuantity(cargoRecord.getQuantity() - quantity);
				// Without another party, the entry stays in cargo even at zero quantity and no
				// trade is counted.
				updateDisplay();
				return;
			}
			// search for any quantity of the provided Good in the merchant's
			// cargo
			CargoEntry otherRecord = null;
			for (int i = 0; i < otherGoods.size(); i++) {
				if (((CargoEntry) otherGoods.get(i)).getGood() == item) {
					otherRecord = (CargoEntry) otherGoods.get(i);
					i = otherGoods.size();
				}
			}
			// Add the inventory to the merchant's cargo if it doesn't exist
			if (otherRecord == null) {
				// A new merchant entry starts at zero quantity and zero prices before the units
				// are added.
				otherRecord = new CargoEntry(item, 0, 0, 0, 0);
				otherGoods.add(otherRecord);
			}
			// increase the quantity of the item in the merchant's inventory
			otherRecord.setQuantity(otherRecord.getQuantity() + quantity);
			// pay the player for the quantity of the item if this is a merchant
			// screen
			if (mode == MERCHANTMODE) {
				// The player is paid the merchant's sell price per unit; in plunder mode goods go
				// back with no payment.
				GameApplication.getInstance().getGameState()
						.addGold(otherRecord.getSellPrice() * quantity);
			}
			// reduce the stored value of the player's batch by its average
			// unit value for each unit sold
			for (int i = 0; i < quantity; i++) {
				if (cargoRecord.getQuantity() - i > 0) {
					cargoRecord
							.setPrice(cargoRecord.getPrice()
									- (cargoRecord.getPrice() / (cargoRecord
											.getQuantity() - i)));
				}
			}
			// decrease the quantity of the item in the player's inventory
			cargoRecord.setQuantity(cargoRecord.getQuantity() - quantity);
			// if the player's quantity reached 0, remove the item from the list
			if (cargoRecord.getQuantity() <= 0) {
				// Only the trading path removes entries that reach zero.
				this.cargo.remove(cargoRecord);
			}
			// track the total transactions
			tradeCount += quantity;
			// refresh the display
			updateDisplay();
			return;
		}
	}

	/**
	 * Returns a formated string containing the price of the specified good in
	 * the ship's cargo and the general vicinity.
	 * 
	 * @param item
	 *            A GoodItem specifying the good for which to return a formated
	 *            string
	 * @return The formated string with the price of the specified good
	 */
	public final String getGoodPriceText(Good item) {
		// search for any quantity of the provided Good in the player's cargo
		for (int i = 0; i < this.cargo.size(); i++) {
			if (((CargoEntry) this.cargo.get(i)).getGood() == item) {
				// Parse the buy value
				String temp = ((CargoEntry) this.cargo.get(i)).getPriceText();
				// append the local price to the end of the price string
				temp += GameApplication.getInstance().getGameState()
						.getLocalPriceText(item);
				return temp;
			}
		}
		// parse the base price and local price
		String temp = GameApplication
				.getInstance()
				.getString(R.string.goods_baseprice,
						new Object[] { Integer.toString(item.getBasePrice()) });
		// append the local price to the end of the price string
		temp += GameApplication.getInstance().getGameState().getLocalPriceText(item);
		return temp;
	}

	/**
	 * Returns a formated string containing the offer amount of the specified
	 * good in the merchant's inventory
	 * 
	 * @param item
	 *            A TradeItem specifying the good for which to return a formated
	 *            string
	 * @return The formated string with the offer amount of the specified good
	 */
	public final String getOfferAmount(Good item) {
		// Shown only in merchant mode; an empty string when not trading or when the merchant has
		// no entry.
		if (mode == MERCHANTMODE) {
			for (int i = 0; i < otherGoods.size(); i++) {
				if (((CargoEntry) otherGoods.get(i)).getGood() == item) {
					return Integer
							.toString(((CargoEntry) otherGoods.get(i))
									.getPrice());
				}
			}
			return "";
		}
		return "";
	}

	/**
	 * Returns a formated string containing the offer limit of the specified
	 * good in the merchant's inventory
	 * 
	 * @param item
	 *            A TradeItem specifying the good for which to return a formated
	 *            string
	 * @return The formated string with the offer limit of the specified good
	 */
	public final String getOfferLimit(Good item) {
		// Same rules as getOfferAmount, but using the merchant's sell price.
		if (mode == MERCHANTMODE) {
			for (int i = 0; i < otherGoods.size(); i++) {
				if (((CargoEntry) otherGoods.get(i)).getGood() == item) {
					return Integer
							.toString(((CargoEntry) otherGoods.get(i))
									.getSellPrice());
				}
			}
			return "";
		}
		return "";
	}

	/**
	 * Acquiring needs another party, free cargo space and at least one unit in stock; in merchant
	 * mode the gold must also cover one unit's price.
	 */
	public final boolean canAcquireGood(Good item) {
		// without another party, the player cannot acquire goods
		if (otherGoods == null)
			return false;
		// if the player does not have any space in their cargo, they cannot buy
		// the item
		if (GameApplication.getInstance().getGameState().hasCargoSpace() == false)
			return false;
		// The current good
		CargoEntry cargoRecord;
		for (int i = 0; i < otherGoods.size(); i++) {
			cargoRecord = (CargoEntry) otherGoods.get(i);
			// find the good in the merchant's cargo
			if (cargoRecord.getGood() == item) {
				// check if the merchant has records of that good
				if (cargoRecord.getQuantity() > 0) {
					// check if the player has enough gold to purchase the item
					if (this.mode == MERCHANTMODE) {
						// Only one unit's price is checked; acquireGoods with all trims the amount
						// to what the gold covers.
						if (GameApplication.getInstance().getGameState().getGold() >= cargoRecord
								.getPrice()) {
							return true;
						} else {
							return false;
						}
					}
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * This method tests if the player's cargo contains the provided GoodItem.
	 * 
	 * @param item
	 *            The GoodItem to be tested for existence
	 * @return A flag indicating whether the player's cargo contains the
	 *         GoodItem
	 */
	public final boolean hasCargoGood(Good item) {
		// iterate the player's cargo trade stocks
		CargoEntry cargoRecord;
		// An entry with zero quantity counts as not held.
		for (int i = 0; i < this.cargo.size(); i++) {
			cargoRecord = (CargoEntry) this.cargo.get(i);
			// Find the good in the player's cargo
			if (cargoRecord.getGood() == item) {
				// check if the player holds any units of that good
				return cargoRecord.getQuantity() > 0;
			}
		}
		// if the player has no records of the good, immediately return false
		return false;
	}

	/*
	 * The onActivityResult method is used to handle result values returned from
	 * queries to the Kindle Fire Kiwi App Store
	 * 
	 * @see android.app.Activity#onActivityResult(int,int,android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// let the super class handle any remaining implementations
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View p_v) {
		if (p_v == helpButton) {
			// start the help activity
			Intent intent = new Intent();
			intent.setClassName(GameApplication.getInstance().getPackageName(),
					"com.valvavo.android.pirates.gui.HelpActivity");
			intent.putExtra("com.valvavo.android.pirates.HelpTitle", helpTitle);
			intent.putExtra("com.valvavo.android.pirates.HelpUrl", helpUrl);
			startActivity(intent);
		} else if (p_v == doneButton) {
			finish();
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kiwi.onCreate runs after the layout and state are set up.
		onCreateCargoActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	/**
	 * This method calls super.onCreate itself, so onCreate must not call it as well.
	 */
	public void onCreateCargoActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cargoview);
		// get the mode from the intent
		String cMode = getIntent().getStringExtra(
				"com.valvavo.android.pirates.CargoMode");
		// convert the mode to the int type for easy comparison
		if (cMode.equals("CARGOHOLD"))
			mode = CARGOMODE;
		if (cMode.equals("MERCHANT"))
			mode = MERCHANTMODE;
		if (cMode.equals("PLUNDER"))
			mode = PLUNDERMODE;
		// set the player/captain's cargo
		cargo = GameApplication.getInstance().getGameState().getCargo();
		// set the remaing variables based on the game mode
		switch (mode) {
		// Cargo view, just show the stock/goods on the player/captain
		case CARGOMODE:
			// A null otherGoods marks cargo mode for the rest of the class: nothing can be
			// acquired, selling just drops goods and labels show names only.
			otherGoods = null;
			this.helpTitle = GameApplication.getInstance().getString(R.string.help_cargohold);
			this.helpUrl = "file:///android_asset/help_cargohold.html";
			break;
		// Plunder screen, show the player's and the plundered goods
		case PLUNDERMODE:
			otherGoods = GameApplication.getInstance().getGameState().getPlunder();
			this.helpTitle = GameApplication.getInstance().getString(R.string.help_plunderhold);
			this.helpUrl = "file:///android_asset/help_cargohold.html";
			break;
		// Trade view, show the player's cargo and the merchant stock
		case MERCHANTMODE:
			otherGoods = GameApplication.getInstance().getGameState().getMarketGoods();
			this.helpTitle = GameApplication.getInstance().getString(R.string.help_merchant);
			this.helpUrl = "file:///android_asset/help_merchant.html";
			break;
		}
		// go through entire list of goods and set which ones are displayed
		Vector goods = GameApplication.getInstance().getGameState().getGoods();
		// A good is listed if either side has an entry for it, even at zero quantity; the list is
		// built once, in the game's goods order.
		for (int i = 0; i < goods.size(); i++) {
			if (containsGood(this.cargo, (Good) goods.get(i))
					|| containsGood(this.otherGoods, (Good) goods.get(i))) {
				goodsList.add(goods.get(i));
			}
		}
		findRelativeLayout(R.id.ViewLayout, GameApplication.getInstance().getGraphicsManager().getDrawable("bkg_merchant"));
		// Find the help button.
		helpButton = findImageButton(R.id.CargoHelpButton);
		// initialize the done button
		doneButton = findButton(R.id.CargoDoneButton);
		// get the general text fields
		dateText = findTextView(R.id.CargoDate);
		goldText = findTextView(R.id.CargoGold);
		capacityText = findTextView(R.id.CargoCapacity);
		// create the listadapter
		goodsAdapter = new GoodsAdapter(this, getApplicationContext());
		// initialize the listview associated with this screen
		findListView(R.id.CargoListView, goodsAdapter);
		// refresh the display
		updateDisplay();
		// Counting starts from zero each time the activity is created.
		this.tradeCount = 0;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null)
			return dialog;
		return super.onCreateDialog(id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		onPauseCargoActivity();
		Kiwi.onPause(this);
	}

	protected void onPauseCargoActivity() {
		// super.onPause runs first, then the reward and autosave, so trades are saved every time
		// the screen pauses.
		super.onPause();
		// reward the player for the units traded on the merchant screen
		// (at least 1 if any trade was made)
		if (this.mode == MERCHANTMODE) {
			// One experience point per 20 units traded, at least 1 if anything was traded: 45
			// units give 2, 5 give 1, 0 give 0.
			int xp = tradeCount / 20;
			if (tradeCount > 0 && xp <= 0)
				xp = 1;
			GameApplication.getInstance().getGameState().addExperience(xp);
			// Reset so a later pause does not reward the same trades again.
			tradeCount = 0;
		}
		// save the game state
		GameApplication.getInstance().getGameState().autosave();
	}

	@Override
	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
}
