/*
 * Shows one story step: title, background image, text lines and a radio list of choices, all taken
 * from the story state returned by bS(). onCreateStoryActivity sets up the top bar with the back
 * arrow disabled and calls showStory to build the content. On Continue the checked index goes to
 * storyState.e(int), and storyState.e() then gives the status used as the result code. The
 * hardware back key is swallowed with a short toast.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.R;
import com.valvavo.android.pirates.trade.StoryState;

import java.util.Vector;

public class StoryActivity extends BaseActivity {
	
	private static String className = StoryActivity.class.getName();
	private ImageButton helpButton;
    private ImageButton statusButton;
	private ImageButton backButton;
	private TextView titleView;
	private RadioGroup choiceGroup;
	private Button continueButton;
	private StoryState storyState;
	/**
	 * Radio buttons in the order the story state listed them, so a button's position is its choice
	 * index.
	 */
	private Vector choices = new Vector();
	
	/**
	 * Kiwi sees every result first; the base handler runs only when Kiwi returns false.
	 */
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
    	if(!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }

	public void onClick(View v) {
		if(v == helpButton) {
			Intent myIntent = new Intent();
			myIntent.setClassName(GameApplication.a().getPackageName(), "com.valvavo.android.pirates.gui.HelpActivity");
			myIntent.putExtra("com.valvavo.android.pirates.HelpTitle", GameApplication.a().getString(R.string.help_story));
			myIntent.putExtra("com.valvavo.android.pirates.HelpUrl", "file:///android_asset/help_story.html");
			startActivity(myIntent);
		} else if(v == statusButton) {
	        Intent myIntent = new Intent();
	        myIntent.setClassName(GameApplication.a().getPackageName(), "com.valvavo.android.pirates.gui.StatusActivity");
	        startActivity(myIntent);
		} else if(v == continueButton) {
			// At most one button in the group is checked, so at most one index is passed to
			// storyState.e(int).
			for(int i=0; i<choices.size(); i++) {
				if(((RadioButton) choices.get(i)).isChecked())
					storyState.e(i);
			}
			// Read after the choice has been passed in.
			int status = storyState.e();
			// A status of -1 also shows an error message; it is still set as the result code.
			if(status == -1) new AlertDialog.Builder(this).setMessage(GameApplication.a().getString(R.string.story_error)).show();
			setResult(status);
			finish();
    	}
	}

    public void onCreate(final Bundle savedInstanceState) {
    	onCreateStoryActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
    }

	public Dialog onCreateDialog(final int id) {
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null)
            return dialog;

        return super.onCreateDialog(id);
	}
	
	public void onCreateStoryActivity(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gamestoryview);
		a();
		helpButton = e(R.id.TopMenuHelpButton);
        statusButton = e(R.id.TopMenuStatusButton);
		backButton = e(R.id.TopMenuBackButton);
		// Disabled together with the blocked back key in onKeyDown.
		backButton.setEnabled(false);
		titleView = a(R.id.StoryTitle);
		choiceGroup = new RadioGroup(this);
		continueButton = f(R.id.StoryButton);
		showStory();
	}
	
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}
    
    /**
     * Back is consumed and answered with a short toast; every other key goes to the base class.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    	boolean handled = false;
    	switch (keyCode) {
    		case KeyEvent.KEYCODE_BACK:
    			Toast prohibitToast = Toast.makeText(this, GameApplication.a().getString(R.string.story_nobackbutton), Toast.LENGTH_SHORT);
    			prohibitToast.show();
    			handled = true;
    			break;
    	}
    	if(!handled)
    		handled = super.onKeyDown(keyCode, event);
    	return handled;
    }
    
	public void onPause() {
		onPauseStoryActivity();
		Kiwi.onPause(this);
	}
	
	/**
	 * Runs on every pause, including when help or status opens on top of this screen.
	 */
	protected void onPauseStoryActivity() {
		super.onPause();
		GameApplication.a().c().a();
	}
	
	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
	}
	
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}
	
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
	
	private void showStory() {
		c.setText(GameApplication.a().c().g());
		d.setText(GameApplication.a().c().i());
		e.setText(GameApplication.a().c().ca());
		// Fetched each time showStory runs; onClick uses this same object.
		storyState = GameApplication.a().c().bS();
		titleView.setText(storyState.b());
		// The background image name comes from storyState.i().
		this.a(R.id.ViewLayout, GameApplication.a().e().b(storyState.i()));

		LinearLayout viewLayout = g(R.id.StoryTextLayout);
		for(int i=0; i<storyState.c(); i++) {
			TextView t = new TextView(this);
			t.setText(storyState.c(i));
			t.setTextColor(Color.BLACK);
			t.setPadding(5,5,5,5);
			viewLayout.addView(t);
		}
		// Buttons are added in the order of d(i), which fixes the indices onClick sends back.
		for(int i=0; i<storyState.d(); i++) {
			RadioButton button = new RadioButton(this);
			button.setText(storyState.d(i));
			button.setTextColor(Color.BLACK);
			choiceGroup.addView(button);
			choices.add(button);
		}
		// Attached once, after it is filled and below the text lines; the first choice is then
		// checked as the default.
		viewLayout.addView(choiceGroup);
		((RadioButton) choices.firstElement()).setChecked(true);
	}
   	
}
