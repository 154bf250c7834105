/*
 * Underline span that asks the text paint for an underline in its own color, leaving the text
 * color untouched when that works.
 */
package cn.jalnotia.costoon.view;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

import java.lang.reflect.Method;

public class ColorUnderlineSpan extends UnderlineSpan {
    private int mColor;

    public ColorUnderlineSpan(int color) {
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The colored underline setter is hidden, so it is called via reflection
        try {
            Method method = TextPaint.class.getMethod("setUnderlineText", int.class, float.class);
            method.invoke(ds, mColor, 3.0f);
        } catch (Exception e) {
            // If the reflective lookup or call fails for any reason, the text itself is tinted and
            // given an ordinary underline instead.
            ds.setColor(mColor);
            ds.setUnderlineText(true);
        }
    }
}
