/*
 * Shrinks a TextView's text to fit its current width: the size starts at initialSize pixels and is
 * scaled down proportionally, never below restrictedSize.
 */
package ru.bridenia.apps.store.flowersshop.utils;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public class ViewUtil {

    public static void resizeText(TextView textView, int initialSize, int restrictedSize) {
        Paint textPaint = textView.getPaint();
        int targetWidth = textView.getWidth();

        // Width is zero before layout, so the text size is left untouched.
        if (targetWidth == 0)
        {
            return;
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialSize);
        // Measured at initialSize, so e.g. a 200 px width, 250 px of text and an initialSize of 20
        // give a ratio of 0.8 and a size of 16 px.
        float ratio = targetWidth / textPaint.measureText(textView.getText().toString());
        if (ratio <= 1.0f)
        {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(restrictedSize, initialSize * ratio));
        }
    }

}
