package com.am.svg.parser;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.am.svg.SvgElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Saved annotations come back as they were: a stored tag parses into an element that writes the same tag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SvgParserTest {

    private static String roundTrip(String tag) throws Exception {
        // Only the first parsed element is checked. A tag that parses into nothing fails here with
        // an index error.
        SvgElement element = SvgParser.parse(tag).getElements().get(0);
        return element.tagGenerate();
    }

    @Test
    public void rectangleAndTextKeepTheirShapeAndStyle() throws Exception {
        // Whole strings are compared, so the double space before width and the six-decimal opacity
        // must come back exactly as written.
        String rect = "<rect x=\"10\" y=\"20\" rx=\"5\" ry=\"5\"  width=\"150\" height=\"100\" style=\"fill:none;"
                + "stroke:rgb(255,0,0);stroke-opacity:1.000000;stroke-width:3;stroke-linecap:round;"
                + "stroke-linejoin:round;stroke-miterlimit:3;\"/>";
        assertEquals(rect, roundTrip(rect));

        String text = "<textArea x=\"30\" y=\"40\" width=\"120\" height=\"24\" style=\"fill:rgb(0,0,255);stroke:none;"
                + "stroke-opacity:1.000000;font-family:serif;font-weight:Bold;font-style:normal;font-size:18;"
                + "text-align:center\">a &lt; b</textArea>";
        assertEquals(text, roundTrip(text));
    }
}
