/*
 * Shows one hero from the shared hero list in an inflated detail layout, choosing the hero by the
 * static index PersonDetailActivity.mIndex rather than by the hero handed to the constructor.
 * Construction runs initView, which loads the list and wires the prev/next buttons, and then
 * showDetail. showDetail clamps the index, frees the previous hero's bitmaps, loads the chosen
 * hero and wires the tab buttons, and showPart then fills one tab. Tab 0 builds the header, stats,
 * skills, strategy and saved items, tab 1 reloads a strategy list and tab 2 a video search grid.
 * The static mLevel is shared by all instances and wraps between 1 and 18.
 */
package com.velvono.wemoba.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvono.abs.AbsPerson;
import com.velvono.common.ui.CommentPreView;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.SelectActivity;
import com.velvono.video.ui.VideoGridView;
import com.velvono.wemoba.ItemDetailActivity;
import com.velvono.wemoba.PersonDetailActivity;
import com.velvono.wemoba.R;
import com.velvono.wemoba.data.Ability;
import com.velvono.wemoba.data.DataParse;
import com.velvono.wemoba.data.Item;
import com.velvono.wemoba.data.Person;

import java.util.Vector;

public class SingleHeroView extends LinearLayout implements View.OnClickListener {
  public static boolean isViewSinglePerson;

  public static final String TAG = "SingleHeroView";
  public static int mLevel = 1;

  // 等级按钮
  private TextView btnPlus, btnReduce, btnComeFrom;

  // 收藏英雄按钮
  private ImageView btnFav;

  View btnBack, btnPlayWord;

  int mDetailWidth, mAvatarRect;

  private Activity mActivity;
  ImageView mImage;
  private ImageView mImageHeader;

  TextView txtStats, txtAttack, txtDefence, txtMagic, txtTeam, txtDifficult, txtViewSkinHint,
      txtName;

  private LayoutInflater mInflater;
  private TextView mTextLog, mTextHeader, mTextHeaderTags, mTextDes;
  private StrategyListView mStrategyDocList;
  private VideoGridView mHeroVideoes;

  private ViewGroup containXK, containXS;
  ViewGroup containItemsShen, vgAbilityDes;


  // 我的宫
  public static int REQUEST_PICK_ITEMS = 1001;
  ViewGroup mContianMyItems;
  private ViewGroup containRelation;
  // 技能视图
  private Vector<View> viewSkills;

  private Vector<Bitmap> mBitmaps;
  // 下一个和上一个
  private View btnNext, btnPrev;
  ListView mList;


  Vector<Person> mPersons;

  public SingleHeroView(Activity context, AttributeSet attrs, Person p) {
    super(context, attrs);
    mActivity = context;
    // The given hero is only the first value of mPerson: initView ends in showDetail, which
    // recycles this hero's portrait through releaseBitmap and then replaces it with the hero at
    // PersonDetailActivity.mIndex.
    mPerson = p;
    initView();
  }

  public SingleHeroView(Activity context, Person p) {
    super(context);
    mActivity = context;
    mPerson = p;
    initView();
  }

  /**
   * Frees the current hero's image memory; showDetail calls it before switching heroes, while
   * mPerson still points at the old one.
   */
  public void releaseBitmap() {
    // The big image is detached first so the view no longer holds the portrait that
    // recyclePortrait frees next.
    if (mImage != null) {
      mImage.setImageBitmap(null);
    }
    if (mPerson != null) {
      mPerson.recyclePortrait();
      MLOG.d(TAG, "releaseBitmap" + mPerson.mKey);
    }
    Utils.recycleADBmps(mBitmaps);
  }



  Person mPerson;
  Person preInfo;

  public void initView() {
    MLOG.i(TAG, "single start");
    // The list must be loaded before showDetail, which clamps the index against mPersons.size(),
    // and the layout must be inflated into this view before any findViewById call below.
    mPersons = DataParse.instance(mActivity).getHeroList();
    mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mInflater.inflate(R.layout.person_detail, this);
    // Full-scale width for the rating bars: 55% of the display's right edge, e.g. 1080 px gives
    // (int) 594.0 = 594.
    mDetailWidth = (int) (Utils.getDisplayRect(mActivity).right * 0.55);
    mAvatarRect = (int) getResources().getDimension(R.dimen.avatar_rect);
    btnPrev = findViewById(R.id.btn_prev);
    btnPrev.setOnClickListener(this);
    btnNext = findViewById(R.id.btn_next);
    btnNext.setOnClickListener(this);

    btnPrev.setVisibility(View.VISIBLE);
    btnNext.setVisibility(View.VISIBLE);

    showDetail();
  }

