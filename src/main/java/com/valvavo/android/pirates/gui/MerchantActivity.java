/*
 * Runs the trading screen for the current port. It lists every good that the ship or the port
 * holds. It moves units, gold and accumulated cost between the model's ship cargo and port goods
 * vectors, which onCreateMerchantActivity fetches once. buyGoods and sellGoods edit those vectors'
 * entries and then call refreshViews to redraw the header texts and the list. Each traded unit
 * adds to pendingUnits, and flushPending turns that count into charged time on save or pause.
 * Lifecycle and result callbacks go to Kiwi first, and the screen's own handling sits in separate
 * methods.
 */
package com.valvavo.android.pirates.gui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.R;
import com.valvavo.android.pirates.trade.CargoEntry;
import com.valvavo.android.pirates.trade.Good;

import java.util.Vector;

public class MerchantActivity extends BaseActivity {
	private static String className = MerchantActivity.class.getName();
	private TextView placeView;
	private TextView capacityView;
	/**
	 * Goods given a row on this screen, in the model's getAllGoods order; filled once at creation
	 * and not rebuilt after trades.
	 */
	Vector goods = new Vector();
	private Vector shipCargo;
	/**
	 * Port CargoEntry vector, which may be null: canBuy then returns false, getPortLabel shows
	 * only the name, and sellGoods removes cargo without payment.
	 */
	private Vector portGoods;
	private GoodsAdapter2 goodsAdapter;
	private ImageButton helpButton;
	private ImageButton statusButton;
	private ImageButton backButton;
	private String helpTitle;
	private String helpUrl;
	/**
	 * Units bought or sold since the last flushPending; cleared there and at the end of
	 * onCreateMerchantActivity.
	 */
	private int pendingUnits = 0;

	/**
	 * Matches entries by Good reference, not by equals; a null vector holds nothing, so creation
	 * can pass null port goods.
	 */
	private static boolean containsGood(Vector v, Good g) {
		if (v != null) {
			for (int i = 0; i < v.size(); i++) {
				if (((CargoEntry) v.get(i)).getGood() == g) {
					return true;
				}
			}
			return false;
		} else return false;
	}

	/**
	 * Charges pendingUnits to the model as time, then clears the count so the same trades are not
	 * charged twice. For example, 45 units charge 45 / 20 = 2, 7 units charge 0 raised to 1, and 0
	 * units charge 0.
	 */
	private void flushPending() {
		// one unit of time per 20 traded units, at least one if anything was traded
		int charge = pendingUnits / 20;
		if (pendingUnits > 0 && charge <= 0) charge = 1;
		GameApplication.getInstance().getModel().chargeTime(charge);
		pendingUnits = 0;
	}

	/**
	 * Rewrites the three top texts, port name and capacity from the model, then tells the adapter
	 * its data changed so the list is redrawn; called after each trade and after a child screen
	 * returns.
	 */
	private void refreshViews() {
		topLeftView.setText(GameApplication.getInstance().getModel().getTopLeftText());
		topCenterView.setText(GameApplication.getInstance().getModel().getTopCenterText());
		topRightView.setText(GameApplication.getInstance().getModel().getTopRightText());
		this.placeView.setText(GameApplication.getInstance().getModel().getCurrentPort().getName());
		this.capacityView.setText(GameApplication.getInstance().getModel().getCapacityText());
		this.goodsAdapter.notifyDataSetChanged();
	}

	/**
	 * Ship quantity of g as text, or "0" when the ship has no entry for it.
	 */
	public final String getShipQuantity(Good g) {
		for (int i = 0; i < this.shipCargo.size(); i++) {
			if (((CargoEntry) this.shipCargo.get(i)).getGood() == g) {
				return Integer.toString(((CargoEntry) this.shipCargo.get(i)).getQuantity());
			}
		}
		return "0";
	}

