/*
 * Drives the main screen's strategy, video and hero news lists through their views. It checks the
 * row texts, the tab labels and the web page that a tap opens against fixed served content. Views
 * are reached by their position among a container's children, so any change to the layout order
 * breaks these tests. startMain, waitFor, startNext and page come from AppTest. onlineValues sets
 * UMengCloud online parameters before the main screen starts, and checks that the tab labels and
 * the video search follow those parameters.
 */
package com.velvono.wemoba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.velvono.common.ui.NewsListView;
import com.velvono.common.wallpapers.WebViewActivity;
import com.velvono.wemoba.ui.*;

import java.net.URLEncoder;

import org.junit.Test;

import standin.UMengCloud;

public class NewsTest extends AppTest {
    /**
     * Set by each test through startMain; every helper below reads it.
     */
    PersonSelectActivity m;

    /**
     * Fails with a ClassCastException if the view with this id is not a ViewGroup.
     */
    View v(int id, int i) {
        return ((ViewGroup) m.findViewById(id)).getChildAt(i);
    }

    /**
     * List rows are TextViews whose text holds a title and a date on two lines, for example
     * "新手入门\n2015-03-02".
     */
    String t(View l, int i) {
        return ((TextView) ((ViewGroup) l).getChildAt(i)).getText().toString();
    }

    void tap(AbsListView l, int i) {
        // Passes the row's child view, so i counts only rows that have been laid out, starting
        // from the first visible one.
        l.performItemClick(l.getChildAt(i), i, 0);
    }

    void search(int parent, String s) {
        // The search bar is the container's first child. Its child 0 is the text box and child 1
        // is the search button.
        ViewGroup bar = (ViewGroup) v(parent, 0);
        ((EditText) bar.getChildAt(0)).setText(s);
        bar.getChildAt(1).performClick();
    }

    /** The web page the tap opened: [title, WebView]. */
    View[] web() {
        // The tap opens the page asynchronously, so this waits for a started activity before
        // building it. In WebViewActivity's content the title view comes first and the WebView
        // second.
        waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
        ViewGroup g = (ViewGroup) ((ViewGroup) startNext(m, WebViewActivity.class)
                .findViewById(android.R.id.content)).getChildAt(0);
        return new View[] { g.getChildAt(0), g.getChildAt(1) };
    }

    @Test
    public void strategyTab() {
        m = startMain();
        // Right-column button 3 opens the strategy tab; button 4 opens videos (see videoTab).
        v(R.id.contain_right_btns, 3).performClick();
        AbsListView l = m.findViewById(R.id.list_news);
        assertEquals("攻\n略", t(m.findViewById(R.id.contain_bottom_btns), 0));
        // The rows arrive after the served list is read, so the test waits for the count instead
        // of checking it at once.
        waitFor(() -> l.getCount() == 4);
        assertEquals("新手入门\n2015-03-02", t(l, 0));
        assertEquals("野区路线\n2015-02-18", t(l, 3));
        tap(l, 0);
        View[] w = web();
        assertEquals("新手入门", ((TextView) w[0]).getText().toString());
        // Strategy articles reach the WebView as data through loadDataWithBaseURL, not as a URL.
        assertEquals("<head><title>新手入门</title></head><div class=\"global-main\"><p>先学补刀。</p></footer></body></html>",
                shadowOf((WebView) w[1]).getLastLoadDataWithBaseURL().data);
        // Bottom button 8 shows the search bar, which is child 0 of main_news; after the search it
        // is hidden again.
        v(R.id.contain_bottom_btns, 8).performClick();
        assertTrue(v(R.id.main_news, 0).isShown());
        // The query has a space between its two characters, yet it still matches the one title
        // that holds them side by side.
        search(R.id.main_news, "副 本");
        waitFor(() -> l.getCount() == 1);
        assertEquals("副本三星\n2015-02-26", t(l, 0));
        assertFalse(v(R.id.main_news, 0).isShown());
    }

    @Test
    public void videoTab() {
        m = startMain();
        v(R.id.contain_right_btns, 4).performClick();
        AbsListView g = m.findViewById(R.id.list_select_video);
        waitFor(() -> g.getCount() == 2);
        assertEquals("解说二", t(g, 1));
        TextView c = (TextView) g.getChildAt(1);
        // Index 1 of getCompoundDrawables is the top drawable, so this checks that the thumbnail
        // bitmap was loaded into the row.
        assertEquals(8, ((BitmapDrawable) c.getCompoundDrawables()[1]).getBitmap().getWidth());
        // Switching category keeps the count at 2, so only the second title shows that the list
        // changed.
        v(R.id.contain_bottom_btns, 1).performClick();
        waitFor(() -> g.getCount() == 2);
        assertEquals("五杀二", t(g, 1));
        search(R.id.contain_video, "全民超神 解说");
        waitFor(() -> g.getCount() == 2);
        tap(g, 1);
        View[] w = web();
        assertEquals("解说二", ((TextView) w[0]).getText().toString());
        // Video rows load their link with loadUrl, unlike the strategy articles.
        assertEquals("http://v.soku.com/j2.html", shadowOf((WebView) w[1]).getLastLoadedUrl());
    }

    @Test
    public void onlineValues() throws Exception {
        // Labels are separated by ';'. Two labels give the first tab "新\n闻", and bottom button 2
        // is hidden.
        UMengCloud.setConfigParams("strategy_key", "新\n闻;搜\n索");
        UMengCloud.setConfigParams("get_search_video", "http://v.test/[keyword]");
        // The "[keyword]" placeholder becomes the URL-encoded query, where the space becomes '+'.
        // The one anchor on this page gives one video row titled 在线.
        page("http://v.test/" + URLEncoder.encode("全民超神 解说"), "<a href=\"u\" title=\"在线\"><img src=\"i\"");
        m = startMain();
        v(R.id.contain_right_btns, 3).performClick();
        AbsListView l = m.findViewById(R.id.list_news);
        waitFor(() -> l.getCount() == 4);
        assertEquals("新\n闻", t(m.findViewById(R.id.contain_bottom_btns), 0));
        assertFalse(v(R.id.contain_bottom_btns, 2).isShown());
        v(R.id.contain_bottom_btns, 0).performClick();
        // Waits for the loading view to hide rather than for a count, because an empty result
        // would never change the count.
        waitFor(() -> !m.findViewById(R.id.view_loading).isShown());
        assertEquals(0, l.getCount());
        v(R.id.contain_right_btns, 4).performClick();
        AbsListView g = m.findViewById(R.id.list_select_video);
        waitFor(() -> g.getCount() == 1);
        assertEquals("在线", t(g, 0));
    }

    @Test
    public void heroNewsLists() {
        m = startMain();
        // Both lists are built in code and need initView with the loading view id before reload
        // loads a category.
        HeroNewsListView n = new HeroNewsListView(m);
        HeroFriendsListView f = new HeroFriendsListView(m);
        n.initView(R.id.view_loading, m, null);
        f.initView(R.id.view_loading, m, null);
        n.reload("新\n功");
        f.reload("新\n闻");
        for (NewsListView l : new NewsListView[] { n, f }) {
            // Each list becomes the content view in turn so that its rows are laid out, which t
            // and tap need.
            m.setContentView(l);
            waitFor(() -> l.getCount() == 3);
        }
        // A hero news row adds a subtitle before the date on its second line.
        assertEquals("入门指南\n从零开始 2015-04-02", t(n, 0));
        tap(f, 0);
        assertEquals("http://300.jumpw.com/n/1.html", shadowOf((WebView) web()[1]).getLastLoadedUrl());
    }
}
