/*
 * Drives MainActivity through a real list click under Robolectric and checks the intent that the
 * click starts. tapWallpaper is also used by ZoomInZoomOutTest, which opens the viewer with the
 * intent it returns.
 */
package com.cyveren.cyveren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity, taps the wallpaper at position and returns the intent it starts. */
    static Intent tapWallpaper(int position) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.getListView();
        // The position is passed as both position and id, and performItemClick hands them on to
        // onListItemClick.
        list.performItemClick(list.getChildAt(position), position, position);
        // Gives null if the tap started nothing, so callers then fail when they read the intent.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tappingAWallpaperOpensItInZoomInZoomOut() {
        Intent intent = tapWallpaper(1);
        assertEquals(ZoomInZoomOut.class.getName(), intent.getComponent().getClassName());
        // Position 1 must be wall_orange named Orange, which ties this test to the order of both
        // resource arrays.
        assertEquals(R.drawable.wall_orange, intent.getIntExtra("res", -1));
        assertEquals("android.resource://com.cyveren.cyveren/" + R.drawable.wall_orange, intent.getStringExtra("uripath"));
        assertEquals("Orange", intent.getStringExtra("wallname"));
    }
}
