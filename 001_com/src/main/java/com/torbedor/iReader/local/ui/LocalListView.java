/*
 * A ListView that draws a pinned section header over its top edge when fast-scroll mode 2 is set,
 * and turns a tap inside that header strip into the ActionCallback's onDone. dispatchDraw takes
 * the header height from the first visible label row and asks the adapter which label owns the
 * first visible item. It then draws a separately inflated labelView at the top, shifted up while
 * the next label row pushes in. initGestureListener must be called to install the tap handling.
 * labelHeight stays -1 until a label row has been drawn, so taps are ignored before then.
 */
package com.torbedor.iReader.local.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.bookshelf.item.FileItem;

import app.bookfile.ActionCallback;
import app.bookfile.FileBrowserAdapter;

public class LocalListView extends ListView
{
	class ListGestureDetector extends GestureDetector {
		public ListGestureDetector(OnGestureListener listener) {
			super(listener);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return super.onTouchEvent(event);
		}

	}

	class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap counts only inside the header strip, with a non-empty adapter and mode 2;
			// returning true stops the ListView from treating it as a row click.
			if (e.getY() < labelHeight)
			{
				Adapter adapter = LocalListView.this.getAdapter();
				if (listener != null && adapter != null)
				{
					if (adapter.getCount() > 0 && fastScrollMode == 2)
					{
						listener.onDone();
						return true;
					}
				}
			}
			return super.onSingleTapUp(e);
		}
	}

	private FileItem            currentLabel;
	private TextView            labelText;
	private ActionCallback listener;
	private View                labelView;
	private FileBrowserAdapter  adapter;
	private View                labelItemView;
	/**
	 * Stays -1 until dispatchDraw measures a visible label row, and no tap y value is below -1.
	 */
	private int                 labelHeight = -1;
	/**
	 * Set from message arg1; only the value 2 enables the pinned header and the header tap.
	 */
	private int                 fastScrollMode;

	private ListGestureDetector gestureDetector;
	private LayoutInflater      inflater    = null;
	private int listTop;
	private int listLeft;
	private int listRight; 
	private int labelBottom;
	private int labelTop;
	private int labelOffset;

	public LocalListView(Context context)
	{
		super(context);
		initLabelView(context);
	}

	public LocalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initLabelView(context);

	}

	public LocalListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initLabelView(context);
	}

	@SuppressLint("InflateParams")
	private void initLabelView(Context context)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and never added to the view tree; dispatchDraw measures, lays
		// out and draws it by hand.
		labelView = inflater.inflate(R.layout.file_browser_label_layout, null);
		labelText = (TextView) labelView.findViewById(R.id.file_list_label_text);
		labelView.setTag(labelView);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if ((fastScrollMode == 2) && (getChildCount() > 0))
		{
			try
			{
				int childCount = getChildCount();
				View childView;
				// If no label row is visible, labelItemView and labelHeight keep the values from
				// an earlier frame.
				for (int i = 0; i < childCount; i++)
				{
					childView = getChildAt(i);
					currentLabel = (FileItem) childView.getTag();
					if (currentLabel.isLabel())
					{
						labelItemView = childView;
						labelHeight = childView.getMeasuredHeight();
						break;
					}
				}
				adapter = (FileBrowserAdapter) getAdapter();
				// The header text comes from the label owning the first visible row, not from the
				// label found in the loop above.
				currentLabel = (FileItem) getChildAt(0).getTag();
				currentLabel = adapter.findLabelOf(currentLabel);

				listLeft = getLeft() + getLeftPaddingOffset();
				listTop = getTop() + getTopPaddingOffset();
				listRight = getRight() - getRightPaddingOffset();
				labelBottom = listTop + labelHeight;

				labelOffset = 0;
				if (labelItemView != null)
				{
					labelTop = labelItemView.getTop();
				}
				// Push-up effect: with labelHeight 48 and the next label's top at 20, the offset
				// is -28, so the header's bottom meets that label at y 20.
				if (labelTop > 0 && labelTop < labelHeight)
				{
					labelOffset = (labelTop - labelHeight);
				}
				// 如果listview第一列可见，则文件夹label也需要可见
				if ((getFirstVisiblePosition() == 0) && (labelTop > 0))
				{
					return;
				}

				if (currentLabel != null)
				{
					labelText.setText(currentLabel.mFileName);
				}

				labelView.measure(listRight - listLeft, labelHeight);
				labelView.layout(listLeft, listTop, listRight, labelBottom);
				// The translate is undone by restore, so the offset does not shift any later
				// drawing.
				canvas.save();
				canvas.translate(0, labelOffset);
				labelView.draw(canvas);
				canvas.restore();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any throwable raised during dispatch is dropped, and the event is reported as consumed.
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Throwable e) {
		}
		return true;
	}

	public int getLabelHeight()
	{
		return labelHeight;
	}

	public void initGestureListener(ActionCallback listener)
	{
		this.listener = listener;
		// The touch listener feeds every event to the detector; when it returns true for a header
		// tap, the ListView's own touch handling is skipped.
		gestureDetector = new ListGestureDetector((GestureDetector.OnGestureListener) new TapGestureListener());
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	public void setFastScrollMode(int fastScrollMode)
	{
		this.fastScrollMode = fastScrollMode;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
}