  /**
   * Runs each time tab 0 is shown, so lookups and listeners are redone per visit. showStats(0)
   * re-renders at the current shared level without changing it, and the comment preview is keyed
   * by the hero's key.
   */
  private void showInfoHeader() {
    btnPlus = (TextView) findViewById(R.id.btn_plus);
    btnReduce = (TextView) findViewById(R.id.btn_reduce);
    btnFav = (ImageView) findViewById(R.id.btn_fav);
    mTextHeader = (TextView) findViewById(R.id.text_header);
    mTextHeaderTags = (TextView) findViewById(R.id.text_header_tags);
    mImageHeader = (ImageView) findViewById(R.id.img_avatar);
    findViewById(R.id.btn_lev_1).setOnClickListener(this);
    findViewById(R.id.btn_lev_18).setOnClickListener(this);
    findViewById(R.id.btn_reduce).setOnClickListener(this);
    findViewById(R.id.btn_plus).setOnClickListener(this);
    findViewById(R.id.btn_set_my_items).setOnClickListener(this);
    mContianMyItems = (ViewGroup) findViewById(R.id.contian_my_items);
    txtStats = (TextView) findViewById(R.id.txt_stats);
    mImage = (ImageView) findViewById(R.id.img_avatar_big);
    mImage.setImageDrawable(mPerson.getPortrait(mActivity));
    txtViewSkinHint = (TextView) findViewById(R.id.txt_view_skin);
    txtViewSkinHint.setOnClickListener(this);
    findViewById(R.id.txt_view_sound).setOnClickListener(this);
    btnFav.setOnClickListener(this);
    findViewById(R.id.btn_paihang).setOnClickListener(this);
    btnPlus.setOnClickListener(this);
    btnReduce.setOnClickListener(this);
    mImageHeader.setImageBitmap(mPerson.getAvatar(mActivity));
    mTextHeaderTags.setText(mPerson.getShowHead());
    showStats(0);
    CommentPreView.find(this).init(mPerson.mKey, mPerson.getShowName() + " 经验交流").show();
  }

  /**
   * Must run after showInfoHeader, because showGong at the end fills mContianMyItems, which
   * showInfoHeader looks up.
   */
  private void showInfoDetails() {
    txtAttack = (TextView) findViewById(R.id.txt_attack);
    txtDefence = (TextView) findViewById(R.id.txt_defence);
    txtMagic = (TextView) findViewById(R.id.txt_magic);
    txtDifficult = (TextView) findViewById(R.id.txt_difficulty);
    txtTeam = (TextView) findViewById(R.id.txt_team);

    txtAttack.setText("物" + mPerson.sAttack);
    txtDefence.setText("防" + mPerson.sHealth);
    txtMagic.setText("魔" + mPerson.sMagic);
    txtDifficult.setText("难" + mPerson.sDifficult);
    txtTeam.setText("团" + mPerson.sTeam);
    // Each rating label gets a width proportional to its score, so the five labels read as a bar
    // chart.
    setPropeStyle(txtAttack, mPerson.sAttack);
    setPropeStyle(txtDefence, mPerson.sHealth);
    setPropeStyle(txtMagic, mPerson.sMagic);
    setPropeStyle(txtDifficult, mPerson.sDifficult);
    setPropeStyle(txtTeam, mPerson.sTeam);
    mTextDes = (TextView) findViewById(R.id.text_des);
    mTextLog = (TextView) findViewById(R.id.btn_log);
    mTextDes.setText(Html.fromHtml(StyleUtil.getColorFont("背景介绍", false) + "<br>"
        + mPerson.getBackground()));
    showSkill();
    showStrategy();
    // 显示硬宫
    showGong();
  }

