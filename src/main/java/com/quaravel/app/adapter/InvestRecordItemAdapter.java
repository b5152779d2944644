/*
 * Binds RecordItem objects into invest_record_item rows for a list widget, showing name, count and
 * date. getView reuses the passed-in row when there is one and reads the item at that position
 * through getItem. It then falls back to the deal type for a missing name and to the callback time
 * for a missing date.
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

public class InvestRecordItemAdapter extends BaseAdapter{
	private Context context;
	private List listItem = new ArrayList();
	private String TAG="InvestRecordItemAdapter";
	
	/**
	 * Keeps the caller's list itself, not a copy, so later edits to it change what getCount and
	 * getItem report; a null list fails at getCount.
	 */
	public InvestRecordItemAdapter(Context context ,List listItem) {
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
			ll=(LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.invest_record_item, null);
		}
		
		TextView  itemNameTv=(TextView) ll.findViewById(R.id.itemName);
		TextView  itemCountTv=(TextView) ll.findViewById(R.id.itemCount);
		TextView  itemDateTv=(TextView) ll.findViewById(R.id.itemDate);
		TextView button=(TextView) ll.findViewById(R.id.button);
		
		RecordItem recordItem=(RecordItem)getItem(position);
		itemNameTv.setText(recordItem.getItemName());
		itemCountTv.setText(recordItem.getItemCount());
		itemDateTv.setText(recordItem.getItemDate());
		if(recordItem.getItemName()==null) itemNameTv.setText(recordItem.getDealType());
		// The callback time is read as seconds and multiplied by 1000 for Date, e.g. "90" becomes
		// 90000 ms; non-numeric text makes parseLong throw.
		if(recordItem.getItemDate()==null) itemDateTv.setText(sdf.format(new Date(Long.parseLong(recordItem.getCallbackTime())*1000)));
		
		return ll;
	}
}
