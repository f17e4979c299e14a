package com.velvono.wemoba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.wallpapers.SelectActivity;
import com.velvono.wemoba.data.Item;
import com.velvono.wemoba.ui.SingleHeroView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HeroDetailTest extends AppTest {
    Activity d;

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
        assertEquals("赤焰刀客\n凌霄|战士|前期压制对线，抓住时机用大招收割。false", t(R.id.text_name) + "|" + t(R.id.text_header_tags) + "|" + t(R.id.text_strategy) + v(R.id.btn_next).isEnabled());
        assertNotNull(((ImageView) v(R.id.img_avatar)).getDrawable());
        assertNotNull(((ImageView) v(R.id.img_ability)).getDrawable());
        assertTrue(t(R.id.txt_stats).contains("攻击距离") && t(R.id.text_des).contains("铸剑谷")
                && t(R.id.text_skill).startsWith("烈焰斩") && t(R.id.comment_preview).contains("大招留给残血"));
        assertEquals(8, n(R.id.contian_ability_des) + n(R.id.contain_items));
        click(R.id.btn_prev, R.id.btn_copy);
        assertEquals("玄甲守将\n石坚true", t(R.id.text_name) + v(R.id.btn_next).isEnabled());
        assertEquals("", d.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals("英雄数据已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        click(R.id.btn_back);
        assertTrue(d.isFinishing());
    }

    @Test
    public void partsListArticlesAndVideosOfTheShownHero() {
        open(0, 11);
        NewsInfo a = (NewsInfo) part(1, 2).getItemAtPosition(1);
        assertEquals("赤焰刀客团战思路 2024-02-20", a.mName + " " + a.mTime);
        AdapterView<?> grid = part(2, 2);
        TextView tv = (TextView) grid.getAdapter().getView(1, null, grid);
        assertEquals("赤焰刀客出装教学", tv.getText().toString());
        assertEquals(8, tv.getCompoundDrawables()[1].getIntrinsicWidth());
        click(R.id.btn_prev);
        part(1, 0);
        part(2, 0);
    }

    @Test
    public void myItemsAreSavedAndShown() {
        open(0, 11);
        click(R.id.btn_set_my_items);
        Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
        Activity s = Robolectric.buildActivity(SelectActivity.class, pick).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) page.getChildAt(3);
        assertEquals(24, grid.getCount());
        for (int i : new int[] {3, 0, 5, 0, 7}) grid.performItemClick(null, i, i);
        page.getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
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
        assertEquals(3 * View.GONE, v(R.id.text_strategy).getVisibility() + v(R.id.contain_items).getVisibility() + v(R.id.text_strategy_title).getVisibility());
        int[] levels = {R.id.btn_lev_18, 18, R.id.btn_plus, 1, R.id.btn_reduce, 18, R.id.btn_lev_1, 1};
        for (int i = 0; i < levels.length; i += 2) {
            click(levels[i]);
            assertEquals(levels[i + 1], SingleHeroView.mLevel);
        }
        click(R.id.btn_next);
        assertEquals(View.VISIBLE, v(R.id.contain_items).getVisibility());
        click(R.id.btn_next);
        assertEquals("星辉术士\n苏芷true", t(R.id.text_name) + v(R.id.btn_prev).isEnabled());
        assertFalse(v(R.id.btn_next).isEnabled());
    }
}
