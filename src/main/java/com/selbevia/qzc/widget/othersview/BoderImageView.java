/*
 * Draws a 2dp white frame over the image, just inside the view's edges.
 */
package com.selbevia.qzc.widget.othersview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带白色边框的ImageView（用于头像）：在图片上沿视图边缘画一圈2dp的白边。
 */
public class BoderImageView extends ImageView {
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BoderImageView(Context context) {
		this(context, null);
	}

	public BoderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		// 2dp in pixels, e.g. 4 px at density 2.
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn first, so the frame lies on top of it.
		super.onDraw(canvas);
		// The stroke is centred on the rectangle, so it is inset by half its width to stay inside.
		float half = borderPaint.getStrokeWidth() / 2;
		// At density 2 the stroke is 4 px and half is 2, so the rectangle's edges sit 2 px in and
		// the line covers 0 to 4 px from each side.
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
	}
}
