/*
 * Fills record_item rows from RecordItem objects with name, count and date, reusing a passed-in
 * row when present. A missing name falls back to the deal type and a missing date to the formatted
 * callback time. Both fallbacks run after the direct values, so they overwrite them.
 */
package com.quaravel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravel.app.R;
import com.quaravel.app.model.RecordItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordItemAdapter extends BaseAdapter{
	private Context context;
	private List listItem = new ArrayList();
	private String TAG="RecordItemAdapter";
	
	/**
	 * The caller's list is kept as given; a null list fails at getCount, and elements that are not
	 * RecordItem fail the cast in getView.
	 */
	public RecordItemAdapter(Context context ,List listItem) {
		  this.listItem = listItem ; 
		  this.context=context;
	}
	
	public Context getContext() {
		return this.context ;
	}
	
	public int getCount() {
		return listItem.size() ;
	}

	public Object getItem(int position) {
	    return listItem.get(position) ;
	  }

	public long getItemId(int position) {
	    return position ;
	  }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		if(convertView!=null) {
			ll=(LinearLayout)convertView;
		}else {
			ll=(LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.record_item, null);
		}
		
		TextView  itemNameTv=(TextView) ll.findViewById(R.id.itemName);
		TextView  itemCountTv=(TextView) ll.findViewById(R.id.itemCount);
		TextView  itemDateTv=(TextView) ll.findViewById(R.id.itemDate);
		
		RecordItem recordItem=(RecordItem)getItem(position);
		itemNameTv.setText(recordItem.getItemName());
		itemCountTv.setText(recordItem.getItemCount());
		itemDateTv.setText(recordItem.getItemDate());
		if(recordItem.getItemName()==null) itemNameTv.setText(recordItem.getDealType());
		// The callback time is taken as seconds and scaled by 1000, e.g. "120" becomes 120000 ms,
		// before being formatted as year, month and day plus hour and minute.
		if(recordItem.getItemDate()==null) itemDateTv.setText(sdf.format(new Date(Long.parseLong(recordItem.getCallbackTime())*1000)));
		
		return ll;
	}
}
