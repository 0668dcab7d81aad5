package com.valvavo.android.pirates.gui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.valvavo.android.R;
import com.valvavo.android.base.BitmapLoader;
import com.valvavo.android.base.RandomUtil;
import com.valvavo.android.base.SoundPlayer;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.model.Port;
import com.valvavo.android.pirates.model.PortService;

/**
 * PortGovernorActivity
 *
 * This activity handles all interactions with the port governor.
 */
public class PortGovernorActivity extends BaseActivity {
    public static final String TAG = PortGovernorActivity.class.getName();
    private Port port;
    private PortService service;
    private TextView titleView;
    private Button licenseButton;
    private Button rankButton;
    private Button pardonButton;

    /**
     * onCreate
     *
     * Called when the activity is created, this method sets up the view and initializes the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no game loaded the screen closes before any layout or field is set up, so nothing
        // below may run in that state.
        if (game == null) {
            finish();
        } else {
            helpUrl = "http://www.wiki.example/wiki/pirates/index.php?title=Port_Interface/Governors_Mansion";
            setContentView(R.layout.port_governor_view);
            setupTopMenu();
            titleView = findTextView(R.id.GovernorTitle, GameApplication.titleTypeface);
            licenseButton = findButton(R.id.GovernorLicenseButton, GameApplication.buttonTypeface);
            rankButton = findButton(R.id.GovernorRankButton, GameApplication.buttonTypeface);
            pardonButton = findButton(R.id.GovernorPardonButton, GameApplication.buttonTypeface);
            AdView mAdView = (AdView) findViewById(R.id.AdView);
            // An ad is requested only when the layout holds an AdView and the platform level is
            // above 8; the emulator and the listed device get test ads.
            if (mAdView != null && Build.VERSION.SDK_INT > 8) {
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                        .addTestDevice(com.google.android.gms.ads.AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("TEST_DEVICE_ID")
                        .build();
                mAdView.loadAd(adRequest);
            }
        }
    }

    /**
     * onResume
     *
     * Called when the activity resumes from a paused state, this method starts the music and refreshes the view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (game == null) {
            finish();
        } else {
            isExiting = false;
            // One of the two port tracks is picked at random on every resume.
            switch (RandomUtil.nextInt(2)) {
                case 0:
                    SoundPlayer.play(getApplicationContext(), R.raw.music_port_1);
                    break;
                case 1:
                    SoundPlayer.play(getApplicationContext(), R.raw.music_port_2);
                    break;
            }
            // Port and service are read again on each resume so the screen follows the current
            // game state; refreshViews uses both, so this must come first.
            port = game.getPort();
            service = game.getPortService();
            refreshViews();
        }
    }

    /**
     * onPause
     *
     * When the activity in put into a pause state, this method ensures that the state of the program
     * is saved.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (game != null) {
            // Game state is saved on every pause.
            game.save();
        }
    }

    /**
     * refreshViews
     *
     * Updates the status text of the view.
     */
    protected void refreshViews() {
        updateTopMenu();
        titleView.setText(port.getName());
        findImageView(R.id.GovernorImage).setImageBitmap(BitmapLoader.getInstance(getApplicationContext()).load(R.drawable.bkg_governor));
        findTextView(R.id.GovernorInfo0).setText(service.getInfo(0));
        findTextView(R.id.GovernorInfo1).setText(service.getInfo(1));
        findTextView(R.id.GovernorInfo2).setText(service.getInfo(2));
        if (service.canLicense()) {
            licenseButton.setEnabled(true);
        } else {
            licenseButton.setEnabled(false);
        }
        if (service.canPardon()) {
            pardonButton.setEnabled(true);
        } else {
            pardonButton.setEnabled(false);
        }
        if (service.canRank()) {
            rankButton.setEnabled(true);
        } else {
            rankButton.setEnabled(false);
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
            dismiss();
        } else if (v == licenseButton) {
            service.buyLicense(game);
            // refreshViews rewrites the three info lines from the service and re-checks the
            // buttons, so the confirmation text has to be set after it or it would be overwritten.
            refreshViews();
            findTextView(R.id.GovernorInfo0).setText(getString(R.string.governor_soldletter));
            findTextView(R.id.GovernorInfo1).setText(getString(R.string.governor_anymore));
            findTextView(R.id.GovernorInfo2).setText("");
        } else if (v == pardonButton) {
            service.pardon(game);
            refreshViews();
            findTextView(R.id.GovernorInfo0).setText(getString(R.string.governor_giveamnesty));
            findTextView(R.id.GovernorInfo1).setText(getString(R.string.governor_anymore));
            findTextView(R.id.GovernorInfo2).setText("");
        } else if (v == rankButton) {
            // The governor name returned by the promotion is the first format argument and the
            // player name the second.
            String governorName = service.promote();
            refreshViews();
            findTextView(R.id.GovernorInfo0).setText(getString(R.string.governor_promoted, governorName, game.getPlayerName()));
            findTextView(R.id.GovernorInfo1).setText(getString(R.string.governor_anymore));
            findTextView(R.id.GovernorInfo2).setText("");
        } else {
            super.onClick(v);
        }
    }

    /**
     * onActivityResult
     *
     * Called when a launched activity returns. Closes this screen if no turns are left, otherwise
     * advances one turn and refreshes the view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored: any returning activity costs one turn unless no
        // turns are left, in which case the screen closes, as it does with no game. This can run
        // before onResume, so port and service are read here too.
        if (game == null || game.getTurnsLeft() == 0) {
            finish();
        } else {
            game.advanceTurns(1);
            port = game.getPort();
            service = game.getPortService();
            refreshViews();
        }
    }

    /**
     * dismiss
     *
     * Marks the activity as exiting and closes it.
     */
    private void dismiss() {
        // The flag is set before finishing; onResume clears it again.
        isExiting = true;
        finish();
    }
}
