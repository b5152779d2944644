/*
 * Shows site messages as rows of name and date taken from one list, and on a tap opens the full
 * message screen with the matching entry from a second list. Both lists are read at the same
 * position, so they must line up row for row.
 */
package com.quaravel.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaravel.app.R;
import com.quaravel.app.activity.SiteMessageContentActivity;
import com.quaravel.app.model.RecordItem;

import java.util.List;

/**
 * 站内信列表：每行是message_item，显示内容的摘要和时间；点一行打开这条站内信的全文
 */
public class SiteMessageItemAdapter extends BaseAdapter {
	private Context context;
	private List<RecordItem> listItem;
	/**
	 * Parallel to listItem: entry n is passed whole as the "item" extra when row n is tapped, so
	 * it must be at least as long as listItem.
	 */
	private List<RecordItem> listFull;

	public SiteMessageItemAdapter(Context context, List<RecordItem> listItem, List<RecordItem> listFull) {
		this.context = context;
		this.listItem = listItem;
		this.listFull = listFull;
	}

	public int getCount() {
		return listItem.size();
	}

	public Object getItem(int position) {
		return listItem.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.message_item, null);
		}
		final RecordItem item = listItem.get(position);
		TextView nameTv = (TextView) view.findViewById(R.id.itemmessageName);
		TextView dateTv = (TextView) view.findViewById(R.id.itemmessageDate);
		nameTv.setText(item.getItemName());
		dateTv.setText(item.getItemDate());
		// The listener is set again on every bind, so a recycled row always opens the entry for
		// its current position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SiteMessageContentActivity.class);
				intent.putExtra("item", listFull.get(position));
				context.startActivity(intent);
			}
		});
		return view;
	}
}
