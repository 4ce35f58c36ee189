/*
 * Base list adapter over a FolderItem's items: count, item and id (the position) come from
 * folder.getItems(), while getView returns null and is left to subclasses.
 */
package com.zalvivel.unrar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvivel.unrar.model.files.FolderItem;

public class ItemListAdapter extends BaseAdapter {
	protected FolderItem folder;
	protected Context context;

	@Override
	public int getCount() {
		return folder.getItems().size();
	}

	@Override
	public Object getItem(int position) {
		return folder.getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public ItemListAdapter(FolderItem folder, Context context) {
		super();
		this.folder = folder;
		this.context = context;
	}

	/**
	 * Swaps the backing folder; later getCount and getItem calls read the new one.
	 */
	public void setFolder(FolderItem folder) {
		this.folder = folder;
	}
}
