/*
 * Abstract paging list. Subclasses implement load(page) to turn one page into entries, and may use
 * parse to run the NewsParser set by reload(parser). reload bumps a generation counter, clears the
 * rows and asks for page 1. loadNext runs load on a new thread and hands the result back to the UI
 * thread, which drops results of an older generation. onScroll asks for the next page when the
 * last row is visible; mLoading keeps this to one request at a time and mHasMore stops it after an
 * empty page. initView must come before any load, because the loading indicator and the UI-thread
 * handoff both use the activity.
 */
package com.velvono.common.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvono.abs.AbsAdapter;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.WebViewActivity;

import java.util.Vector;

import org.json.JSONArray;

/**
 * A list of news pages: load(page) reads a page off the UI thread, the next page is read when the
 * list is scrolled to its end, and a tap opens the entry.
 */
public abstract class NewsListView extends ListView implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    public Activity mActivity;
    private int mLoadingId;
    private NewsParser mParser;
    private final AbsAdapter mAdapter;
    private int mPage;
    /**
     * Counts reloads; each loading thread keeps the value it started with, so late results of an
     * earlier reload are ignored.
     */
    private int mGeneration;
    private boolean mLoading;
    /**
     * Cleared by the first empty page, and only reload sets it again.
     */
    private boolean mHasMore;

    public NewsListView(Context context) {
        this(context, null);
    }

    public NewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdapter = new AbsAdapter(context) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView always comes from this adapter's own rows, so the cast to TextView
                // holds.
                TextView tv = convertView == null ? new TextView(mContext) : (TextView) convertView;
                tv.setPadding(8, 12, 8, 12);
                tv.setText(getShowText((NewsInfo) mItems.get(position)));
                return tv;
            }
        };
        setAdapter(mAdapter);
        setOnItemClickListener(this);
        setOnScrollListener(this);
    }

    /** header, when given, is shown above the entries. */
    public void initView(int loadingId, Activity activity, View header) {
        mLoadingId = loadingId;
        mActivity = activity;
        if (header != null) {
            addHeaderView(header);
        }
    }

    public void reload(NewsParser parser) {
        mParser = parser;
        reload();
    }

    /** Drops the entries and reads page 1 again. */
    protected void reload() {
        mGeneration++;
        // Page 0 means nothing is loaded yet: onScroll waits until mPage is above 0, and loadNext
        // pre-increments it to 1.
        mPage = 0;
        // Cleared so that a load still running for the old generation cannot block the new page 1.
        mLoading = false;
        mHasMore = true;
        mAdapter.removeAll();
        mAdapter.notifyDataSetChanged();
        loadNext();
    }

    /** The entries of the parser's page; null when it can't be read. */
    public JSONArray parse(int page) {
        return mParser == null ? null : mParser.parse(page);
    }

    protected abstract Vector<NewsInfo> load(int page);

    /** Opens a typed entry. */
    public abstract void onClickItemSpeicial(NewsInfo info);

    protected Spanned getShowText(NewsInfo info) {
        return Html.fromHtml(StyleUtil.getColorFont(info.mName, true) + "<br><small>"
                + (Utils.exist(info.mDes) ? info.mDes + " " : "") + info.mTime + "</small>");
    }

    public void showLoading(boolean show) {
        Utils.showLoading(mActivity, mLoadingId, show);
    }

    private void loadNext() {
        if (mLoading || !mHasMore) {
            return;
        }
        mLoading = true;
        final int generation = mGeneration;
        // mPage counts pages requested, not pages received, because it moves to the next number
        // before the result arrives.
        final int page = ++mPage;
        showLoading(true);
        new Thread() {
            @Override
            public void run() {
                // load runs off the UI thread, so a subclass may block on the network there but
                // must not touch views.
                final Vector<NewsInfo> infos = load(page);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reload since this page was asked for makes it stale.
                        if (generation != mGeneration) {
                            return;
                        }
                        mLoading = false;
                        // An empty page ends paging, while a page of any other size allows another
                        // request; load must therefore not return null.
                        mHasMore = infos.size() > 0;
                        showLoading(false);
                        mAdapter.addItems(infos);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition counts the header view, so when a header was added, position 0 is the
        // header, its item is null, and the tap is ignored.
        NewsInfo info = (NewsInfo) parent.getItemAtPosition(position);
        if (info == null) {
            return;
        }
        // Entries built with a type go to the subclass, and untyped ones open their URL in the web
        // view screen.
        if (info.mType != null) {
            onClickItemSpeicial(info);
        } else {
            WebViewActivity.startActivityNoADNromal(mActivity, info.mHtmlDetailUrl, true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The request fires when the visible rows reach the end, e.g. 10 visible rows from index
        // 15 of 25 give 15 + 10 >= 25. It also fires on each later scroll callback at the end, and
        // loadNext's flags turn those calls into no-ops.
        if (mPage > 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadNext();
        }
    }
}
