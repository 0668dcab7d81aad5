/*
 * Runs the harbor screen, where the player repairs the ship, buys or sells cannon, buys upgrades
 * and buys new ships. A static mode picks one of three layouts (repair, modify, construct);
 * onResume inflates it, wires its buttons and then calls refreshViews, which fills the matching
 * update method from the port service. Changing mode starts a fresh instance of this activity and
 * finishes the current one, so the layout is only ever built in onResume. Each purchase or repair
 * adds to a counter that onPause turns into game time before saving, and a ship purchase waits for
 * a confirmation dialog whose yes button calls back into this activity.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.crash.report.CrashReporter;
import com.google.android.gms.ads.AdView;
import com.valvavo.android.R;
import com.valvavo.android.base.BitmapLoader;
import com.valvavo.android.base.RandomUtil;
import com.valvavo.android.base.SoundPlayer;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.model.Ship;
import com.valvavo.android.pirates.model.PortService;
import com.valvavo.android.pirates.model.ShipUpgrade;

/**
 * PortHarborActivity
 *
 * This activity provides repairs and ship upgrades to the player.
 */
public class PortHarborActivity extends BaseActivity implements android.content.DialogInterface.OnClickListener {
    public static final String TAG = PortHarborActivity.class.getName();
    private PortService service;
    private Button repairButton;
    private Button modifyButton;
    private Button constructButton;
    private Button repairShipButton;
    private Button cannonPlusButton;
    private Button cannonMinusButton;
    private Button previousButton;
    private Button nextButton;
    private Button buyButton;
    /**
     * Counts actions taken since the last pause, in quarters of a time unit: a full repair adds
     * the service's repair time, a partial repair or a cannon trade adds 1, an upgrade adds 4 and
     * a ship purchase adds 12. onPause turns the count into time and clears it.
     */
    private int pendingActions;
    /**
     * Static so the chosen mode survives the finish-and-restart that the mode buttons perform; a
     * new instance reads it in onResume to pick its layout. Only 0 (repair), 1 (modify) and 2
     * (construct) are ever assigned here.
     */
    private static int mode = 0;

