/*
 * Checks FormatParser's JSON parsing: sizes come out in input order with their width and height.
 * Input that is empty, malformed or lacks a usable sizes list leaves the list empty, even after an
 * earlier good parse.
 */
package com.tony.molink.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FormatParserTest {

    @Test
    public void readsSizesInOrder() {
        FormatParser parser = new FormatParser();
        parser.parseJsonFormat("{\"sizes\":[{\"width\":640,\"height\":480},{\"width\":1920,\"height\":1080}]}");
        assertEquals(2, parser.getmPreviewSizes().size());
        assertEquals(1920, parser.getmPreviewSizes().get(1).width);
        assertEquals(1080, parser.getmPreviewSizes().get(1).height);
    }

    @Test
    public void malformedOrEmptyInputGivesNoSizesAndDropsEarlierOnes() {
        for (String input : new String[]{"", "{", "{\"sizes\":[{\"width\":640}]}", "{\"formats\":[]}", "{\"sizes\":[]}"}) {
            FormatParser parser = new FormatParser();
            // A good parse comes first, so an empty result shows that the later call cleared the
            // earlier sizes rather than never filling any.
            parser.parseJsonFormat("{\"sizes\":[{\"width\":640,\"height\":480}]}");
            parser.parseJsonFormat(input);
            assertTrue(input, parser.getmPreviewSizes().isEmpty());
        }
    }
}
