/*
 * Shows the plunder screen for the game's current ship combat in one of two layouts, chosen by the
 * static viewMode: an overview of both ships with command, special and cannon-transfer buttons, or
 * a list for moving cargo between the two holds. onCreate builds the layout for the current mode.
 * onResume and every action refresh it through updateView, which branches on the same mode.
 * Switching modes sets viewMode and finishes with backToGame set, so the layout for the new mode
 * is only built when the activity is next created. The cargo adapter reads counts and moves goods
 * through the package-private helpers at the end of the class.
 */
package com.valvavo.android.pirates.gui;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valvavo.android.R;
import com.valvavo.android.base.BitmapLoader;
import com.valvavo.android.base.SoundPlayer;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.model.CargoItem;
import com.valvavo.android.pirates.model.Good;
import com.valvavo.android.pirates.model.GameSession;
import com.valvavo.android.pirates.model.Ship;
import com.valvavo.android.pirates.model.ShipCombat;
import com.valvavo.android.pirates.model.ShipUpgrade;
import com.support.logging.Logger;

import java.util.Vector;

public class PlunderActivity extends BaseActivity {
    public static final String TAG = PlunderActivity.class.getName();
    // 0 = plunder overview, 1 = cargo transfer list
    private static int viewMode = 0;
    /**
     * Read again from the game in onCreate, in onResume and in updateCargoView, so it follows
     * whatever combat the game currently holds.
     */
    private ShipCombat combat;
    private Button commandButton;
    private Button cargoButton;
    private Button specButton;
    private Button cannonPlusButton;
    private Button cannonMinusButton;
    /**
     * Only initCargoView sets these two lists, so they stay null in overview mode.
     */
    private Vector<CargoItem> opponentGoods;
    private Vector<CargoItem> playerGoods;
    /**
     * Created only in initCargoView; updateCargoView, which runs only in cargo mode, calls
     * notifyDataSetChanged on it.
     */
    private CargoAdapter cargoAdapter;
    /**
     * Goods found in either ship's cargo, each listed once, in the order game.getAllGoods returns
     * them; filled by initCargoView.
     */
    Vector<Good> goodsList;

    /**
     * Closes at once when there is no game. When the game has no combat, it also shows an error
     * message and asks the game for view 0 before finishing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (game == null) {
            finish();
            return;
        }
        combat = game.getCombat();
        if (combat == null) {
            game.showMessage("Error: Game state indicates plundering was in progress, but the activity is unable to recover the combat object. Aborting to game view.");
            game.goToView(0);
            finish();
            return;
        }
        helpUrl = "http://www.game-wiki.example/wiki/pirates/index.php?title=Ship_Plunder_Interface";
        // Builds only the layout for the mode that was current when this instance was created; a
        // mode changed before the last finish takes effect here.
        switch (viewMode) {
            case 0:
                initViews();
                break;
            case 1:
                initCargoView();
                break;
        }
        setupTopMenu();
        AdView adView = (AdView) findViewById(R.id.AdView);
        // Ads load only when the layout has an AdView and the device API level is above 8.
        if (adView != null && Build.VERSION.SDK_INT > 8) {
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID");
            AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Repeats onCreate's checks, because onResume also runs each time the activity returns to the
     * foreground. It then restarts the battle music and refreshes the views for the current mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (game == null) {
            finish();
            return;
        }
        combat = game.getCombat();
        if (combat == null) {
            game.showMessage("Error: Game state indicates a plunder was in progress, but the activity is unable to recover the combat object. Aborting to game view.");
            game.goToView(0);
            finish();
            return;
        }
        // Cleared on every resume; the cargo button and the back button in cargo mode set it to
        // true just before finishing.
        backToGame = false;
        SoundPlayer.play(getApplicationContext(), R.raw.music_battle_1);
        updateView();
    }

    /**
     * Saves on every pause, including the pause that comes before each finish this screen
     * triggers.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (game != null)
            game.save();
    }

    /**
     * Inflates the overview layout and keeps the five action buttons that onClick compares views
     * against; the two ship-name views are looked up only with the text font, and their results
     * are not kept.
     */
    private void initViews() {
        setContentView(R.layout.combat_plunder_view);
        commandButton = findButton(R.id.PlunderCommandButton, GameApplication.textFont);
        cargoButton = findButton(R.id.PlunderCargoButton, GameApplication.textFont);
        specButton = findButton(R.id.PlunderSpecButton, GameApplication.textFont);
        cannonPlusButton = findButton(R.id.PlunderCannonPlusButton, GameApplication.textFont);
        cannonMinusButton = findButton(R.id.PlunderCannonMinusButton, GameApplication.textFont);
        findTextView(R.id.PlunderPlyShipName, GameApplication.textFont);
        findTextView(R.id.PlunderOppShipName, GameApplication.textFont);
    }

