package com.valvavo.android.pirates.gui;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.valvavo.android.pirates.GameActivity;
import com.valvavo.android.pirates.R;

/**
 * HelpView.java
 *
 */
public class HelpView extends BaseView {
    /**
     * The TAG used for debugging
     */
    public static final String TAG = HelpView.class.getName();
    /**
     * When null, closing help returns to the map view.
     */
    private BaseView callingView_;
    private String helpUrl_;
    private String title_;
    private Button  closeButton_;
    private WebView webView_;

    /**
     * Constructor
     * @param game the game activity
     * @param callingView the calling view
     * @param title the title
     * @param helpUrl the help URL
     */
    public HelpView(GameActivity game, BaseView callingView, String title, String helpUrl) {
        super(game, R.layout.helpview);
        callingView_ = callingView;
        title_ = title;
        helpUrl_ = helpUrl;
        initializeView();
        updateView();
    }

    /*
     * (non-Javadoc)
     * @see BaseView#initializeView()
     */
    @Override
    protected void initializeView() {
        super.initializeView();
        closeButton_ = getButton(R.id.HelpDoneButton);
        webView_ = (WebView) game_.findViewById(R.id.HelpWebview);
    }

    /*
     * (non-Javadoc)
     * @see BaseView#updateView()
     */
    @Override
    protected void updateView() {
        getTextView(R.id.HelpTitle).setText(title_);
        webView_.loadUrl(helpUrl_);
    }

    /*
     * (non-Javadoc)
     * @see BaseView#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton_) {
            if (callingView_ != null) {
                // Restores the calling screen on the same object, so its fields are kept. Its
                // widgets are looked up again because this screen replaced the layout.
                callingView_.initializeView();
                callingView_.updateView();
                cleanUp();
            } else {
                // No caller to return to, so fall back to the map.
                game_.showMapView();
                cleanUp();
            }
        }
    }

    /**
     * Clean up before we switch views
     */
    private void cleanUp() {
        cleanView(closeButton_);
        System.gc();
    }

}
