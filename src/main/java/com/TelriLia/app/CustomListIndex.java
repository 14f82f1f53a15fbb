package com.TelriLia.app;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.TelriLia.models.PhoneBookUserEntity;

import java.util.ArrayList;
import java.util.Vector;

/**
 * A list with a letter index (R.id.sideIndex, A to Z) beside it (R.id.lv_contact). Touching or
 * dragging over a letter scrolls the list to the header of that letter, or of the last letter before
 * it that the list holds. letterStartList holds where each letter starts in userVector; the list
 * shows one header row more before each letter.
 */
public class CustomListIndex extends BaseActivity {
	protected Vector<PhoneBookUserEntity> userVector = new Vector<PhoneBookUserEntity>();
	protected ArrayList<Integer> letterStartList = new ArrayList<Integer>();
	protected int totalListSize;
	protected float sideIndexX, sideIndexY;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
		if (sideIndex == null)
			return;
		for (char c = 'A'; c <= 'Z'; c++) {
			TextView letter = new TextView(this);
			letter.setText(String.valueOf(c));
			letter.setTextColor(getResources().getColor(R.color.text));
			letter.setGravity(Gravity.CENTER);
			letter.setTextSize(10);
			sideIndex.addView(letter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		sideIndex.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sideIndexX = event.getX();
				sideIndexY = event.getY();
				displayListItem();
				return true;
			}
		});
	}

	public void displayListItem() {
		View sideIndex = findViewById(R.id.sideIndex);
		int touched = (int) (sideIndexY * 26 / Math.max(1, sideIndex.getHeight()));
		String letter = String.valueOf((char) ('A' + Math.max(0, Math.min(25, touched))));
		int found = -1;
		for (int i = 0; i < letterStartList.size() && letterStartList.get(i) < userVector.size(); i++) {
			if (userVector.get(letterStartList.get(i)).getPhoneBookName().substring(0, 1).compareToIgnoreCase(letter) <= 0)
				found = i;
		}
		if (found >= 0)
			((ListView) findViewById(R.id.lv_contact)).setSelection(letterStartList.get(found) + found);
	}
}
