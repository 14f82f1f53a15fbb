package com.TelriLia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.TelriLia.models.PhoneBookUserEntity;

import java.util.Vector;

public class AssignUserAdapter extends BaseAdapter {
	private Context context;
	private Vector<PhoneBookUserEntity> list;

	public AssignUserAdapter(Context context, Vector<PhoneBookUserEntity> list) {
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
