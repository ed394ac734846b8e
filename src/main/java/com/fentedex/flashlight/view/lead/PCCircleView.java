/*
 * Draws a circular gauge: a half-transparent track circle with a colored arc on top whose sweep
 * follows an integer percentage. startRate animates that percentage from 1 up to a target on a
 * background thread, which sleeps 30 ms per step and posts each value to a Handler created with
 * the view. Each posted step picks the arc color, tells the listener and redraws. A call made
 * before the first measure is stored and replayed from onMeasure.
 */
package com.fentedex.flashlight.view.lead;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.flashlightfk.R;

public class PCCircleView extends View {
	public PCCircleView(Context context) {
		super(context);
		initPaints(context);
	}

	public PCCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	private void initPaints(Context context) {
		appContext = context;

		mTrackPaint.setColor(context.getResources().getColor(R.color.white_50));
		mTrackPaint.setAntiAlias(true);
		mTrackPaint.setStyle(Style.STROKE);
		mTrackPaint.setStrokeWidth(10);
		mTrackPaint.setDither(true);
		mTrackPaint.setStrokeCap(Cap.ROUND);
	}

	Context appContext;
	Paint mTrackPaint = new Paint();
	Paint mProgressPaint = new Paint();
	Handler uiHandler = new Handler();
	boolean isMeasured = false;
	boolean pendingRate = false;
	
	int progress = 0;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The center sits in the square of side mDiameter at the view's top-left corner, not in
		// the middle of a non-square view.
		int cx = mDiameter * 1 / 2;
		int cy = mDiameter * 1 / 2;

		// The 20 px inset matches the RectF inset below, so the arc lies exactly on the track.
		int radius = mDiameter / 2 - 20;
		canvas.drawCircle(cx, cy, radius, mTrackPaint);
		// The arc starts at 270 degrees (the top) and sweeps clockwise; integer math, e.g.
		// progress 45 gives 45*360/100 = 162 degrees.
		canvas.drawArc(new RectF(20, 20, mDiameter - 20, mDiameter - 20), 270, progress * 360 / 100, false, mProgressPaint);
	}

	int mViewWidth;
	int mViewHeight;
	int mDiameter;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size is captured once, so later re-measures keep the first diameter; e.g. 300x400
		// gives 300.
		if(!isMeasured){
			isMeasured = true;
			
			mViewWidth = getMeasuredWidth();
			mViewHeight = getMeasuredHeight();
			mDiameter =  mViewWidth < mViewHeight? mViewWidth : mViewHeight;
			mProgressPaint.setAntiAlias(true);
			mProgressPaint.setStyle(Style.STROKE);
			mProgressPaint.setStrokeWidth(11);
			mProgressPaint.setStrokeCap(Cap.ROUND);
			mProgressPaint.setDither(true);
		}
		// Replays a startRate deferred before measuring; it runs now because isMeasured is true,
		// and startRate clears pendingRate.
		if(pendingRate){
			startRate(targetRate);
		}
	}

	
	int targetRate = 0;

	public interface RateListener{
		public void setTvRate(int rate);
		
		public void onAnimFinished();
	}
	RateListener rateListener = null;
	public void setTvRate(RateListener listener) {
		this.rateListener = listener;
	}

	public void startRate(final int rate) {
		this.targetRate  = rate;
		// When not yet measured, only the target is stored and no thread starts.
		pendingRate = !isMeasured;
		
    	if(isMeasured){
    		new Thread(new Runnable() {
    			
    			@Override
    			public void run() {
    				int step = 0;
                	// A rate of zero or less skips the loop, so only onAnimFinished is posted.
                	while (step < rate) {
                		try {
        					Thread.sleep(30);
        				} catch (InterruptedException e) {
        					e.printStackTrace();
        				}
                 
                		// A final copy is needed for the inner Runnable; values run from 1 to
                		// rate.
                		final int current = step + 1;
                		
                		uiHandler.post(new Runnable() {
    						
    						@Override
    						public void run() {
                        		progress = current;
                        		// Below 60 is green, 60 to 79 is pc_circle_bg, and 80 and up is
                        		// red.
                        		if (progress < 60)
                        			mProgressPaint.setColor(getResources().getColor(R.color.green));
                        		else if (progress < 80)
                        			mProgressPaint.setColor(getResources().getColor(R.color.pc_circle_bg));
                        		else
                        			mProgressPaint
                        			.setColor(getResources().getColor(R.color.red));
                        		if(rateListener != null)
                        			rateListener.setTvRate(progress);
                        		
                        		invalidate();//刷新界面
    						}
    					});
                		 
                	  	step ++;//更新进度
                	}
                	// Posted after every step on the same handler, so it runs after the last
                	// progress update.
                	uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(rateListener != null)
                    			rateListener.onAnimFinished();
						}
					});
    			}
    		}).start();
    	}

	}
}
