package com.velvono.wemoba;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void launchShowsHeroGrid() {
        PersonSelectActivity main = startMain();
        GridView grid = (GridView) main.findViewById(R.id.grid_heros);
        assertEquals(12, grid.getAdapter().getCount());
    }
}
