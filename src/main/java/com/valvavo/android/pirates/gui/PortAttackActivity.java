/*
 * Shows one step of a port attack as story lines followed by a radio list of choices, then sends
 * the picked index back to the attack state and closes. onCreatePortAttackActivity fetches the
 * attack state, fills the title and the three top text fields, and switches on attackState.b() to
 * choose the show method that builds the choices. Every show method appends to the same
 * choiceGroup and choices in the same order, so a button's position in choices is the index later
 * passed to attackState.b(int). For values other than 0, 1, 2, 8 and 9 no choices are built. The
 * back arrow is disabled and the hardware back key is swallowed, so Continue is how the step ends.
 */
package com.valvavo.android.pirates.gui;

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
import com.valvavo.android.pirates.trade.PortAttackState;
import com.valvavo.android.pirates.trade.StoryState;

import java.util.Vector;

/**
 * Activity for the Port Attack dialog
 */
public class PortAttackActivity extends BaseActivity {

	private static String className = PortAttackActivity.class.getName();
	private ImageButton helpButton;
    private ImageButton statusButton;
	private ImageButton backButton;
	private TextView titleView;
	/**
	 * Built in code in onCreatePortAttackActivity and filled by one show method, which also
	 * attaches it to the text layout beneath the story lines.
	 */
	private RadioGroup choiceGroup;
	private Button continueButton;
	private PortAttackState attackState;
	/**
	 * Radio buttons in the order they were added to choiceGroup; onClick uses a button's position
	 * here as the choice index, so the order of additions fixes the indices sent to
	 * attackState.b(int).
	 */
	private Vector choices = new Vector();
	
	/**
	 * Adds one text line for each of the attackState.a() entries, then three fixed goal choices
	 * that share one format argument; the first, index 0, starts checked.
	 */
	private void showGoalChoices() {
		LinearLayout viewLayout = g(R.id.PortAttackTextLayout);
		for(int i=0; i<attackState.a(); i++) {
			TextView t = new TextView(this);
			t.setText(attackState.a(i));
			t.setTextColor(Color.BLACK);
			t.setPadding(5,5,5,5);
			viewLayout.addView(t);
		}
		Object[] format = {GameApplication.a().c().cp().b()};
		RadioButton button0 = new RadioButton(this);
		button0.setText(GameApplication.a().getString(R.string.attack_goal0, format));
		button0.setTextColor(Color.BLACK);
		choiceGroup.addView(button0);
		choices.add(button0);
		RadioButton button1 = new RadioButton(this);
		button1.setText(GameApplication.a().getString(R.string.attack_goal1, format));
		button1.setTextColor(Color.BLACK);
		choiceGroup.addView(button1);
		choices.add(button1);
		RadioButton button2 = new RadioButton(this);
		button2.setText(GameApplication.a().getString(R.string.attack_goal2, format));
		button2.setTextColor(Color.BLACK);
		choiceGroup.addView(button2);
		choices.add(button2);
		// Attached after the text lines so the choices appear below them.
		viewLayout.addView(choiceGroup);
		((RadioButton) choices.firstElement()).setChecked(true);
	}

	/**
	 * Offers four tactic choices using the strings attack_tac0, 1, 2 and 4 in that order, so the
	 * reported index runs from 0 to 3 and attack_tac4 maps to index 3.
	 */
	private void showTacticChoices() {
		LinearLayout viewLayout = g(R.id.PortAttackTextLayout);
		for(int i=0; i<attackState.a(); i++) {
			TextView t = new TextView(this);
			t.setText(attackState.a(i));
			t.setTextColor(Color.BLACK);
			t.setPadding(5,5,5,5);
			viewLayout.addView(t);
		}
		RadioButton button0 = new RadioButton(this);
		button0.setText(GameApplication.a().getString(R.string.attack_tac0));
		button0.setTextColor(Color.BLACK);
		choiceGroup.addView(button0);
		choices.add(button0);
		RadioButton button1 = new RadioButton(this);
		button1.setText(GameApplication.a().getString(R.string.attack_tac1));
		button1.setTextColor(Color.BLACK);
		choiceGroup.addView(button1);
		choices.add(button1);
		RadioButton button2 = new RadioButton(this);
		button2.setText(GameApplication.a().getString(R.string.attack_tac2));
		button2.setTextColor(Color.BLACK);
		choiceGroup.addView(button2);
		choices.add(button2);
		RadioButton button4 = new RadioButton(this);
		button4.setText(GameApplication.a().getString(R.string.attack_tac4));
		button4.setTextColor(Color.BLACK);
		choiceGroup.addView(button4);
		choices.add(button4);
		viewLayout.addView(choiceGroup);
		((RadioButton) choices.firstElement()).setChecked(true);
	}

	
	/**
	 * Takes the choices from the story state returned by attackState.c(), one button per entry of
	 * d(); when that state is null, a single error entry is added at index 0 instead.
	 */
	private void showShipChoices() {
		LinearLayout viewLayout = g(R.id.PortAttackTextLayout);
		for(int i=0; i<attackState.a(); i++) {
			TextView t = new TextView(this);
			t.setText(attackState.a(i));
			t.setTextColor(Color.BLACK);
			t.setPadding(5,5,5,5);
			viewLayout.addView(t);
		}
		StoryState ss = attackState.c();
		if(ss != null) {
			for(int i=0; i<ss.d(); i++) {
				RadioButton button = new RadioButton(this);
				button.setText(ss.d(i));
				button.setTextColor(Color.BLACK);
				choiceGroup.addView(button);
				choices.add(button);	
			}
		} else {
			RadioButton button = new RadioButton(this);
			button.setText(GameApplication.a().getString(R.string.attack_error));
			button.setTextColor(Color.BLACK);
			choiceGroup.addView(button);
			choices.add(button);	
		}
		viewLayout.addView(choiceGroup);
		((RadioButton) choices.firstElement()).setChecked(true);
	}

