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

/**
 * Lists other users' invest records with the name masked and the date in dashed form.
 */
public class UserInvestRecordItemAdapter extends BaseAdapter{
	private Context context;
	private List listItem = new ArrayList();
	private String TAG="InvestRecordItemAdapter";
	
	public UserInvestRecordItemAdapter(Context context ,List listItem) {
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
		// The dashed pattern differs from the 年月日 pattern used by the other record adapters.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if(convertView!=null) {
			ll=(LinearLayout)convertView;
		}else {
			ll=(LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.user_invest_record_item, null);
		}
		
		TextView  itemNameTv=(TextView) ll.findViewById(R.id.itemName);
		TextView  itemCountTv=(TextView) ll.findViewById(R.id.itemCount);
		TextView  itemDateTv=(TextView) ll.findViewById(R.id.itemDate);
		
		RecordItem recordItem=(RecordItem)getItem(position);
		// Only the first character is kept, e.g. "abc" shows "a***". A non-null name must be at
		// least one character long; a null one shows the deal type below.
		if(recordItem.getItemName()!=null) itemNameTv.setText(recordItem.getItemName().substring(0, 1)+"***");
		itemCountTv.setText(recordItem.getItemCount());
		// An empty date skips the update and a null one shows the callback time below. Otherwise it
		// is seconds, times 1000 for Date, e.g. "60" becomes 60000 ms.
		if(recordItem.getItemDate()!=null && recordItem.getItemDate().length()!=0){
			itemDateTv.setText(sdf.format(new Date(Long.parseLong(recordItem.getItemDate())*1000)));
		}
		if(recordItem.getItemName()==null) itemNameTv.setText(recordItem.getDealType());
		if(recordItem.getItemDate()==null) itemDateTv.setText(sdf.format(new Date(Long.parseLong(recordItem.getCallbackTime())*1000)));
		
		return ll;
	}
}
