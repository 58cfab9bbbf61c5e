/*
 * Replacement for the astickyheader library's adapter, which no registry serves: wraps an adapter
 * and puts a header cell before each section, filling the rest of rows with blank cells so that
 * each section starts a row. A blank in a row of photos is an invisible copy of one, so the row
 * keeps the photos' height. Headers and blanks are not clickable; a photo cell keeps the wrapped
 * adapter's item id.
 */
package dev.dworks.libs.astickyheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

public class SimpleSectionedGridAdapter extends BaseAdapter {

	private final BaseAdapter mBaseAdapter;
	private final LayoutInflater mInflater;
	private final int mSectionResourceId;
	private final int mHeaderTextViewResId;
	private GridView mGridView;
	/**
	 * Per cell: the wrapped position (Integer), a header's title, a PhotoBlank, or null for a
	 * blank beside a header.
	 */
	private final ArrayList<Object> mCells = new ArrayList<Object>();

	/** A blank in a row of photos, shown as an invisible copy of the photo before it. */
	private static final class PhotoBlank {
		final int position;

		PhotoBlank(int position) {
			this.position = position;
		}
	}

	public static class Section {
		int firstPosition;
		CharSequence title;

		public Section(int firstPosition, CharSequence title) {
			this.firstPosition = firstPosition;
			this.title = title;
		}
	}

	public SimpleSectionedGridAdapter(Context context, BaseAdapter baseAdapter,
			int sectionResourceId, int headerLayoutResId, int headerTextViewResId) {
		mBaseAdapter = baseAdapter;
		mInflater = LayoutInflater.from(context);
		mSectionResourceId = sectionResourceId;
		mHeaderTextViewResId = headerTextViewResId;
	}

	public void setGridView(GridView gridView) {
		mGridView = gridView;
	}

	/** The sections in the order of their first positions. */
	public void setSections(Section[] sections) {
		int columns = Math.max(1, mGridView.getNumColumns());
		mCells.clear();
		int next = 0;
		for (int position = 0; position < mBaseAdapter.getCount(); position++) {
			for (; next < sections.length && sections[next].firstPosition == position; next++) {
				fillRow(columns);
				mCells.add(sections[next].title);
				fillRow(columns);
			}
			mCells.add(position);
		}
		notifyDataSetChanged();
	}

	private void fillRow(int columns) {
		Object last = mCells.isEmpty() ? null : mCells.get(mCells.size() - 1);
		while (mCells.size() % columns != 0) {
			mCells.add(last instanceof Integer ? new PhotoBlank((Integer) last) : null);
		}
	}

	@Override
	public int getCount() {
		return mCells.size();
	}

	@Override
	public Object getItem(int position) {
		Object cell = mCells.get(position);
		return cell instanceof Integer ? mBaseAdapter.getItem((Integer) cell) : cell;
	}

	@Override
	public long getItemId(int position) {
		Object cell = mCells.get(position);
		return cell instanceof Integer ? mBaseAdapter.getItemId((Integer) cell) : -1;
	}

	@Override
	public int getViewTypeCount() {
		return mBaseAdapter.getViewTypeCount() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		Object cell = mCells.get(position);
		if (cell instanceof PhotoBlank) {
			return mBaseAdapter.getViewTypeCount() + 1;
		}
		return cell instanceof Integer ? mBaseAdapter.getItemViewType((Integer) cell)
				: mBaseAdapter.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return mCells.get(position) instanceof Integer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object cell = mCells.get(position);
		if (cell instanceof Integer) {
			return mBaseAdapter.getView((Integer) cell, convertView, parent);
		}
		if (cell instanceof PhotoBlank) {
			View blank = mBaseAdapter.getView(((PhotoBlank) cell).position, convertView, parent);
			blank.setVisibility(View.INVISIBLE);
			return blank;
		}
		if (convertView == null) {
			convertView = mInflater.inflate(mSectionResourceId, parent, false);
		}
		((TextView) convertView.findViewById(mHeaderTextViewResId))
				.setText((CharSequence) cell);
		return convertView;
	}
}
