/*
 * Lays out and paints one barrage on a single line. measure stores the outer size in paintWidth
 * and paintHeight, and drawDanmaku reads those fields back to place the bubble and the content
 * box, so a barrage must be measured before it is drawn. Both methods find the leading replacement
 * span through leadingSpan and treat it as an icon ahead of the text. The bubble paint and
 * rectangle are fields reused by every drawBubble call on one instance.
 */
package com.xiaomi.barrage.danmu.model.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import com.xiaomi.barrage.danmu.model.AlphaValue;
import com.xiaomi.barrage.danmu.model.BaseBarrage;

/**
 * Paints a barrage as one line: the bubble of its style behind it, the image span at the start of
 * its text (if any) at the left, then the text through drawStroke, all inside its paddings.
 */
public class SpannedCacheStuffer extends BaseCacheStuffer {
    /**
     * Colour and alpha are set again on each drawBubble call, so nothing carries over from the
     * previous barrage.
     */
    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    @Override
    public void measure(BaseBarrage danmaku, TextPaint paint, boolean fromWorkerThread) {
        CharSequence text = danmaku.text;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height starts at the font's line height and grows only if the icon is taller; width
        // collects the icon, then the text after it.
        float width = 0;
        float height = fm.descent - fm.ascent;
        int start = 0;
        ReplacementSpan icon = leadingSpan(text);
        if (icon != null) {
            // The text is measured from the span's end, so the characters under the icon are not
            // counted twice.
            start = ((Spanned) text).getSpanEnd(icon);
            Paint.FontMetricsInt iconFm = new Paint.FontMetricsInt();
            width = icon.getSize(paint, text, 0, start, iconFm);
            height = Math.max(height, iconFm.descent - iconFm.ascent);
        }
        width += paint.measureText(text, start, text.length());
        // Outer size is content plus paddings: with paddings 10 and 10, an icon of 40 and text of
        // 80, paintWidth is 140.
        danmaku.paintWidth = danmaku.paddingleft + width + danmaku.paddingright;
        danmaku.paintHeight = danmaku.paddingtop + height + danmaku.paddingbottom;
    }

    @Override
    public void drawDanmaku(BaseBarrage danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        drawBubble(danmaku, canvas, left, top);
        CharSequence text = danmaku.text;
        float contentLeft = left + danmaku.paddingleft;
        float contentTop = top + danmaku.paddingtop;
        float contentBottom = top + danmaku.paintHeight - danmaku.paddingbottom;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the ascent-to-descent box in the content box: with contentTop 10, contentBottom
        // 50, ascent -30 and descent 8, the baseline is (10 + 50 + 30 - 8) / 2 = 41, so the text
        // spans 11 to 49.
        float baseline = (contentTop + contentBottom - fm.ascent - fm.descent) / 2;
        ReplacementSpan icon = leadingSpan(text);
        if (icon != null) {
            icon.draw(canvas, text, 0, ((Spanned) text).getSpanEnd(icon), contentLeft, (int) contentTop,
                    (int) baseline, (int) contentBottom, paint);
        }
        drawStroke(danmaku, text.toString(), canvas, contentLeft, baseline, paint);
    }

    /** Draws one line of the text with its baseline at top. */
    public void drawStroke(BaseBarrage danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        canvas.drawText(lineText, left, top, paint);
    }

    /** A plain shape per bubble style: capsule, box, oval, rounded box; in the barrage's alpha. */
    private void drawBubble(BaseBarrage danmaku, Canvas canvas, float left, float top) {
        mBubblePaint.setColor(Color.BLACK);
        // Clamps the alpha into 0..AlphaValue.MAX before the cast, so a negative or oversized
        // value never reaches setAlpha.
        mBubblePaint.setAlpha((int) Math.max(0, Math.min(AlphaValue.MAX, danmaku.barrageAlpha)));
        mRect.set(left, top, left + danmaku.paintWidth, top + danmaku.paintHeight);
        // Corner radii follow the height: for h 40 the default case uses 20, a capsule with round
        // ends, and case 3 uses 10.
        float h = danmaku.paintHeight;
        switch (danmaku.bubbleStylePosition) {
            case 1:
                canvas.drawRect(mRect, mBubblePaint);
                break;
            case 2:
                canvas.drawOval(mRect, mBubblePaint);
                break;
            case 3:
                canvas.drawRoundRect(mRect, h / 4, h / 4, mBubblePaint);
                break;
            default:
                canvas.drawRoundRect(mRect, h / 2, h / 2, mBubblePaint);
                break;
        }
    }

    private static ReplacementSpan leadingSpan(CharSequence text) {
        // Plain or empty text can hold no span, and the length check keeps getSpans(0, 1) within
        // bounds.
        if (!(text instanceof Spanned) || text.length() == 0) {
            return null;
        }
        Spanned spanned = (Spanned) text;
        // getSpans(0, 1) can also return spans that only touch that range, so only one starting at
        // index 0 counts; the first found wins.
        for (ReplacementSpan span : spanned.getSpans(0, 1, ReplacementSpan.class)) {
            if (spanned.getSpanStart(span) == 0) {
                return span;
            }
        }
        return null;
    }
}
