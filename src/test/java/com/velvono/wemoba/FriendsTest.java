/*
 * Robolectric tests for the friends and talk tabs and the comment previews, fed by posts seeded
 * into UMengCloud before startMain. The short helpers walk the view tree by child index. right
 * clicks a button in contain_right_btns, c reaches a child of an activity's content root, field
 * reaches a row of the latest alert dialog, and type fills a row's EditText. servers opens the
 * publish dialog and follows its first row into a GridSelectActivity, returning that screen's
 * server grid. Tests keep the main screen in m, so right and servers need it set first.
 */
package com.velvono.wemoba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.view.*;
import android.widget.*;

import com.velvono.common.wallpapers.*;
import com.velvono.wemoba.data.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.UMengCloud;

public class FriendsTest extends AppTest {
    PersonSelectActivity m;

    void right(int i) {
        ((ViewGroup) m.findViewById(R.id.contain_right_btns)).getChildAt(i).performClick();
    }

    static View c(Activity a, int i) {
        return ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
    }

    static String t(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Rows start at child 1 of the dialog's view. In row 0, child 0 shows the chosen server and
     * child 1 opens the picker.
     */
    static ViewGroup field(int i) {
        return (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(i + 1);
    }

    static void type(ViewGroup bar, String s) {
        ((EditText) bar.getChildAt(0)).setText(s);
    }

    AbsListView servers() {
        m.findViewById(R.id.btn_publish_friend).performClick();
        field(0).getChildAt(1).performClick();
        return (AbsListView) c(startNext(m, GridSelectActivity.class), 1);
    }

    @Test
    public void friendsTab() throws Exception {
        // Seeds one find_friend post, so the list shows exactly one entry once it loads.
        UMengCloud.post("find_friend", new JSONObject().put("server", "QQ1区").put("name", "80001").put("word", "求带"));
        m = startMain();
        right(5);
        AbsListView l = m.findViewById(R.id.list_friend);
        // The list loads asynchronously, so waitFor pumps the looper until the entry arrives.
        waitFor(() -> l.getCount() == 1);
        // Tapping a friend copies that account ID to the clipboard and shows a toast.
        l.performItemClick(null, 0, 0);
        assertEquals("80001", m.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("80001复制成功"));
        AbsListView g = servers();
        // With no servers config, the picker offers 12 servers. onlineServers shows base_configure
        // replacing this list.
        assertEquals(12, g.getCount());
        g.performItemClick(null, 2, 0);
        assertEquals("微信3区混乱战场", t(field(0).getChildAt(0)));
        type(field(1), "80002");
        type(field(2), "加好友送体力");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The published post appears first, with the account ID and server on one line, then the
        // message and the copy hint.
        waitFor(() -> l.getCount() == 2);
        assertEquals("80002 微信3区混乱战场\n加好友送体力\n点击复制账户ID", t(l.getChildAt(0)));
    }

    @Test
    public void onlineServers() {
        // A base_configure JSON holding semicolon-separated servers replaces the default list,
        // here with two entries kept in order.
        UMengCloud.setConfigParams("base_configure", "{\"servers\":\"一区;二区\"}");
        m = startMain();
        right(5);
        AbsListView g = servers();
        assertEquals(2, g.getCount());
        assertEquals("二区", g.getItemAtPosition(1));
    }

    @Test
    public void talkTab() throws Exception {
        UMengCloud.post("um_talk", new JSONObject().put("content", "早"));
        m = startMain();
        right(6);
        Activity a = startNext(m, UMCommentListActivity.class);
        assertEquals("谈天说地", t(c(a, 0)));
        ViewGroup bar = (ViewGroup) c(a, 1);
        AbsListView l = (AbsListView) c(a, 2);
        assertEquals(1, l.getCount());
        // Input of a single space is rejected with a toast.
        type(bar, " ");
        bar.getChildAt(1).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        type(bar, "今晚开黑");
        bar.getChildAt(1).performClick();
        assertEquals(2, l.getCount());
        // New talk posts go to the top, each with a timestamp line of the form yyyy-MM-dd HH:mm.
        assertTrue(l.getItemAtPosition(0).toString().matches("今晚开黑\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void commentPreviews() throws Exception {
        // With no comments, the hero's preview invites the first one, and tapping it starts a
        // comment screen keyed by the hero's mKey.
        m = startMain();
        ((AbsListView) m.findViewById(R.id.grid_heros)).performItemClick(null, 0, 0);
        Activity d = startNext(m, PersonDetailActivity.class);
        View p = d.findViewById(R.id.comment_preview);
        assertTrue(t(p).endsWith("还没有评论,点击发表第一条"));
        p.performClick();
        assertEquals(DataParse.instance(m).getHeroList().get(0).mKey, shadowOf(d).getNextStartedActivity().getStringExtra("key"));
        right(1);
        AbsListView g = m.findViewById(R.id.grid_items);
        String k = ((Item) g.getItemAtPosition(0)).mKey;
        // Four comments are posted on the first item. The regex needs c3 before c1 and no 'c'
        // after c1, so the newest come first and c0 is not in the preview.
        for (int i = 0; i < 4; i++)
            UMengCloud.post(k, new JSONObject().put("content", "c" + i));
        g.performItemClick(null, 0, 0);
        String s = t(startNext(m, ItemDetailActivity.class).findViewById(R.id.comment_preview));
        assertTrue(s.matches("(?s).+c3.+c1[^c]+"));
        // The feedback entry on About reuses UMCommentListActivity with the key um_feedback.
        m.findViewById(R.id.btn_about).performClick();
        d = startNext(m, AboutActivity.class);
        d.findViewById(R.id.text_feed).performClick();
        Activity a = startNext(d, UMCommentListActivity.class);
        assertEquals("意见反馈", t(c(a, 0)));
        assertEquals("um_feedback", a.getIntent().getStringExtra("key"));
    }
}