    /**
     * onCreate
     * <p/>
     * Called when the activity is created, this method is used to set up the view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (game == null) {
            finish();
        } else {
            helpUrl = "http://www.wiki.example/wiki/pirates/index.php?title=Port_Interface/Harbor";
            // No layout is set here, because the layout depends on mode and is chosen in onResume;
            // a restarted instance therefore always begins with no pending actions.
            pendingActions = 0;
        }
    }

    /**
     * onResume
     * <p/>
     * Called when the activity resumes from a paused state, this method sets up the screen art and copy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (game == null) {
            finish();
        } else {
            // Show the appropriate view
            switch (mode) {
                // The layout must be set before the ad view and the buttons are looked up, since
                // findViewById searches only the current content view.
                case 0:
                    showRepairView();
                    break;
                case 1:
                    showModifyView();
                    break;
                case 2:
                    showConstructView();
                    break;
            }
            setupTopMenu();
            AdView mAdView = (AdView) findViewById(R.id.AdView);
            if (mAdView != null && Build.VERSION.SDK_INT > 8) {
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                        .addTestDevice(com.google.android.gms.ads.AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("TEST_DEVICE_ID")
                        .build();
                mAdView.loadAd(adRequest);
            }

            // The service is fetched after the layout is built; if the game has none, the screen
            // closes before refreshViews, which needs the service to fill in costs and
            // availability.
            service = game.getPortService();
            if (service == null) {
                finish();
            } else {
                isExiting = false;
                // Set up music
                switch (RandomUtil.nextInt(2)) {
                    case 0:
                        SoundPlayer.play(getApplicationContext(), R.raw.music_port_1);
                        break;
                    case 1:
                        SoundPlayer.play(getApplicationContext(), R.raw.music_port_2);
                        break;
                }

                // Runs last, after the show method for the mode has set the button fields that the
                // update methods enable and disable.
                refreshViews();
            }
        }
    }

    /**
     * onPause
     * <p/>
     * When the activity in put into a pause state, this method ensures that the state of the program
     * is saved.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (game != null) {
            // Four pending actions make one unit of time, rounded down, but any activity costs at
            // least one. For example, 9 actions pass 2 units, 3 actions pass 1 unit (0 raised to
            // 1), and 0 actions pass 0.
            int timePassed = pendingActions / 4;
            if ((pendingActions > 0) && (timePassed < 1))
                timePassed = 1;
            game.passTime(timePassed);
            // Cleared before saving so the same actions are not charged again on a later pause.
            pendingActions = 0;
            game.save();
        }
    }

    private void showRepairView() {
        setContentView(R.layout.port_harbor_repair_view);
        // The spinner picks which repair to price; position 0 is the full repair, which onClick
        // charges at the service's repair time instead of a single action.
        Spinner repairShipSpinner = findSpinner(R.id.HarborRepairShipSpinner, R.array.repairtype);
        repairShipSpinner.setSelection(0);
        // Changing the repair type reprices it, so every selection triggers a full refresh of the
        // repair view.
        repairShipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, final int pos, long id) {
                refreshViews();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        repairShipButton = findButton(R.id.HarborRepairShipButton, GameApplication.buttonTypeface);
        cannonPlusButton = findButton(R.id.HarborCannonPlusButton, GameApplication.buttonTypeface);
        cannonMinusButton = findButton(R.id.HarborCannonMinusButton, GameApplication.buttonTypeface);
        repairButton = findButton(R.id.HarborRepairButton, GameApplication.buttonTypeface);
        modifyButton = findButton(R.id.HarborModifyButton, GameApplication.buttonTypeface);
        constructButton = findButton(R.id.HarborConstructButton, GameApplication.buttonTypeface);
        // The button for the current mode is shown pressed and disabled, so the player can't
        // restart the screen into the mode it is already in; the other two mode buttons stay
        // active.
        repairButton.setPressed(true);
        repairButton.setEnabled(false);
    }

    private void showModifyView() {
        // Same navigation and buy buttons as the construct layout; refreshViews decides whether
        // they step through upgrades or through ships.
        setContentView(R.layout.port_harbor_modify_view);
        previousButton = findNavButton(R.id.HarborPreviousButton);
        nextButton = findNavButton(R.id.HarborNextButton);
        buyButton = findButton(R.id.HarborBuyButton, GameApplication.buttonTypeface);
        repairButton = findButton(R.id.HarborRepairButton, GameApplication.buttonTypeface);
        modifyButton = findButton(R.id.HarborModifyButton, GameApplication.buttonTypeface);
        constructButton = findButton(R.id.HarborConstructButton, GameApplication.buttonTypeface);
        modifyButton.setPressed(true);
        modifyButton.setEnabled(false);
    }

    private void showConstructView() {
        setContentView(R.layout.port_harbor_construct_view);
        previousButton = findNavButton(R.id.HarborPreviousButton);
        nextButton = findNavButton(R.id.HarborNextButton);
        buyButton = findButton(R.id.HarborBuyButton, GameApplication.buttonTypeface);
        repairButton = findButton(R.id.HarborRepairButton, GameApplication.buttonTypeface);
        modifyButton = findButton(R.id.HarborModifyButton, GameApplication.buttonTypeface);
        constructButton = findButton(R.id.HarborConstructButton, GameApplication.buttonTypeface);
        constructButton.setPressed(true);
        constructButton.setEnabled(false);
    }

    /**
     * refreshViews
     * <p/>
     * Updates the view for the current mode.
     */
    void refreshViews() {
        updateTopMenu();
        switch (mode) {
            case 0:
                updateRepairView();
                break;
            case 1:
                updateModifyView();
                break;
            case 2:
                updateBuyView();
                break;
        }
    }