  /**
   * Treats value as a score out of 10: width = mDetailWidth * value / 10, e.g. 594 * 7 / 10 = 415
   * px with integer division. A zero or negative score gives 2 px so the label stays visible as a
   * sliver, and scores above 10 exceed mDetailWidth.
   */
  public void setPropeStyle(TextView tv, int value) {
    int w = mDetailWidth * value / 10;
    if (w <= 0) {
      w = 2;
    }
    LayoutParams lp = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
    tv.setLayoutParams(lp);
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    MLOG.d(TAG, "finalize called");
  }

  /**
   * Builds one HTML stat line, e.g. ("A", "5") gives A : <font color="#1f688a">5</font>. showStats
   * joins these with <br> and passes the result to Html.fromHtml.
   */
  public static String getStatsTxt(String name, String value) {
    String pre = "<font color=\"#1f688a\">";
    String end = "</font>";

    StringBuffer resultBuff = new StringBuffer();
    return resultBuff.append(name).append(" : ").append(pre).append(value).append(end).toString();
  }

  /**
   * 显示某一个视图 同时定位到第一个滚动条
   * 
   * @param id
   * @param idscroll
   */
  protected void setViewStupVisible(int id, int idscroll) {
    View view = findViewById(id);
    if (view != null) {
      view.setVisibility(VISIBLE);
    }
    // An idscroll of 0 skips scrolling. Any other id must name a ScrollView, since the view is
    // cast without a check.
    if (idscroll != 0) {
      view = findViewById(idscroll);
      if (view != null) {
        ((ScrollView) view).scrollTo(0, 0);
      }
    }
  }

