/*
 * Shows the comments stored under one key and lets the user post a new one. onCreate builds the
 * title, an input bar and a list, then refresh fills the list with every post from
 * UMengCloud.getPosts, each rendered from HTML with its time in small text below. A send checks
 * for text, posts it under the key, clears the input and refreshes.
 */
package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.common.ui.SearchFeature;
import com.velvono.common.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.UMengCloud;

/**
 * The comments of a key, newest first, with their time, and a bar to post a new one.
 */
public class UMCommentListActivity extends AbsActivity implements View.OnClickListener {
    private String mKey;
    private ArrayAdapter<Spanned> mAdapter;
    private SearchFeature mInput;

    /** iconId, when not 0, is shown before the title. */
    public static void viewActivity(Activity act, String key, String title, int iconId) {
        Intent i = new Intent(act, UMCommentListActivity.class);
        i.putExtra("key", key);
        i.putExtra("title", title);
        i.putExtra("icon", iconId);
        act.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKey = getIntent().getStringExtra("key");
        LinearLayout layout = setTitleContent(getIntent().getStringExtra("title"));
        ((TextView) layout.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(getIntent().getIntExtra("icon", 0), 0, 0, 0);
        mInput = new SearchFeature(this, "说点什么", "发表", layout, 1);
        mInput.showNoKeyboard();
        mInput.setOnClick(this);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<Spanned>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        layout.addView(list);
        refresh();
    }

    private void refresh() {
        // Cleared first so each refresh shows every post once, in the order getPosts returns them.
        mAdapter.clear();
        JSONArray posts = UMengCloud.getPosts(mKey);
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.optJSONObject(i);
            // Content "hi" with time "t" becomes one item showing "hi" with a small "t" on the
            // line below.
            mAdapter.add(Html.fromHtml(post.optString("content") + "<br><small>" + post.optString("time") + "</small>"));
        }
    }

    @Override
    public void onClick(View v) {
        // Text of only spaces counts as empty, but a non-blank entry is posted untrimmed.
        if (!Utils.exist(mInput.getContent().trim())) {
            Utils.ToastShow(this, "请输入内容");
            return;
        }
        try {
            UMengCloud.post(mKey, new JSONObject().put("content", mInput.getContent()));
        } catch (JSONException e) {
        }
        mInput.setContent("");
        refresh();
    }
}
