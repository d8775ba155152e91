package ru.bridenia.apps.store.flowersshop.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class AutoHeightListView extends ListView {
	private int prevCount = 0;
	@SuppressWarnings("unused")
	private ViewGroup.LayoutParams params;

	public AutoHeightListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * The size is shifted right by two because a MeasureSpec keeps its mode in the top two bits,
	 * so larger sizes would corrupt it.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Let the list take as much height as its items need, so it can sit inside a scrolling parent
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
