/*
 * Shows the player's status on seven screens (person, skill choice, items, ship, log, score and
 * cargo), chosen by the static viewMode. Each switch between screens stores the new mode, starts a
 * fresh StatusActivity and finishes the current one. The new instance's onCreate then inflates the
 * layout for that mode, and onResume calls refreshView to fill it from the game session. The
 * skills, items and cargo screens list data through adapters, and package-private helpers here
 * (applySkill, removeItem, hasCargo, sellCargo) change the session and redraw. Back from skills or
 * items returns to the person screen, back from cargo returns to the ship screen, and back
 * anywhere else ends with result 97.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.logging.crash.CrashLog;
import com.valvavo.android.R;
import com.valvavo.android.base.BitmapLoader;
import com.valvavo.android.base.DisplayInfo;
import com.valvavo.android.game.model.Citizen;
import com.valvavo.android.game.model.Item;
import com.valvavo.android.game.model.ImageSize;
import com.valvavo.android.game.model.ItemComparator;
import com.valvavo.android.game.model.LogEntry;
import com.valvavo.android.game.model.Quest;
import com.valvavo.android.game.model.Skill;
import com.valvavo.android.game.model.SkillComparator;
import com.valvavo.android.game.model.SkillType;
import com.valvavo.android.game.model.Task;
import com.valvavo.android.game.model.Trait;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.model.CargoEntry;
import com.valvavo.android.pirates.model.Equipment;
import com.valvavo.android.pirates.model.GameSession;
import com.valvavo.android.pirates.model.Good;
import com.valvavo.android.pirates.model.PortService;
import com.valvavo.android.pirates.model.Ship;
import com.valvavo.android.pirates.model.ShipUpgrade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class StatusActivity extends BaseActivity {
	public static final String logTag = StatusActivity.class.getName();
	/**
	 * Static so the value outlives finish() and is read by the next instance's onCreate and
	 * refreshView. Values 0 to 6 mean person, skills, items, ship, log, score and cargo. Any other
	 * value selects no layout in either switch.
	 */
	private static int viewMode = 0;
	private Button personButton, shipButton;
	private Button logButton, scoreButton;
	private ImageButton skillButton, itemButton, cargoButton;
	private Button retireButton;
	private TextView titleView, subtitleView;
	private ImageView portraitView;
	/**
	 * Filled only by setupSkillsView, and null in every other mode.
	 */
	Vector<Skill> skills = null;
	private Trait selectedTrait = null;
	private Skill selectedSkill = null;
	private SkillAdapter skillAdapter;
	private ItemAdapter itemAdapter;
	private CargoAdapter cargoAdapter;
	/**
	 * items holds the player's items; itemOrder holds the equipped items that ItemComparator uses
	 * to order them on each refresh.
	 */
	Vector<Item> items, itemOrder;
	/**
	 * Set only in cargo mode, and read by the cargo helpers at the end of this class, so those
	 * helpers depend on setupCargoView having run.
	 */
	private Vector<CargoEntry> cargoList;
	/**
	 * Goods that have any entry in cargoList, kept in the order game.getGoods() returns them.
	 */
	Vector<Good> cargoGoods;
	Vector<Skill> pendingSkills = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every setup method reads game, so without a session the activity ends before any layout
		// is built.
		if (game == null) {
			finish();
			return;
		}
		helpUrl = "http://wiki.example/wiki/pirates/index.php?title=Status_Interface";
		// The layout must be set before setupTopMenu and the tab lookups below, because those find
		// their views in the content view chosen here.
		switch (viewMode) {
		case 0: setupPersonView(); break;
		case 1: setupSkillsView(); break;
		case 2: setupItemsView(); break;
		case 3: setupShipView(); break;
		case 4: setupLogView(); break;
		case 5: setupScoreView(); break;
		case 6: setupCargoView(); break;
		default: break;
		} 
		setupTopMenu();
		statusButton.setEnabled(false);
		// These four tab buttons are looked up in every mode; the update method for the current
		// mode marks its own tab pressed and disabled.
		personButton = setupButton(R.id.StatusPirateButton, GameApplication.textFont);
		shipButton = setupButton(R.id.StatusShipButton, GameApplication.textFont);
		logButton = setupButton(R.id.StatusLogButton, GameApplication.textFont);
		scoreButton = setupButton(R.id.StatusScoreButton, GameApplication.textFont);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each missing session, player or ship ends with result 97 instead of refreshing, because
		// the update methods dereference all three.
		if (game == null) { exitWithResult(); }
		else if (game.getPlayer() == null) { exitWithResult(); }
		else if (game.getPlayerShip() == null) { exitWithResult(); }
		else {
			needsRefresh = true;
			refreshView();
		}
	}

	/**
	 * Only finds the views; all text and lists are filled in updatePersonView on each refresh.
	 */
	private void setupPersonView() {
		setContentView(R.layout.status_person_view);
		// Set up images
		portraitView = findImageView(R.id.StatusPortrait);
		skillButton = setupImageButton(R.id.StatusSkillButton);
		itemButton = setupImageButton(R.id.StatusItemButton);
	}

	private void setupSkillsView() {
		setContentView(R.layout.status_skills_view);
		titleView = setupTextView(R.id.StatusTitle, GameApplication.textFont);
		subtitleView = null;
		portraitView = null;
		// Computed once at creation. Choosing a skill goes through applySkill, which restarts into
		// person mode, so this list is never shown after it is out of date.
		skills = game.getAvailableSkills((Citizen) game.getPlayer());

		skillAdapter = new SkillAdapter(this, getApplicationContext());
		setupListView(R.id.StatusListView, skillAdapter);

	}

	private void setupItemsView() {
		setContentView(R.layout.status_items_view);
		titleView = setupTextView(R.id.StatusInfo0, GameApplication.titleFont); // The Pirate's name
		subtitleView = setupTextView(R.id.StatusInfo1, GameApplication.textFont);
		portraitView = null;
		items = new Vector<>();
		// Replaced again in updateItemsView on every refresh, so equip changes made through the
		// adapter reorder the list.
		itemOrder = game.getPlayer().getEquippedItems();
		items = game.getPlayer().getItems();

		itemAdapter = new ItemAdapter(this, getApplicationContext());
		setupListView(R.id.StatusListView, itemAdapter);
	}

	private void setupShipView() {
		setContentView(R.layout.status_ship_view);
		titleView = setupTextView(R.id.StatusShipName, GameApplication.textFont);
		subtitleView = setupTextView(R.id.StatusTitle, GameApplication.textFont); // The Pirate's ship class

		portraitView = findImageView(R.id.StatusShipImage);
		cargoButton = setupImageButton(R.id.StatusCargoButton);

	}

	private void setupLogView() {
		setContentView(R.layout.status_log_view);
		titleView = setupTextView(R.id.StatusTitle, GameApplication.titleFont); // The Pirate's name
		// SimpleAdapter maps the key "entry" in each row map to the StatusLogEntry text view of
		// list_status_log.
		String[] kv = {"entry"};
		int[] tv = {R.id.StatusLogEntry};
		Vector<LogEntry> log = game.getPlayer().getLog();
		List<Map<String, String>> entries = new ArrayList<>();
		// Walks from the end, so the last log entry becomes the first row; a log of a, b, c shows
		// c, b, a.
		for (int i = log.size() - 1; i >= 0; i--) {
			Map<String, String> map = new HashMap<>();
			map.put(kv[0], (log.get(i)).getText());
			entries.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, entries, R.layout.list_status_log, kv, tv);
		setupListView(R.id.StatusLogView, adapter);
		AdView adView = (AdView)this.findViewById(R.id.AdView);
		// An ad is requested only when the layout has an AdView and the SDK level is above 8, with
		// the emulator and one named device registered as test devices.
		if (adView != null && Build.VERSION.SDK_INT > 8) {
			AdRequest.Builder arBuilder = new AdRequest.Builder();
			arBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID");
			AdRequest adRequest = arBuilder.build();
			adView.loadAd(adRequest);
		}
	}

	private void setupScoreView() {
		setContentView(R.layout.status_score_view);
		titleView = setupTextView(R.id.StatusTitle, GameApplication.titleFont); // The Pirate's name
		retireButton = setupButton(R.id.StatusRetireButton, GameApplication.textFont);
		AdView adView = (AdView)this.findViewById(R.id.AdView);
		if (adView != null && Build.VERSION.SDK_INT > 8) {
			AdRequest.Builder arBuilder = new AdRequest.Builder();
			arBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID");
			AdRequest adRequest = arBuilder.build();
			adView.loadAd(adRequest);
		}
	}

	private void setupCargoView() {
		setContentView(R.layout.status_cargo_view);
		// sellCargo edits the entries reached through this list and then redraws, so the adapter
		// shows the new amounts.
		cargoList = game.getPlayerShip().getCargo();
		cargoGoods = new Vector<>();
		// containsGood checks only that an entry exists, so a good whose entry has quantity 0
		// still gets a row.
		for (Good g : game.getGoods()) {
			if (containsGood(cargoList, g)) { cargoGoods.add(g); }
		}

		cargoAdapter = new CargoAdapter(this, getApplicationContext());
		setupListView(R.id.StatusListView, cargoAdapter);
	}

	/**
	 * Runs from onResume and again after removeItem and sellCargo, so each update method must
	 * clear and rebuild whatever it adds.
	 */
	void refreshView() {
		updateTopMenu();
		switch (viewMode) {
		case 0: updatePersonView(); break;
		case 1: updateSkillsView(); break;
		case 2: updateItemsView(); break;
		case 3: updateShipView(); break;
		case 4: updateLogView(); break;
		case 5: updateScoreView(); break;
		case 6: updateCargoView(); break;
		default: break;
		}
	}

	private void updatePersonView() {
		// Shows the person tab as the current one; the other update methods do the same for their
		// own tabs.
		personButton.setPressed(true);
		personButton.setEnabled(false);
		GameSession person = game.getPlayer();
		if (person == null) {
			CrashLog.log(Log.ERROR, logTag, "StatusActivity: Null person object in updatePersonView");
		}
		else {
			TextView tv = findTextView(R.id.StatusDescription);
			if (tv == null) {
				CrashLog.log(Log.ERROR, logTag, "StatusActivity: Null textview in updatePersonView");
			}
			else {
				tv.setText(person.getDescription(this));
				tv = setupTextView(R.id.StatusTitle, GameApplication.titleFont);
				tv.setText(person.getName());
				if (portraitView != null) { 
					if (person.isMale()) {
						portraitView.setImageBitmap(BitmapLoader.getInstance(getApplicationContext()).getBitmap(R.drawable.person_male_body));
					}
					else {
						portraitView.setImageBitmap(BitmapLoader.getInstance(getApplicationContext()).getBitmap(R.drawable.person_female_body));
					}
				}
				// Guards against a content view other than the person layout; without StatusDet0
				// the detail fields below cannot be filled, so the activity exits with result 97.
				if (findTextView(R.id.StatusDet0) == null) {
					CrashLog.log(Log.ERROR, logTag, "StatusActivity: Trying to updatePersonView, without the person status view xml");
					exitWithResult();
				}
				else {
					findTextView(R.id.StatusDet0).setText(Integer.toString(person.getSkillLevel(SkillType.PHYSICAL)));
					findTextView(R.id.StatusDet1).setText(Integer.toString(person.getSkillLevel(SkillType.INTELLECTUAL)));
					findTextView(R.id.StatusDet2).setText(Integer.toString(person.getSkillLevel(SkillType.SOCIAL)));

					// The point count is formatted into status_skillfocusdesc. The skill button is
					// enabled only when points > 0, so 0 points disables it.
					int points = person.getSkillPoints();
					Object[] arguments = new Object[1];
					arguments[0] = Integer.toString(points);
					findTextView(R.id.StatusInfo0Text).setText(getString(R.string.status_skillfocusdesc, arguments));

					if (points > 0) skillButton.setEnabled(true);
					else skillButton.setEnabled(false);

					itemButton.setEnabled(true);
					// The item button stays enabled unless the current quest is active and the
					// game's quest stage is exactly 300.
					Quest quest = game.getCurrentQuest();
					if (quest != null && quest.isActive() && game.getQuestStage() == 300) {
						itemButton.setEnabled(false);
					}

					Vector<Skill> skills = person.getSkills();
					// Collections.sort reorders the returned vector in place before the rows are
					// built.
					Collections.sort(skills, new SkillComparator());
					LinearLayout ll = findLinearLayout(R.id.StatusInfo0List);
					LinearLayout cll;
					// Cleared first because refreshView can run more than once on the same
					// activity; without this, rows would be duplicated.
					ll.removeAllViews();
					ImageView iconView;
					PersonInfoTextView pitv;
					for (Skill s : skills) {
						cll = new LinearLayout(this);
						iconView = new ImageView(this);
						// The icon is found by resource name, e.g. a type PHYSICAL gives
						// skill_physical. Locale.US keeps the lowercasing the same on every device
						// locale; an unknown name makes getIdentifier return 0.
						int resId = getResources().getIdentifier("skill_"+ s.getType().toString().toLowerCase(Locale.US), "drawable", getPackageName());
						iconView.setImageBitmap(BitmapLoader.getInstance(this).getBitmap(resId));
						// Both the icon and the name carry the skill as their tag, so one kind of
						// listener can pass it to showSkillDialog.
						iconView.setTag(s);
						iconView.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { showSkillDialog(v.getTag()); } });
						cll.addView(iconView);
						pitv = new PersonInfoTextView(this);
						pitv.setText(s.getName());
						pitv.setTag(s);
						pitv.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { showSkillDialog(v.getTag()); } });
						cll.addView(pitv);
						ll.addView(cll);
					}
					// An empty skill list gets a single status_zeroskills line instead of rows.
					if (skills.size() == 0) {
						pitv = new PersonInfoTextView(this);
						final String msg = GameApplication.getInstance().getString(R.string.status_zeroskills);
						pitv.setText(msg);
						ll.addView(pitv);
					}

					Vector<Trait> traits = person.getTraits();
					ll = findLinearLayout(R.id.StatusInfo1List);
					ll.removeAllViews();
					for (Trait t : traits) {
						pitv = new PersonInfoTextView(this);
						pitv.setText(t.getName());
						pitv.setTag(t);
						pitv.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { showTraitDialog(v.getTag()); } });
						ll.addView(pitv);
					}
					if (traits.size() == 0) {
						pitv = new PersonInfoTextView(this);
						final String msg = GameApplication.getInstance().getString(R.string.status_zerotraits);
						pitv.setText(msg);
						ll.addView(pitv);
					}
					findTextView(R.id.StatusInfo2Text).setText(game.getStatusText());
					findTextView(R.id.StatusInfo2XText).setText(game.getStatusDetailText());

					// Equipment loop
					Vector<String> equipments = GameSession.getEquipmentNames(game);
					Equipment e;
					ll = findLinearLayout(R.id.StatusInfo3List);
					ll.removeAllViews();
					for (int i = 0; i < equipments.size(); i++) {
						cll = new LinearLayout(this);
						e = game.getEquipment(i);
						iconView = new ImageView(this);
						iconView.setImageBitmap(BitmapLoader.getInstance(this).getBitmap(e.getImageId(ImageSize.SMALL)));
						cll.addView(iconView);
						pitv = new PersonInfoTextView(this);
						pitv.setText(equipments.get(i));
						cll.addView(pitv);
						ll.addView(cll);
					}
					// With no equipment names, the error_message string is shown in place of rows.
					if (equipments.size() == 0) {
						pitv = new PersonInfoTextView(this);
						final String msg = GameApplication.getInstance().getString(R.string.error_message);
						pitv.setText(msg);
						ll.addView(pitv);
					}
				}
			}
		}
	}

	/**
	 * The selection must be stored before showDialog(0), because onCreateDialog builds the dialog
	 * from this field.
	 */
	void showTraitDialog (Object object) {
		selectedTrait = (Trait) object;
		showDialog(0);
	}

	void showSkillDialog (Object object) {
		selectedSkill = (Skill) object;
		showDialog(1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case 0: // Trait Dialog
			if (selectedTrait != null) {
				dialog = new Dialog(this, R.style.ValvaVoTheme_Dialog);
				dialog.setContentView(R.layout.status_trait_dialog);
				TextView title = (TextView) dialog.findViewById(R.id.StatusTitle);
				title.setText(selectedTrait.getName());
				TextView desc0 = (TextView) dialog.findViewById(R.id.StatusDesc0);
				desc0.setText(selectedTrait.getDescription(0));
				TextView desc1 = (TextView) dialog.findViewById(R.id.StatusDesc1);
				desc1.setText(selectedTrait.getDescription(1));
				dialog.setCanceledOnTouchOutside(true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() { 
					@Override
					public void onDismiss(DialogInterface dialog) { removeDialog(0); }
				});
			}
			break;
		case 1: // Skill Dialog
			if (selectedSkill != null) {
				dialog = new Dialog(this, R.style.ValvaVoTheme_Dialog);
				dialog.setContentView(R.layout.status_skill_dialog);
				TextView title = (TextView) dialog.findViewById(R.id.StatusTitle);
				title.setText(selectedSkill.getName());
				TextView desc0 = (TextView) dialog.findViewById(R.id.StatusDesc0);
				desc0.setText(selectedSkill.getDescription(0));
				TextView desc1 = (TextView) dialog.findViewById(R.id.StatusDesc1);
				desc1.setText(selectedSkill.getDescription(1));
				dialog.setCanceledOnTouchOutside(true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() { 
					@Override
					public void onDismiss(DialogInterface dialog) { removeDialog(1); }
				});
			}	
			break;
		default: break;
		}
		return dialog;
	}

	private void updateSkillsView() {
		skillAdapter.notifyDataSetChanged();
	}

	private void updateItemsView() {
		GameSession person = game.getPlayer();
		itemOrder = person.getEquippedItems();
		// Re-sorted on each refresh with the current equipped list, so equipping or removing an
		// item moves it in the list.
		Collections.sort(items, new ItemComparator(itemOrder));
		findTextView(R.id.StatusInfo0).setText(person.getName());
		findTextView(R.id.StatusInfo1).setText(Integer.toString(person.getWealth()));
		// Only the adapter is notified; it reads items through this activity.
		itemAdapter.notifyDataSetChanged();
	}

	private void updateShipView() {
		shipButton.setPressed(true);
		shipButton.setEnabled(false);
		GameSession person = game.getPlayer();
		// The ship screen needs the player, the ship and both text views, and quietly draws
		// nothing if any is missing.
		if (person == null) return;
		Ship ship = person.getShip();
		if (titleView == null || subtitleView == null || ship == null) return;
		// Set up descriptions & names
		titleView.setText(ship.getName());
		subtitleView.setText(ship.getClassName());
		portraitView.setImageBitmap(BitmapLoader.getInstance(this).getBitmap(ship.getImageId()));
		findTextView(R.id.StatusHull).setText(ship.getHullText());
		// Each part is set to red when damaged and back to white otherwise, because a text view
		// keeps its color across refreshes.
		if (ship.isHullDamaged()) findTextView(R.id.StatusHull).setTextColor(Color.RED);
		else findTextView(R.id.StatusHull).setTextColor(Color.WHITE);
		findTextView(R.id.StatusSails).setText(ship.getSailsText());
		if (ship.isSailsDamaged()) findTextView(R.id.StatusSails).setTextColor(Color.RED);
		else findTextView(R.id.StatusSails).setTextColor(Color.WHITE);
		findTextView(R.id.StatusRigging).setText(ship.getRiggingText());
		if (ship.isRiggingDamaged()) findTextView(R.id.StatusRigging).setTextColor(Color.RED);
		else findTextView(R.id.StatusRigging).setTextColor(Color.WHITE);
		findTextView(R.id.StatusCrew).setText(ship.getCrewText());
		findTextView(R.id.StatusCannon).setText(ship.getCannonText());
		findTextView(R.id.StatusCargo).setText(ship.getCargoText(game));
		Vector<ShipUpgrade> modifications = ship.getUpgrades();
		// Each list section below is cleared and refilled, and gets one placeholder line when it
		// has no entries.
		LinearLayout ll = findLinearLayout(R.id.StatusInfo0List), cll;
		PersonInfoTextView pitv;
		ImageButton ib;
		ll.removeAllViews();
		for (ShipUpgrade m : modifications) {
			pitv = new PersonInfoTextView(this);
			pitv.setText(m.getName());
			ll.addView(pitv);
		}	
		if (modifications.size() == 0) {
			pitv = new PersonInfoTextView(this);
			final String msg = GameApplication.getInstance().getString(R.string.status_nomods);
			pitv.setText(msg);
			ll.addView(pitv);
		}
		Vector<GameSession> persons = ship.getCrew();
		ll = findLinearLayout(R.id.StatusInfo1List);
		ll.removeAllViews();
		for (GameSession p : persons) {
			cll = new LinearLayout(this);
			cll.setOrientation(LinearLayout.HORIZONTAL);
			ImageView iv = new ImageView(this);
			iv.setScaleType(ScaleType.FIT_XY);
			iv.setAdjustViewBounds(true);
			// The portrait is capped at 50 density-independent pixels; at density 2.0 that is 100
			// by 100 pixels.
			iv.setMaxHeight((int)(DisplayInfo.density * 50.0));
			iv.setMaxWidth((int)(DisplayInfo.density * 50.0));
			Bitmap png = p.getPortrait(getApplicationContext());
			iv.setImageBitmap(png);
			iv.setTag(p);
			// The portrait and the crew button both carry the crew member as their tag and open
			// the same description screen.
			iv.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { openPersonDescription((GameSession) v.getTag()); } });
			cll.addView(iv);
			LinearLayout tll = new LinearLayout(this);
			tll.setOrientation(LinearLayout.VERTICAL);
			PersonInfoTextView ctv = new PersonInfoTextView(this);
			ctv.setText(p.getName());
			PersonInfoTextView ctv2 = new PersonInfoTextView(this);
			ctv2.setText(p.getRole(getApplicationContext()));
			tll.addView(ctv);
			tll.addView(ctv2);
			// Width 0 with weight 1 lets the name column take the free width, which pushes the
			// crew button to the right edge.
			cll.addView(tll, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			ib = new ImageButton(this);
			ib.setBackgroundResource(R.drawable.btn_square);
			ib.setImageBitmap(BitmapLoader.getInstance(this).getBitmap(R.drawable.icon_crew));
			ib.setTag(p);
			ib.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { openPersonDescription((GameSession) v.getTag()); } });
			cll.addView(ib);
			ll.addView(cll);	
		}
		if (persons.size() == 0) {
			pitv = new PersonInfoTextView(this);
			final String msg = GameApplication.getInstance().getString(R.string.status_nocrew);
			pitv.setText(msg);
			ll.addView(pitv);
		}
		findTextView(R.id.StatusInfo2).setText(ship.getStatusText());
		// Position and heading share one line, separated by a space.
		findTextView(R.id.StatusInfo3).setText(ship.getPositionText() + " " +  ship.getHeadingText());
		Vector<Task> tasks = game.getTasks();
		PersonInfoTextView tv;
		ll = findLinearLayout(R.id.StatusInfo4List);
		ll.removeAllViews();
		for (Task task : tasks) {
			tv = new PersonInfoTextView(this);
			tv.setText(task.getDescription(game));
			ll.addView(tv);
		}
		if (tasks.size() == 0) {
			tv = new PersonInfoTextView(this);
			final String msg = GameApplication.getInstance().getString(R.string.status_notasks);
			tv.setText(msg);
			ll.addView(tv);
		}
		Vector<String> rumors = game.getRumors();
		ll = findLinearLayout(R.id.StatusInfo5List);
		ll.removeAllViews();
		for (String str : rumors) {
			tv = new PersonInfoTextView(this);
			tv.setText(str);
			ll.addView(tv);
		}	
		if (rumors.size() == 0) {
			tv = new PersonInfoTextView(this);
			final String msg = GameApplication.getInstance().getString(R.string.status_norumors);
			tv.setText(msg);
			ll.addView(tv);
		}
		Vector<String> news = game.getNews();
		ll = findLinearLayout(R.id.StatusInfo6List);
		ll.removeAllViews();
		for (String str : news) {
			tv = new PersonInfoTextView(this);
			tv.setText(str);
			ll.addView(tv);
		}	
		if (news.size() == 0) {
			tv = new PersonInfoTextView(this);
			final String msg = GameApplication.getInstance().getString(R.string.status_peace);
			tv.setText(msg);
			ll.addView(tv);
		}
	}

	private void updateCargoView() {
		Ship ship = game.getPlayerShip();
		// Set up top descriptions
		setupTextView(R.id.StatusInfo0, GameApplication.titleFont).setText(ship.getName());
		setupTextView(R.id.StatusInfo1, GameApplication.textFont).setText(ship.getCapacityText(game));
		cargoAdapter.notifyDataSetChanged();
	}

	/**
	 * The person is handed over through static fields on PersonDescriptionActivity, and
	 * statusMessage names this activity. viewMode is left as it is, so a later StatusActivity
	 * opens the same mode.
	 */
	protected void openPersonDescription(GameSession p) {
		PersonDescriptionActivity.currentPerson = p;
		PersonDescriptionActivity.statusMessage = "StatusActivity";
		startActivity(new Intent(getApplicationContext(), PersonDescriptionActivity.class));
		finish();
	}

	private void updateLogView() {
		logButton.setPressed(true);
		logButton.setEnabled(false);
		GameSession person = game.getPlayer();
		if (titleView != null && person != null) titleView.setText(person.getName());
	}

	private void updateScoreView() {
		// The score tab and the session must exist before anything on this screen is touched.
		if (scoreButton == null || game == null) return; 
		scoreButton.setPressed(true);
		scoreButton.setEnabled(false);
		GameSession person = game.getPlayer();
		if (titleView != null && person != null) {
			titleView.setText(person.getName());
			// The difficulty value is used directly as an index into the newdifficulty string
			// array.
			findTextView(R.id.StatusDetD).setText(getResources().getStringArray(R.array.newdifficulty)[game.getDifficulty()]);
			findTextView(R.id.StatusDScore).setText(Integer.toString(person.getScore(game)));
			findTextView(R.id.StatusDWealth).setText(Integer.toString(person.getWealth()));
			findTextView(R.id.StatusDItems).setText(Integer.toString(person.getItemValue()));
			findTextView(R.id.StatusDShipTreasure).setText(Integer.toString(person.getShip().getTreasure()));
			findTextView(R.id.StatusDShipWorth).setText(Integer.toString(person.getShip().getWorth()));
			int value;
			// Cargo worth is priced with the port service only when the location has a town, and
			// with null otherwise. A negative value is shown as status_unknown instead of a
			// number.
			if (game.getLocation().getTown() != null) value = person.getShip().getCargoWorth(game.getPortService());
			else value = person.getShip().getCargoWorth((PortService) null);
			if (value < 0) findTextView(R.id.StatusDCargoWorth).setText(R.string.status_unknown);
			else findTextView(R.id.StatusDCargoWorth).setText(Integer.toString(value));
			findTextView(R.id.StatusDet3).setText(Integer.toString(person.getScoreDetail3()));
			findTextView(R.id.StatusDet4).setText(Integer.toString(person.getScoreDetail4()));
			findTextView(R.id.StatusDet5).setText(Integer.toString(person.getScoreDetail5()));
			findTextView(R.id.StatusDet6).setText(Integer.toString(person.getScoreDetail6()));
			findTextView(R.id.StatusDet7).setText(Integer.toString(person.getScoreDetail7()));
			findTextView(R.id.StatusDet8).setText(Integer.toString(person.getScoreDetail8()));
			// Retiring is offered only when the game says the player can retire.
			retireButton.setEnabled(game.canRetire());
		}
	}

	@Override
	public void onClick(View view) {
		// The on-screen back button follows the same rules as the back key in onKeyDown, but it
		// also sets needsRefresh.
		if (view == backButton) {
			switch (viewMode) {
			// Skills and items are sub-screens of the person screen, and cargo is a sub-screen of
			// the ship screen, so back returns to the parent mode instead of leaving.
			case 1: case 2:
				viewMode = 0;
				needsRefresh = true;
				startActivity(new Intent(getApplicationContext(), StatusActivity.class));
				finish();
				break;
			case 6:
				viewMode = 3;
				needsRefresh = true;
				startActivity(new Intent(getApplicationContext(), StatusActivity.class));
				finish();
				break;
			default:
				exitWithResult();
				break;
			} 
		}
		else if (view == personButton) {
			// Each tab follows the same steps: store the mode, start a new instance that reads it
			// in onCreate, then finish this one.
			viewMode = 0;
			needsRefresh = true;
			startActivity(new Intent(getApplicationContext(), StatusActivity.class));
			finish();
		}
		else if (view == skillButton) {
			viewMode = 1;
			needsRefresh = true;
			startActivity(new Intent(getApplicationContext(), StatusActivity.class));
			finish();
		}
		else if (view == itemButton) {
			viewMode = 2;
			needsRefresh = true;
			startActivity(new Intent(getApplicationContext(), StatusActivity.class));
			finish();
		}
		else if (view == shipButton) {
			viewMode = 3;
			needsRefresh = true;
			startActivity(new Intent(getApplicationContext(), StatusActivity.class));
			finish();
		}
		else if (view == logButton) {
			viewMode = 4;
			needsRefresh = true;
			startActivity(new Intent(getApplicationContext(), StatusActivity.class));
			finish();
		}
		else if (view == scoreButton) {
			viewMode = 5;
			needsRefresh = true;
			startActivity(new Intent(getApplicationContext(), StatusActivity.class));
			finish();
		}
		else if (view == cargoButton) {
			viewMode = 6;
			needsRefresh = true;
			startActivity(new Intent(getApplicationContext(), StatusActivity.class));
			finish();
		}
		else if (view == retireButton) {
			// The confirmation cannot be cancelled by back or an outside touch. Yes marks the game
			// inactive, sets result 996 and finishes; No only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to retire?")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int id) { dialog.dismiss(); game.setActive(false); setResult(996); finish(); }
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
			});
			builder.show();
		}
		else {
			// Views not handled here, such as the top menu entries, go to the base class.
			super.onClick(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; all other keys get the base class result.
		boolean retValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (viewMode) {
			case 1: case 2:
				viewMode = 0;
				startActivity(new Intent(getApplicationContext(), StatusActivity.class));
				finish();
				break;
			case 6:
				viewMode = 3;
				startActivity(new Intent(getApplicationContext(), StatusActivity.class));
				finish();
				break;
			default:
				exitWithResult();
				break;
			} 
		}
		else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	/**
	 * Both the null-session checks and the top-level back press leave through this method with
	 * result 97.
	 */
	private void exitWithResult() {
		setResult(97);
		finish();
	}

	/**
	 * After the skill is added, the activity restarts in person mode so the new skill and the
	 * remaining points are redrawn there.
	 */
	public void applySkill(Skill skill) {
		game.getPlayer().addSkill(skill);
		viewMode = 0;
		startActivity(new Intent(getApplicationContext(), StatusActivity.class));
		finish();
	}

	boolean hasItem(Item item) {
		return game.getPlayer().hasItem(item);
	}

	/**
	 * The item is removed from the player and the current screen is redrawn at once.
	 */
	void removeItem(Item item) {
		game.getPlayer().removeItem(item);
		refreshView();
	}

	/**
	 * Goods are compared by identity (==), and a null list counts as containing nothing.
	 */
	private static boolean containsGood(Vector<CargoEntry> list, Good good) {
		if (list != null) {
			for (CargoEntry entry : list) {
				if (entry.getGood() == good) return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first matching entry's quantity as text, or "0" when the good is not in
	 * cargoList.
	 */
	String getCargoQuantity(Good good) {
		for (CargoEntry entry : cargoList) {
			if (entry.getGood() == good) return Integer.toString(entry.getQuantity());
		}
		return "0";
	}

	static String getGoodName(Good good) {
		return good.getName();
	}

	/**
	 * The amount text and the unit are joined with no separator; a missing good shows goods_none
	 * followed by the unit.
	 */
	String getCargoDescription(Good good) {
		for (CargoEntry entry : cargoList) {
			if (entry.getGood() == good) return entry.getAmountText() + game.getGoodUnit(good);
		}
		return GameApplication.getInstance().getString(R.string.goods_none) + game.getGoodUnit(good);
	}

	/**
	 * Only the first entry for the good decides; it counts as cargo only with a quantity of at
	 * least 1.
	 */
	boolean hasCargo(Good good) {
		for (CargoEntry entry : cargoList) {
			if (entry.getGood() == good) return entry.getQuantity() >= 1;
		}
		return false;
	}

	/**
	 * Finds the first entry for the good, exiting the loop by setting i to the list size. Each
	 * unit sold then removes that unit's share of the total cost: quantity 4 and cost 100, all,
	 * gives 75, 50, 25, then 0. One unit of the same entry gives 100 - 25 = 75 with quantity 3.
	 */
	void sellCargo(Good good, boolean all) {
		CargoEntry entry = null;
		for (int i = 0; i < cargoList.size(); i++) {
			if (cargoList.get(i).getGood() == good) {
				entry = cargoList.get(i);
				i = cargoList.size();
			}
		}
		if (entry != null) {
			int size = 1;
			if (all) size = entry.getQuantity();
			for (int j = 0; j < size; j++) {
				// The check keeps the divisor at 1 or more, so the last remaining unit removes the
				// whole remaining cost instead of dividing by zero.
				if (entry.getQuantity() - j >= 1) {
					entry.setTotalCost(entry.getTotalCost() - entry.getTotalCost() / (entry.getQuantity() - j));
				}
			}
			// Only the entry's quantity and total cost change here; a good not in cargoList leaves
			// everything untouched and skips the redraw.
			entry.setQuantity(entry.getQuantity() - size);
			refreshView();
		}
	}
}
