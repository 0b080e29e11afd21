/*
 * Presents a list of CsomagData packages in a spinner, each labeled with its lejarat in months and
 * the matching days at 30 per month, so a lejarat of 6 reads "6 <honap> (180 nap)". Both view
 * methods inflate a fresh TextView on every call and ignore convertView. Each view carries its
 * package in the tag, so a selected view yields its package directly.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.CsomagData;

import java.util.ArrayList;

public class MySpinnerAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<CsomagData> list;

	public MySpinnerAdapter(Activity context , ArrayList<CsomagData> list ) {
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
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView item = (TextView) context.getLayoutInflater().inflate(R.layout.spinner, null);
		CsomagData cs =  list.get(position);
		// The drop-down row uses the app's own spinner layout with 20 pixels of padding on every
		// side.
		item.setPadding(20, 20, 20, 20);
		item.setText(cs.getLejarat() + " " + context.getString(R.string.honap) + " (" + cs.getLejarat().intValue() * 30 + " nap)");
		item.setTag(list.get(position));
		item.invalidate();
		return item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView item = (TextView) context.getLayoutInflater().inflate(android.R.layout.simple_spinner_item, null);
		CsomagData cs =  list.get(position);
		item.setText(cs.getLejarat() + " " + context.getString(R.string.honap) + " (" + cs.getLejarat().intValue() * 30 + " nap)");
		item.setTag(list.get(position));
		return item;
	}

}
