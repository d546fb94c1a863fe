/*
 * A progress bar that draws its own background, then a fill clipped to the current fraction of its
 * width, then a centred text label on top. setText may be called from any thread because it
 * redraws through postInvalidate. Both setText and onDraw are synchronized on the bar, so a draw
 * never sees a half-set text.
 */
package com.talrovel.accuroam.activities.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.talrovel.accuroam.util.NavigationUtils;
import com.brisanix.android.accordion.utils.FontUtils;

public class TextProgressBar extends ProgressBar {

    private String text = "";

    /**
     * An opaque ARGB color used for the label.
     */
    private int textColor = 0xffdedede;

    private float textSize = 0;

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        textSize = NavigationUtils.spToPx(context);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        textSize = NavigationUtils.spToPx(context);
    }

    /**
     * Sets the text.
     * 
     * @param text the text to set
     */
    public final synchronized void setText(String text) {
        // Null is stored as empty, which onDraw treats as no text.
        if (text != null) {
            this.text = text;
        } else {
            this.text = "";
        }
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable background = getBackground();
        if (background != null) {
            background.draw(canvas);
        }

        Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null) {
            // Progress 30 of max 120 gives 0.25, so on a bar 200 pixels wide the fill spans 50
            // pixels.
            double progress = (double)getProgress() / (double)getMax();

            Rect rect = new Rect(0, 0, 0, 0);
            // Saves the current clip so it can be restored after the fill is drawn.
            canvas.getClipBounds(rect);

            int width = (int)(progress * getWidth());
            int height = getHeight();

            progressDrawable.setBounds(new Rect(0, 0, width, height));
            // REPLACE sets the clip to the fill rectangle regardless of the earlier clip, and the
            // saved bounds are restored right after so the text is not cut off.
            canvas.clipRect(new Rect(rect.left, rect.top, width, rect.bottom),
                    Region.Op.REPLACE);

            progressDrawable.draw(canvas);
            canvas.clipRect(rect, Region.Op.REPLACE);
        }

        // Text made only of whitespace counts as empty and is not drawn.
        boolean empty = text == null || text.trim().equals("");

        if (!empty) {
            Paint textPaint = new Paint();
            textPaint.setTypeface(FontUtils.getTypeface(getContext().getAssets()));
            textPaint.setAntiAlias(true);
            textPaint.setColor(textColor); 
            textPaint.setTextSize(textSize);

            Rect textBounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);

            // The text bounds are measured from the baseline origin, so centerY is negative for
            // glyphs above it; subtracting it moves the baseline down to centre the glyphs rather
            // than the origin.
            int x = (getWidth() / 2) - textBounds.centerX();
            int y = (getHeight() / 2) - textBounds.centerY();

            canvas.drawText(text, x, y, textPaint);

        }
    }
}
