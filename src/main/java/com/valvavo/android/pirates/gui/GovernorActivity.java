/*
 * Shows the governor screen and its four offers: loan, privateer letter, amnesty and promotion.
 * refreshDisplay copies the top-menu and governor texts from the shared game and enables each
 * offer button from its matching can-check. Each offer click calls the game, refreshes, then
 * overwrites the governor texts with an outcome message and disables the clicked button. A result
 * from a child screen either passes result 10 up and closes, or refreshes the game and the
 * display; lifecycle calls also go to Kiwi, and pausing saves the game.
 */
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

public class GovernorActivity extends BaseActivity {
    private static String TAG = GovernorActivity.class.getName();
    private ImageButton helpButton;
    private ImageButton statusButton;
    private ImageButton backButton;
    private TextView titleText;
    private TextView infoText;
    private TextView businessText;
    private Button privateerButton;
    private Button rankButton;
    private Button amnestyButton;
    private Button loanButton;

    /**
     * Writes to the inherited top-menu views and all local views; onCreateGovernorActivity runs
     * initTopMenu and the lookups before the first call. Each offer button's state comes only from
     * the game's can-check, so a refresh undoes any disabling done in onClick.
     */
    private void refreshDisplay() {
        // INITIALIZE SOME TEXT FIELDS
        topMenuTitleText.setText(GameApplication.getInstance().getGame().getTopMenuTitle());
        topMenuInfoText.setText(GameApplication.getInstance().getGame().getTopMenuInfo());
        topMenuStatusText.setText(GameApplication.getInstance().getGame().getTopMenuStatus());
        titleText.setText(GameApplication.getInstance().getGame().getGovernorTitle());
        infoText.setText(GameApplication.getInstance().getGame().getGovernorInfo());
        businessText.setText(GameApplication.getInstance().getGame().getGovernorBusiness());
        if (GameApplication.getInstance().getGame().canGetLoan()) {
            loanButton.setEnabled(true);
        } else {
            loanButton.setEnabled(false);
        }
        if (GameApplication.getInstance().getGame().canBuyPrivateerLetter()) {
            privateerButton.setEnabled(true);
        } else {
            privateerButton.setEnabled(false);
        }
        if (GameApplication.getInstance().getGame().canGetAmnesty()) {
            amnestyButton.setEnabled(true);
        } else {
            amnestyButton.setEnabled(false);
        }
        if (GameApplication.getInstance().getGame().canPromote()) {
            rankButton.setEnabled(true);
        } else {
            rankButton.setEnabled(false);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            onActivityResultGovernorActivity(requestCode, resultCode, data);
        }
    }

    protected void onActivityResultGovernorActivity(int requestCode, int resultCode, Intent data) {
        // Result 10 from a child is handed on to this activity's caller and closes this screen.
        // Any other result, including a cancel, calls refresh(1) on the game and reloads the texts
        // and buttons.
        if (resultCode == 10) {
            setResult(10);
            finish();
        } else {
            GameApplication.getInstance().getGame().refresh(1);
            refreshDisplay();
        }
    }

