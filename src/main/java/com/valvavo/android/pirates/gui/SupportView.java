/*
 * Shows a titled HTML page in a WebView on the Pirates activity, using the help layout and a done
 * button. Unlike the game screens, it looks up its own widgets; getButton registers this object as
 * the click listener. With the four-argument constructor, done rebuilds the given NewPirateView;
 * with the three-argument one, done returns to the title screen through startTitle. A progress
 * dialog covers the page while it loads.
 */
package com.valvavo.android.pirates.gui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.valvavo.android.pirates.Pirates;
import com.valvavo.android.pirates.R;

public class SupportView implements View.OnClickListener {
	public final static String	TAG			= SupportView.class.getName();
	private TextView		title_;
	private Button			closeButton_;
	private String			titleText_;
	private NewPirateView	callback_	= null;
	private String			fileName_;
	Pirates					view_;
	private WebView			webView_;

	public SupportView(Pirates v, NewPirateView s, String title, String file) {
		view_ = v;
		callback_ = s;
		titleText_ = title;
		fileName_ = file;
		initializeView();
		updateView();
	}

	public SupportView(Pirates v, String title, String file) {
		view_ = v;
		titleText_ = title;
		fileName_ = file;
		initializeView();
		updateView();
	}

	protected void initializeView() {
		view_.setContentView(R.layout.helpview);
		title_ = getTextView(R.id.HelpTitle);
		closeButton_ = getButton(R.id.HelpDoneButton);
		webView_ = (WebView) view_.findViewById(R.id.HelpWebview);
		// onPageStarted opens a "Loading..." dialog and keeps it in dialog_, and onPageFinished
		// dismisses the dialog stored there.
		webView_.setWebViewClient(new WebViewClient() {
			private ProgressDialog	dialog_;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				dialog_ = ProgressDialog.show(view_, null, "Loading...");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dialog_.dismiss();
			}
		});
	}

	protected void updateView() {
		title_.setText(titleText_);
		// The title is set before the load starts; loadUrl triggers the client callbacks above.
		webView_.loadUrl(fileName_);
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton_) {
			if (callback_ == null) {
				view_.startTitle();
			} else {
				callback_.initializeView();
				callback_.updateView();
				// Both references are dropped after the NewPirateView has been rebuilt and
				// refreshed.
				callback_ = null;
				view_ = null;
			}
			cleanUp();
			return;
		}
	}

	TextView getTextView(int resId_) {
		return (TextView) view_.findViewById(resId_);
	}

	Button getButton(int resId_) {
		Button b = (Button) view_.findViewById(resId_);
		b.setOnClickListener(this);
		return b;
	}

	/**
	 * Detaches the WebView client and the button listener, so this object gets no more page or
	 * click callbacks.
	 */
	private void cleanUp() {
		webView_.setWebViewClient(null);
		closeButton_.setOnClickListener(null);
	}
}