	/**
	 * Buys one unit of g, or with maxpurchase the smallest of free capacity, port stock and what
	 * the gold pays for. Nothing happens when the port has no entry for g.
	 */
	protected final void buyGoods(Good g, boolean maxpurchase) {
		// get ship quantity and cost in port
		int i;
		CargoEntry shipStock = null;
		for (i = 0; i < this.shipCargo.size(); i++) {
			if (((CargoEntry) this.shipCargo.get(i)).getGood() == g) { // held by ship
				shipStock = (CargoEntry) this.shipCargo.get(i);
				// Setting i to the size ends the loop at the first match; the port loop below does
				// the same.
				i = this.shipCargo.size();
			}
		}
		CargoEntry portStock = null;
		for (i = 0; i < this.portGoods.size(); i++) {
			if (((CargoEntry) this.portGoods.get(i)).getGood() == g) {
				portStock = (CargoEntry) this.portGoods.get(i);
				i = this.portGoods.size();
			}
		}
		if (portStock != null) {
			int total_quan = 1;
			// Example: free capacity 30, port stock 12, cost 8, gold 50; the count drops to 12,
			// then 12 * 8 = 96 exceeds 50, so it becomes 50 / 8 = 6 by integer division.
			if (maxpurchase) {
				total_quan = GameApplication.getInstance().getModel().getFreeCapacity();
				if (total_quan > portStock.getQuantity()) {
					total_quan = portStock.getQuantity();
				}
				if (total_quan * portStock.getCost() > GameApplication.getInstance().getModel().getGold()) {
					total_quan = GameApplication.getInstance().getModel().getGold() / portStock.getCost();
				}
			}
			// Port stock and gold both drop by the bought count before the ship's cargo changes.
			portStock.setQuantity(portStock.getQuantity() - total_quan);
			GameApplication.getInstance().getModel().addGold(-(portStock.getCost() * total_quan));
			// add to cargo
			if (shipStock == null) {
				// A cargo entry's cost is the total paid for all units held, so a new entry starts
				// at count times unit cost, and an existing one adds the same amount.
				CargoEntry newCargo = new CargoEntry(g, total_quan, total_quan * portStock.getCost(), 0, 0);
				this.shipCargo.add(newCargo);
			} else {
				shipStock.setQuantity(shipStock.getQuantity() + total_quan);
				shipStock.setCost((portStock.getCost() * total_quan) + shipStock.getCost());
			}
			// Only the counted units are recorded here; the time they cost is charged later by
			// flushPending.
			pendingUnits += total_quan;
			refreshViews();
		}
	}

	/**
	 * Shows the port's count after the name, a fixed zero count when the port has no entry for g,
	 * or just the name when port goods are null.
	 */
	public final String getPortLabel(Good g) {
		if (this.portGoods != null) {
			for (int i = 0; i < this.portGoods.size(); i++) {
				if (((CargoEntry) this.portGoods.get(i)).getGood() == g) {
					return g.getName() + " (" + Integer.toString(((CargoEntry) this.portGoods.get(i)).getQuantity()) + ")";
				}
			}
			return g.getName() + " ( 0 )";
		}
		return g.getName();
	}

	/**
	 * Sells one unit of g, or the whole ship stock with maxsale; nothing happens when the ship has
	 * no entry for g.
	 */
	protected final void sellGoods(Good g, boolean maxsale) {
		// determine quantity
		int i;
		CargoEntry shipStock = null;
		for (i = 0; i < this.shipCargo.size(); i++) {
			if (((CargoEntry) this.shipCargo.get(i)).getGood() == g) {
				shipStock = (CargoEntry) this.shipCargo.get(i);
				i = this.shipCargo.size();
			}
		}
		if (shipStock != null) {
			int total_quan = 1;
			if (maxsale) {
				total_quan = shipStock.getQuantity();
			}
			// With null port goods, units and cost are taken off with no gold paid, no
			// pendingUnits added and no empty entry removed, and the method returns at once.
			if (this.portGoods == null) {
				for (int j = 0; j < total_quan; j++) {
					if (shipStock.getQuantity() - j > 0) {
						// Each pass removes cost / units still held. For example, cost 100 at
						// quantity 4, selling 2, gives 75 and then 50.
						shipStock.setCost(shipStock.getCost() - (shipStock.getCost() / (shipStock.getQuantity() - j)));
					}
				}
				shipStock.setQuantity(shipStock.getQuantity() - total_quan);
				refreshViews();
				return;
			} else {
				CargoEntry portStock = null;
				for (i = 0; i < this.portGoods.size(); i++) {
					if (((CargoEntry) this.portGoods.get(i)).getGood() == g) {
						portStock = (CargoEntry) this.portGoods.get(i);
						i = this.portGoods.size();
					}
				}
				// A good the port does not list gets a new zero entry, so the sold units have
				// somewhere to go.
				if (portStock == null) {
					portStock = new CargoEntry(g, 0, 0, 0, 0);
					this.portGoods.add(portStock);
				}
				portStock.setQuantity(portStock.getQuantity() + total_quan);
				// Payment is the port entry's sale price times the count, not the cost the ship
				// paid.
				GameApplication.getInstance().getModel().addGold(portStock.getSalePrice() * total_quan);
				// The same cost reduction as above runs before the quantity drops, so each step
				// divides by the units still held.
				for (int j = 0; j < total_quan; j++) {
					if (shipStock.getQuantity() - j > 0) {
						shipStock.setCost(shipStock.getCost() - (shipStock.getCost() / (shipStock.getQuantity() - j)));
					}
				}
				shipStock.setQuantity(shipStock.getQuantity() - total_quan);
				// An emptied entry is removed so the ship no longer lists the good.
				if (shipStock.getQuantity() <= 0) {
					this.shipCargo.remove(shipStock);
				}
				pendingUnits += total_quan;
				refreshViews();
			}
		}
	}

