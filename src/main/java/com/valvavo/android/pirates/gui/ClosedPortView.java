/*
 * Shows a port that refuses entry, with date, gold, port name and the campaign's info and option
 * texts, plus buttons for help, ship status, sneaking in and leaving. Help and status open their
 * own views with this one passed along, then release this view's buttons. A successful sneak hands
 * over to the campaign's port setup. A failed one reports the result and disables every button
 * except close, so the close branch is the only way on.
 */
package com.valvavo.android.pirates.gui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.pirates.GameActivity;
import com.valvavo.android.pirates.R;
import com.valvavo.android.pirates.base.TextLibrary;

public class ClosedPortView extends BaseView {
    public static final String TAG = ClosedPortView.class.getName();
    private ImageButton helpButton_;
    private Button statusButton_;
    private Button sneakButton_;
    private Button closeButton_;
    private TextView date_;
    private TextView gold_;
    private TextView portTitle_;
    private TextView portInfo_;
    private TextView portOption_;

    public ClosedPortView(final GameActivity game) {
        super(game, R.layout.closedportview);
        initializeView();
        updateView();
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        final RelativeLayout view = getRelativeLayout(R.id.ViewLayout);
        view.setBackgroundDrawable(game_.getImages().getDrawable("bkg_closed"));
        helpButton_ = getImageButton(R.id.PortHelpButton);
        helpButton_.setImageBitmap(game_.getImages().getBitmap("question"));
        closeButton_ = getButton(R.id.PortDoneButton);
        date_ = getTextView(R.id.PortDate);
        gold_ = getTextView(R.id.PortGold);
        portTitle_ = getTextView(R.id.PortTitle);
        portInfo_ = getTextView(R.id.PortInfo);
        portOption_ = getTextView(R.id.PortOption);
        sneakButton_ = getButton(R.id.PortSneakButton);
        statusButton_ = getButton(R.id.PortStatusButton);
    }

    @Override
    protected void updateView() {
        date_.setText(game_.campaign_.getDate());
        gold_.setText(game_.campaign_.getGoldText());
        portTitle_.setText(game_.campaign_.getPortName());
        portInfo_.setText(game_.campaign_.getClosedPortInfo());
        portOption_.setText(game_.campaign_.getClosedPortOption());
    }

    @Override
    public void onClick(final View v) {
        if (v == helpButton_) {
            new HelpView(game_, this, "Closed Port", "file:///android_asset/help_closed.html");
            cleanUp();
        } else if (v == closeButton_) {
            // The campaign is left before the next view is chosen, so showView sees the updated
            // state. A pirate captured sneaking in does not leave, so showView shows the trial.
            if (!game_.campaign_.isTrialView()) game_.campaign_.leave();
            game_.showView();
            cleanUp();
        } else if (v == sneakButton_) {
            // A failed sneak can end in capture, which isTrialView reports below and which picks
            // the captured text over the escaped one.
            boolean success = game_.campaign_.sneak();
            if (success) {
                // No view is created here; only initializePort runs before this view's buttons are
                // released.
                game_.campaign_.initializePort();
                cleanUp();
            } else {
                String ret = TextLibrary.getString("port.sneakfailed");
                if (game_.campaign_.isTrialView()) {
                    ret += " " + TextLibrary.getString("port.sneakcaptured");
                } else {
                    ret += " ";
                    ret += TextLibrary.getString("port.sneakescaped");
                }
                portInfo_.setText(ret);
                portOption_.setText("");
                // With help, sneak and status disabled only close reacts, so the result text stays
                // until the player leaves or is sent to trial.
                helpButton_.setEnabled(false);
                sneakButton_.setEnabled(false);
                statusButton_.setEnabled(false);
            }
        } else if (v == statusButton_) {
            new StatusView(game_, this);
            cleanUp();
        }
    }

    /**
     * Releases the four buttons; the text views are left as they are.
     */
    private void cleanUp() {
        cleanView(helpButton_);
        cleanView(statusButton_);
        cleanView(sneakButton_);
        cleanView(closeButton_);

        System.gc();
    }

}
