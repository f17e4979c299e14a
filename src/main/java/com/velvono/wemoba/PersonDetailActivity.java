/*
 * Shows one hero from DataParse's hero list in a SingleHeroView, picked by the integer "index"
 * extra, and refreshes that view when a request made with SingleHeroView.REQUEST_PICK_ITEMS
 * returns RESULT_OK. The index is stored in the static mIndex, so the last opened index is shared
 * across instances.
 */
package com.velvono.wemoba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvono.abs.AbsActivity;
import com.velvono.wemoba.data.DataParse;
import com.velvono.wemoba.data.Person;
import com.velvono.wemoba.ui.SingleHeroView;

import java.util.Vector;

public class PersonDetailActivity extends AbsActivity {
	public static final String TAG = "PersonDetailActivity";
	public static int mIndex;
	Person mPerson;
	Vector<Person> mPersons;
	SingleHeroView viewPersonView;

	public static void view(Context ctx, int index) {
		Intent i = new Intent(ctx, PersonDetailActivity.class);
		i.putExtra("index", index);
		ctx.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIndex = getIntent().getExtras().getInt("index");
		// The index must lie within the hero list, or get throws.
		viewPersonView = new SingleHeroView(this, DataParse.instance(mThis).getHeroList().get(mIndex));
		setContentView(viewPersonView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == SingleHeroView.REQUEST_PICK_ITEMS) {
			viewPersonView.refreshGong();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
