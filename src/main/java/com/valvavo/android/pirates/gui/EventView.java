/*
 * Shows one event with a background image and title key chosen by the caller, plus the campaign's
 * date, gold and event text, and returns to the map on close.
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

public class EventView extends BaseView {
    public static final String TAG = EventView.class.getName();
    private String eventBkg_;
    private ImageButton helpButton_;
    private Button closeButton_;
    private TextView date_;
    private TextView gold_;
    private TextView eventTitle_;
    private TextView eventInfo_;
    private String eventKey_;

    /**
     * bkg is a drawable name for the image library and key is a TextLibrary key; both are stored
     * before initializeView and updateView read them, which is why the assignments come first.
     */
    public EventView(final GameActivity game, final String bkg, final String key) {
        super(game, R.layout.eventview);
        eventBkg_ = bkg;
        eventKey_ = key;
        initializeView();
        updateView();
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        final RelativeLayout view = getRelativeLayout(R.id.ViewLayout);
        view.setBackgroundDrawable(game_.getImages().getDrawable(eventBkg_));
        helpButton_ = getImageButton(R.id.EventHelpButton);
        helpButton_.setImageBitmap(game_.getImages().getBitmap("question"));
        closeButton_ = getButton(R.id.EventDoneButton);
        date_ = getTextView(R.id.EventDate);
        gold_ = getTextView(R.id.EventGold);
        eventTitle_ = getTextView(R.id.EventTitle);
        eventInfo_ = getTextView(R.id.EventInfo);
    }

    @Override
    protected void updateView() {
        date_.setText(game_.campaign_.getDate());
        gold_.setText(game_.campaign_.getGoldText());
        eventTitle_.setText(TextLibrary.getString(eventKey_));
        // Only the title comes from the key; the body text is whatever the campaign currently
        // holds as event info.
        eventInfo_.setText(game_.campaign_.getEventInfo());
    }

    @Override
    public void onClick(final View v) {
        if (v == helpButton_) {
            new HelpView(game_, this, "An Event!", "file:///android_asset/help_event.html");
            cleanUp();
        } else if (v == closeButton_) {
            // The map is shown before this view's buttons are released, the same order the help
            // branch uses with HelpView.
            game_.showMapView();
            cleanUp();
        }
    }

    private void cleanUp() {
        cleanView(helpButton_);
        cleanView(closeButton_);
        System.gc();
    }
}
