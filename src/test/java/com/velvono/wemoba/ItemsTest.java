/*
 * Robolectric tests for the items tab, the item detail screen, broken local data files and the
 * item scraper in UpdateActivity. openItems opens the main screen on right button 1 and keeps the
 * item grid. tap clicks a child of a container, and names joins the grid's item names in list
 * order. Tests that write files under Const.DIR_JSON do so before opening the app, so the app
 * reads those files when it starts.
 */
package com.velvono.wemoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.velvono.wemoba.data.Const;
import com.velvono.wemoba.data.DataParse;
import com.velvono.wemoba.data.Item;
import com.velvono.wemoba.data.Person;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.UMengCloud;

public class ItemsTest extends AppTest {
    PersonSelectActivity main;
    GridView grid;

    void tap(int id, int i) {
        ((ViewGroup) main.findViewById(id)).getChildAt(i).performClick();
    }

    /**
     * The trim drops the leading space, and an empty grid gives an empty string.
     */
    String names() {
        String s = "";
        for (int i = 0; i < grid.getCount(); i++)
            s += " " + ((Item) grid.getItemAtPosition(i)).mName;
        return s.trim();
    }

    void openItems() {
        main = startMain();
        tap(R.id.contain_right_btns, 1);
        grid = main.findViewById(R.id.grid_items);
    }

    @Test
    public void itemTabFiltersAndSearches() {
        openItems();
        assertEquals(24, grid.getCount());
        tap(R.id.contain_bottom_btns, 3);
        // Bottom key 3 shows these six items, in this order.
        assertEquals("布甲 斗篷 寒冰盾 红玉 护手盾 龙鳞甲", names());
        tap(R.id.contain_bottom_btns, 5);
        ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_items)).getChildAt(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((EditText) bar.getChildAt(0)).setText("靴");
        bar.getChildAt(1).performClick();
        assertEquals("秘术靴 轻靴 追风靴", names());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void itemDetailOpensChildrenAndParents() throws Exception {
        UMengCloud.post("101", new JSONObject().put("content", "前期好用"));
        openItems();
        // Item 101 is found by key rather than position, so the test does not depend on list
        // order.
        for (int i = 0; i < grid.getCount(); i++)
            if (((Item) grid.getItemAtPosition(i)).mKey.equals("101"))
                grid.performItemClick(null, i, 0);
        ItemDetailActivity d = startNext(main, ItemDetailActivity.class);
        assertEquals("短剑\n总价:300", text(d, R.id.text_header));
        assertEquals("+10攻击力\n轻便的短剑，适合前期购买。", text(d, R.id.text_des));
        assertTrue(text(d, R.id.comment_preview).contains("短剑 经验交流\n前期好用"));
        ViewGroup parents = d.findViewById(R.id.contain_parents);
        // Item 101 has two parents.
        assertEquals(2, parents.getChildCount());
        Vector<Item> all = DataParse.instance(d).getItemListAll();
        d.findViewById(R.id.btn_next).performClick();
        // Next shows the item after 101 in the full list from getItemListAll.
        assertEquals(all.get(all.indexOf(Item.getByKey(all, "101")) + 1).getShowHead().toString(), text(d, R.id.text_header));
        d.findViewById(R.id.btn_prev).performClick();
        assertEquals("短剑\n总价:300", text(d, R.id.text_header));
        assertEquals(2, parents.getChildCount());
        // The second parent shows an item with two children and no parents, so both the parents
        // container and its title are hidden.
        parents.getChildAt(1).performClick();
        ItemDetailActivity p = startNext(d, ItemDetailActivity.class);
        assertTrue(text(p, R.id.text_header).startsWith("血饮刀"));
        assertEquals(2, ((ViewGroup) p.findViewById(R.id.contain_childs)).getChildCount());
        assertEquals(View.GONE, p.findViewById(R.id.contain_parents).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.txt_parents).getVisibility());
    }

    @Test
    public void brokenItemAndStrategyFilesShowNone() throws Exception {
        new File(Const.DIR_JSON).mkdirs();
        Files.write(new File(Const.DIR_JSON + Const.FILE_ITEM_LIST).toPath(), "[]".getBytes());
        Files.write(new File(Const.DIR_JSON + Const.FILE_STRATEGY_LIST).toPath(), "{".getBytes());
        // mStrategyJson is cleared so the broken strategy file is read, not a copy held in the
        // static field.
        setStatic(Person.class, "mStrategyJson", null);
        openItems();
        // The empty item array gives no items. The unparseable strategy file then hides the
        // strategy text on hero detail.
        assertEquals(0, grid.getCount());
        tap(R.id.contain_right_btns, 0);
        ((GridView) main.findViewById(R.id.grid_heros)).performItemClick(null, 0, 0);
        assertEquals(View.GONE, startNext(main, PersonDetailActivity.class).findViewById(R.id.text_strategy).getVisibility());
    }

    @Test
    public void parentsDoNotDependOnTheItemFilter() {
        openItems();
        // Bottom keys 0 and 2 and a search for '秘法' each show 秘法戒. Under each of them, its detail
        // lists exactly one parent.
        for (int key : new int[] {0, 2, 5}) {
            tap(R.id.contain_bottom_btns, key);
            if (key == 5) {
                ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_items)).getChildAt(0);
                ((EditText) bar.getChildAt(0)).setText("秘法");
                bar.getChildAt(1).performClick();
            }
            for (int i = 0; i < grid.getCount(); i++)
                if (((Item) grid.getItemAtPosition(i)).mName.equals("秘法戒"))
                    grid.performItemClick(null, i, 0);
            ItemDetailActivity d = startNext(main, ItemDetailActivity.class);
            assertEquals(1, ((ViewGroup) d.findViewById(R.id.contain_parents)).getChildCount());
        }
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void updateItemsScrapesTheItemSite() throws Exception {
        // Serves one category search page holding a single link, whose href carries key 899 and
        // whose title and img give the name and icon.
        page("http://www.7xz.com/wjlal/db/search/%E7%A7%BB%E5%8A%A8%E7%B1%BB",
                "<a href='/wjlal/db/899' target='_blank' title='空靴'><img src='x'>");
        // updateItems is called on an activity that is only constructed, with no lifecycle calls.
        // It returns the scraped array and writes it to items.json.
        JSONArray a = Robolectric.buildActivity(UpdateActivity.class).get().updateItems();
        assertEquals(5, a.length());
        JSONObject o = a.getJSONObject(0);
        // The first item carries name, type, price, props joined by <br>, and info.
        assertEquals("影刃 攻击类 900 攻击力:+20<br>暴击:+5%<br> 被动:命中后减速10%", o.get("name") + " "
                + o.get("type") + " " + o.get("price") + " " + o.get("prop") + " " + o.get("info"));
        assertEquals("防御类", a.getJSONObject(3).get("type"));
        // The item scraped only from the search page keeps just key, name, icon and its category
        // type.
        assertEquals("{\"key\":\"899\",\"name\":\"空靴\",\"icon\":\"x\",\"type\":\"移动类\"}", a.get(4).toString());
        // The saved file must match the returned array exactly when read as UTF-8.
        assertEquals(a.toString(), new String(Files.readAllBytes(new File(Const.DIR_JSON + "items.json").toPath()), "UTF-8"));
    }
}
