/*
 * Main screen of the app. A right-side column of category keys switches between a hero grid, an
 * item grid, a lookup history, a strategy news list, a video grid, a friend list and a separate
 * chat screen, and each page has its own bottom filter buttons. Each page's init method builds its
 * views and adapter on the first call only, then rebuilds the bottom buttons and reloads content
 * for the chosen bottom key. Slow work, such as fetching free heroes or resolving a lookup URL,
 * runs on a plain thread and goes back through runOnUiThread before touching any view. Hero and
 * item filters are set statically on Person and Item before the adapter is refilled from the
 * DataParse lists.
 */
package com.velvono.wemoba;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.abs.AbsAdapter;
import com.velvono.abs.AbsMainActivity;
import com.velvono.common.ui.PublishFriendView;
import com.velvono.common.ui.SearchFeature;
import com.velvono.common.ui.UMFriendListView;
import com.velvono.common.utils.AlertDialogs;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.UMengUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.GridSelectActivity;
import com.velvono.common.wallpapers.UMCommentListActivity;
import com.velvono.common.wallpapers.WebViewActivity;
import com.velvono.video.ui.VideoGridView;
import com.velvono.wemoba.data.DataParse;
import com.velvono.wemoba.data.Item;
import com.velvono.wemoba.data.Person;
import com.velvono.wemoba.data.ZDLMgr;
import com.velvono.wemoba.ui.StrategyListView;

import java.util.Vector;

import org.json.JSONObject;

