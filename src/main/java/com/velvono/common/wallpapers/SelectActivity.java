/*
 * Lets the user toggle several persons in a four-column grid and hands the picks back through the
 * static mDatasResult. view stores the data in a static field and starts the screen for a result;
 * onCreate resets the picks and builds the grid, and each tap toggles a person and refreshes the
 * picked-names line. 确定 sets RESULT_OK and closes; leaving any other way returns the default
 * cancelled result.
 */
package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvono.abs.AbsAdapter;
import com.velvono.abs.AbsActivity;
import com.velvono.abs.AbsPerson;

import java.util.Vector;

/**
 * Picks entries from a grid (a tap adds or removes one); 确定 returns RESULT_OK with the picks in
 * mDatasResult.
 */
public class SelectActivity extends AbsActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Read by the caller after RESULT_OK; replaced with a new vector each time the screen is
     * created, so earlier picks never carry over.
     */
    public static Vector<AbsPerson> mDatasResult = new Vector<AbsPerson>();
    /**
     * Must hold AbsPerson items, since getView and onItemClick cast each one.
     */
    private static Vector<?> sDatas;
    private TextView mTxtPicked;

    public static void view(Activity act, Vector<?> datas, int requestCode) {
        sDatas = datas;
        act.startActivityForResult(new Intent(act, SelectActivity.class), requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        needAd = false;
        super.onCreate(savedInstanceState);
        mDatasResult = new Vector<AbsPerson>();
        LinearLayout layout = setTitleContent("选择物品");
        mTxtPicked = new TextView(this);
        layout.addView(mTxtPicked);
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(this);
        layout.addView(ok);
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        AbsAdapter adapter = new AbsAdapter(this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AbsPerson p = (AbsPerson) mItems.get(position);
                // Recycled views are reused, so every property is set again for each position.
                TextView tv = convertView == null ? new TextView(mContext) : (TextView) convertView;
                tv.setGravity(Gravity.CENTER);
                tv.setCompoundDrawablesWithIntrinsicBounds(null,
                        new BitmapDrawable(mContext.getResources(), p.getAvatar(mContext)), null, null);
                tv.setText(p.mName);
                return tv;
            }
        };
        adapter.addItems(sDatas);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        layout.addView(grid);
        showPicked();
    }

    private void showPicked() {
        String names = "";
        for (AbsPerson p : mDatasResult) {
            // Picking A then B shows "已选: A B ".
            names += p.mName + " ";
        }
        mTxtPicked.setText("已选: " + names);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AbsPerson p = (AbsPerson) parent.getItemAtPosition(position);
        // remove returns false when the person wasn't picked, so one tap adds and the next
        // removes; equality follows AbsPerson's equals.
        if (!mDatasResult.remove(p)) {
            mDatasResult.add(p);
        }
        showPicked();
    }

    @Override
    public void onClick(View v) {
        setResult(RESULT_OK);
        finish();
    }
}
