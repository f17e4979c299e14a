/*
 * Shows one item's detail page, picked by a string key passed in the "key" extra, and lets the
 * user step through the full item list with previous and next buttons. onCreate reads the key,
 * then showHero looks the item up in DataParse's full list, fills header, description and image,
 * and rebuilds the rows of child and parent items as tappable avatars. Each button click first
 * moves mKey with moveKey, then calls showHero again on the same views. The static addItem
 * overloads are public so other screens can build the same avatar rows.
 */
package com.velvono.wemoba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.common.ui.CommentPreView;
import com.velvono.common.utils.UMengUtil;
import com.velvono.wemoba.data.DataParse;
import com.velvono.wemoba.data.Item;

import java.util.Vector;

public class ItemDetailActivity extends AbsActivity implements View.OnClickListener {
	private ViewGroup mChildren;
	private ViewGroup mParents;
	private View txtParents;
	private View txtChildren;
	private TextView mTextHeader;
	private ImageView mImgHeader;
	private TextView mTextDes;
	private ScrollView mScroll;
	/**
	 * Key of the item on screen; set from the intent in onCreate, changed only by moveKey, and
	 * read by showHero.
	 */
	private String mKey;

	/**
	 * Starts this screen for the given key under the "key" extra that onCreate reads back.
	 */
	public static void viewActivity(Context c, String key) {
		Intent i = new Intent(c, ItemDetailActivity.class);
		i.putExtra("key", key);
		c.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_detail);
		findViewById(R.id.btn_prev).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		// Launching without extras makes getExtras() return null and this line throw, so launch
		// through viewActivity or the addItem tap handlers, which both set the extra.
		mKey = getIntent().getExtras().getString("key");
		showHero();
	}

	private Item getItemByKey(String key) {
		return Item.getByKey(DataParse.instance(mThis).getItemListAll(), key);
	}

	private Item getItemByName(String name) {
		return Item.getByName(DataParse.instance(mThis).getItemListAll(), name);
	}

	private void showHero() {
		// Views are looked up once; mTextHeader doubles as the marker that the lookup already ran,
		// since showHero runs again on every prev/next click.
		if (mTextHeader == null) {
			mParents = (ViewGroup) findViewById(R.id.contain_parents);
			mChildren = (ViewGroup) findViewById(R.id.contain_childs);
			txtParents = findViewById(R.id.txt_parents);
			txtChildren = findViewById(R.id.txt_childs);
			mScroll = (ScrollView) findViewById(R.id.scroll);
			mTextHeader = (TextView) findViewById(R.id.text_header);
			mImgHeader = (ImageView) findViewById(R.id.img_header);
			mTextDes = (TextView) findViewById(R.id.text_des);
		}

		// info is used below without a null check, so showHero relies on mKey matching an item in
		// the full list.
		Item info = getItemByKey(mKey);
		// Scroll back to the top so each newly shown item starts at its header.
		mScroll.smoothScrollTo(0, 0);
		mTextHeader.setText(info.getShowHead());
		mTextDes.setText(info.getShowDes());
		mImgHeader.setImageBitmap(info.getAvatar(mThis));
		// Both rows are cleared first because showHero reuses the same containers when stepping
		// between items; without this, avatars would pile up.
		mChildren.removeAllViews();
		mParents.removeAllViews();
		// Names that match no item are skipped; the row's visibility below depends on the count of
		// names, not on how many avatars were added.
		for (int i = 0; i < info.mChildren.length; i++) {
			Item item = getItemByName(info.mChildren[i]);
			if (item == null)
				continue;
			addItem(mChildren, item, this);
		}
		mChildren.setVisibility(info.mChildren.length == 0 ? View.GONE : View.VISIBLE);
		txtChildren.setVisibility(info.mChildren.length == 0 ? View.GONE : View.VISIBLE);
		info.setParent(mThis);
		for (int i = 0; i < info.mParents.length; i++) {
			Item item = getItemByName(info.mParents[i]);
			if (item == null)
				continue;
			addItem(mParents, item, this);
		}
		mParents.setVisibility(info.mParents.length == 0 ? View.GONE : View.VISIBLE);
		txtParents.setVisibility(info.mParents.length == 0 ? View.GONE : View.VISIBLE);
		// 显示对应的热门评论
		CommentPreView.find(this).init(info.mKey, info.getShowName() + " 经验交流").show();
	}

	/**
	 * Uses R.dimen.item_rect as the avatar height.
	 */
	public static void addItem(final ViewGroup vg, final Item item, final Activity activity) {
		addItem(vg, item, activity, R.dimen.item_rect);
	}

	/**
	 * A null item adds nothing. Tapping the avatar opens another detail page for its tagged key;
	 * FLAG_ACTIVITY_NO_HISTORY keeps those pages off the back stack once left.
	 */
	public static void addItem(final ViewGroup vg, final Item item, final Activity activity, int dimenid) {
		ImageView image = new ImageView(activity);
		if (item != null) {
			image.setImageBitmap(item.getAvatar(activity));
			image.setTag(item.mKey);
			int rect = (int) activity.getResources().getDimension(dimenid);
			// Height is the dimension and width keeps the bitmap's aspect ratio, multiplying
			// before dividing so only the final width is truncated: a 64 px rect with a 100x50
			// bitmap gives 64*100/50 = 128 wide.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(rect * item.getAvatar(activity).getWidth() / item.getAvatar(activity).getHeight(), rect);
			int pixgap = activity.getResources().getDimensionPixelSize(R.dimen.block_gap);
			// No left margin; the block gap sits on top, right and bottom.
			lp.setMargins(0, pixgap, pixgap, pixgap);
			image.setLayoutParams(lp);
			vg.addView(image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String key = (String) v.getTag();
					Intent i = new Intent(activity, ItemDetailActivity.class);
					i.putExtra("key", key);
					i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					activity.startActivity(i);
				}
			});
		}
	}

	/**
	 * Builds a cell with the avatar above the item's total price, weighted equally with its
	 * siblings; unlike the other overloads, item must be non-null. With isEdit false a tap opens
	 * the item's page, with isEdit true a tap removes the cell.
	 */
	public static void addItem(final ViewGroup vg, final Item item, final Activity activity, final boolean isEdit, final TextView save) {
		final TextView itemView = new TextView(activity);
		Drawable drawable = new BitmapDrawable(item.getAvatar(activity));
		int rect = (int) activity.getResources().getDimension(R.dimen.item_rect);
		// setCompoundDrawables does not size the drawable itself, so bounds are set here with the
		// same aspect-ratio rule as the image overload.
		drawable.setBounds(0, 0, rect * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), rect);
		itemView.setCompoundDrawables(null, drawable, null, null);
		itemView.setTag(item.mKey);
		itemView.setText("" + item.mPrice_total);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 2, 0, 2);
		lp.weight = 1;
		itemView.setLayoutParams(lp);
		itemView.setGravity(Gravity.CENTER);
		itemView.setTextColor(activity.getResources().getColor(R.color.txt_nav_disable));
		vg.addView(itemView);
		// Save is enabled only when this add brings the container to exactly six children,
		// counting views already in vg.
		if (vg.getChildCount() == 6 && save != null) {
			save.setEnabled(true);
		}
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isEdit) {
					String key = (String) v.getTag();
					Intent i = new Intent(activity, ItemDetailActivity.class);
					i.putExtra("key", key);
					i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					activity.startActivity(i);
				} else {// 移除
					// Any removal disables save; only a later add that reaches six children
					// enables it again.
					vg.removeView(itemView);
					if (save != null) {
						save.setEnabled(false);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prev:
			moveKey(-1);
			showHero();
			break;
		case R.id.btn_next:
			moveKey(1);
			showHero();
			break;
		}
	}

	// 上一个/下一个物品, 到头时不动
	private void moveKey(int step) {
		Vector<Item> items = DataParse.instance(mThis).getItemListAll();
		// At index 0 a step of -1 gives -1 and at the last index +1 gives size; the range check
		// rejects both, so mKey stays and showHero redraws the same item.
		int index = items.indexOf(getItemByKey(mKey)) + step;
		if (index >= 0 && index < items.size()) {
			mKey = items.get(index).mKey;
		}
	}

	@Override
	protected void onPause() {
		UMengUtil.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		UMengUtil.onResume(this);
		super.onResume();
	}

}
