/*
 * Displays one help page in a WebView, with the page title and URL taken from intent extras set by
 * other screens, such as the encounter and governor help buttons. A HelpWebViewClient built with
 * this activity is set on the WebView before the page loads. Back sets result 98 and closes the
 * screen, and lifecycle calls are also passed to Kiwi.
 */
package com.valvavo.android.pirates.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.valvavo.android.pirates.R;

public class HelpActivity extends Activity {
    private static String TAG = HelpActivity.class.getName();
    WebView webView;
    ProgressBar progressBar;
    private String helpTitle;
    private String helpUrl;

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle icicle) {
        onCreateHelpActivity(icicle);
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

    public void onCreateHelpActivity(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // disable title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after the content is set.
        setContentView(R.layout.helpview);
        // get the stored parameters from the intent
        helpTitle = getIntent().getStringExtra("com.valvavo.android.pirates.HelpTitle");
        // These keys match the ones the encounter and governor help buttons put in the intent; a
        // missing extra gives null.
        helpUrl = getIntent().getStringExtra("com.valvavo.android.pirates.HelpUrl");
        // set up the interface elements
        progressBar = (ProgressBar) findViewById(R.id.HelpProgress);
        this.webView = (WebView) findViewById(R.id.HelpWebview);
        // The client is set before loadUrl so it also receives the first page load.
        webView.setWebViewClient(new HelpWebViewClient(this));
        TextView title = (TextView) findViewById(R.id.HelpTitle);
        title.setText(helpTitle);
        webView.loadUrl(helpUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Kiwi.onDestroy(this);
    }

    // Key down method override detect the back button press
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean retValue;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Result 98 is set before finish so a caller that started this screen for a result
            // receives it. Returning true consumes the key so the default back handling does not
            // also run.
            setResult(98);
            finish();
            retValue = true;
        } else {
            retValue = super.onKeyDown(keyCode, msg);
        }
        return retValue;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        Kiwi.onPause(this);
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
