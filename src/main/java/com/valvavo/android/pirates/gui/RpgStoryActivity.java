/*
 * Presents one step of a story held by the game: the title, an optional image, its text lines and
 * a tappable list of choices. onResume rebuilds the whole layout through showStory. A tap on a
 * choice passes its index to the story, advances it, sets a result code for the caller and
 * finishes the screen, and onPause saves the game. The back button and back key are both disabled,
 * so the story is left through a choice.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valvavo.android.R;
import com.valvavo.android.base.BitmapLoader;
import com.valvavo.android.base.ScreenInfo;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.rpg.story.Story;

import java.util.Vector;

public class RpgStoryActivity extends BaseActivity {
	public static final String TAG = RpgStoryActivity.class.getName();
	private Story			story;
	private Vector<TextView>	choiceViews	= new Vector<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (game == null) {
            finish();
            return;
        }
        setContentView(R.layout.story_game_view);
        setupTopMenu();
        helpUrl = "http://www.game-wiki.example/wiki/pirates/index.php?title=Story_Interface";
        backButton.setEnabled(false);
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

	@Override
	protected void onResume() {
		super.onResume();
		if (game == null) {
			finish();
			return;
		}
		launchingActivity = true;
		showStory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (game != null) {
			game.save();
		}
	}

	protected void showStory() {
		try {
			// A missing story resource resets the game's activity state to 0 and closes the screen
			// without drawing anything.
			story = game.getStory();
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, e.getMessage());
			game.setActivityState(0);
			finish();
			return;
		}

		setTitle(R.id.StoryTitle, GameApplication.textFont).setText(story.getTitle(game));
		if (story.getImage() != null) {
			getImageView(R.id.StoryImage).setImageBitmap(
					BitmapLoader.getInstance(this).getBitmap(getResources().getIdentifier(story.getImage(), "drawable", getPackageName())));
			getImageView(R.id.StoryImage).setVisibility(View.VISIBLE);
		} else {
			getImageView(R.id.StoryImage).setVisibility(View.GONE);
		}
		LinearLayout storyLayout = findLayout(R.id.StoryLayout);
		// Cleared first because showStory runs on every resume; otherwise the text and choices
		// would be appended a second time.
		storyLayout.removeAllViews();
		for (int i = 0; i < story.getTextCount(); i++) {
			TextView textLine = new TextView(this);
			textLine.setText(story.getText(game, i));
			// 5 density-independent pixels converted to pixels, for example 10 px at density 2.0.
			textLine.setPadding(0, (int) (5.0 * ScreenInfo.density), 0, 0);
			storyLayout.addView(textLine);
		}

		// for each link, make a view in the links list
		BitmapDrawable arrow = new BitmapDrawable(BitmapLoader.getInstance(this).getBitmap(R.drawable.btn_forward));
		// Bounds are set by hand because setCompoundDrawables draws with the drawable's own
		// bounds; the 48 is in raw pixels.
		arrow.setBounds(0, 0, 48, 48);
		// choiceViews is rebuilt in step with the story, so a view's position in it equals its
		// choice index, which onClick relies on.
		choiceViews.clear();
		for (int i = 0; i < story.getChoiceCount(); i++) {
			TextView linktv = new TextView(this);
			linktv.setText(story.getChoiceText(game, i));
			linktv.setTypeface(null, Typeface.BOLD);
			// Only the last choice gets 25 dp of bottom padding, for example 50 px at density 2.0,
			// leaving space below the list.
			if (i < story.getChoiceCount() - 1) {
				linktv.setPadding(0, (int) (5.0 * ScreenInfo.density), 0, (int) (5.0 * ScreenInfo.density));
			} else {
				linktv.setPadding(0, (int) (5.0 * ScreenInfo.density), 0, (int) (25.0 * ScreenInfo.density));
			}
			linktv.setCompoundDrawables(null, null, arrow, null);
			linktv.setOnClickListener(this);
			choiceViews.add(linktv);
			storyLayout.addView(linktv);
		}
		// A story with no choices gets one fallback entry at index 0 so the screen still offers a
		// way out; tapping it sends choice 0 to the story like any other choice.
		if (choiceViews.size() == 0) {
			TextView linktv = new TextView(this);
			linktv.setText("An error has occured. Select this option to exit");
			linktv.setTypeface(null, Typeface.BOLD);
			linktv.setPadding(0, (int) (5.0 * ScreenInfo.density), 0, (int) (25.0 * ScreenInfo.density));
			linktv.setCompoundDrawables(null, null, arrow, null);
			linktv.setOnClickListener(this);
			choiceViews.add(linktv);
			storyLayout.addView(linktv);
		}
	}

	@Override
	public void onClick(View view) {
		if (choiceViews.contains(view)) {
			((TextView) view).setTextColor(0xffff0000);
			int result = choiceViews.indexOf(view);
			story.selectChoice(result);
			// advance returning 1 continues the story and passes the game's activity state back as
			// the result. -1 shows an error message and then drops into the end case, and any
			// other value ends the story with result 199.
			switch (story.advance(game)) {
				case 1: {
					Log.d(TAG, "Story Continue");
					setResult(game.getActivityState());
					break;
				}
				case -1: {
					new AlertDialog.Builder(this).setMessage(GameApplication.getInstance().getString(R.string.story_error))
							.show();
				}
				// falls through to end the story
				default: {
					Log.d(TAG, "Story End");
					setResult(199);
					break;
				}
			}
			// Each choice closes the screen, and the result code set above is what the caller
			// receives.
			finish();
		}
		super.onClick(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key with a toast so the story cannot be skipped; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(this, GameApplication.getInstance().getString(R.string.story_nobackbutton), Toast.LENGTH_SHORT)
					.show();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