    /**
     * Inflates the cargo layout and stores both ships' cargo vectors in fields that moveToCargo
     * and moveToOpponent edit in place.
     */
    private void initCargoView() {
        setContentView(R.layout.combat_cargo_view);
        Ship opp = combat.getOpponentShip();
        Ship ply = combat.getPlayerShip();
        opponentGoods = opp.getCargoItems();
        playerGoods = ply.getCargoItems();
        // For example, if the player holds good A and the opponent holds A and B, the list is A
        // and B in getAllGoods order, with A appearing once.
        goodsList = new Vector<>();
        for (Good g : game.getAllGoods()) {
            if (containsGood(playerGoods, g) || containsGood(opponentGoods, g)) {
                goodsList.add(g);
            }
        }
        cargoAdapter = new CargoAdapter(this, getApplicationContext());
        setListAdapter(R.id.PlunderListView, cargoAdapter);
    }

    /**
     * Refreshes the top menu, then only the part that belongs to the current mode.
     */
    private void updateView() {
        setupTopMenu();
        switch (viewMode) {
            case 0:
                updateMainView();
                break;
            case 1:
                updateCargoView();
                break;
        }
    }

    /**
     * Fills the overview with both ships' flags, morale, stats and cargo counts, plus the
     * opponent's upgrades. It then enables each action button according to the combat and ship
     * state.
     */
    private void updateMainView() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ImageView shipview = findImageView(R.id.PlunderShipView);
        // Logs an error and stops if the current layout has no ship image view.
        if (shipview == null) {
            Logger.log(Log.ERROR, TAG, "PlunderActivity: Null shipview in updateMainView");
            return;
        }
        Bitmap src = combat.drawShip(this, findImageView(R.id.PlunderShipView));
        shipview.setImageBitmap(src);
        GameSession session = game.getSession();
        Ship ply = combat.getPlayerShip();
        // The player's flag comes from the session, while the opponent's is loaded from its ship's
        // flag resource.
        findImageView(R.id.PlunderPlyFlag).setImageBitmap(session.getFlag(getApplicationContext()));
        findTextView(R.id.PlunderPlyShipName).setText(ply.getName());
        findProgressBar(R.id.PlunderPlyMorale).setProgress(combat.getPlayerMorale());
        findTextView(R.id.PlunderPlyShipName).setText(ply.getName());
        findTextView(R.id.PlunderPlyHull).setText(ply.getHullText());
        findTextView(R.id.PlunderPlySails).setText(ply.getSailsText());
        findTextView(R.id.PlunderPlyRigging).setText(ply.getRiggingText());
        findTextView(R.id.PlunderPlyCrew).setText(ply.getCrewText());
        findTextView(R.id.PlunderPlyCannon).setText(ply.getCannonText());
        findTextView(R.id.PlunderPlyCargo).setText(Integer.toString(ply.getCargoCount(game)));
        Ship opp = combat.getOpponentShip();
        findImageView(R.id.PlunderOppFlag).setImageBitmap(BitmapLoader.get(this).load(opp.getFlagResId()));
        findTextView(R.id.PlunderOppShipName).setText(opp.getName());
        findProgressBar(R.id.PlunderOppMorale).setProgress(combat.getOpponentMorale());
        findTextView(R.id.PlunderOppHull).setText(opp.getHullText());
        findTextView(R.id.PlunderOppSails).setText(opp.getSailsText());
        findTextView(R.id.PlunderOppRigging).setText(opp.getRiggingText());
        findTextView(R.id.PlunderOppCrew).setText(opp.getCrewText());
        findTextView(R.id.PlunderOppCannon).setText(opp.getCannonText());
        findTextView(R.id.PlunderOppCargo).setText(Integer.toString(opp.getCargoCount(game)));
        Vector<ShipUpgrade> upgrades = opp.getUpgrades();
        LinearLayout infoList = findLinearLayout(R.id.PlunderInfoList);
        // The list is rebuilt from scratch on every refresh; clearing it first keeps repeated
        // calls from stacking entries.
        infoList.removeAllViews();
        for (ShipUpgrade upgrade : upgrades) {
            PersonInfoTextView infoView = new PersonInfoTextView(this);
            infoView.setText(upgrade.getName());
            infoList.addView(infoView);
        }
        // An opponent without upgrades gets a single localized "no mods" line instead of an empty
        // list.
        if (upgrades.size() == 0) {
            PersonInfoTextView mtView = new PersonInfoTextView(this);
            mtView.setText(GameApplication.getInstance().getString(R.string.status_nomods));
            infoList.addView(mtView);
        }
        findTextView(R.id.PlunderText0).setText(combat.getPlunderText(0));
        findTextView(R.id.PlunderText1).setText(combat.getPlunderText(1));
        if (combat.canCommand())
            commandButton.setEnabled(true);
        else
            commandButton.setEnabled(false);
        if (combat.canSpecial())
            specButton.setEnabled(true);
        else
            specButton.setEnabled(false);
        ply = combat.getPlayerShip();
        opp = combat.getOpponentShip();
        // Taking a cannon needs a player who can attack and an opponent with at least one cannon;
        // for example, an opponent with 0 cannon disables plus even when the player can attack.
        if (ply.canAttackWith(game) && opp.getCannonCount() > 0)
            cannonPlusButton.setEnabled(true);
        else
            cannonPlusButton.setEnabled(false);
        // Giving a cannon back only needs at least one cannon on the player's ship.
        if (ply.getCannonCount() > 0)
            cannonMinusButton.setEnabled(true);
        else
            cannonMinusButton.setEnabled(false);
    }

    /**
     * Shows the player ship's name and cargo summary as the header, then has the adapter redraw
     * its rows from the shared cargo lists.
     */
    private void updateCargoView() {
        combat = game.getCombat();
        Ship ply = combat.getPlayerShip();
        findTextView(R.id.PlunderInfo0, GameApplication.titleFont).setText(ply.getName());
        findTextView(R.id.PlunderInfo1, GameApplication.textFont).setText(ply.getCargoSummary(game));
        cargoAdapter.notifyDataSetChanged();
    }

    /**
     * Matches the clicked view against each button and passes unmatched views to the base class.
     * The command, special and cannon actions change the ships and then refresh the view.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            // In the overview, back ends the plunder. In cargo mode, it returns to the overview by
            // resetting the mode and finishing with backToGame set.
            switch (viewMode) {
                case 0:
                    endPlunder();
                    break;
                case 1:
                    viewMode = 0;
                    backToGame = true;
                    finish();
                    break;
            }
        } else if (view == commandButton) {
            Ship ply = combat.getPlayerShip();
            Ship opp = combat.getOpponentShip();
            ply.issueCommand(this, opp);
            updateView();
        } else if (view == cargoButton) {
            // Switches to cargo mode; the cargo layout is built when the activity is next created.
            viewMode = 1;
            backToGame = true;
            finish();
        } else if (view == specButton) {
            Ship ply = combat.getPlayerShip();
            Ship opp = combat.getOpponentShip();
            ply.useSpecial(game, opp);
            updateView();
        } else if (view == cannonPlusButton) {
            Ship ply = combat.getPlayerShip();
            Ship opp = combat.getOpponentShip();
            // Moves one cannon from the opponent to the player; the minus branch below does the
            // reverse.
            ply.addCannon();
            opp.removeCannon();
            updateView();
        } else if (view == cannonMinusButton) {
            Ship ply = combat.getPlayerShip();
            Ship opp = combat.getOpponentShip();
            ply.removeCannon();
            opp.addCannon();
            updateView();
        } else {
            super.onClick(view);
        }
    }

    /**
     * The hardware back key matches the back button, except that in cargo mode it finishes without
     * setting backToGame. The key is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (viewMode) {
                case 0:
                    endPlunder();
                    break;
                case 1:
                    viewMode = 0;
                    finish();
                    break;
            }
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Lets the combat finish the plunder before the screen closes.
     */
    private void endPlunder() {
        combat.finishPlunder();
        finish();
    }

    /**
     * Compares goods by reference; a null list counts as holding nothing.
     */
    private static boolean containsGood(Vector<CargoItem> items, Good g) {
        if (items != null) {
            for (CargoItem i : items) {
                if (i.getGood() == g)
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the player's quantity of g as text, or "0" when absent. It needs playerGoods, which
     * only initCargoView sets.
     */
    String getCargoCountText(Good g) {
        for (CargoItem i : playerGoods) {
            if (i.getGood() == g)
                return Integer.toString(i.getQuantity());
        }
        return "0";
    }

    /**
     * Builds the label for the opponent's side. A good named X with 5 units gives "X (5)", a good
     * the opponent lacks gives "X ( 0 )", and the bare name is used when opponentGoods was never
     * set.
     */
    String getTransferCountText(Good g) {
        if (opponentGoods != null) {
            for (CargoItem i : opponentGoods) {
                if (i.getGood() == g)
                    return g.getName() + " (" + Integer.toString(i.getQuantity()) + ")";
            }
            return g.getName() + " ( 0 )";
        }
        return g.getName();
    }

    // Quantity text of the good in the player's cargo followed by its unit
    String getGoodsText(Good g) {
        for (CargoItem item : playerGoods) {
            if (item.getGood() == g)
                return item.getQuantityText() + game.getGoodUnit(g);
        }
        // An absent good shows the localized "none" string with the same unit suffix.
        String none = GameApplication.getInstance().getString(R.string.goods_none);
        return none + game.getGoodUnit(g);
    }

    /**
     * True only in cargo mode, when the player ship's canTransfer allows it, and when the
     * opponent's first item for g has at least one unit.
     */
    boolean canTakeGood(Good g) {
        if (opponentGoods == null)
            return false;
        if (!combat.getPlayerShip().canTransfer(game))
            return false;
        for (CargoItem item : opponentGoods) {
            if (item.getGood() == g)
                return item.getQuantity() >= 1;
        }
        return false;
    }

    /**
     * Only the first player item for g decides; an item left at quantity 0 counts as not held.
     */
    boolean hasCargoGood(Good g) {
        for (CargoItem item : playerGoods) {
            if (item.getGood() == g)
                return item.getQuantity() >= 1;
        }
        return false;
    }

    /**
     * Moves g from the opponent to the player. Each search stops at its first match by setting the
     * index to the list size.
     */
    void moveToCargo(Good g, boolean all) {
        CargoItem shipItem = null;
        CargoItem plyItem = null;
        for (int i = 0; i < playerGoods.size(); i++) {
            if (playerGoods.get(i).getGood() == g) {
                plyItem = playerGoods.get(i);
                i = playerGoods.size();
            }
        }
        for (int i = 0; i < opponentGoods.size(); i++) {
            if (opponentGoods.get(i).getGood() == g) {
                shipItem = opponentGoods.get(i);
                i = opponentGoods.size();
            }
        }
        if (shipItem != null) {
            // With all set, this moves up to the session's transfer maximum, capped by what the
            // opponent holds; for example, a maximum of 10 moves 4 of 4 units or 10 of 25. Without
            // all, it moves a single unit.
            int j = game.getSession().getCargoTransferRules().getMaxTransfer(game);
            if (all) {
                if (j > shipItem.getQuantity())
                    j = shipItem.getQuantity();
            } else
                j = 1;
            // The opponent's item stays in its list even at 0, and canTakeGood then reports false
            // for it.
            shipItem.setQuantity(shipItem.getQuantity() - j);
            if (plyItem == null) {
                // A new player item is priced at the opponent item's base price times the moved
                // count; for example, base 3 and 4 units gives 12.
                plyItem = new CargoItem(g, j, shipItem.getBasePrice() * j, 0);
                playerGoods.add(plyItem);
            } else
                plyItem.setQuantity(plyItem.getQuantity() + j);
            // When the opponent has no item for g, nothing changes and the view is not refreshed.
            updateView();
        }
    }

    /**
     * Moves one unit, or the player's whole stack of g, to the opponent. It does nothing if the
     * player has no item for g.
     */
    void moveToOpponent(Good g, boolean all) {
        CargoItem plyItem = null;
        CargoItem shipItem = null;
        for (int i = 0; i < playerGoods.size(); i++) {
            if (playerGoods.get(i).getGood() == g) {
                plyItem = playerGoods.get(i);
                i = playerGoods.size();
            }
        }
        if (plyItem != null) {
            int j;
            if (all)
                j = plyItem.getQuantity();
            else
                j = 1;
            // Without an opponent list, the units are only taken off the player's item.
            if (opponentGoods == null) {
                plyItem.setQuantity(plyItem.getQuantity() - j);
                updateView();
            } else {
                for (int i = 0; i < opponentGoods.size(); i++) {
                    if (opponentGoods.get(i).getGood() == g) {
                        shipItem = opponentGoods.get(i);
                        i = opponentGoods.size();
                    }
                }
                // When the opponent has no item for g, a new one is added at quantity 0 with zero
                // prices before the units are added.
                if (shipItem == null) {
                    shipItem = new CargoItem(g, 0, 0, 0);
                    opponentGoods.add(shipItem);
                }
                shipItem.setQuantity(shipItem.getQuantity() + j);
                plyItem.setQuantity(plyItem.getQuantity() - j);
                // The player's item is dropped from the list once it reaches 0 or below.
                if (plyItem.getQuantity() <= 0)
                    playerGoods.remove(plyItem);
                updateView();
            }
        }
    }
}
