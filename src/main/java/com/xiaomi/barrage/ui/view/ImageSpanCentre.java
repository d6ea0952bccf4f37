/*
 * Draws an image span centred vertically in its line, and reports font metrics sized around the
 * image, not around the text.
 */
package com.xiaomi.barrage.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class ImageSpanCentre extends ImageSpan{
	public ImageSpanCentre(Drawable b, int verticalAlignment) {
		super(b, verticalAlignment);
	}
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x,  
			int top, int y, int bottom, Paint paint) {
		try{
			Drawable b = getDrawable();
			canvas.save();
			// Centres the image height in the line box; with top 0, bottom 40 and an image 20
			// tall, the offset is (40-20)/2+0 = 10.
			int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
			canvas.translate(x, transY);
			b.draw(canvas);
			canvas.restore();
		}catch(Exception e) {}
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			try{  
				Drawable d = getDrawable();
				Rect rect = d.getBounds();
				if (fm != null) {
					Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
					
					int fontHeight = fmPaint.bottom - fmPaint.top;

					int drHeight = rect.bottom - rect.top;

					// A quarter of the font height moves the image above centre; with font height
					// 40 and image height 30, ascent is -15-10 = -25 and descent is 15-10 = 5.
					int centerY = fontHeight / 4;
					int padding = drHeight/2 - centerY;
					
					fm.ascent = -drHeight/2 - centerY; 
					fm.top = fm.ascent; 
					fm.bottom = padding;
					fm.descent = padding; 
					
				}  	
				// The reported width is the right edge of the bounds, and 20 is returned if any
				// step throws.
				return rect.right; 
			}catch (Exception e) {
				return 20;
			}

	}
}
