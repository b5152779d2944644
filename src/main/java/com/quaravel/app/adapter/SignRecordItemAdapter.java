/*
 * Shows sign-in records in sign_record_item rows: the formatted sign time, the red-bag amount and
 * a remark as the state. getView reuses a passed-in row or inflates one, then reads the RecordItem
 * at that position through getItem.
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

public class SignRecordItemAdapter extends BaseAdapter{
	private Context context;
	private List<RecordItem> listItem = new ArrayList<RecordItem>();
	private String TAG="SignRecordItemAdapter";
	
	public SignRecordItemAdapter(Context context ,List<RecordItem> listItem) {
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
			ll=(LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.sign_record_item, null);
		}
		
		TextView  signTimeTv=(TextView) ll.findViewById(R.id.sign_time);
		TextView  signRedbagTv=(TextView) ll.findViewById(R.id.sign_redbag);
		TextView  signStateTv=(TextView) ll.findViewById(R.id.sign_state);
		
		RecordItem recordItem=(RecordItem)getItem(position);
		// The item date must be numeric seconds; it is multiplied by 1000 for Date, e.g. "90"
		// becomes 90000 ms, and null or non-numeric text makes parseLong throw.
		signTimeTv.setText(sdf.format(new Date(Long.parseLong(recordItem.getItemDate())*1000)));
		// The item name holds the amount here: it is parsed as a double and printed with two
		// decimals plus the yuan sign, e.g. "1.5" becomes "1.50元"; null leaves the view empty.
		signRedbagTv.setText(recordItem.getItemName()==null ? null : String.format("%.2f",new Double(recordItem.getItemName()))+"元");
		signStateTv.setText(recordItem.getRemark());
		// With no amount, the time view shows the deal type instead, overwriting the time set
		// above.
		if(recordItem.getItemName()==null) signTimeTv.setText(recordItem.getDealType());
		if(recordItem.getItemDate()==null) signStateTv.setText(sdf.format(new Date(Long.parseLong(recordItem.getCallbackTime())*1000)));
		
		return ll;
	}
}