    private void updateRepairView() {
        Ship ship = game.getShip();

        // The ship's stats are drawn first, with hull, sails and rigging in red when damaged and
        // white otherwise, so the player sees what needs repair.
        findImageView(R.id.HarborShipImage).setImageBitmap(BitmapLoader.getInstance(this).load(ship.getImageId()));

        findTextView(R.id.HarborHull).setText(ship.getHullText());
        if (ship.isHullDamaged()) {
            findTextView(R.id.HarborHull).setTextColor(Color.RED);
        } else {
            findTextView(R.id.HarborHull).setTextColor(Color.WHITE);
        }
        findTextView(R.id.HarborSails).setText(ship.getSailsText());
        if (ship.isSailsDamaged()) {
            findTextView(R.id.HarborSails).setTextColor(Color.RED);
        } else {
            findTextView(R.id.HarborSails).setTextColor(Color.WHITE);
        }
        findTextView(R.id.HarborRigging).setText(ship.getRiggingText());
        if (ship.isRiggingDamaged()) {
            findTextView(R.id.HarborRigging).setTextColor(Color.RED);
        } else {
            findTextView(R.id.HarborRigging).setTextColor(Color.WHITE);
        }
        findTextView(R.id.HarborCrew).setText(ship.getCrewText());
        findTextView(R.id.HarborCannon).setText(ship.getCannonText());
        findTextView(R.id.HarborCargo).setText(ship.getCargoText(game));
        findTextView(R.id.HarborShipName).setText(ship.getName());
        findTextView(R.id.HarborShipName).setTypeface(GameApplication.buttonTypeface);
        findProgressBar(R.id.HarborMorale).setProgress(ship.getMorale());

        findTextView(R.id.HarborTitle).setText(game.getPort().getName());
        findTextView(R.id.HarborTitle).setTypeface(GameApplication.titleTypeface);

        Spinner repairShipSpinner = findSpinner(R.id.HarborRepairShipSpinner);
        // A repair is offered only when the spinner exists and the selected repair type has a
        // positive cost; a cost of zero means nothing to repair, shows the none message and
        // disables the repair button. With a cost, the button is enabled only when the service
        // says the player can pay for it.
        if ((repairShipSpinner != null) && (service.getRepairCost(repairShipSpinner.getSelectedItemPosition()) > 0)) {
            Object[] obj = new Object[1];
            obj[0] = Integer.toString(service.getRepairCost(repairShipSpinner.getSelectedItemPosition()));
            findTextView(R.id.HarborInfo0).setText(getString(R.string.harbor_repaircost, obj));
            if (service.canRepair(repairShipSpinner.getSelectedItemPosition())) {
                repairShipButton.setEnabled(true);
            } else {
                repairShipButton.setEnabled(false);
            }
        } else {
            findTextView(R.id.HarborInfo0).setText(getString(R.string.harbor_repairnone));
            repairShipButton.setEnabled(false);
        }
        // The cannon line shows price and stock only while the port has cannon left; the plus
        // button also needs the service to allow the purchase.
        if (service.getCannonsAvailable() > 0) {
            Object[] obj = new Object[2];
            obj[0] = Integer.toString(service.getCannonPrice());
            obj[1] = Integer.toString(service.getCannonsAvailable());
            findTextView(R.id.HarborInfo1).setText(getString(R.string.harbor_cannonavail, obj));
            if (service.canBuyCannon()) {
                cannonPlusButton.setEnabled(true);
            } else {
                cannonPlusButton.setEnabled(false);
            }
        } else {
            findTextView(R.id.HarborInfo1).setText(getString(R.string.harbor_cannonnone));
            cannonPlusButton.setEnabled(false);
        }
        // Selling is allowed whenever the ship carries at least one cannon, regardless of port
        // stock.
        if (ship.getCannons() > 0) {
            cannonMinusButton.setEnabled(true);
        } else {
            cannonMinusButton.setEnabled(false);
        }
    }