	/**
	 * Uses the ship entry's own label when the ship holds g, and otherwise the base price through
	 * the goods_baseprice string. The model's price note for g is appended in both cases.
	 */
	public final String getShipValueLabel(Good g) {
		for (int i = 0; i < this.shipCargo.size(); i++) {
			if (((CargoEntry) this.shipCargo.get(i)).getGood() == g) {
				String cargolabel = ((CargoEntry) this.shipCargo.get(i)).getLabel();
				return cargolabel + GameApplication.getInstance().getModel().getPriceNote(g);
			}
		}
		Object[] data = { Integer.toString(g.getBasePrice()) };
		String label = GameApplication.getInstance().getString(R.string.goods_baseprice, data);
		return label + GameApplication.getInstance().getModel().getPriceNote(g);
	}

	/**
	 * Returns the port entry's getCost value as text, or an empty string when there is no entry
	 * for g. Port goods must be non-null here.
	 */
	public final String getPortQuantity(Good g) {
		for (int i = 0; i < this.portGoods.size(); i++) {
			if (((CargoEntry) this.portGoods.get(i)).getGood() == g) {
				return Integer.toString(((CargoEntry) this.portGoods.get(i)).getCost());
			}
		}
		return "";
	}

	/**
	 * Port entry's sale price as text, or empty when there is no entry for g; also needs non-null
	 * port goods.
	 */
	public final String getPortCost(Good g) {
		for (int i = 0; i < this.portGoods.size(); i++) {
			if (((CargoEntry) this.portGoods.get(i)).getGood() == g) {
				return Integer.toString(((CargoEntry) this.portGoods.get(i)).getSalePrice());
			}
		}
		return "";
	}

	/**
	 * True only when port goods exist, the model allows trading, the first port entry for g has
	 * stock, and gold covers one unit's cost.
	 */
	public final boolean canBuy(Good g) {
		boolean retval = false;
		if (this.portGoods == null) {
			retval = false;
		} else if (GameApplication.getInstance().getModel().canTrade()) {
			for (int i = 0; i < this.portGoods.size(); i++) {
				CargoEntry c = (CargoEntry) this.portGoods.get(i);
				if (c.getGood() == g) {
					if (c.getQuantity() > 0) {
						retval = GameApplication.getInstance().getModel().getGold() >= c.getCost();
					}
					i = this.portGoods.size();
				}
			}
		}
		return retval;
	}

	/**
	 * Decided by the first ship entry for g; an entry left at zero or below counts as no stock.
	 */
	public final boolean hasShipStock(Good g) {
		for (int i = 0; i < this.shipCargo.size(); i++) {
			CargoEntry c = (CargoEntry) this.shipCargo.get(i);
			if (c.getGood() == g) {
				return c.getQuantity() > 0;
			}
		}
		return false;
	}


