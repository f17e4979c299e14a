/*
 * Shows plain text in a scrolling view under a title; viewDocActivity packs the text and title
 * into the intent and onCreate reads them back.
 */
package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.common.utils.Utils;

/**
 * A text document under its title, with an optional hint below the text.
 */
public class DocViewActivity extends AbsActivity {

    public static void viewDocActivity(String text, String title, Activity act, String hint) {
        Intent i = new Intent(act, DocViewActivity.class);
        // A hint is appended after a blank line: text "A" with hint "B" becomes "A\n\nB"; a null
        // or empty hint leaves the text alone.
        i.putExtra("text", Utils.exist(hint) ? text + "\n\n" + hint : text);
        i.putExtra("title", title);
        act.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        TextView txt = new TextView(this);
        txt.setPadding(16, 16, 16, 16);
        txt.setText(getIntent().getStringExtra("text"));
        scroll.addView(txt);
        setTitleContent(getIntent().getStringExtra("title")).addView(scroll);
    }
}
