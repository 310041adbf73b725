/*
 * Shows an image that fades in over a circular placeholder. createCircleBitmap crops a source into
 * a circle and keeps it in circleBitmap. setImageBitmap or setImageResource with smooth true start
 * a 300 ms AlphaAnimator, whose progress becomes alpha. On each drawImage call the animator first
 * updates alpha, then the placeholder is drawn while alpha is below 1, with the real bitmap over
 * it at alpha*255. maskColor tints the frame, the image and any placeholder built after
 * setMaskColor.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zalmevel.BitmapFactoryReplace;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.ui.animation.TimedAnimation;
import com.torbedor.iReader.uploadicon.AvatartFrameView;

public class AnimateCircleImageView extends AvatartFrameView
{
	protected float       alpha;       //渐变百分比，0-1
	protected Bitmap      circleBitmap;//渐变过程中用来遮罩原图使之变成圆形图
	protected int         maskColor = 0;   //渐变过程中给原图添加的蒙层色
	protected AlphaAnimator animator;
	protected Paint       alphaPaint;
	/**
	 * Set by the first requestLayout call; nothing in this class clears it, so later calls are not
	 * passed on.
	 */
	private boolean layoutRequested = false;
	
	public AnimateCircleImageView(Context context)
	{
		super(context);
	}

	public AnimateCircleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AnimateCircleImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	private void startAnimation(boolean smooth)
	{
		// Clearing first drops any running fade and puts alpha back to 0, so a new image starts
		// transparent; with smooth false no animator exists, and drawImage then jumps alpha to 1.
		resetAnimation();
		if(smooth)
		{
			animator = new AlphaAnimator();
			animator.setDuration(AlphaAnimator.ANIM_DURATION);
			animator.setInterpolator( new AccelerateDecelerateInterpolator());
			animator.start();
		}
	}
	
	protected void drawFrame(Canvas canvas)
	{
		// The tint must be on mPaint before the parent draws with it; a zero maskColor removes a
		// tint left from an earlier color.
		if(maskColor != 0)
			mPaint.setColorFilter(new PorterDuffColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP));
		else
			mPaint.setColorFilter(null);
		super.drawFrame(canvas);
	}
	
	protected boolean drawImage(Canvas canvas)
	{
		if(mBitmap == null && circleBitmap == null)
			return false;
		// Lets the running fade push its progress into alpha before the layers are drawn.
		if( animator != null)
			animator.animateView(this);
		boolean ret = false;
		// Without a running fade the loaded image is shown fully opaque, which hides the
		// placeholder.
		if(!isRecycled(mBitmap))
			if(animator == null || animator.isEnded())
				alpha = 1;
		if(alpha < 1 && !isRecycled(circleBitmap))
		{
			canvas.drawBitmap(circleBitmap, null, mRect, null);
			ret = true;
		}
		if(alpha >= 0 && !isRecycled(mBitmap))
		{
			if(maskColor != 0)
				alphaPaint.setColorFilter(new PorterDuffColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP));
			else
				alphaPaint.setColorFilter(null);
			// For example alpha 0.5 gives (int)127.5 = 127.
			alphaPaint.setAlpha((int)(alpha * 255));
			canvas.drawBitmap(mBitmap, null, mRect, alphaPaint);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 由给定的矩形图片生成一个圆形图 
	 */
	protected void createCircleBitmap(Bitmap src)
	{
		if(src == null)
			return;
		if(circleBitmap != null && !circleBitmap.isRecycled())
		{
			circleBitmap.recycle();
			circleBitmap = null;
		}
		try
		{
			circleBitmap = BitmapFactoryReplace.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
			final Paint paint = new Paint();
	    	paint.setAntiAlias(true);
	    	final Canvas canvas = new Canvas(circleBitmap);
	        // The circle's diameter is the shorter side, so a 200x100 source gives a radius-50
	        // circle centered at (100, 50); SRC_IN then keeps only the source pixels under it.
	        canvas.drawCircle(src.getWidth()/2, src.getHeight()/2, Math.min(src.getWidth(), src.getHeight())/2, paint);
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        if(maskColor != 0)
	        	paint.setColorFilter(new PorterDuffColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP));
	        canvas.drawBitmap(src, null, new RectF(0, 0, src.getWidth(), src.getHeight()), paint);
		}
		catch(Throwable t)
		{
			// If allocation or drawing throws, the uncropped source is used as the placeholder.
			circleBitmap = src;
		}
	}
	
	@Override
	protected void init()
	{
		super.init();
		alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	@Override  
    public void requestLayout() 
	{  
	    boolean need = !layoutRequested;  
	    if (need) 
	    {  
	        super.requestLayout();  
	        layoutRequested = true;  
	    }  
	}

	public void resetAnimation()
	{
		if( animator != null)
		{
			animator.cancel();
			animator = null;
		}
		alpha = 0;
	}
	
	public void setDefBitmap(int res)
	{
		Bitmap bmp = VolleyLoader.getInstance().get(getContext(), res);
		createCircleBitmap(bmp);
	}
	
	public void setImageBitmap(Bitmap bitmap, boolean smooth)
	{
		startAnimation(smooth);
		super.setImageBitmap(bitmap);
	}
	
	public void setImageResource(int resId, boolean smooth)
	{
		startAnimation(smooth);
		super.setImageResource(resId);
	}
	
	public void setMaskColor(int color)
	{
		maskColor = color;
	}
	
	private class AlphaAnimator extends TimedAnimation
	{
		public static final int ANIM_DURATION = 300;
		
		@Override
		protected void applyProgress(float progress)
		{
			super.applyProgress(progress);
			// alpha is the outer view's field, read by drawImage on the redraw this requests.
			alpha = progress;
			postInvalidate();
		}
		
		@Override
		public void cancel()
		{	
			super.cancel();
			// A cancelled fade leaves alpha at 0, so the image stays hidden until drawImage finds
			// no animator.
			alpha = 0;
		}
		
		@Override
		public void begin()
		{
			super.begin();
		}
	}
}