public class PersonSelectActivity extends AbsMainActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView and every findViewById call below, or those
		// lookups find nothing.
		setContentView(R.layout.main);

		// 设置右边的按键
		mRightKeys = new String[] { "英雄", "物品", "战绩", "攻略", "解说", "交友", "杂谈" };

		initView();
		findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbsActivity.viewActivity(mThis, AboutActivity.class);
			}
		});

		// The order of mRightKeys is what onClickKey switches on, so index 2 ("战绩") goes to
		// initZDL and index 6 ("杂谈") opens the comment screen.
		initRightBtn(mRightKeys);
		// Opens on the hero page with its first filter, "全\n部", already selected.
		initHero(mHeroKeys[0]);

		// 没有广告
		needAd = false;

		// 隐藏战绩
		getRightView("战绩").setVisibility(View.GONE);
		
		// 检查更新
		UpdateActivity.checkUpdate(mThis, findViewById(R.id.btn_update_data), mHandlerUpdateData);
	}

	// 点击右键
	@Override
	protected void onClickKey(int rightIndex, int bottomIndex, String bottomKey) {
		// The checks are independent, but at most one index matches. Index 6 opens a separate
		// activity for the "um_talk" thread instead of filling a page here.
		if(rightIndex == 0) initHero(bottomKey);
		if(rightIndex == 1) initItem(bottomKey);
		if(rightIndex == 2) initZDL();
		if(rightIndex == 3) initNews(bottomKey);
		if(rightIndex == 4) initVideoes(bottomKey);
		if(rightIndex == 5) initFriends(bottomKey);
		if(rightIndex == 6) UMCommentListActivity.viewActivity(mThis, "um_talk", "谈天说地", 0);
	}
	
	// 英雄
	public String[] mHeroKeys = new String[] { "全\n部", "免\n费", "战\n士", "肉\n盾", "法\n师", "辅\n助", "搜\n索" };
	GridView mGridHero;
	PersonAdapter mAdapterHero;
	/**
	 * Can call itself. The search key recurses with the typed text, and the free key recurses
	 * after the background fetch. Either way the grid is refilled in the final else branch.
	 */
	private void initHero(String bottomkey) {
		if (mGridHero == null) {
			mGridHero = (GridView) findViewById(R.id.grid_heros);
			// 绑定适配器
			mAdapterHero = new PersonAdapter(mThis);
			mGridHero.setAdapter(mAdapterHero);

			// 点击事件
			mGridHero.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PersonDetailActivity.view(mThis, position);
				}
			});
		}

		// The filter must be set before getHeroList is read in the else branch. Even the search
		// key is stored here first and is then replaced by the typed text when the method
		// recurses.
		Person.setFilter(bottomkey);
		initBottomBtn(mHeroKeys); // 初始化底部按钮

		// 搜索
		if (bottomkey.equals("搜\n索")) {
			showSearchHero();

			// 后续的按钮全失效
			enableGroupBtn(containBottomBtns);
			// Uses the current search text as the filter. Unless that text equals the search key
			// itself, the call lands in the refill branch.
			initHero(mSearchHero.getContent());
		} else if (bottomkey.equals("免\n费") && !DataParse.instance(mThis).isUpdatedFreeHeroes) {
			// 先更新免费英雄
			Utils.showLoading(mThis, R.id.view_loading, true);
			// updateFreeHero runs off the UI thread. The loading view, the toasts and the grid
			// refresh all wait for runOnUiThread.
			new Thread() {
				public void run() {
					DataParse.instance(mThis).updateFreeHero();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 关闭加载框
							Utils.showLoading(mThis, R.id.view_loading, false);

							// 是否更新免费英雄
							if (!DataParse.instance(mThis).isUpdatedFreeHeroes) {
								Utils.ToastShow(mThis, "免费英雄读取失败");
								
								// 恢复按钮
								enableGroupBtn(containBottomBtns);
								// On failure the page falls back to the first filter, so the grid
								// never stays on an empty free list.
								initHero(mHeroKeys[0]);
							} else {
								Utils.ToastShow(mThis, "免费英雄读取成功");
								// 刷新列表
								initHero(bottomkey);
							}
						}
					});
				};
			}.start();
		} else {

			// 刷新英雄列表
			mAdapterHero.removeAll();
			// Order matters: clear, add, then notify, so the grid redraws from the new list only.
			mAdapterHero.addItems(DataParse.instance(mThis).getHeroList());
			mAdapterHero.notifyDataSetChanged();
		}
	}

	// 英雄搜索
	private SearchFeature mSearchHero;
	private void showSearchHero() {
		if (mSearchHero == null) {
			// Built once and attached to the hero container. Every text change refilters the grid
			// live, unlike item search, which waits for a button click.
			mSearchHero = new SearchFeature(mThis, "请输入关键字", "搜索", R.id.main_heroes, 0);
			mSearchHero.setOnTextChange(new Runnable() {
				@Override
				public void run() {
					initHero(mSearchHero.getContent());
				}
			});
		}

		mSearchHero.show();
	}

	// 物品搜索
	private SearchFeature mSearchItem;
	private void showSearchItem() {
		if (mSearchItem == null) {
			mSearchItem = new SearchFeature(mThis, "请输入关键字", "搜索", R.id.main_items, 0);
			mSearchItem.setOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initItem(mSearchItem.getContent());
					SearchFeature.hide(mSearchItem);
				}
			});
		}

		mSearchItem.show();
	}

	// 物品
	public String[] mItemKeys = new String[] { "全\n部", "攻\n击", "法\n术", "防\n御", "移\n动", "搜\n索" };
	GridView mGridItem;
	ItemAdapter mAdapterItem;

	private void initItem(String bottomkey) {
		if (mGridItem == null) {
			mGridItem = (GridView) findViewById(R.id.grid_items);
			// 绑定适配器
			mAdapterItem = new ItemAdapter(mThis);
			mGridItem.setAdapter(mAdapterItem);

			// 点击事件
			mGridItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Item clicks pass the item's key, while hero clicks above pass only the grid
					// position.
					Item info = (Item) parent.getItemAtPosition(position);
					String key = info.mKey;
					ItemDetailActivity.viewActivity(mThis, key);
				}
			});
		}

		Item.setFilter(bottomkey);
		initBottomBtn(mItemKeys); // 初始化底部按钮

		// 搜索
		if (bottomkey.equals("搜\n索")) {
			showSearchItem();
			// 后续的按钮全失效
			enableGroupBtn(containBottomBtns);
		} else {

			// 刷新物品列表
			mAdapterItem.removeAll();
			mAdapterItem.addItems(DataParse.instance(mThis).getItemList());
			mAdapterItem.notifyDataSetChanged();
		}
	};

	// 查询个人排行
	ListView listZDL;
	ZDLAdapter adapterZDL;
	EditText mEditZDLNickname;

	/**
	 * Resolves the nickname to a page URL on a background thread. A null URL shows a not-found
	 * toast. Otherwise the page opens, the nickname is added to history and saved, and initZDL
	 * redraws the history list.
	 */
	public void viewZDL(final String nickname) {
		Utils.ToastShow(mThis, "搜索中");
		new Thread() {
			public void run() {
				final String url = ZDLMgr.getWebUrl(mThis, nickname);
				if (url == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.ToastShow(mThis, "找不到角色信息");
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							WebViewActivity.startActivityNoADNromal(mThis, url, true);

							ZDLMgr.instance().addUserInfo(new ZDLMgr.UserInfo(nickname));
							ZDLMgr.instance().saveHistoryUsers(mThis);
							initZDL();
						}
					});
				}
			};
		}.start();
	}

	// 初始化个人页面
	private void initZDL() {
		// The nickname field is prefilled with the last queried name, and its listeners are
		// attached only once.
		if (mEditZDLNickname == null) {
			mEditZDLNickname = (EditText) findViewById(R.id.edit_nickname);
			mEditZDLNickname.setText(ZDLMgr.instance().getLastQueryName(mThis));
			findViewById(R.id.btn_search_user).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewZDL(mEditZDLNickname.getText().toString());
				}
			});

			// 历史记录
			listZDL = (ListView) findViewById(R.id.list_user);
			adapterZDL = new ZDLAdapter(mThis);
			listZDL.setAdapter(adapterZDL);
			// 查询信息
			listZDL.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final ZDLMgr.UserInfo info = (ZDLMgr.UserInfo) parent.getItemAtPosition(position);
					GridSelectActivity.showSelect(mThis, new GridSelectActivity.onDoneListener() {
						@Override
						public void onDone(String value, int index) {
							// Choice 0 queries and choice 1 deletes, saves and redraws. Choice 2,
							// "取消", matches no case, so it does nothing.
							switch (index) {
							case 0:
								viewZDL(info.name);
								break;
							case 1:
								ZDLMgr.instance().removeUserInfo(info);
								ZDLMgr.instance().saveHistoryUsers(mThis);
								initZDL();
								break;
							}

						}
					}, new String[] { "查询战绩", "删除记录", "取消" });
				}
			});
		}

		adapterZDL.removeAll();
		Vector<ZDLMgr.UserInfo> users = ZDLMgr.instance().getHistoryUsers(mThis);
		// Walks the history from its end, so the last stored entry is shown first. For example,
		// history [a, b, c] appears as c, b, a.
		for (int i = users.size() - 1; i >= 0; i--)
			adapterZDL.addItem(users.get(i));
		adapterZDL.notifyDataSetChanged();
	}

	// 攻略新闻
	private StrategyListView mHeroNews;

	private void initNews(String bottomKey) {
		if (mHeroNews == null) {
			mHeroNews = (StrategyListView) findViewById(R.id.list_news);
			mHeroNews.initView(R.id.view_loading, mThis, null);
		}

		// Bottom keys come from the remote "strategy_key" setting and fall back to the given
		// default. Splitting that default on ";" yields nine buttons, the last one being search.
		initBottomBtn(UMengUtil.loadUmConfigure(mThis, "strategy_key", "攻\n略;副\n本;挑战\n模式;活\n动;新英\n雄;版本\n更新;公\n告;闯关\n模式;搜\n索").split(";"));
		if (bottomKey.equals("搜\n索")) {
			// 显示底部搜索框
			mHeroNews.showSearch(R.id.main_news, true);
			// Unlike the hero and item search, this path re-enables every bottom button.
			enableAllBottomBtn();
		} else {
			mHeroNews.reload(bottomKey);
		}
	}

	// 最火解说
	private VideoGridView mHeroVideoes;
	public String[] mVideoFilters = new String[] { "解\n说", "五\n杀", "教\n学", "逆\n天" };

	private void initVideoes(String bottomKey) {
		if (mHeroVideoes == null) {
			mHeroVideoes = (VideoGridView) findViewById(R.id.list_select_video);
		}

		initBottomBtn(mVideoFilters);
		// When isClickRight holds for the key, the first filter is used. The query is a fixed
		// prefix plus the filter with its line breaks removed, so "五\n杀" becomes the prefix
		// followed by "五杀".
		String s = isClickRight(bottomKey) ? mVideoFilters[0] : bottomKey;
		mHeroVideoes.initView(R.id.view_loading, mThis, "get_search_video", "全民超神 " + s.replace("\n", ""), null,
				"");
		mHeroVideoes.showSearch(R.id.contain_video, false);
		mHeroVideoes.setNOAD();

		// The grid is set up and reloaded on every call, not only the first.
		mHeroVideoes.reload();
	}

	// 最新好友
	private UMFriendListView mHeroFriends;

	private void initFriends(String bottomKey) {
		if (mHeroFriends == null) {
			mHeroFriends = (UMFriendListView) findViewById(R.id.list_friend);
			mHeroFriends.initView(R.id.view_loading, mThis, null);
			mHeroFriends.setSimpleMode();

			// 点击复制账户ID
			mHeroFriends.setOnClickRun(new Runnable() {
				@Override
				public void run() {
					// The clicked friend's mName is copied along with a toast explaining how to
					// add that account ID in the game.
					Utils.copyToClipboard(mThis, mHeroFriends.mName, mHeroFriends.mName + "复制成功\n到全民超神好友模块,点击添加好友,输入账户ID,就可以加好友啦.");
				}
			}, StyleUtil.getColorFont("点击复制账户ID", false));

			// 发布状态
			findViewById(R.id.btn_publish_friend).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					publish();
				}
			});
		}

		// The friend list is reloaded each time the page is opened.
		mHeroFriends.reload("find_friend");
	}

	// 发布
	public void publish() {
		// Three fields are published: a server picked from a list, a numeric account ID and a
		// short message.
		Vector<PublishFriendView.PublishInfo> infos = new Vector<PublishFriendView.PublishInfo>();
		// 选择服务器
		infos.add(new PublishFriendView.PublishInfo("server", "服务器", "选择"));
		// 角色
		infos.add(new PublishFriendView.PublishInfo("name", "请输入纯数字账户ID"));
		// 描述
		infos.add(new PublishFriendView.PublishInfo("word", "加好友送体力!"));

		// 点击事件
		SearchFeature.onSelectClick os = new SearchFeature.onSelectClick() {
			@Override
			public void onSelectClick(SearchFeature info) {
				// 查询历史角色作为备选
				Vector<ZDLMgr.UserInfo> users = ZDLMgr.instance().getHistoryUsers(mThis);
				String[] userArray = new String[users.size()];
				for (int i = 0; i < users.size(); i++)
					userArray[i] = users.get(i).name;

				// Server choices come from the configure JSON's "servers" value, split on ";". The
				// built-in default yields twelve regions.
				String servers = getConfigure().optString("servers");
				mHeroFriends.showPublishSelect(info, "server", servers.split(";"), "游戏大区");
			}
		};

		// 发布
		mHeroFriends.publish(infos, os, R.drawable.hint_publish);
	}

	JSONObject mConfighre;

	/**
	 * Parsed lazily. The remote "base_configure" value replaces the built-in JSON when present. If
	 * parsing throws, the field stays null, so the next call tries again.
	 */
	JSONObject getConfigure() {
		if (mConfighre == null) {
			String serversdefalut = "{\"servers\":\"微信1区幽冥之森;微信2区幽暗之地;微信3区混乱战场;QQ1区精灵之森;QQ2区月光林地;QQ3区祈祷之木;QQ4区原力水晶;QQ5区守御阵线;QQ6区黑石峡谷;QQ7区氏族的水晶;QQ8区武道竞技场;QQ9区遥远沙漠\"}";
			serversdefalut = UMengUtil.loadUmConfigure(mThis, "base_configure", serversdefalut);
			try {
				mConfighre = new JSONObject(serversdefalut);
			} catch (Exception e) {
			}
		}

		return mConfighre;
	}

	/**
	 * View holder shared by all three adapters. Each adapter fills only the fields it uses and
	 * stores the holder in the row's tag.
	 */
	public static class Hold {
		public View btnShare;
		public TextView lable;
		public ImageView icon;
		public ViewGroup viewGroup;
		public View btnDelete;
		public ImageView iconProp;
		public TextView txtComment;
	}

	public static class PersonAdapter extends AbsAdapter {
		public PersonAdapter(Context context) {
			super(context);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Hold hold;
			Person personInfo = (Person) this.mItems.get(position);
			// A new row is inflated only when there is none to recycle. A recycled row gets its
			// holder back from its tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = this.mInflater.inflate(R.layout.person_item, null);
				hold = new Hold();
				hold.lable = ((TextView) convertView.findViewById(R.id.label));
				hold.icon = ((ImageView) convertView.findViewById(R.id.icon));
				convertView.setTag(hold);
			} else {
				hold = (Hold) convertView.getTag();
			}

			hold.icon.setImageBitmap(personInfo.getAvatar(mContext));
			hold.lable.setText(personInfo.getShowName());
			return convertView;
		}
	}

	public static class ItemAdapter extends AbsAdapter {
		public ItemAdapter(Context context) {
			super(context);
		}

		/**
		 * -1 marks that the dimension has not been read yet.
		 */
		int padding = -1;

		/**
		 * Reads the small padding dimension once and caches it, then returns it negated. For
		 * example, 4 px gives -4.
		 */
		private int getPadding() {
			if (padding == -1)
				padding = mContext.getResources().getDimensionPixelSize(R.dimen.padding_small);
			return -padding;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = (Item) this.mItems.get(position);
			Hold hold;
			if (convertView == null) {
				convertView = this.mInflater.inflate(R.layout.person_item, null);
				hold = new Hold();
				hold.lable = ((TextView) convertView.findViewById(R.id.label));
				hold.icon = ((ImageView) convertView.findViewById(R.id.icon));
				convertView.setTag(hold);
			} else {
				hold = (Hold) convertView.getTag();
			}

			hold.icon.setImageBitmap(item.getAvatar(mContext));
			hold.lable.setText(item.getShowName());
			return convertView;
		}
	}

	public static class ZDLAdapter extends AbsAdapter {
		public ZDLAdapter(Context context) {
			super(context);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ZDLMgr.UserInfo userInfo = (ZDLMgr.UserInfo) this.mItems.get(position);
			Hold hold;
			if (convertView == null) {
				// Inflating with the parent but without attaching it keeps the parent's layout
				// params for the row.
				convertView = this.mInflater.inflate(R.layout.zdl_user_item, parent, false);
				hold = new Hold();
				hold.lable = ((TextView) convertView.findViewById(R.id.label));
				hold.icon = ((ImageView) convertView.findViewById(R.id.icon));
				hold.txtComment = ((TextView) convertView.findViewById(R.id.txt_content));
				convertView.setTag(hold);
			} else {
				hold = (Hold) convertView.getTag();
			}

			// History rows show only the name, so the icon and the second text line are hidden.
			// The name is shown as colored HTML.
			hold.icon.setVisibility(View.GONE);
			hold.txtComment.setVisibility(View.GONE);
			hold.lable.setText(Html.fromHtml(StyleUtil.getColorFont(userInfo.name, true)));
			return convertView;
		}
	}

	/**
	 * Receives the result of the update check. While DataParse still has no persons, it switches
	 * to the hero page and starts the check again with this same handler.
	 */
	Handler mHandlerUpdateData = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (DataParse.instance(mThis).hasPersons() == false) {
				showMains("英雄");
				initHero("全部");
				UpdateActivity.checkUpdate(mThis, findViewById(R.id.btn_update_data), mHandlerUpdateData);
			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean out = true;
		// Back first closes the hero search box if it is showing. Otherwise ToastExit decides
		// whether this is the second press, and only then is the process killed. Back always
		// returns true, and any other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/************* 按两次返回键退出程序 **************/
			// 先关闭英雄搜索框
			if(SearchFeature.hide(mSearchHero) ){
				
			}else  if (AlertDialogs.ToastExit(this, keyCode, event)) {
				android.os.Process.killProcess(android.os.Process.myPid());
				this.finish();
			}
		} else {
			out = super.onKeyUp(keyCode, event);
		}

		return out;
	}
}
