package com.TelriLia.app;

import com.TelriLia.models.PhoneBookUserEntity;

import java.util.ArrayList;
import java.util.Vector;

public class CustomListIndex extends BaseActivity {
	protected Vector<PhoneBookUserEntity> userVector = new Vector<PhoneBookUserEntity>();
	protected ArrayList<Integer> dealList = new ArrayList<Integer>();
	protected int totalListSize;
	protected float sideIndexX, sideIndexY;

	public void displayListItem() {
	}
}
