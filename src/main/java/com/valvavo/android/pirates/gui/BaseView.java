package com.valvavo.android.pirates.gui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.valvavo.android.pirates.GameActivity;

/**
 * BaseView serves as the base for all the PiratesView.
 *
 */
public abstract class BaseView implements View.OnClickListener {
    GameActivity game_;
    int layoutId_;

    /**
     * Creates the BaseView with reference to the game and the layout to use
     *
     * @param game - reference to the game activity
     * @param layout - the layout to use for the view
     */
    public BaseView(GameActivity game, int layout) {
        game_ = game;
        layoutId_ = layout;
    }

    /**
     * Performs basic setup of the view with the given layout
     */
    protected void initializeView() {
        // setContentView replaces the activity's whole content with this layout, so the getters
        // below only find widgets after this has run.
        game_.setContentView(layoutId_);
    }

    /**
     * All subclasses must implement this method to update their views.
     */
    protected abstract void updateView();

    /**
     * Grabs an EditText from the layout.
     *
     * @param resId_ - identifier of the EditText
     * @return EditText we fetched
     */
    EditText getEditText(int resId_) {
        // The id must name a widget of the cast type in the current layout, or the cast throws
        // ClassCastException.
        return (EditText) game_.findViewById(resId_);
    }

    /**
     * Grabs a TextView from the layout.
     *
     * @param resId_ - identifier of the TextView
     * @return TextView we fetched
     */
    TextView getTextView(int resId_) {
        return (TextView) game_.findViewById(resId_);
    }

    /**
     * Grabs an ImageButton from the layout and associates it with this object as an
     * OnClickListener.
     *
     * @param resId_ - identifier of the ImageButton
     * @return ImageButton we fetched
     */
    ImageButton getImageButton(int resId_) {
        // findViewById returns null for an id missing from the current layout, which makes
        // setOnClickListener throw; every widget fetched here routes its clicks to this object's
        // onClick.
        ImageButton b = (ImageButton) game_.findViewById(resId_);
        b.setOnClickListener(this);
        return b;
    }

    /**
     * Grabs an ImageView from the layout and associates it with this object as an
     * OnClickListener.
     *
     * @param resId_ - identifier of the ImageView
     * @return ImageView we fetched
     */
    ImageView getImageView(int resId_) {
        // Image views are made clickable too; cleanView is how a subclass removes the listener
        // again.
        ImageView b = (ImageView) game_.findViewById(resId_);
        b.setOnClickListener(this);
        return b;
    }

    /**
     * Grabs a Button from the layout and associates it with this object as an OnClickListener.
     *
     * @param resId_ - identifier of the Button
     * @return the Button we fetched
     */
    Button getButton(int resId_) {
        Button b = (Button) game_.findViewById(resId_);
        b.setOnClickListener(this);
        return b;
    }

    /**
     * Grabs a TableRow from the layout.
     *
     * @param resId_ - identifier of the TableRow
     * @return the TableRow we fetched
     */
    TableRow getTableRow(int resId_) {
        return (TableRow) game_.findViewById(resId_);
    }

    /**
     * Grabs a RelativeLayout from the layout.
     *
     * @param resId_ - identifier of the RelativeLayout
     * @return the RelativeLayout we fetched
     */
    RelativeLayout getRelativeLayout(int resId_) {
        return (RelativeLayout) game_.findViewById(resId_);
    }

    /**
     * Grabs a Spinner from the layout.
     *
     * @param resId_ - identifier of the spinner
     * @return the Spinner we fetched
     */
    Spinner getSpinner(int resId_) {
        return (Spinner) game_.findViewById(resId_);
    }

    /**
     * Grabs a ListView from the layout.
     *
     * @param resId_ - identifier of the ListView
     * @return the ListView we fetched
     */
    ListView getListView(int resId_) {
        return (ListView) game_.findViewById(resId_);
    }

    /**
     * Clean up the view by removing its OnClickListener.
     *
     * @param v - the view to clean up
     */
    void cleanView(View v) {
        // Clicks on the widget stop reaching this object once it is given a null listener.
        v.setOnClickListener(null);
    }
}
