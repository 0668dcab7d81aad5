/*
 * Shows the saved score table, filtered by two spinners, and lets the player clear it. The mode
 * spinner chooses which list the application returns: getScores(false) for the first entry and
 * getScores(true) for the others. The difficulty spinner filters that list, and either change
 * calls refreshList, which rebuilds the rows into a SimpleAdapter on the score list view. The
 * clear button asks for confirmation; the activity itself is the dialog's positive listener and
 * empties both the in-memory list and the stored scores.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valvavo.android.R;
import com.valvavo.android.base.gui.GuiActivity;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.model.Score;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ScoreActivity extends GuiActivity implements DialogInterface.OnClickListener {
	public static final String		TAG	= ScoreActivity.class.getName();
	/**
	 * The current list from GameApplication; it is replaced whenever the mode spinner changes.
	 */
	Vector<Score>	scores;
    private Spinner difficultySpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_game_view);
        scores = GameApplication.getInstance().getScores(false);
		setTitle(R.id.ScoreTitle, GameApplication.titleFont);
		setupButton(R.id.ScoreClearButton);
		Spinner mod = createSpinner(R.id.ScoreModeSpinner, R.array.scoremode);
		mod.setSelection(0);
		mod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					scores = GameApplication.getInstance().getScores(false);
				} else {
					scores = GameApplication.getInstance().getScores(true);
				}
				refreshList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing
			}

		});
		// Assigned before the refreshList call below, since refreshList reads this spinner's
		// position.
		difficultySpinner = createSpinner(R.id.ScoreDifficultySpinner, R.array.scorediff);
		difficultySpinner.setSelection(0);
		difficultySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				refreshList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing
			}

		});
		refreshList();
        if (Build.VERSION.SDK_INT > 8) {
            AdView mAdView = (AdView) findViewById(R.id.AdView);
            if (mAdView != null) {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("TEST_DEVICE_ID")
                        .build();
                mAdView.loadAd(adRequest);
            }
        }
    }

	void refreshList() {
		ArrayList<Map<String, Object>> scoreRows = new ArrayList<>();
		for (Score score : scores) {
			// Position 0 shows every difficulty, and position n shows difficulty n-1; for example,
			// position 2 keeps scores with difficulty 1.
			if (difficultySpinner.getSelectedItemPosition()==0 || difficultySpinner.getSelectedItemPosition()-1 == score.difficulty) {
				// Keys match the from array below, which SimpleAdapter binds to the row views in
				// the same order.
				Map<String, Object> sm = new HashMap<>();
				sm.put("name", score.getName());
				sm.put("icon", score.icon);
				sm.put("score", Integer.toString(score.gold));
				// A negative extraIndex means no extra detail. Otherwise the formatted extra
				// label, detail and three stats are appended to the comment after a space.
				if (score.extraIndex >= 0) {
					String commentMsg = GameApplication.getInstance().getString(R.string.score_extra, score.getExtraLabel(),
							score.getExtraDetail(), Integer.toString(score.firstStat), Integer.toString(score.secondStat),
							Integer.toString(score.thirdStat));
					sm.put("comment", score.comment + " " + commentMsg);
				} else {
					sm.put("comment", score.comment);
				}
				scoreRows.add(sm);
			}
		}
		String[] from = new String[] { "name", "icon", "score", "comment" };
		int[] to = new int[] { R.id.ScoreName, R.id.ScoreIcon, R.id.ScoreGold, R.id.ScoreComment };
		SimpleAdapter listAda = new SimpleAdapter(getApplicationContext(), scoreRows, R.layout.list_game_score, from,
				to);
		listAda.setViewBinder(new ScoreViewBinder(this));
		setList(R.id.ScoreList, listAda);
	}

	@Override
	public void onClick(View v) {
		if (v == findButton(R.id.ScoreClearButton)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog is not cancelable, so only Yes or No closes it; Yes routes to
			// onClick(DialogInterface, int) below.
			builder.setMessage(GameApplication.getInstance().getString(R.string.score_clearconfirm)).setCancelable(false)
					.setPositiveButton(GameApplication.getInstance().getString(R.string.dialog_yes), this)
					.setNegativeButton(GameApplication.getInstance().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Clears both the list in hand and the application's stored scores, then redraws the list
		// with no rows.
		scores.clear();
		GameApplication.getInstance().clearScores();
		refreshList();
	}

	@Override
	protected Spinner createSpinner(int id, int strings) {
		Spinner spin = (Spinner) findViewById(id);
		String[] strList = getResources().getStringArray(strings);
		// Wraps the string array resource in a StringSpinnerAdapter and uses the platform dropdown
		// item layout for the open list.
		StringSpinnerAdapter strAdapt = new StringSpinnerAdapter<>(this, strList);
		strAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(strAdapt);
		return spin;
	}

}
