/*
 * Draws a number on a rounded badge and wraps it in a one-character span.
 */
package cn.nekocode.badge;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Stand-in for nekocode's BadgeDrawable (not served by any registry): a red rounded badge with a
 * white number centred on it, sized from its text.
 */
public class BadgeDrawable extends Drawable {

    private static final int BADGE_COLOR = 0xffcc3333;

    private final String text;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private final RectF rect = new RectF();

    private BadgeDrawable(int number) {
        this.text = String.valueOf(number);
        float density = Resources.getSystem().getDisplayMetrics().density;
        padding = Math.round(3 * density);
        badgePaint.setColor(BADGE_COLOR);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(11 * density);
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent) + 2 * padding;
    }

    @Override
    public int getIntrinsicWidth() {
        int width = (int) Math.ceil(textPaint.measureText(text)) + 2 * padding;
        return Math.max(width, getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        float radius = Math.min(rect.width(), rect.height()) / 2f;
        canvas.drawRoundRect(rect, radius, radius, badgePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, rect.centerX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        badgePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * One placeholder character shown as this badge.
     */
    public SpannableString toSpannable() {
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
        SpannableString spannable = new SpannableString(" ");
        spannable.setSpan(new ImageSpan(this, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Only number badges exist here, so type(int) is accepted and the number is drawn.
     */
    public static class Builder {

        private int number;

        /**
         * This stub ignores the argument and always draws the number, unlike the library, where
         * the type chooses the badge's style.
         */
        public Builder type(int type) {
            return this;
        }

        public Builder number(int number) {
            this.number = number;
            return this;
        }

        public BadgeDrawable build() {
            return new BadgeDrawable(number);
        }
    }
}
