/*
 * A view that draws one bitmap at (x, y) and moves it from a background thread along a path chosen
 * by direction: UP, DOWN or LEFT. The caller must set width, phoneheight, height and direction
 * before startAnimation, because run reads them to pick the sprite and its start point. Any other
 * direction value makes the thread end at once. Each step sleeps SLEEPTIME ms, updates the
 * position and posts invalidate to the UI thread, so onDraw repaints at the new point. The loop
 * ends when stopAnimation clears animating, which the thread also does itself after moving the
 * sprite to a far coordinate.
 */
package com.zaldalia.tutorial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.zaldalia.swipecorrection.R;

public class SwipingAnimation extends View {

	int DOWN = 2, UP = 1,LEFT = 4,RIGHT = 3;
	int x, y;
	Bitmap kong;
	int width, phoneheight,direction;
	boolean animating;

	int h = 1;

	int SLEEPTIME = 1, count = 0,count2 = 0, height;

	Activity mContext;

	public SwipingAnimation(Context context) {
		super(context);
		// The cast requires an Activity context, because the thread posts redraws through
		// runOnUiThread.
		this.mContext = (Activity)context;
		kong = BitmapFactory.decodeResource(context.getResources(), R.drawable.zaldalia_sym);
	}

	/**
	 * mThread is created once with the view, and a Java Thread can be started only once, so a
	 * second call throws IllegalThreadStateException.
	 */
	public void startAnimation() {
		mThread.start();
	}

	public void stopAnimation() {
		animating = false;
	}

	Thread mThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
				
				if(direction==UP){
					kong = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zaldalia_fly_up);
					
					x = width / 2 - 40;
					y = phoneheight - 220;
					count = 0;
					animating = true;
	
					while (animating) {
						try {
							Thread.sleep(SLEEPTIME);
							count++;
							// The first 240 iterations leave the sprite still, a pause of at least
							// 240 × SLEEPTIME ms.
							if (count > 240) {
								// The step depends on the band y is in. With height 100 and
								// phoneheight 1100, y in (800,1000] moves −3, (600,800] −8,
								// (400,600] −3, and below 400 −2, so the sprite speeds up
								// mid-path; it stops moving at height + 30.
								if (y > height + 30) {
									y = y - 2;
									if (y > height
											+ (phoneheight - height) * 0.9)
										y = y + 1;
									if (y > height
											+ (phoneheight - height) * 0.7)
										y = y + 5;
									if (y > height
											+ (phoneheight - height) * 0.5)
										y = y - 5;
									if (y > height
											+ (phoneheight - height) * 0.3)
										y = y - 1;
								}
							}
		
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									invalidate();
								}
							});
							
							// Below height + 40 the count2 countdown runs; after 201 such
							// iterations y jumps to −100 and the loop ends.
							if (y < height + 40) {
								count2++;
								if(count2>200){
									y = -100;
									stopAnimation();
								}
							}
							
						} catch (InterruptedException e) {
						}
					}// .while
				} else if(direction==DOWN){
					kong = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zaldalia_fly_down);
					x = width / 2 - 40;
					y = height;
					count = 0;
					count2 = 0;
					animating = true;

					while (animating) {
						try {
							Thread.sleep(SLEEPTIME);
							count++;
							if (count > 240) {
								// The banding mirrors UP with a +2 base: +3, +8, then +3 per step
								// in the middle bands. Motion stops at phoneheight − 230.
								if (y < phoneheight - 230) {
									y = y + 2;
									if (y > height
											+ (phoneheight - height) * 0.3)
										y = y + 1;
									if (y > height
											+ (phoneheight - height) * 0.5)
										y = y + 5;
									if (y > height
											+ (phoneheight - height) * 0.7)
										y = y - 5;
									if (y > height
											+ (phoneheight - height) * 0.9)
										y = y - 1;
								}
							}
		
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									invalidate();
								}
							});
							
							// phoneheight − 250 lies above the stop line, so the 251-iteration
							// countdown starts before the motion ends.
							if (y > phoneheight - 250) {
								count2++;
								if(count2>250){
									y = 2000;
									stopAnimation();
								}
							}
							
						} catch (InterruptedException e) {
						}
					}// .while
				} else if(direction==LEFT){
					kong = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zaldalia_fly_left);
					x = width / 2 + 250;
					y = (int) (height * 1.5);
					count = 0;
					count2 = 0;
					animating = true;

					while (animating) {
						try {
							Thread.sleep(SLEEPTIME);
							count++;
							if (count > 240) {
								// x moves from width/2 + 250 toward width/2 − 350. The net step is
								// −2 outside the bands, −3 in (−50,+50], −8 in (−150,−50] and −3
								// in (−250,−150], all relative to width/2.
								if (x > width/2 - 350) {
									x = x - 2;
									if (x < width/2 + 50)
										x = x - 1;
									if (x < width/2 - 50)
										x = x - 5;
									if (x < width/2 - 150)
										x = x + 5;
									if (x < width/2 - 250)
										x = x + 1;
								}
							}
		
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									invalidate();
								}
							});
							
							if (x < width/2 - 250) {
								count2++;
								if(count2>200){
									x = -300;
									stopAnimation();
								}
							}
							
						} catch (InterruptedException e) {
						}
					}// .while
				}//LEFT
				
		}//run
	});

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The bitmap is drawn unscaled with its top-left corner at (x, y); a new Paint and two
		// Rects are built on every frame.
		Paint p = new Paint();
		Rect src = new Rect(0, 0, kong.getWidth(), kong.getHeight());
		Rect dst = new Rect(x, y, x + kong.getWidth(), y + kong.getHeight());
		canvas.drawBitmap(kong, src, dst, p);
	}
}
