/*
 * Immutable row data for MenuItemAdapter: icon is a drawable resource id passed to
 * setImageResource, and the two strings fill the row's text fields.
 */
package com.quaravel.app.model;

/**
 * 菜单列表的一行：图标、文字、说明
 * 
 */
public class MenuItem {

	private int icon;
	private String content;
	private String description;

	public MenuItem(int icon, String content, String description) {
		this.icon = icon;
		this.content = content;
		this.description = description;
	}

	public int getIcon() {
		return icon;
	}

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}
}
