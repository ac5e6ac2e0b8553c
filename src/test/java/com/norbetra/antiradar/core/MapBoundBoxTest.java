/*
 * Checks the region rules of MapBoundBox: a box built from 0, 10, 4, 2 has its centre at longitude
 * 2, latitude 6, holds its corner (4, 2), and getArrayBoundBox spans every box in a list.
 */
package com.norbetra.antiradar.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The region rules that map packages and the suggested download rest on. */
public class MapBoundBoxTest {

    @Test
    public void boxContainsItsEdgesAndCentreAndGrowsOverAList() {
        MapBoundBox box = new MapBoundBox(0, 10, 4, 2);
        MapPoint centre = box.getCenter();
        assertEquals(2, centre.getLon(), 1e-9);
        assertEquals(6, centre.getLat(), 1e-9);
        assertTrue(box.contains(centre));
        assertTrue(box.contains(new MapPoint(4, 2)));
        // A point 0.1 past the east edge, at the centre latitude, lies outside.
        assertFalse(box.contains(new MapPoint(4.1, 6)));

        MapBoundBox all = MapBoundBox.getArrayBoundBox(Arrays.asList(box, new MapBoundBox(-2, 12, 3, 1)));
        assertTrue(all.contains(new MapPoint(-2, 12)));
        assertTrue(all.contains(new MapPoint(4, 1)));
    }
}