	// --------------------------------------- LIFECYCLE --------------------------------------- //
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi sees each result first; the screen handles it only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			onActivityResultMerchantActivity(requestCode, resultCode, data);
		}
	}

	protected void onActivityResultMerchantActivity(int requestCode, int resultCode, Intent data) {
		// Result code 10 from a child screen is passed up with the same code, and this screen
		// closes. Any other result costs one unit of time before the redraw.
		if (resultCode == 10) {
			setResult(10);
			finish();
		} else {
			// refresh ship status
			GameApplication.getInstance().getModel().advanceTime(1);
			refreshViews();
		}
	}

	@Override
	public void onClick(View v) {
		// The status screen is opened with request code 1 so its result comes back through
		// onActivityResult; help returns no result.
		if (v == this.helpButton) {
			Intent i = new Intent();
			i.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.HelpActivity");
			i.putExtra("com.valvavo.android.pirates.HelpTitle", this.helpTitle);
			i.putExtra("com.valvavo.android.pirates.HelpUrl", this.helpUrl);
			startActivity(i);
		} else if (v == this.statusButton) {
			Intent i = new Intent();
			i.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.StatusActivity");
			startActivityForResult(i, 1);
		} else if (v == this.backButton) {
			// return to port
			this.finish();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		// The screen is set up before Kiwi's onCreate runs.
		onCreateMerchantActivity(icicle);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	public void onCreateMerchantActivity(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.merchantview);
		initViews();
		this.shipCargo = GameApplication.getInstance().getModel().getShipCargo();
		this.portGoods = GameApplication.getInstance().getModel().getPortGoods();
		this.helpTitle = GameApplication.getInstance().getString(R.string.help_merchant);
		this.helpUrl = "file:///android_asset/help_merchant.html";
		// populate list of goods
		Vector allGoods = GameApplication.getInstance().getModel().getAllGoods();
		for (int i = 0; i < allGoods.size(); i++) {
			// A good is listed if either the ship or the port has an entry for it.
			if (MerchantActivity.containsGood(this.shipCargo, (Good) allGoods.get(i)) || MerchantActivity.containsGood(this.portGoods, (Good) allGoods.get(i))) {
				this.goods.add(allGoods.get(i));
			}
		}
		// Views are looked up after setContentView and initViews and before the adapter is set, so
		// refreshViews can fill them.
		setBackground(R.id.ViewLayout, GameApplication.getInstance().getImages().getImage("bkg_merchant"));
		this.helpButton = findImageButton(R.id.TopMenuHelpButton);
		this.statusButton = findImageButton(R.id.TopMenuStatusButton);
		this.backButton = findImageButton(R.id.TopMenuBackButton);
		this.placeView = findTextView(R.id.MerchantPlace);
		this.capacityView = findTextView(R.id.MerchantCapacity);

		this.goodsAdapter = new GoodsAdapter2(this, this.getApplicationContext());
		setAdapter(R.id.MerchantListView, this.goodsAdapter);
		refreshViews();
		// Cleared after the first refresh, so a new screen starts with nothing to charge.
		pendingUnits = 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mI = getMenuInflater();
		mI.inflate(R.menu.gamemenu, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.GameMenuSaveGame: {
				// Pending trades are charged as time before saving, so the saved game includes
				// that time; the refresh then shows it.
				flushPending();
				GameApplication.getInstance().getModel().saveGame();
				GameApplication.getInstance().getModel().showMessage(GameApplication.getInstance().getString(R.string.save_gamesaved));
				refreshViews();
				return true;
			}
			case R.id.GameMenuManual: {
				// bring up manual (as help)
				Intent i = new Intent();
				i.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.HelpActivity");
				i.putExtra("com.valvavo.android.pirates.HelpTitle", GameApplication.getInstance().getString(R.string.help_manual));
				i.putExtra("com.valvavo.android.pirates.HelpUrl", "file:///android_asset/manual.html");
				startActivity(i);
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		onPauseMerchantActivity();
		Kiwi.onPause(this);
	}

	protected void onPauseMerchantActivity() {
		super.onPause();
		// Pending trades are charged before the autosave, so leaving the screen records their time
		// in the saved state.
		flushPending();
		GameApplication.getInstance().getModel().autoSave();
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
