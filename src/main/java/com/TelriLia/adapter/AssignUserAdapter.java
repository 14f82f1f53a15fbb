/*
 * Maps a vector of phone-book entities to list rows, holding the caller's vector by reference. A
 * later change to that vector shows after notifyDataSetChanged. Every row comes from one layout
 * that holds both a header part and a contact part. getView switches between the two parts, and
 * isEnabled keeps headers from being clicked.
 */
package com.TelriLia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TelriLia.app.R;
import com.TelriLia.models.PhoneBookUserEntity;

import java.util.Vector;

/**
 * Rows of the contact chooser: a letter header (not clickable) before each run of names, and one
 * row per number with the name, the number and, for a member (isMember "1"), the app's label.
 */
public class AssignUserAdapter extends BaseAdapter {
	private Context context;
	private Vector<PhoneBookUserEntity> list;

	public AssignUserAdapter(Context context, Vector<PhoneBookUserEntity> list) {
		this.context = context;
		// Not copied: the adapter reads whatever the caller's vector holds at each call.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False makes the ListView ask isEnabled for each row instead of treating every row as
		// clickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !list.get(position).isHeader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row may have been a header or a contact, so every visibility below is set
		// again on each call.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.assign_user_item, parent, false);
		PhoneBookUserEntity ph = list.get(position);
		TextView header = (TextView) view.findViewById(R.id.txt_header);
		header.setText(ph.getPhoneBookName());
		header.setVisibility(ph.isHeader() ? View.VISIBLE : View.GONE);
		// A header shows only its letter; the name, number and label part is hidden.
		view.findViewById(R.id.ll_contact).setVisibility(ph.isHeader() ? View.GONE : View.VISIBLE);
		((TextView) view.findViewById(R.id.txt_name)).setText(ph.getPhoneBookName());
		((TextView) view.findViewById(R.id.txt_number)).setText(ph.getPhoneNumber());
		// The string comparison is null-safe: a null isMember, as on header entities, hides the
		// label.
		view.findViewById(R.id.txt_member).setVisibility("1".equals(ph.getIsMember()) ? View.VISIBLE : View.GONE);
		return view;
	}
}
