/*
 * Shows the high-score list outside the game screen. The constructor sets the score layout on the
 * Pirates activity, turns each GameScore into a map of strings, and hands them to a SimpleAdapter
 * whose binder loads flag icons by name. The close button returns to the title and then detaches
 * the listener and adapter.
 */
package com.valvavo.android.pirates.gui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valvavo.android.pirates.Pirates;
import com.valvavo.android.pirates.R;
import com.valvavo.android.pirates.base.ImageLibrary;
import com.valvavo.android.pirates.game.GameScore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The ScoreView shows the list of high scores.
 * 
 *
 */
public class ScoreView implements View.OnClickListener {

    public static final String TAG = ScoreView.class.getName();

	private Button closeButton_;
	private ListView scoreList_;
	
	Pirates view_;
	private Vector<GameScore> scores_;

	/**
	 * initializeView sets the content view and finds the widgets before updateView fills the list;
	 * an empty vector yields an empty list.
	 */
	public ScoreView(Pirates v, Vector<GameScore> scores) {
		view_ = v;
		scores_ = scores;
		initializeView();
		updateView();
	}
		
	protected void initializeView() {
		view_.setContentView(R.layout.highscoreview);
		RelativeLayout lay = (RelativeLayout)view_.findViewById(R.id.ScoreLayout);
		lay.setBackgroundDrawable(ImageLibrary.loadDrawable(view_,"bkg_pirate"));
		
		closeButton_ = getButton(R.id.ScoreDoneButton);
		scoreList_ = (ListView)view_.findViewById(R.id.ScoreList);
	}
	
	protected void updateView() {
		ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>();
		for (int i=0; i<scores_.size(); i++) {
			GameScore score = scores_.get(i);
			Map<String,String> map = new HashMap<String,String>();
			map.put("name", score.name_);
			// The icon is stored as an image name, e.g. flag_ 2 gives "flag_pirate2", which
			// ScoreViewBinder resolves to a drawable.
			map.put("icon", "flag_pirate"+Integer.toString(score.flag_));
			map.put("score", Integer.toString(score.score_));
			map.put("comment", score.comment_);
			list.add(map);
		}
		// Keys and view ids pair up by position: name to ScoreName, icon to ScoreIcon, score to
		// ScoreGold, comment to ScoreComment.
		String[] from = {"name","icon","score","comment"};
		SimpleAdapter adapter = new SimpleAdapter(view_.getApplicationContext(), list, R.layout.scoreentry, from, new int[] {R.id.ScoreName,R.id.ScoreIcon,R.id.ScoreGold,R.id.ScoreComment});
		adapter.setViewBinder(new ScoreViewBinder()); 
		scoreList_.setAdapter(adapter); 
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton_) {
			view_.startTitle();
			cleanUp();
		}
	}
	
	TextView getTextView(int resId_) {
		return (TextView)view_.findViewById(resId_);
	}
	
	/**
	 * Registers this object as the click listener, which is how onClick receives the close
	 * button's taps.
	 */
	Button getButton(int resId_) {
		Button b = (Button)view_.findViewById(resId_);
		b.setOnClickListener(this);
		return b;
	}
	
	private void cleanUp() {
		closeButton_.setOnClickListener(null);
		scoreList_.setAdapter(null);
		System.gc();
	}
	
	public class ScoreViewBinder implements SimpleAdapter.ViewBinder { 
		@Override
		public boolean setViewValue(View view, Object data, String textRepresentation) { 
			boolean bound = false; 
			if(view instanceof ImageView & data instanceof String) { 
				ImageView iv = (ImageView)view; 
				String bm = (String)data; 
				iv.setImageDrawable(ImageLibrary.loadDrawable(view_, bm)); 
				bound = true; 
			} 
			return bound; 
		} 
	}

}
