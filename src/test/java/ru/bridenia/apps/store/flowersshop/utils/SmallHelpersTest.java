/*
 * Tests two small helpers: ViewUtil.resizeText shrinks a TextView's text size until the text fits
 * its width or reaches a floor, and CalendarUtils.dateFromComponents builds midnight in a zone
 * from day, month and year.
 */
package ru.bridenia.apps.store.flowersshop.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/**
 * Native graphics makes measureText use real font metrics, so the width checks mean something.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SmallHelpersTest {

    @Test
    public void resizeTextFitsTheWidthDownToTheFloor() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // The view is laid out 300 pixels wide before resizing, since the fit is judged against
        // that width.
        view.layout(0, 0, 300, 60);
        view.setText("Red roses, fifteen of them");
        ViewUtil.resizeText(view, 40, 10);
        assertTrue(view.getTextSize() < 40);
        // The shrunk text must fit the 300-pixel width, with 1 pixel of slack for rounding.
        assertTrue(view.getPaint().measureText(view.getText().toString()) <= 301);

        view.setText("Red roses, fifteen of them, with a card, a vase and a big ribbon");
        ViewUtil.resizeText(view, 40, 16);
        // This text cannot fit even at the floor, so resizing stops at exactly 16.
        assertEquals(16f, view.getTextSize(), 0.01);
    }

    @Test
    public void dateFromComponentsIsMidnightInTheZone() {
        ZoneId zone = ZoneId.of("Asia/Yekaterinburg");
        assertEquals(ZonedDateTime.of(2024, 2, 29, 0, 0, 0, 0, zone).toInstant().toEpochMilli(),
                CalendarUtils.dateFromComponents(29, 1, 2024, TimeZone.getTimeZone(zone)).getTime());
    }
}