    private void updateModifyView() {
        Ship ship = game.getShip();

        findImageView(R.id.HarborShipImage).setImageBitmap(BitmapLoader.getInstance(this).load(ship.getImageId()));

        findTextView(R.id.HarborHull).setText(ship.getHullText());
        if (ship.isHullDamaged()) {
            findTextView(R.id.HarborHull).setTextColor(Color.RED);
        } else {
            findTextView(R.id.HarborHull).setTextColor(Color.WHITE);
        }
        findTextView(R.id.HarborSails).setText(ship.getSailsText());
        if (ship.isSailsDamaged()) {
            findTextView(R.id.HarborSails).setTextColor(Color.RED);
        } else {
            findTextView(R.id.HarborSails).setTextColor(Color.WHITE);
        }
        findTextView(R.id.HarborRigging).setText(ship.getRiggingText());
        if (ship.isRiggingDamaged()) {
            findTextView(R.id.HarborRigging).setTextColor(Color.RED);
        } else {
            findTextView(R.id.HarborRigging).setTextColor(Color.WHITE);
        }
        findTextView(R.id.HarborCrew).setText(ship.getCrewText());
        findTextView(R.id.HarborCannon).setText(ship.getCannonText());
        findTextView(R.id.HarborCargo).setText(ship.getCargoText(game));
        findTextView(R.id.HarborShipName).setText(ship.getName());
        findTextView(R.id.HarborShipName).setTypeface(GameApplication.buttonTypeface);
        findProgressBar(R.id.HarborMorale).setProgress(ship.getMorale());

        findTextView(R.id.HarborTitle).setText(game.getPort().getName());
        findTextView(R.id.HarborTitle).setTypeface(GameApplication.titleTypeface);

        // Upgrades are shown only when the service says the ship can be modified here; otherwise
        // all three info lines are cleared or set to the none message and every navigation and buy
        // button is disabled.
        if (service.isModifiable()) {
            // A missing string resource while describing the selected upgrade is logged and
            // replaced by an error message, so the screen still renders and the buttons below are
            // still set.
            try {
                ShipUpgrade upgrade = service.getSelectedUpgrade();
                Object[] obj = new Object[1];
                obj[0] = upgrade.getName();
                findTextView(R.id.HarborInfo0).setText(GameApplication.getInstance().getString(R.string.harbor_modifyintro, obj));
                findTextView(R.id.HarborInfo1).setText(upgrade.getInfo(0));
                findTextView(R.id.HarborInfo2).setText(service.getUpgradeInfo());
            } catch (Resources.NotFoundException e) {
                CrashReporter.logException(e);
                e.printStackTrace();
                findTextView(R.id.HarborInfo0).setText(R.string.harbor_modifyerror);
                findTextView(R.id.HarborInfo1).setText("");
                findTextView(R.id.HarborInfo2).setText("");
            }
            // Previous and next are useful only when there is more than one upgrade to cycle
            // through.
            if (service.getUpgradeCount() > 1) {
                previousButton.setEnabled(true);
                nextButton.setEnabled(true);
            } else {
                previousButton.setEnabled(false);
                nextButton.setEnabled(false);
            }
            if (service.canBuyUpgrade()) {
                buyButton.setEnabled(true);
            } else {
                buyButton.setEnabled(false);
            }
        } else {
            findTextView(R.id.HarborInfo0).setText(R.string.harbor_modnone);
            findTextView(R.id.HarborInfo1).setText("");
            findTextView(R.id.HarborInfo2).setText("");
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            buyButton.setEnabled(false);
        }
    }

    private void updateBuyView() {
        findTextView(R.id.HarborTitle).setText(game.getPort().getName());
        findTextView(R.id.HarborTitle).setTypeface(GameApplication.titleTypeface);

        // No ships for sale, show your ship.
        if (service.getBuyableCount() == 0) {
            Ship ship = game.getShip();

            findImageView(R.id.HarborShipImage).setImageBitmap(BitmapLoader.getInstance(this).load(ship.getImageId()));

            findTextView(R.id.HarborHull).setText(ship.getHullText());
            if (ship.isHullDamaged()) {
                findTextView(R.id.HarborHull).setTextColor(Color.RED);
            } else {
                findTextView(R.id.HarborHull).setTextColor(Color.WHITE);
            }
            findTextView(R.id.HarborSails).setText(ship.getSailsText());
            if (ship.isSailsDamaged()) {
                findTextView(R.id.HarborSails).setTextColor(Color.RED);
            } else {
                findTextView(R.id.HarborSails).setTextColor(Color.WHITE);
            }
            findTextView(R.id.HarborRigging).setText(ship.getRiggingText());
            if (ship.isRiggingDamaged()) {
                findTextView(R.id.HarborRigging).setTextColor(Color.RED);
            } else {
                findTextView(R.id.HarborRigging).setTextColor(Color.WHITE);
            }
            findTextView(R.id.HarborCrew).setText(ship.getCrewText());
            findTextView(R.id.HarborCannon).setText(ship.getCannonText());
            findTextView(R.id.HarborCargo).setText(ship.getCargoText(game));
            findTextView(R.id.HarborShipName).setText(ship.getName());
            findTextView(R.id.HarborShipName).setTypeface(GameApplication.buttonTypeface);
            findProgressBar(R.id.HarborMorale).setProgress(ship.getMorale());

            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            buyButton.setEnabled(false);
            findTextView(R.id.HarborInfo0).setText(R.string.harbor_buynone);
        } else {
            // A ship for sale is shown without damage colouring and with the morale bar fixed at
            // 5, since it has no crew history; its type name replaces the ship name.
            Ship ship = service.getShipForSale(this);
            findImageView(R.id.HarborShipImage).setImageBitmap(BitmapLoader.getInstance(this).load(ship.getImageId()));
            findTextView(R.id.HarborHull).setText(ship.getHullText());
            findTextView(R.id.HarborSails).setText(ship.getSailsText());
            findTextView(R.id.HarborRigging).setText(ship.getRiggingText());
            findTextView(R.id.HarborCrew).setText(ship.getCrewText());
            findTextView(R.id.HarborCannon).setText(ship.getCannonText());
            findTextView(R.id.HarborCargo).setText(ship.getCargoText(game));
            findTextView(R.id.HarborShipName).setText(ship.getTypeName());
            findTextView(R.id.HarborShipName).setTypeface(GameApplication.buttonTypeface);
            findProgressBar(R.id.HarborMorale).setProgress(5);
            // Navigation and buying are enabled only when the player can afford the ship on show;
            // when it can't be bought, only the buy button is changed here.
            if (service.canBuyShip(this)) {
                if (service.getBuyableCount() > 1) {
                    previousButton.setEnabled(true);
                    nextButton.setEnabled(true);
                } else {
                    previousButton.setEnabled(false);
                    nextButton.setEnabled(false);
                }
                buyButton.setEnabled(true);
            } else {
                buyButton.setEnabled(false);
            }
            findTextView(R.id.HarborInfo0).setText(service.getBuyInfo(this));
        }
    }

