/*
 * Lets the user pick one option from a two-column grid and reports it through a callback.
 * showSelect stores the listener in a static field and passes the options and title in the intent;
 * a tap closes the screen and calls the listener with the option and its index.
 */
package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.velvono.abs.AbsActivity;

/**
 * Offers the options in a grid; the tapped one is handed to the listener.
 */
public class GridSelectActivity extends AbsActivity implements AdapterView.OnItemClickListener {
    /**
     * Static and shared: each showSelect replaces it, so the latest caller's listener receives the
     * pick.
     */
    private static onDoneListener sListener;
    private String[] mOptions;

    public interface onDoneListener {
        void onDone(String value, int index);
    }

    public static void showSelect(Activity act, onDoneListener listener, String[] options) {
        showSelect(act, listener, options, "");
    }

    public static void showSelect(Activity act, onDoneListener listener, String[] options, String title) {
        sListener = listener;
        Intent i = new Intent(act, GridSelectActivity.class);
        i.putExtra("options", options);
        i.putExtra("title", title);
        act.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        needAd = false;
        super.onCreate(savedInstanceState);
        mOptions = getIntent().getStringArrayExtra("options");
        GridView grid = new GridView(this);
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mOptions));
        grid.setOnItemClickListener(this);
        setTitleContent(getIntent().getStringExtra("title")).addView(grid);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        finish();
        // Runs after finish is requested, so the screen is already closing; mOptions[position]
        // matches the tapped cell because the adapter was built from the same array.
        sListener.onDone(mOptions[position], position);
    }
}
