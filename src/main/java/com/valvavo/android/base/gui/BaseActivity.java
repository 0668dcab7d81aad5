/*
 * Shared base for activities: typed view lookups that also attach adapters, backgrounds or click
 * handling, a window with no title bar, and an analytics session that opens in onStart and closes
 * in onStop with the static key. Subclasses call super.onCreate before setContentView and then use
 * the find helpers, which all assume the layout is already set. Buttons found through the helpers
 * send their clicks to the subclass's onClick.
 */
package com.valvavo.android.base.gui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

/**
 * BaseActivity is the abstract base class for the game's activities.
 */
public abstract class BaseActivity extends Activity implements OnClickListener {
	/**
	 * Read on every onStart, so it must be assigned before the first activity starts or each
	 * session is opened with whatever value it holds then.
	 */
	public static String analyticsKey = null;

	/*
	 * These methods cut down on the boilerplate code required to initialize
	 * interface objects in activities.
	 */
	protected final ListView findListView(int id, BaseAdapter adapter) {
		// The cast throws ClassCastException if the id names another view type, and an id absent
		// from the current layout yields null, so setAdapter then throws.
		ListView obj = (ListView) findViewById(id);
		obj.setAdapter(adapter);
		return obj;
	}

	protected final RelativeLayout findRelativeLayout(int id, Drawable img) {
		RelativeLayout obj = (RelativeLayout) findViewById(id);
		obj.setBackgroundDrawable(img);
		return obj;
	}

	protected final TextView findTextView(int id) {
		return (TextView) findViewById(id);
	}

	protected final EditText findEditText(int id) {
		return (EditText) findViewById(id);
	}

	protected final Spinner findSpinner(int id, int list) {
		Spinner spin = (Spinner) findViewById(id);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);
		return spin;
	}

	protected final ImageView findImageView(int id) {
		return (ImageView) findViewById(id);
	}

	protected final CheckBox findCheckBox(int id) {
		return (CheckBox) findViewById(id);
	}

	protected final ImageButton findImageButton(int id) {
		ImageButton obj = (ImageButton) findViewById(id);
		// Registering the activity itself as listener is what makes clicks on this button reach
		// the subclass's onClick; the same holds for findImageButton.
		obj.setOnClickListener(this);
		return obj;
	}

	protected final Button findButton(int id) {
		Button obj = (Button) findViewById(id);
		obj.setOnClickListener(this);
		return obj;
	}

	protected final LinearLayout findLinearLayout(int id) {
		return (LinearLayout) findViewById(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, which is why
		// super.onCreate has to run ahead of setContentView in subclasses.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, analyticsKey);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
