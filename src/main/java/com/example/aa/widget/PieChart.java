/*
 * Draws a ring chart of three amounts as stroked arcs. setData stores the amounts and their total,
 * then posts a redraw. onDraw turns each share into whole degrees and gives the rounding shortfall
 * to the largest share, so the arcs total 360. It draws frozen, available, then invest clockwise
 * from 120°. A total of zero or less draws a plain grey ring instead.
 */
package com.example.aa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * <p>
 * 描述：饼状图<br/>
 */

public class PieChart extends View {


	/**画笔粗细*/
	private int roundWidth = 10;

	/** 各项金额 */
	private long mAvailable = 0;
	private long mInvest = 0;
	private long mFrozen = 0;
	/**
	 * Sum of the three amounts, recomputed in setData.
	 */
	private long mAll = 0;

	private Paint paint = new Paint();

	public PieChart(Context context){
		this(context, null);
	}

	public PieChart(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

			/**
			 * 获取控件的宽度，减去画笔的宽度，获取圆的中心坐标
			 */
		int centre = getWidth() / 2;
		// The stroke is centered on the radius, so it is inset by half the stroke width to stay
		// inside the view. For width 200: centre 100, radius 95.
		int radius = centre - roundWidth / 2;
		if (mAll <= 0) {
			paint.setColor(Color.parseColor("#f0f0f0"));
			/**
			 * 画出圆轮廓
			 */
			canvas.drawCircle(centre, centre, radius, paint);

		} else{
			RectF oval = new RectF(centre - radius, centre - radius, centre
					+ radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

			float startAngle = 120;
			// Integer division truncates. Example: frozen 4, invest 2, available 1 (total 7) gives
			// 205, 102 and 51, summing to 358; the largest, frozen, becomes 360 - 102 - 51 = 207.
			long progressFrozen = mFrozen * 360 / mAll;
			long progressInvest = mInvest * 360 / mAll;
			long progressAvailable = mAvailable * 360 / mAll;
			/**
			 * 要始终保证总的圆弧360， 三个扇形角度和与360的差值的处理方式是加到当前最大值上
			 */
			if(progressFrozen + progressInvest + progressAvailable != 360){
				long tmp = Math.max(progressAvailable, Math.max(progressFrozen, progressInvest));
				// Ties go to frozen first, then invest, then available.
				if(tmp == progressFrozen){
					progressFrozen = 360 - progressInvest - progressAvailable;
				}else if(tmp == progressInvest){
					progressInvest = 360 - progressFrozen - progressAvailable;
				}else if(tmp == progressAvailable){
					progressAvailable = 360 - progressInvest - progressFrozen;
				}
			}

			// Zero-degree shares are skipped, so the next arc starts where the previous one ended.
			if(progressFrozen > 0) {
				paint.setColor(Color.parseColor("#ff7473"));
				/**
				 * 根据进度画圆弧
				 */
				canvas.drawArc(oval, startAngle, progressFrozen, false, paint);

				startAngle += progressFrozen;
				// Keeps the start angle within 0 to 359.
				if (startAngle >= 360) {
					startAngle -= 360;
				}
			}

			if(progressAvailable > 0) {
				paint.setColor(Color.parseColor("#47b8e0"));
				/**
				 * 根据进度画圆弧
				 */
				canvas.drawArc(oval, startAngle, progressAvailable, false, paint);

				startAngle += progressAvailable;
				if (startAngle >= 360) {
					startAngle -= 360;
				}
			}

			if(progressInvest > 0) {
				paint.setColor(Color.parseColor("#ffc952"));
				/**
				 * 根据进度画圆弧
				 */
				canvas.drawArc(oval, startAngle, progressInvest, false, paint);
			}
		}
	}

	public void setData(long available, long invest, long frozen){
		mAvailable = available;
		mInvest = invest;
		mFrozen = frozen;
		mAll = mAvailable + mInvest + mFrozen;
		// postInvalidate lets setData be called off the UI thread.
		postInvalidate();
	}
}
