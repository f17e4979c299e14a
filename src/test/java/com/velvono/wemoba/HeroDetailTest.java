/*
 * Robolectric tests for the hero detail screen. open starts the main screen, presses bottom key f,
 * taps hero i and keeps the launched PersonDetailActivity in d, which the small helpers then read.
 * part switches to a tab of contain_part_btns and waits until loading hides and the list holds the
 * expected count. One test routes a video search through a local ServerSocket set as the HTTP
 * proxy, holds it open, and checks that its late answer is dropped after the hero changes.
 */
package com.velvono.wemoba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.wallpapers.SelectActivity;
import com.velvono.wemoba.data.Item;
import com.velvono.wemoba.ui.SingleHeroView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class HeroDetailTest extends AppTest {
    Activity d;

    /**
     * f picks a bottom key (0 shows all heroes) and i is a position in the filtered grid. Prev and
     * next on the detail screen then move within that list.
     */
    void open(int f, int i) {
        Activity m = startMain();
        ((ViewGroup) m.findViewById(R.id.contain_bottom_btns)).getChildAt(f).performClick();
        ((GridView) m.findViewById(R.id.grid_heros)).performItemClick(null, i, i);
        d = startNext(m, PersonDetailActivity.class);
    }

    View v(int id) {
        return d.findViewById(id);
    }

    String t(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    int n(int id) {
        return ((ViewGroup) v(id)).getChildCount();
    }

    void click(int... ids) {
        for (int id : ids) v(id).performClick();
    }

    /**
     * Tab 1 shows the strategy list and any other tab the video grid. Waiting for both hidden
     * loading and the right count avoids reading an earlier list.
     */
    AdapterView<?> part(int i, int count) {
        ((ViewGroup) v(R.id.contain_part_btns)).getChildAt(i).performClick();
        AdapterView<?> l = (AdapterView<?>) v(i == 1 ? R.id.list_strategy : R.id.list_select_video);
        waitFor(() -> v(R.id.view_loading).getVisibility() == View.GONE && l.getCount() == count);
        return l;
    }

    @Test
    public void detailShowsHeroAndNavigates() throws Exception {
        standin.UMengCloud.post("1", new JSONObject().put("content", "大招留给残血"));
        open(0, 11);
        // Hero 11 is the last of the 12, so next is disabled. The fields are joined so one
        // assertion compares them all.
        assertEquals("赤焰刀客\n凌霄|战士|前期压制对线，抓住时机用大招收割。false", t(R.id.text_name) + "|" + t(R.id.text_header_tags) + "|" + t(R.id.text_strategy) + v(R.id.btn_next).isEnabled());
        assertNotNull(((ImageView) v(R.id.img_avatar)).getDrawable());
        assertNotNull(((ImageView) v(R.id.img_ability)).getDrawable());
        assertTrue(t(R.id.txt_stats).contains("攻击距离") && t(R.id.text_des).contains("铸剑谷")
                && t(R.id.text_skill).startsWith("烈焰斩") && t(R.id.comment_preview).contains("大招留给残血"));
        // Four ability descriptions and four items.
        assertEquals(8, n(R.id.contian_ability_des) + n(R.id.contain_items));
        click(R.id.btn_prev);
        // Moving back shows the previous hero and enables next again.
        assertEquals("玄甲守将\n石坚true", t(R.id.text_name) + v(R.id.btn_next).isEnabled());
        click(R.id.btn_back);
        assertTrue(d.isFinishing());
    }

    int w(int id) {
        return v(id).getLayoutParams().width;
    }

    @Test
    public void statsAndRatingsComeFromEachHerosFile() {
        open(0, 11);
        // Each entry packs one hero's expected values: the five ratings, move speed, attack and a
        // word from its background. The loop starts at hero 11 and steps back one hero per entry.
        for (String hero : new String[] {"物8防6魔2难6团5 380 170 铸剑谷", "物4防9魔2难5团8 360 140 北关"}) {
            String[] h = hero.split(" ");
            assertEquals(h[0], t(R.id.txt_attack) + t(R.id.txt_defence) + t(R.id.txt_magic) + t(R.id.txt_difficulty) + t(R.id.txt_team));
            assertTrue(t(R.id.txt_stats).contains("移动速度 : " + h[1] + "\n攻击距离 : 近战\n攻击力　 : " + h[2]));
            // Bar widths follow the ratings: attack (8 or 4) is wider than magic (2), and magic
            // still gets more than 2 pixels.
            assertTrue(t(R.id.text_des).contains(h[3]) && w(R.id.txt_attack) > w(R.id.txt_magic) && w(R.id.txt_magic) > 2);
            assertEquals(4, n(R.id.contian_ability_des));
            click(R.id.btn_prev);
        }
    }

    @Test
    public void copyPutsTheHerosTextOnTheClipboard() {
        open(0, 11);
        // The copied text gives name, role, stats, background, abilities and strategy, with the
        // items joined by ';'.
        click(R.id.btn_copy);
        String text = d.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(text.startsWith("赤焰刀客 凌霄\n定位 : 战士\n移动速度 : 380\n攻击距离 : 近战\n攻击力 : 170"));
        assertTrue(text.contains("\n\n背景介绍\n少年凌霄在铸剑谷长大") && text.contains("\n大招:焚天一击 : 跃起劈砍"));
        assertTrue(text.endsWith("\n\n出装攻略\n前期压制对线，抓住时机用大招收割。\n血饮刀;破军刃;追风靴;龙鳞甲"));
        assertEquals("英雄数据已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videosOfAnOlderSearchAreDropped() throws Exception {
        open(0, 11);
        // Port 0 lets the OS pick a free port. Pointing http.proxyPort at it sends the video
        // search to this socket, so the test decides when it answers.
        try (ServerSocket slow = new ServerSocket(0)) {
            String port = System.getProperty("http.proxyPort");
            System.setProperty("http.proxyPort", "" + slow.getLocalPort());
            // With this timeout, accept fails after 10 seconds instead of hanging if no request
            // comes.
            slow.setSoTimeout(10000);
            ((ViewGroup) v(R.id.contain_part_btns)).getChildAt(2).performClick();
            Socket first = slow.accept();
            // The proxy port is restored before the previous hero's search, so that search goes to
            // the normal server and ends with zero videos.
            System.setProperty("http.proxyPort", port);
            click(R.id.btn_prev);
            AdapterView<?> grid = part(2, 0);
            // The request headers are read up to the blank line before the reply is written.
            BufferedReader in = new BufferedReader(new InputStreamReader(first.getInputStream()));
            while (!in.readLine().isEmpty());
            // The reply is one video link belonging to the older search.
            first.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n<a href=\"a\" title=\"旧\"><img src=\"b\"".getBytes("UTF-8"));
            first.close();
            // Sleeps until the late answer posts work to the main looper, then runs that work. The
            // grid must stay empty, which shows the older search's results are dropped.
            for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
                Thread.sleep(20);
            assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
            ShadowLooper.idleMainLooper();
            assertEquals(0, grid.getCount());
        }
    }

    @Test
    public void partsListArticlesAndVideosOfTheShownHero() {
        open(0, 11);
        NewsInfo a = (NewsInfo) part(1, 2).getItemAtPosition(1);
        assertEquals("赤焰刀客团战思路 2024-02-20", a.mName + " " + a.mTime);
        // Video cells draw their thumbnail as the top compound drawable, which is 8 wide here.
        AdapterView<?> grid = part(2, 2);
        TextView tv = (TextView) grid.getAdapter().getView(1, null, grid);
        assertEquals("赤焰刀客出装教学", tv.getText().toString());
        assertEquals(8, tv.getCompoundDrawables()[1].getIntrinsicWidth());
        // The previous hero has no articles or videos, so both tabs end empty.
        click(R.id.btn_prev);
        part(1, 0);
        part(2, 0);
    }

    @Test
    public void myItemsAreSavedAndShownFromAFilteredList() {
        open(2, 0);
        click(R.id.btn_set_my_items);
        // The pick is started for a result, and the test builds SelectActivity from that intent
        // itself.
        Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
        Activity s = Robolectric.buildActivity(SelectActivity.class, pick).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) page.getChildAt(3);
        assertEquals(24, grid.getCount());
        // Taps 3, 0, 5, 0, 7. Tapping 0 a second time clears it, which leaves 3, 5 and 7, with
        // item 5 second.
        for (int i : new int[] {3, 0, 5, 0, 7}) grid.performItemClick(null, i, i);
        page.getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // The result is delivered by hand. The loop then checks both this screen and a new one
        // built from the same intent, so the choice must be saved, not only held in memory.
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, null);
        for (Activity a : new Activity[] {d, Robolectric.buildActivity(PersonDetailActivity.class, d.getIntent()).setup().get()}) {
            d = a;
            assertEquals(3, n(R.id.contian_my_items));
            assertEquals(((Item) grid.getItemAtPosition(5)).mKey, ((ViewGroup) v(R.id.contian_my_items)).getChildAt(1).getTag());
        }
    }

    @Test
    public void filteredListEndsLevelsAndNoStrategy() {
        open(4, 0);
        assertEquals("雷鸣先知\n墨岚true", t(R.id.text_name) + v(R.id.btn_next).isEnabled());
        assertFalse(v(R.id.btn_prev).isEnabled());
        // VISIBLE is 0, INVISIBLE 4 and GONE 8, so the sum is 3 * GONE only when all three views
        // are GONE.
        assertEquals(3 * View.GONE, v(R.id.text_strategy).getVisibility() + v(R.id.contain_items).getVisibility() + v(R.id.text_strategy_title).getVisibility());
        // Each pair is a button id and the mLevel it should give. After level 18, plus wraps to 1.
        // After that, reduce wraps back to 18, and lev_1 sets 1.
        int[] levels = {R.id.btn_lev_18, 18, R.id.btn_plus, 1, R.id.btn_reduce, 18, R.id.btn_lev_1, 1};
        for (int i = 0; i < levels.length; i += 2) {
            click(levels[i]);
            assertEquals(levels[i + 1], SingleHeroView.mLevel);
        }
        // The next hero has items. The one after it is the last in this filter, so next is
        // disabled there.
        click(R.id.btn_next);
        assertEquals(View.VISIBLE, v(R.id.contain_items).getVisibility());
        click(R.id.btn_next);
        assertEquals("星辉术士\n苏芷true", t(R.id.text_name) + v(R.id.btn_prev).isEnabled());
        assertFalse(v(R.id.btn_next).isEnabled());
    }
}
