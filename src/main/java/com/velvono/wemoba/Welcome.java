/*
 * Shows the launch screen and hands off to hero selection. On start it shows a hero image, title
 * and tips saved by the previous launch, falling back to a built-in hero. A background thread
 * loads the hero list, saves a random hero's icon path, background and name for the next launch,
 * and then posts to the main-thread handler to open PersonSelectActivity and finish this activity.
 */
package com.velvono.wemoba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.UMengUtil;
import com.velvono.wemoba.data.DataParse;
import com.velvono.wemoba.data.Person;

import java.util.Vector;

/**
 * 启动画面
 * 
 */
public class Welcome extends Activity {
	Activity mThis;
	public AbsActivity.BackgroundChangeMgr mBgChangeMgr;
	/**
	 * The Handler is created during construction on the main thread, so work posted from the
	 * loader thread runs on the UI thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mThis = this;
		super.onCreate(savedInstanceState);

		// set 0 for default
		AbsActivity.BackgroundChangeMgr.setUseingBgByConfig(getApplicationContext(), 0);
		this.mBgChangeMgr = new AbsActivity.BackgroundChangeMgr(mThis);

		// initViews must run before any findViewById call, because it sets the content view.
		initViews();

		mtv = ((TextView) findViewById(R.id.text_log));

		// setTips reads the configuration before initData overwrites it, so the screen shows the
		// hero chosen on the previous launch.
		setTips();
		initData();
		this.mBgChangeMgr.setBgByConfig();
	}

	private void initViews() {
		UMengUtil.init(getApplicationContext());
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);

		ConfigHelper.GetInstance(mThis);
	}

	// initData
	private void initData() {
		new Thread() {
			public void run() {
				// init 1. load hero data
				DataParse.instance(mThis).getHeroList();
				// init 2. remember a random hero for the next welcome screen
				Person p = getPersonRandom();
				MLOG.i("TAG", "init 3");
				// With an empty hero list, nothing is saved and the next launch uses the built-in
				// fallback.
				if (p != null) {
					ConfigHelper.GetInstance(mThis).saveKey("welcome_avatar",
							p.dirAssetIcon() + p.getIconName());
					ConfigHelper.GetInstance(mThis).saveKey("welcome_tips",
							p.mBackground);
					ConfigHelper.GetInstance(mThis).saveKey("welcome_title",
							p.mName);
					ConfigHelper.GetInstance(mThis).commit();
				}

				// init 3.onDone
				onDone();
			}
		}.start();
	}

	public Person getPersonRandom() {
		Vector<Person> ps = DataParse.instance(mThis).getHeroList();
		// Math.random is in [0,1), so num falls between 0 and size-1. An empty list gives null.
		if (ps.isEmpty()) {
			return null;
		}
		int num = (int) (ps.size() * Math.random());
		if (num >= ps.size()) {
			num = ps.size() - 1;
		}
		return ps.get(num);
	}

	public boolean forDebug(Context act) {
		return true;
	}

	/**
	 * This is called from the loader thread, so starting the next activity is posted back to the
	 * main thread.
	 */
	private void onDone() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(Welcome.this,
						PersonSelectActivity.class));
				Welcome.this.finish();
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private TextView mtv;

	public void setTips() {
		/* 设置Tips */
		String imagename = ConfigHelper.GetInstance(mThis).loadKey(
				"welcome_avatar");
		String tips = ConfigHelper.GetInstance(mThis).loadKey("welcome_tips");
		String title = ConfigHelper.GetInstance(mThis).loadKey("welcome_title");
		ImageView img = ((ImageView) findViewById(R.id.loading));
		TextView tv = ((TextView) findViewById(R.id.text_hint));
		// The fallback is chosen only when no avatar path was saved. In that case the title and
		// tips are replaced as well.
		if (imagename == null || imagename.length() == 0) {
			imagename = "img/hero_34.jpg";
			title = "双子座星皇 墨斯利";
			tips = "墨斯利的家族是泽比拉大陆屈指可数的军阀之一，作为家族唯一继承人，家族对他实施各种英才教育，甚至包括星魔法和帝王术。墨斯利文武双全、俊朗谦和，正义感十足，在泰坦帝国成为一颗备受瞩目的新星。然而，墨斯利二十岁时初战，率十万大军亲征甘比亚大草原，却无功而返。墨斯利的内心受到很大刺激，分裂出第二个阴郁诡谲的人格。从此，两个人格在墨斯利身体里交替出现，迸发出不一样的光彩。\\\"欲戴王冠，必承其重。\\\"——墨斯利";
		}

		Bitmap bmp = BitmapToolkit.getBitmapFromAssert(mThis, imagename);
		img.setImageBitmap(bmp);
		// The title is wrapped by getColorFont and separated from the tips with <br>, which
		// Html.fromHtml renders as a line break.
		tv.setText(Html.fromHtml(StyleUtil.getColorFont(title, true) + "<br>"
				+ tips));
	}

}