    /**
     * onClick
     * <p/>
     * Processes a button-click event.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            isExiting = true;
            dismiss();
        } else if (v == repairButton) {
            // Each mode button stores the new mode and restarts this activity, so the new layout
            // is built from scratch in onResume. This instance's onPause first charges its pending
            // actions as time, and the new instance starts its count at zero.
            mode = 0;
            isExiting = true;
            startActivity(new Intent(getApplicationContext(), PortHarborActivity.class));
            finish();
        } else if (v == modifyButton) {
            mode = 1;
            isExiting = true;
            startActivity(new Intent(getApplicationContext(), PortHarborActivity.class));
            finish();
        } else if (v == constructButton) {
            mode = 2;
            isExiting = true;
            startActivity(new Intent(getApplicationContext(), PortHarborActivity.class));
            finish();
        } else if (v == findButton(R.id.HarborRepairShipButton)) {
            service.repairShip(findSpinner(R.id.HarborRepairShipSpinner).getSelectedItemPosition());
            // Position 0 is the full repair and costs the service's repair time in actions; any
            // other repair type costs a single action.
            if (findSpinner(R.id.HarborRepairShipSpinner).getSelectedItemPosition() == 0) {
                pendingActions += service.getRepairTime();
            } else {
                pendingActions += 1;
            }
            refreshViews();
        } else if (v == cannonPlusButton) {
            service.buyCannon();
            pendingActions += 1;
            refreshViews();
        } else if (v == cannonMinusButton) {
            service.sellCannon();
            pendingActions += 1;
            refreshViews();
        } else if (v == previousButton) {
            // The same two buttons step through upgrades in modify mode and through ship types in
            // construct mode; refreshViews then redraws the new selection.
            if (mode == 1) {
                service.selectPreviousUpgrade();
            }
            if (mode == 2) {
                service.selectPreviousShipType();
            }
            refreshViews();
        } else if (v == nextButton) {
            if (mode == 1) {
                service.selectNextUpgrade();
            }
            if (mode == 2) {
                service.selectNextShipType();
            }
            refreshViews();
        } else if (v == buyButton) {
            // An upgrade costs 4 actions, which is exactly one unit of time at the next pause.
            if (mode == 1) {
                service.buyUpgrade();
                pendingActions += 4;
                refreshViews();
            }
            if (mode == 2) {
                // Buying a ship needs confirmation. The yes button passes this activity as its
                // listener, so the purchase runs in onClick(DialogInterface, int); no just
                // cancels. The dialog can't be dismissed by back or outside touches.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(GameApplication.getInstance().getString(R.string.harbor_buyshipconfirm))
                        .setCancelable(false)
                        .setPositiveButton(GameApplication.getInstance().getString(R.string.dialog_yes), this)
                        .setNegativeButton(GameApplication.getInstance().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Runs only for the yes button of the ship purchase dialog. The purchase adds 12 actions,
     * which the next pause turns into 3 units of time, and the refresh shows the result.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        service.buyShip(this);
        pendingActions += 12;
        refreshViews();
    }

    /**
     * dismiss
     *
     * Closes the activity.
     */
    private void dismiss() {
        // The back button sets isExiting before calling this, so the flag is already set when the
        // activity finishes.
        finish();
    }
}
