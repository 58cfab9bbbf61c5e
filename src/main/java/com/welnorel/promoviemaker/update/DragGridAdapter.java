package com.welnorel.promoviemaker.update;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorel.promoviemaker.ListPhotoDragDropActivity;
import com.welnorel.promoviemaker.R;
import com.welnorel.promoviemaker.util.Utils;

import java.io.File;
import java.util.List;

/**
 * Shows the photos of the caller's list, numbered in frame order. Deleting one takes it off that
 * list and queues its file for deletion when the video is saved.
 */
public class DragGridAdapter extends BaseAdapter {

	private final List<String> list;
	private final LayoutInflater inflater;
	/** Three photos share the display's width. */
	private final int thumbSize;

	public DragGridAdapter(Context context, List<String> list, int displayWidth,
			int displayHeight) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		thumbSize = displayWidth / 3;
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

	/** Moves the photo at from to the place to, shifting those between. */
	public void move(int from, int to) {
		list.add(to, list.remove(from));
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.griditem_drag_drop, parent, false);
		}
		ImageView photo = (ImageView) convertView.findViewById(R.id.listphoto_photo);
		photo.setImageBitmap(Utils.decodeFile(new File(list.get(position)), thumbSize));
		TextView number = (TextView) convertView.findViewById(R.id.listphoto_text);
		number.setText(String.valueOf(position + 1));
		convertView.findViewById(R.id.listphoto_delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ListPhotoDragDropActivity.idlist.add(list.remove(position));
						notifyDataSetChanged();
					}
				});
		return convertView;
	}
}
