/*
 * A splash view that draws a centred logo with four dots above it and makes the first dot bounce.
 * Each onDraw advances the bounce through updatePhysics and invalidates itself, which keeps
 * redrawing only while onVisibilityChanged reports the view visible. recycle frees the bitmaps,
 * after which onDraw must not run.
 */
package viva.android.tv.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import viva.android.tv.R;

public class Splash extends View {

	public static final String TAG = Splash.class.getName();
	
	private long mLastTime;
	Paint paint;
	Bitmap[] dots;
	Bitmap logo;
	private int mCanvasHeight,mCanvasWidth;
	int[][] dotPos = new int[][]{
			{71+26,18},{114+26,72},{168+26,74},{225+26,27},
	};
	int startV = 6*6;
	int v = startV;
	int s = 0;
	int t = 0;
	int g = 4;
	int dv = 10;
	boolean mDraw=true;
	
	public Splash(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		Resources res = context.getResources();
		
		dots = new Bitmap[4];
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled=false;
		dots[0] = BitmapFactory.decodeResource(res, R.drawable.dot0,opts);
		dots[1] = BitmapFactory.decodeResource(res, R.drawable.dot1,opts);
		dots[2] = BitmapFactory.decodeResource(res, R.drawable.dot2,opts);
		dots[3] = BitmapFactory.decodeResource(res, R.drawable.dot3,opts);
		logo = BitmapFactory.decodeResource(res, R.drawable.splash,opts);
	}
	
	public void updatePhysics() {
		long now = System.currentTimeMillis();
		// Advances at most one step per 100 ms, however often the view redraws.
		if((now - mLastTime) >= 100) {
			mLastTime=now;
			t++;
			// Height s = v*t - g*t*t: with v 36 and g 4 it peaks at 80 for t 4 and 5 and returns
			// to 0 at t 9, then v halves to 18, 9, 4, 2, 1 and 0, each bounce lower.
			s = v*t-g*t*t;
			if(s<=0){
				s=0;
				v /= 2;
				t=0;
			}
			
			if(v<=0 && s<=0) {
				// Once v has reached 0 the bounce restarts at full height.
				v=startV;
				t=0;
				s = 0;
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.mCanvasWidth = w;
		this.mCanvasHeight=h;
	}
	
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		final int rectW = this.mCanvasWidth;
		final int rectH = this.mCanvasHeight;
		final int x = (rectW - logo.getWidth())/2;
		final int y = (rectH - logo.getHeight())/2;
		c.drawRect(0, 0,rectW, rectH, paint);
		c.drawBitmap(logo, x, y, null);
		
		for(int i=0;i<dots.length; i++) {
			// dotPos offsets are from the logo's top left and are subtracted from y, so the dots
			// sit above it; s lifts only the first dot.
			c.drawBitmap(dots[i], x+dotPos[i][0], y-dotPos[i][1] - (i==0?s:0), null);
		}
		
		if(mDraw) {
			this.updatePhysics();
			this.invalidate();
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		mDraw = (visibility==View.VISIBLE);
	}
	
	public void recycle() {
		if(this.dots!=null) {
			for(int i=0;i<dots.length; i++) {
				dots[i].recycle();
			}
		}
		dots = null;
		if(logo!=null) {
			logo.recycle();
		}
	}
}
