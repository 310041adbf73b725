/*
 * Draws a looping loading indicator of two colored balls that swap sides and sizes around the
 * view's center. BallAnimator turns its progress into each ball's x position and radius and
 * requests a redraw. onDraw lets the animator update that state, then paints both balls at the
 * shared centerY. Visibility, window visibility and detach callbacks start and stop the loop, and
 * the size, distance and color setters take effect only while it is not running.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.animation.TimedAnimation;

public class BallProgressBar extends View
{

	private final static int COLOR_YELLOW = Color.parseColor("#F4C13A");
	private final static int COLOR_RED = Color.parseColor("#E1716A");

	// 默认参数
	private final static int DEFAULT_MAX_RADIUS = 20;
	private final static int DEFAULT_MIN_RADIUS = 10;
	private final static int DEFAULT_DISTANCE = 30;
	private final static int DEFAULT_DURATION = 1000;

	// 默认最大、最小半径和中间半径
	private float maxRadius = DEFAULT_MAX_RADIUS;
	private float minRadius = DEFAULT_MIN_RADIUS;
	/**
	 * Radius both balls pass through at the quarter points, the average of maxRadius and
	 * minRadius; it is computed once in initView.
	 */
	private float midRadius;

	// 运动距离
	private int distance = DEFAULT_DISTANCE;
	private Paint paint;
	private Ball oneBall, twoBall;

	private BallAnimator animator;
	private long duration = DEFAULT_DURATION;

	private float centerX;
	private float centerY;

	public BallProgressBar(Context context) {
		super(context);
		initView(context);
	}

	public BallProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BallProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		// The constructor defaults above are replaced here by density-scaled sizes of 7, 3 and 10
		// dp.
		maxRadius = Util.dipToPixel(APP.getAppContext(), 7);
		minRadius = Util.dipToPixel(APP.getAppContext(), 3);
		distance = Util.dipToPixel(APP.getAppContext(), 10);

		oneBall = new Ball();
		twoBall = new Ball();
		oneBall.setColor(COLOR_YELLOW);
		twoBall.setColor(COLOR_RED);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		animator = new BallAnimator();
		midRadius = (maxRadius + minRadius) * 0.5f;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopBallAnimation();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (null != animator) {
			// Advances the animation so applyProgress sets the balls' positions and radii before
			// they are painted.
			animator.animateView(this);
		}

		// 半径较大的球后画，保证其在上层
		if (oneBall.getRadius() > twoBall.getRadius()) {

			paint.setColor(twoBall.getColor());
			canvas.drawCircle(twoBall.getCenterX(), centerY, twoBall.getRadius(),
					paint);

			paint.setColor(oneBall.getColor());
			canvas.drawCircle(oneBall.getCenterX(), centerY, oneBall.getRadius(),
					paint);
		} else {

			// Equal radii also take this branch, so ball two is painted on top; in both branches
			// the smaller ball is drawn first and the larger overlaps it.
			paint.setColor(oneBall.getColor());
			canvas.drawCircle(oneBall.getCenterX(), centerY, oneBall.getRadius(),
					paint);

			paint.setColor(twoBall.getColor());
			canvas.drawCircle(twoBall.getCenterX(), centerY, twoBall.getRadius(),
					paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Integer division, so a width of 101 gives centerX 50; both balls sit at the center until
		// the animator moves them.
		centerX = w / 2;
		centerY = h / 2;
		oneBall.setCenterX(centerX);
		twoBall.setCenterX(centerX);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// Hiding stops the loop so it no longer posts redraws; any other value tries to restart
		// it, which startBallAnimation still refuses unless the view itself is VISIBLE.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			stopBallAnimation();
		} else {
			startBallAnimation();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			stopBallAnimation();
		} else {
			startBallAnimation();
		}
	}

	public void setMaxRadius(float maxRadius) {
		// Ignored while the animator runs, since applyProgress reads this value on every frame.
		if (null != animator && !animator.isRunning()) {
			this.maxRadius = maxRadius;
		}
	}

	public void setMinRadius(float minRadius) {
		if (null != animator && !animator.isRunning()) {
			this.minRadius = minRadius;
		}
	}

	public void setOneBallColor(int oneBallColor) {
		if (null != animator && !animator.isRunning()) {
			this.oneBall.setColor(oneBallColor);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Repeating the current visibility does nothing, so the animation is not restarted.
		if (getVisibility() != visibility) {
			super.setVisibility(visibility);

			if (visibility == View.GONE || visibility == View.INVISIBLE) {
				stopBallAnimation();
			} else {
				startBallAnimation();
			}
		}
	}

	public void setmDistance(int distance) {
		if (null != animator && !animator.isRunning()) {
			this.distance = distance;
		}
	}

	public void setmDuration(long duration) {
		// Unlike the other setters, this one applies even mid-run.
		this.duration = duration;
		if (null != animator) {
			animator.setDuration(duration);
		}
	}

	public void setmTwoBallColor(int twoBallColor) {
		if (null != animator && !animator.isRunning()) {
			this.twoBall.setColor(twoBallColor);
		}
	}

	public void startBallAnimation() {

		// Leaves a running animation alone, and does not start while the view itself is not
		// VISIBLE.
		if (getVisibility() != View.VISIBLE
				|| (null != animator && animator.isRunning())) {
			return;
		}

		if (null == animator) {
			animator = new BallAnimator();
		}

		if (!animator.isRunning()) {
			// Duration is set again before each start so a value from setmDuration is used.
			animator.setDuration(duration);
			animator.start();
			invalidate();
		}
	}

	public void stopBallAnimation() {
		if (null != animator) {
			// The animator is kept rather than nulled, so startBallAnimation reuses it.
			animator.cancel();
			animator.reset();
		}
	}

	private class BallAnimator extends TimedAnimation
	{
		@Override
		public void begin()
		{
			// 无限重复
			setRepeatMode(-1);
			setRepeatCount(-1);
			setInterpolator(new DecelerateInterpolator());
			super.begin();
		}
		
		@Override
		protected void applyProgress(float progress)
		{
			// Each quarter of progress moves a ball between the center and one side. Ball one
			// starts on the left at midRadius, grows to maxRadius at the center by 0.25, reaches
			// the right at midRadius by 0.5, shrinks to minRadius back at the center by 0.75 and
			// returns left at midRadius by 1; ball two mirrors it. With radii 7 and 3 and distance
			// 10, progress 0.125 gives fraction 0.5, radii 6 and 4 and x offsets -5 and +5.
			float radiusOne = 0;
			float radiusTwo = 0;
			float oneDis = -1;
			float twoDis = 1;

			if (progress < 0.25) {

				// 0~0.25
				float fraction = progress * 4;
				radiusOne = evaluate(fraction, midRadius, maxRadius);
				radiusTwo = evaluate(fraction, midRadius, minRadius);
				oneDis = evaluate(fraction, -1, 0);
				twoDis = evaluate(fraction, 1, 0);
			}
			if (progress >= 0.25 && progress < 0.5) {

				// 0.25~0.5
				float fraction = (progress - 0.25f) * 4;
				radiusOne = evaluate(fraction, maxRadius, midRadius);
				radiusTwo = evaluate(fraction, minRadius, midRadius);
				oneDis = evaluate(fraction, 0, 1);
				twoDis = evaluate(fraction, 0, -1);
			}
			if (progress >= 0.5 && progress < 0.75) {

				// 0.5~0.75
				float fraction = (progress - 0.5f) * 4;
				radiusOne = evaluate(fraction, midRadius, minRadius);
				radiusTwo = evaluate(fraction, midRadius, maxRadius);
				oneDis = evaluate(fraction, 1, 0);
				twoDis = evaluate(fraction, -1, 0);
			}
			// Uses <= 1 so the final progress value falls in a branch; at 1 both balls are back at
			// their starting place and size, so repeats join without a jump.
			if (progress >= 0.75 && progress <= 1) {

				// 0.75~1
				float fraction = (progress - 0.75f) * 4;
				radiusOne = evaluate(fraction, minRadius, midRadius);
				radiusTwo = evaluate(fraction, maxRadius, midRadius);
				oneDis = evaluate(fraction, 0, -1);
				twoDis = evaluate(fraction, 0, 1);
			}

			// set ball
			float one = centerX + distance * oneDis;
			float two = centerX + distance * twoDis;
			oneBall.setCenterX(one);
			oneBall.setRadius(radiusOne);

			twoBall.setCenterX(two);
			twoBall.setRadius(radiusTwo);

			// Schedules the redraw for the next animation frame, where onDraw uses the new values.
			ViewCompat.postInvalidateOnAnimation(BallProgressBar.this);

		}
	
	}

	/**
	 * Linear interpolation: fraction 0.25 from 5 to 7 gives 5.5.
	 */
	public float evaluate(float fraction, float startValue, float endValue) {
		return startValue + fraction * (endValue - startValue);
	}

	/**
	 * ball
	 */
	public class Ball {
		/**
		 * Only x and radius are per ball; both balls are drawn at the view's centerY.
		 */
		private float centerX;
		private float radius;
		private int color;

		public float getCenterX() {
			return this.centerX;
		}

		public int getColor() {
			return this.color;
		}

		public float getRadius() {
			return this.radius;
		}

		public void setCenterX(float centerX) {
			this.centerX = centerX;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public void setRadius(float radius) {
			this.radius = radius;
		}
	}
}
