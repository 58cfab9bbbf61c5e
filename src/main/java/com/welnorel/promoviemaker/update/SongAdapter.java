/*
 * Adapts a list of SongItem objects to rows showing each song's name and its formatted duration,
 * recycling row views through a ViewHolder kept in the view's tag.
 */
package com.welnorel.promoviemaker.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnorel.promoviemaker.R;
import com.welnorel.promoviemaker.util.Utils;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class SongAdapter extends BaseAdapter {
	Context mContext;
	private ArrayList<SongItem> songList;
	private LayoutInflater inflater;

	public SongAdapter(Context mContext, ArrayList<SongItem> songList) {
		this.mContext = mContext;
		this.songList = songList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return songList.size();
	}

	@Override
	public SongItem getItem(int arg0) {
		return songList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow list order rather than any song identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.song_item, null);
			holder.tvSongName = (TextView) convertView
					.findViewById(R.id.tvSongName);
			holder.tvSongDuration = (TextView) convertView
					.findViewById(R.id.tvSongDuration);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvSongName.setText(getItem(position).getSongName());
		// getDuration returns a string, which is parsed as a long and passed to
		// milliSecondsToTimer; a non-numeric value makes Long.parseLong throw
		// NumberFormatException, and the row cannot bind.
		holder.tvSongDuration.setText(Utils.milliSecondsToTimer(Long
				.parseLong(getItem(position).getDuration())));
		return convertView;
	}

	private class ViewHolder {
		TextView tvSongName, tvSongDuration;
	}
}
