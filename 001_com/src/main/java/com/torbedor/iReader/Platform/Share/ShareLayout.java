/*
 * Paints decorations beneath this linear layout's children: an optional faded background image, a
 * frame of tiled border strips, and a flower ornament at the top-right corner. init decodes the
 * border and flower bitmaps once and sets them to tile along their long axis. onLayout recomputes
 * every bound and offset from the new size and reports the height to the listener, and onDraw then
 * paints everything through drawDecorations. The image view is sized and drawn here by hand
 * instead of being a child view.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.Util;

public class ShareLayout extends NightShadowLinearLayout {

	/**
	 * It is never added as a child, so it is created lazily and gets bounds only from this class's
	 * onLayout.
	 */
	private ImageView imageView;

	private OnHeightChangedListener sizeListener;
	private int maxWidth;

	/**
	 * Only leftBorder and topBorder are drawn. The right and bottom strips reuse them, translated
	 * to the opposite edge.
	 */
	private BitmapDrawable leftBorder, rightBorder, topBorder, bottomBorder;

	private BitmapDrawable flowerDrawable;

	/**
	 * leftBounds is the full-height vertical strip. rightBounds is the horizontal strip that runs
	 * between the two vertical strips. Both are rebuilt in every onLayout.
	 */
	private Rect leftBounds, rightBounds;
	private int borderWidth, borderHeight;
	private int rightOffset, bottomOffset;

	private boolean showImage;
	private boolean showBorder = true;

	private boolean showFlower;

	public ShareLayout(Context context) {
		super(context);
		init();
	}

	public ShareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void ensureImageView() {
		if (imageView == null) {
			imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	private void init() {

		// Example: on a 1080px display where dipToPixel(30) returns 90, the result is (1080 - 90)
		// * 0.33 = 326 after truncation.
		maxWidth = (int) ((DeviceInfor.DisplayWidth() - Util.dipToPixel(getContext(), 30)) * 0.33f);

		final Bitmap vBorder = BitmapFactory.decodeResource(getResources(), R.drawable.share_style0_border_icon);
		final Bitmap hBorder = BitmapFactory.decodeResource(getResources(), R.drawable.share_style0_border_icon_horiz);

		borderWidth = vBorder.getWidth();
		borderHeight = hBorder.getHeight();

		leftBounds = new Rect();
		rightBounds = new Rect();


		leftBorder = new BitmapDrawable(getResources(), vBorder);
		topBorder = new BitmapDrawable(getResources(), hBorder);

		rightBorder = new BitmapDrawable(getResources(), vBorder);
		bottomBorder = new BitmapDrawable(getResources(), hBorder);

		// REPEAT on the long axis lets one small bitmap fill any height or width set by the
		// bounds.
		leftBorder.setTileModeY(Shader.TileMode.REPEAT);
		rightBorder.setTileModeY(Shader.TileMode.REPEAT);
		topBorder.setTileModeX(Shader.TileMode.REPEAT);
		bottomBorder.setTileModeX(Shader.TileMode.REPEAT);

		flowerDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.share_icon_bg_flower));

	}

	@SuppressWarnings("unused")
	private Bitmap rotateBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return rotateBitmap;
	}

	/**
	 * Enabling only creates the view. Nothing is invalidated here, and a view created after the
	 * last layout has no bounds until the next onLayout.
	 */
	public void setShowImage(boolean show) {
		showImage = show;
		if (showImage) {
			ensureImageView();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	public void drawDecorations(Canvas canvas) {

		if (showImage && imageView != null) {
			imageView.draw(canvas);
		}

		if (showBorder) {

			canvas.save();

			// The whole frame is shifted one pixel right and down. Each nested save/restore keeps
			// one strip's clip or translation from reaching the next, and the outer restore
			// removes the shift.
			canvas.translate(1, 1);

			// the vertical border is drawn on the left and again shifted to the right edge
			canvas.save();
			canvas.clipRect(leftBounds);
			leftBorder.draw(canvas);
			canvas.restore();

			canvas.save();
			// This adds to the outer shift. Example: width 600 with borderWidth 10 gives
			// rightOffset 590, so the strip lands at x = 1 + 589 = 590 and y = 2.
			canvas.translate(rightOffset - 1, 1);
			leftBorder.draw(canvas);
			canvas.restore();

			// the horizontal border is drawn on the top and again shifted to the bottom edge
			canvas.save();
			canvas.clipRect(rightBounds);
			topBorder.draw(canvas);
			canvas.restore();

			canvas.save();
			canvas.translate(1, bottomOffset);
			topBorder.draw(canvas);

			canvas.restore();

			canvas.restore();

		}

		if (showFlower) {
			flowerDrawable.draw(canvas);
		}

	}

	public void setImage(final Bitmap bitmap) {
		// The work is posted through IreaderApplication, so it runs after this call returns. A
		// null bitmap keeps the previous drawable but still triggers a redraw. Alpha 77 of 255 is
		// about 30% opacity.
		IreaderApplication.getInstance().post(new Runnable() {

			@Override
			public void run() {
				ensureImageView();
				if (bitmap != null) {
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					bd.setAlpha(77);
					imageView.setImageDrawable(bd);
				}
				invalidate();
			}

		});

	}

	public void setShowBorder(boolean show) {
		showBorder = show;
		invalidate();
	}

	public void setSizeListener(OnHeightChangedListener listener) {
		sizeListener = listener;
	}

	public void setShowFlower(boolean showFlower) {
		this.showFlower = showFlower;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// View.draw calls onDraw before dispatchDraw, so these decorations sit underneath the
		// children.
		drawDecorations(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (imageView != null) {
			imageView.layout(l, t, r, b);
		}

		// Example: width 1080 and maxWidth 326 with dipToPixel(30) = 90 give left = r - l - 326 -
		// 45 and bottom = 326 / 1.98 = 164. Wider displays use a fixed 53dp height and a width of
		// 1.98 times that height.
		if (DeviceInfor.DisplayWidth() <= 1080) {
			flowerDrawable.setBounds(r - l - maxWidth - Util.dipToPixel(getContext(), 30) / 2, 0, r - l, (int) (maxWidth / 1.98f));
		} else {
			flowerDrawable.setBounds((int) (r - l - Util.dipToPixel(getContext(), 53) * 1.98f), 0, r - l, Util.dipToPixel(getContext(), 53));
		}

		// Strip sizes use the measured size, while the offsets below use the r/l/t/b span.
		leftBounds.set(0, 0, borderWidth, getMeasuredHeight());
		rightBounds.set(borderWidth, 0, getMeasuredWidth() - borderWidth, borderHeight);

		leftBorder.setBounds(leftBounds);
		rightBorder.setBounds(leftBounds);

		topBorder.setBounds(rightBounds);
		bottomBorder.setBounds(rightBounds);

		rightOffset = r - l - borderWidth;
		bottomOffset = b - t - borderWidth;

		// This fires on every layout pass, even when changed is false, so the listener may receive
		// the same height repeatedly.
		if (sizeListener != null) {
			sizeListener.onHeightChanged(b - t);
		}

	}

	@Override
	protected boolean verifyDrawable(Drawable who) {


		// The image view's current drawable and the five decoration drawables are accepted, so
		// invalidations scheduled by them reach this view.
		if (imageView != null) {
			final Drawable image = imageView.getDrawable();
			if (image != null && who == image) {
				return true;
			}
		}

		return super.verifyDrawable(who) || leftBorder == who || topBorder == who || rightBorder == who || bottomBorder == who || flowerDrawable == who;

	}

	/**
	 * The value is the layout height in pixels, b - t.
	 */
	public static interface OnHeightChangedListener {

		void onHeightChanged(int height);

	}

}
