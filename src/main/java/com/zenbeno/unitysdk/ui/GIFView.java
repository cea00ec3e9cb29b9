/*
 * Plays the raw "loading" animation as a Movie, looping it by elapsed time. onMeasure scales it
 * uniformly to fit the size the parent allows, onLayout centres it, and onDraw draws the current
 * frame and then requests the next one. The measured scale and offsets are fields that these
 * callbacks pass along in layout order.
 */
package com.zenbeno.unitysdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zenbeno.unitysdk.R;

import java.io.IOException;
import java.io.InputStream;

public class GIFView extends View {
	private Movie mMovie;

	private float mScaleH = 1.0F;
	private float mScaleW = 1.0F;
	private long mMovieStart = 0L;
	private int mMeasuredMovieWidth;
	private int mMeasuredMovieHeight;
	private float mLeft;
	private float mTop;

	public GIFView(Context context) {
		super(context);
		this.initializeView();
	}

	public GIFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initializeView();
	}

	public GIFView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initializeView();
	}

	private void initializeView() {
		InputStream is = this.getContext().getResources().openRawResource(R.raw.loading);
		mMovie = Movie.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
		}
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	Paint paint;

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie != null) {
			int movieWidth = mMovie.width();
			int movieHeight = mMovie.height();
			float scaleW;
			// With no size limit on an axis, its scale stays 1.
			if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				scaleW = (float)MeasureSpec.getSize(widthMeasureSpec) / movieWidth;
			} else {
				scaleW = 1.0F;
			}

			float scaleH;
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				scaleH = (float)MeasureSpec.getSize(heightMeasureSpec) / movieHeight;
			} else {
				scaleH = 1.0F;
			}

			// Using the smaller of the two scales for both axes keeps the aspect ratio. A 200x100
			// movie with a 300x300 limit gets scales 1.5 and 3, so 1.5 is used and the view
			// measures 300x150.
			this.mScaleH = this.mScaleW = Math.min(scaleH, scaleW);
			this.mMeasuredMovieWidth = (int)(movieWidth * this.mScaleW);
			this.mMeasuredMovieHeight = (int)(movieHeight * this.mScaleH);
			this.setMeasuredDimension(this.mMeasuredMovieWidth, this.mMeasuredMovieHeight);
		} else {
			this.setMeasuredDimension(this.getSuggestedMinimumWidth(), this.getSuggestedMinimumHeight());
		}

	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Centres the scaled movie when the view ends up larger than its measured size.
		this.mLeft = (this.getWidth() - this.mMeasuredMovieWidth) / 2.0F;
		this.mTop = (this.getHeight() - this.mMeasuredMovieHeight) / 2.0F;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = SystemClock.uptimeMillis();
		// Zero marks "not started", so playback time counts from the first draw.
		if (this.mMovieStart == 0L) {
			this.mMovieStart = now;
		}

		if (this.mMovie != null) {
			int dur = this.mMovie.duration();
			// A zero duration is replaced with 1000 so the modulo below never divides by zero.
			if (dur == 0) {
				dur = 1000;
			}

			// Loops by elapsed time. With dur 800 and 2100 ms elapsed, frame time is 500.
			int relTime = (int)((now - this.mMovieStart) % dur);
			this.mMovie.setTime(relTime);
			canvas.save(1);
			canvas.scale(this.mScaleW, this.mScaleH);
			// The offsets are divided by the scale because the canvas is already scaled, so they
			// land at mLeft and mTop in view pixels.
			this.mMovie.draw(canvas, this.mLeft / this.mScaleW, this.mTop / this.mScaleH, this.paint);
			canvas.restore();
			// Requests another draw, which keeps the animation running for as long as the view is
			// drawn.
			this.invalidate();
		}

	}
}
