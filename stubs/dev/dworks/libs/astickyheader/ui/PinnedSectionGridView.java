/* Replacement for the astickyheader library's grid, which no registry serves: a plain GridView. */
package dev.dworks.libs.astickyheader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PinnedSectionGridView extends GridView {

	public PinnedSectionGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