	/**
	 * Used for states 8 and 9; the single choice reads as victory or defeat depending on
	 * attackState.d(), and since it is the one button and starts checked, Continue reports index
	 * 0.
	 */
	private void showEndChoices() {
		LinearLayout viewLayout = g(R.id.PortAttackTextLayout);
		for(int i=0; i<attackState.a(); i++) {
			TextView t = new TextView(this);
			t.setText(attackState.a(i));
			t.setTextColor(Color.BLACK);
			t.setPadding(5,5,5,5);
			viewLayout.addView(t);
		}
		RadioButton button0 = new RadioButton(this);
		if(attackState.d()) {
			button0.setText(GameApplication.a().getString(R.string.attack_endvictory));
		} else {
			button0.setText(GameApplication.a().getString(R.string.attack_enddefeat));
		}
		button0.setTextColor(Color.BLACK);
		choiceGroup.addView(button0);
		choices.add(button0);
		viewLayout.addView(choiceGroup);
		((RadioButton) choices.firstElement()).setChecked(true);
	}

	/**
	 * Kiwi sees every result first; the base handler runs only when Kiwi returns false.
	 */
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
    	if(!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }

	/**
	 * Help and status start other activities without finishing this one; Continue records the
	 * choice, sets a result code and closes.
	 */
	public void onClick(View v) {
		if(v == helpButton) {
			Intent myIntent = new Intent();
			myIntent.setClassName(GameApplication.a().getPackageName(), "com.valvavo.android.pirates.gui.HelpActivity");
            myIntent.putExtra("com.valvavo.android.pirates.HelpTitle", GameApplication.a().getString(R.string.help_portattack));
			myIntent.putExtra("com.valvavo.android.pirates.HelpUrl", "file:///android_asset/help_portattack.html");
			startActivity(myIntent);
		} else if(v == statusButton) {
	        Intent myIntent = new Intent();
	        myIntent.setClassName(GameApplication.a().getPackageName(), "com.valvavo.android.pirates.gui.StatusActivity");
	        startActivity(myIntent);
		} else if(v == continueButton) {
			// In a RadioGroup at most one button is checked, so this loop makes at most one call
			// to attackState.b(int).
			for(int i=0; i<choices.size(); i++) {
				if(((RadioButton) choices.get(i)).isChecked())
					attackState.b(i);
			}
			// The result code handed to the caller comes from bo(); for example a bo() of 200
			// leads to setResult(200).
			if(GameApplication.a().c().bo() != 200)
			{
				setResult(GameApplication.a().c().bo());
			} else {
				setResult(200);
			}
			finish();
    	}
	}

    /**
     * Builds the screen, including super.onCreate, before Kiwi.onCreate runs.
     */
    public void onCreate(final Bundle savedInstanceState) {
    	onCreatePortAttackActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
    }

	/**
	 * A dialog supplied by Kiwi for this id wins; otherwise the base class builds it.
	 */
	public Dialog onCreateDialog(final int id) {
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null)
            return dialog;

        return super.onCreateDialog(id);
	}
	
	public void onCreatePortAttackActivity(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here; every show method and onClick work on this same object.
		attackState = GameApplication.a().c().cm();

		setContentView(R.layout.portattackview);
		a();
		a(R.id.ViewLayout, GameApplication.a().e().b("bkg_portattack"));
		helpButton = e(R.id.TopMenuHelpButton);
        statusButton = e(R.id.TopMenuStatusButton);
		backButton = e(R.id.TopMenuBackButton);
		// Disabled together with the blocked back key in onKeyDown, so the step cannot be left
		// through either back control.
		backButton.setEnabled(false);
		titleView = a(R.id.PortAttackTitle);
		choiceGroup = new RadioGroup(this);
		continueButton = f(R.id.PortContinueButton);
		c.setText(GameApplication.a().c().g());
		d.setText(GameApplication.a().c().i());
		e.setText(GameApplication.a().c().ca());
		Object[] format = {GameApplication.a().c().aX().b()};
		titleView.setText(GameApplication.a().getString(R.string.attack_title, format));

		// For example a b() of 1 builds the four tactic choices, while 8 and 9 share the end
		// screen.
		switch (attackState.b()) {
			case 0:
				showGoalChoices();
				break;
			case 1:
				showTacticChoices();
				break;
			case 2:
				showShipChoices();
				break;
			case 8:
			case 9:
				showEndChoices();
				break;
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}
    
    /**
     * Back is consumed and answered with a long toast; every other key goes to the base class.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    	boolean handled = false;
    	switch (keyCode) {
    		case KeyEvent.KEYCODE_BACK:
    			Toast prohibitToast = Toast.makeText(this, GameApplication.a().getString(R.string.attack_nobackbutton), Toast.LENGTH_LONG);
    			prohibitToast.show();
    			handled = true;
    			break;
    	}
    	if(!handled)
    		handled = super.onKeyDown(keyCode, event);
    	return handled;
    }
    
	/**
	 * Runs super.onPause and the game call before Kiwi.onPause.
	 */
	public void onPause() {
		onPausePortAttackActivity();
		Kiwi.onPause(this);
	}
	
	protected void onPausePortAttackActivity() {
		super.onPause();
		// Runs on every pause, including when help or status opens on top of this screen.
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
   	
}