  private void showDetail() {
    // Clamps the shared index to [0, size - 1] and disables the button that would leave that
    // range. For example, with 50 heroes a next click that raises the index to 50 is pulled back
    // to 49 and next is disabled.
    btnPrev.setEnabled(true);
    btnNext.setEnabled(true);
    if (PersonDetailActivity.mIndex <= 0) {
      PersonDetailActivity.mIndex = 0;
      btnPrev.setEnabled(false);
    }
    if (PersonDetailActivity.mIndex >= mPersons.size() - 1) {
      PersonDetailActivity.mIndex = mPersons.size() - 1;
      btnNext.setEnabled(false);
    }
    // Called before mPerson is reassigned, so it frees the outgoing hero's portrait, not the new
    // one's.
    releaseBitmap();
    mPerson = mPersons.get(PersonDetailActivity.mIndex);
    mPerson.loadDetail(mActivity);
    preInfo = mPerson;
    findViewById(R.id.btn_comment_hero).setOnClickListener(this);
    findViewById(R.id.btn_copy).setOnClickListener(this);

    btnPlayWord = findViewById(R.id.btn_play_word);
    txtName = (TextView) findViewById(R.id.text_name);
    txtName.setText(mPerson.getShowName());
    btnBack = findViewById(R.id.btn_back);
    btnBack.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        mActivity.finish();
      }
    });
    // 显示菜单
    vgContianPart = (ViewGroup) findViewById(R.id.contain_part);
    vgContianPartBtns = (ViewGroup) findViewById(R.id.contain_part_btns);

    // Each tab button is tagged with its child position, and that tag picks the child at the same
    // position in vgContianPart, so both groups must keep matching order and count.
    OnClickListener onClickPersonPart = new OnClickListener() {
      @Override
      public void onClick(View v) {
        int value = (Integer) (v.getTag());
        showPart(value);
      }
    };
    for (int i = 0; i < vgContianPartBtns.getChildCount(); i++) {
      TextView tv = (TextView) vgContianPartBtns.getChildAt(i);
      tv.setTag(i);
      tv.setOnClickListener(onClickPersonPart);
    }
    // A hero change always reopens the first tab.
    showPart(0);
  }

  private void showPart(int value) {
    // Persists the chosen tab index under "person_part_index" on every switch.
    ConfigHelper.GetInstance(mActivity).saveKey("person_part_index", "" + value);
    ConfigHelper.GetInstance(mActivity).commit();
    int i = 0;
    for (i = 0; i < vgContianPart.getChildCount(); i++) {
      vgContianPart.getChildAt(i).setVisibility(GONE);
    }
    // The selected tab is marked by disabling its button after all buttons are re-enabled.
    for (i = 0; i < vgContianPartBtns.getChildCount(); i++) {
      vgContianPartBtns.getChildAt(i).setEnabled(true);
    }
    View v = vgContianPartBtns.getChildAt(value);
    v.setEnabled(false);
    vgContianPart.getChildAt(value).setVisibility(View.VISIBLE);
    switch (value) {
      case 0:
        // 显示视图并滚动到顶部
        setViewStupVisible(R.id.view1, R.id.view1_scroll);
        showInfoHeader();
        showInfoDetails();
        break;
      case 1:
        // The strategy list is found and initialised only once, then reloaded with the current
        // hero's title on every visit.
        if (mStrategyDocList == null) {
          mStrategyDocList = (StrategyListView) findViewById(R.id.list_strategy);
          mStrategyDocList.initView(R.id.view_loading, mActivity, null);
        }
        mStrategyDocList.reload(mPerson.mTitle);
        break;
      case 2:
        // Unlike the strategy list, the video grid is looked up and re-initialised on every visit
        // to this tab.
        mHeroVideoes = (VideoGridView) findViewById(R.id.list_select_video);
        mHeroVideoes.initView(R.id.view_loading, mActivity, "get_search_video", mPerson.mTitle,
            null, "");
        mHeroVideoes.showSearch(R.id.contain_video, false);
        mHeroVideoes.setNOAD();
        mHeroVideoes.reload();
        break;

    }
  }

  public void showStats(int value) {
    // Steps the shared level with wrap-around: 1 + (-1) = 0 becomes 18, and 18 + 1 = 19 becomes 1.
    // A value of 0 only re-renders.
    mLevel += value;
    if (mLevel <= 0) {
      mLevel = 18;
    }
    if (mLevel > 18) {
      mLevel = 1;
    }
    StringBuffer strStatues = new StringBuffer();
    // Nine stat lines from the hero's fields, each preceded by <br>.
    strStatues.append("<br>").append(getStatsTxt("移动速度", "" + mPerson.pMoveSpeed)).append("<br>")
        .append(getStatsTxt("攻击距离", mPerson.pRange)).append("<br>")
        .append(getStatsTxt("攻击力　", mPerson.pAttack)).append("<br>")
        .append(getStatsTxt("攻击速度", mPerson.pAttackSpeed)).append("<br>")
        .append(getStatsTxt("护甲　　", mPerson.pArmor)).append("<br>")
        .append(getStatsTxt("生命值　", mPerson.pHealth)).append("<br>")
        .append(getStatsTxt("法术抗性", mPerson.pMagicResist)).append("<br>")
        .append(getStatsTxt("法力值　", mPerson.pMana)).append("<br>")
        .append(getStatsTxt("暴击", mPerson.pCritical));
    txtStats.setText(Html.fromHtml(strStatues.toString()));
  }

  public void showStrategy() {
    TextView txt = (TextView) findViewById(R.id.text_strategy);
    ViewGroup vg = (ViewGroup) findViewById(R.id.contain_items);
    // Loads the hero's strategy and, when a description exists, shows it with one icon per
    // recommended item name. Names not found in the full item list are skipped, and without a
    // description the title, text and item row are all hidden.
    mPerson.loadStrategy(mActivity);
    if (Utils.exist(mPerson.mStrategyDes)) {
      txt.setText(Html.fromHtml(mPerson.mStrategyDes));
      // Clears earlier icons so repeated visits to tab 0 do not duplicate them.
      vg.removeAllViews();
      for (int i = 0; i < mPerson.mItems.length; i++) {
        String name = mPerson.mItems[i];
        Item item = Item.getByName(DataParse.instance(mActivity).getItemListAll(), name);
        if (item != null) {
          ItemDetailActivity.addItem(vg, item, mActivity);
        }
      }
      Utils.setGone(txt, false);
      Utils.setGone(vg, false);
      Utils.setGone(findViewById(R.id.text_strategy_title), false);
    } else {
      Utils.setGone(txt, true);
      Utils.setGone(vg, true);
      Utils.setGone(findViewById(R.id.text_strategy_title), true);
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Dispatches by view id. Prev and next only move the shared index and rely on showDetail to
    // clamp it and rebuild the view.
    if (id == R.id.btn_lev_1) {
      mLevel = 1;
      showStats(0);
    } else if (id == R.id.btn_paihang) {

    } else if (id == R.id.btn_lev_18) {
      mLevel = 18;
      showStats(0);
    } else if (id == R.id.btn_reduce) {
      showStats(-1);

    } else if (id == R.id.btn_plus) {
      showStats(1);
    } else if (id == R.id.btn_prev) {
      PersonDetailActivity.mIndex--;
      showDetail();
    } else if (id == R.id.btn_next) {
      PersonDetailActivity.mIndex++;
      showDetail();
    } else if (id == R.id.btn_copy) {
      Utils.copyToClipboard(mActivity, mPerson.getTxtInfo(), "英雄数据已复制到剪贴板");
    } else if (R.id.btn_set_my_items == id) {
      // Opens the item picker with the full item list. The picked items come back through
      // SelectActivity.mDatasResult, which refreshGong reads.
      SelectActivity.view(mActivity, DataParse.instance(mActivity).getItemListAll(), REQUEST_PICK_ITEMS);
    }
  }

  // 选择好一个宫之后 可以保存
  public void refreshGong() {
    // Joins the picked names with a trailing ';', e.g. A and B give "A;B;", saves the string for
    // the current hero and redraws. An empty pick saves "".
    String s = "";
    for (AbsPerson item : SelectActivity.mDatasResult) {
      s += item.mName + ";";
    }
    mPerson.saveMyItems(mActivity, s);
    showGong();
  }

  // 显示宫
  private void showGong() {
    String itemsStr = mPerson.getMyItems(mActivity);
    mContianMyItems.removeAllViews();
    if (Utils.exist(itemsStr)) {
      // split drops the trailing empty piece of "A;B;", and the exist check below skips empty
      // names such as the middle one in "A;;B". Names missing from the item list are skipped.
      String[] items = itemsStr.split(";");
      for (int i = 0; i < items.length; i++) {
        String name = items[i];
        if (Utils.exist(name)) {
          Item item = Item.getByName(DataParse.instance(mActivity).getItemListAll(), name);
          if (item != null) {
            ItemDetailActivity.addItem(mContianMyItems, item, mActivity, R.dimen.item_mini);
          }
        }
      }
    }
  }

  ViewGroup vgContianPart, vgContianPartBtns;

  /**
   * Rebuilds one inflated row per ability: name plus formatted description, icon, and a second
   * image that is hidden when the ability has no portrait.
   */
  private void showSkill() {
    if (vgAbilityDes == null) {
      vgAbilityDes = (ViewGroup) findViewById(R.id.contian_ability_des);
    }
    vgAbilityDes.removeAllViews();
    for (int i = 0; i < mPerson.abilities.size(); i++) {
      final Ability ability = mPerson.abilities.get(i);
      Bitmap bmp = ability.getAvatar(mActivity);
      // When the avatar is not ready, a background thread calls getAvatar again; this row still
      // uses the null result for its drawable.
      if (bmp == null) {
        new Thread() {
          @Override
          public void run() {
            ability.getAvatar(mActivity);
          }
        }.start();
      }
      Drawable drawable = new BitmapDrawable(bmp);
      drawable.setBounds(0, 0, mAvatarRect, mAvatarRect);
      View view = LayoutInflater.from(mActivity).inflate(R.layout.ability_detail_item, null);
      TextView tv = (TextView) view.findViewById(R.id.text_skill);

      tv.setText(ability.getShowName());
      tv.append(Html.fromHtml("<br>" + StyleUtil.formatNumber(ability.getDes())));
      ImageView icon = (ImageView) view.findViewById(R.id.img_ability);

      // getAvatar is called again here on the UI thread for the icon itself.
      icon.setImageBitmap(ability.getAvatar(mActivity));
      ImageView iconVideo = (ImageView) view.findViewById(R.id.img_video);
      Drawable d = ability.getPortrait(mActivity);
      if (d != null) {
        iconVideo.setImageDrawable(d);
      }
      Utils.setGone(iconVideo, d == null);
      vgAbilityDes.addView(view);
    }
  }

}