    // On Click Method Override
    @Override
    public void onClick(View v) {
        if (v == helpButton) {
            Intent intent = new Intent();
            intent.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.HelpActivity");
            intent.putExtra("com.valvavo.android.pirates.HelpTitle", GameApplication.getInstance().getString(R.string.help_governor));
            intent.putExtra("com.valvavo.android.pirates.HelpUrl", "file:///android_asset/help_governor.html");
            startActivity(intent);
        } else if (v == statusButton) {
            Intent intent = new Intent();
            intent.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.StatusActivity");
            // Request code 1 brings the status screen's result back to onActivityResult, which
            // does not check the request code.
            startActivityForResult(intent, 1);
        } else if (v == backButton) {
            finish();
        } else if (v == loanButton) {
            // requestLoan's return value picks the message. refreshDisplay runs first so the
            // outcome texts written after it are not overwritten. Example: granted with remainder
            // 0 shows the paid-up text; with remainder 250 the string "250" is formatted into the
            // loan-remainder text.
            boolean isgranted = GameApplication.getInstance().getGame().requestLoan();
            refreshDisplay();
            if (isgranted) {
                infoText.setText(GameApplication.getInstance().getString(R.string.governor_payloan));
                int remainder = GameApplication.getInstance().getGame().getLoanRemainder();
                if (remainder == 0) {
                    businessText.setText(GameApplication.getInstance().getString(R.string.governor_paidup));
                } else {
                    String nostr = Integer.toString(remainder);
                    businessText.setText(GameApplication.getInstance().getString(R.string.governor_loanremainder, nostr));
                }
            } else {
                infoText.setText(GameApplication.getInstance().getString(R.string.governor_getloan));
                businessText.setText(GameApplication.getInstance().getString(R.string.governor_anymore));
            }
            // The loan button stays disabled until the next refresh.
            loanButton.setEnabled(false);
        } else if (v == privateerButton) {
            // Same order as the loan: act, refresh, write outcome texts, then disable. The button
            // stays off until refreshDisplay runs again, for example after returning from the
            // status screen.
            GameApplication.getInstance().getGame().buyPrivateerLetter();
            refreshDisplay();
            infoText.setText(GameApplication.getInstance().getString(R.string.governor_soldletter));
            businessText.setText(GameApplication.getInstance().getString(R.string.governor_anymore));
            privateerButton.setEnabled(false);
        } else if (v == amnestyButton) {
            GameApplication.getInstance().getGame().getAmnesty();
            refreshDisplay();
            infoText.setText(GameApplication.getInstance().getString(R.string.governor_giveamnesty));
            businessText.setText(GameApplication.getInstance().getString(R.string.governor_anymore));
            amnestyButton.setEnabled(false);
        } else if (v == rankButton) {
            // promote returns the rank name, which is formatted into the message together with the
            // player's name.
            String rank = GameApplication.getInstance().getGame().promote();
            refreshDisplay();
            String playerName = GameApplication.getInstance().getGame().getPlayerName();
            infoText.setText(GameApplication.getInstance().getString(R.string.governor_promoted, rank, playerName));
            businessText.setText(GameApplication.getInstance().getString(R.string.governor_anymore));
            rankButton.setEnabled(false);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle icicle) {
        // super.onCreate runs inside onCreateGovernorActivity, before Kiwi.onCreate.
        onCreateGovernorActivity(icicle);
        Kiwi.onCreate(this, true);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    public Dialog onCreateDialog(int id) {
        // First, have Amazon handle the dialog creation.  Returns a non-null dialog if it wants
        // to handle this id.
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null) {
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    public void onCreateGovernorActivity(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.governorview);
        // initTopMenu runs after setContentView and before refreshDisplay, which writes the
        // top-menu texts.
        initTopMenu();
        // Grab the top view, set the background
        findRelativeLayout(R.id.ViewLayout, GameApplication.getInstance().getImageManager().getImage("bkg_governor"));
        // Create the Titlebar listeners here
        helpButton = findImageButton(R.id.TopMenuHelpButton);
        statusButton = findImageButton(R.id.TopMenuStatusButton);
        backButton = findImageButton(R.id.TopMenuBackButton);
        // Create the Governor View info listeners here
        titleText = findTextView(R.id.GovernorTitle);
        infoText = findTextView(R.id.GovernorInfo);
        businessText = findTextView(R.id.GovernorBusiness);
        loanButton = findButton(R.id.GovernorLoanButton);
        privateerButton = findButton(R.id.GovernorPrivateerButton);
        rankButton = findButton(R.id.GovernorRankButton);
        amnestyButton = findButton(R.id.GovernorAmnestyButton);
        refreshDisplay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Kiwi.onDestroy(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        onPauseGovernorActivity();
        Kiwi.onPause(this);
    }

    protected void onPauseGovernorActivity() {
        super.onPause();
        // Every pause saves the game after super.onPause and before Kiwi.onPause.
        GameApplication.getInstance().getGame().save();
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
