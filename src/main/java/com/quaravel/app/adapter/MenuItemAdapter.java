/*
 * Binds a list of MenuItem rows to a list view, inflating list_item for each row and filling its
 * icon, text and description. The row count, the items and the ids all come straight from the
 * list, with the position serving as the id.
 */
package com.quaravel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravel.app.R;
import com.quaravel.app.model.MenuItem;

import java.util.List;

/**
 * 菜单列表：每行是list_item，显示图标、文字和说明
 */
public class MenuItemAdapter extends BaseAdapter {
	private Context context;
	private List<MenuItem> list;

	public MenuItemAdapter(Context context, List<MenuItem> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView is reused, and only a null one causes inflation; all three fields are
	 * set again on every call, so a reused row never shows the previous item's values.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.list_item, null);
		}
		MenuItem item = list.get(position);
		ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
		TextView content = (TextView) view.findViewById(R.id.item_content);
		TextView description = (TextView) view.findViewById(R.id.item_description);
		icon.setImageResource(item.getIcon());
		content.setText(item.getContent());
		description.setText(item.getDescription());
		return view;
	}
}
