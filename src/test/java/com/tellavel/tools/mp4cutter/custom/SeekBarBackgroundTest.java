/*
 * On a 1000 ms bar, a mark set across the other one is moved so the range spans 100, kept within 0
 * and max. For example, start 500 then end 300 gives 500 to 600, and start 950 then end 900 gives
 * 900 to 1000.
 */
package com.tellavel.tools.mp4cutter.custom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SeekBarBackgroundTest {
    private static void assertMarks(SeekBarBackground marks, int start, int end) {
        assertEquals(start, marks.getStartRecord());
        assertEquals(end, marks.getEndRecord());
    }

    @Test
    public void marksThatCrossAreKeptAHundredApartWithinZeroAndMax() {
        SeekBarBackground marks = new SeekBarBackground(1000, 10);
        marks.startRecord(500);
        marks.endRecord(300);
        assertMarks(marks, 500, 600);
        marks.endRecord(800);
        marks.startRecord(800);
        assertMarks(marks, 700, 800);
        marks.resetEndRecord();
        marks.startRecord(950);
        marks.endRecord(900);
        assertMarks(marks, 900, 1000);

        // A fresh background with the end set first: end 50, then start 60, gives 0 to 100.
        marks = new SeekBarBackground(1000, 10);
        marks.endRecord(50);
        marks.startRecord(60);
        assertMarks(marks, 0, 100);
    }
}
