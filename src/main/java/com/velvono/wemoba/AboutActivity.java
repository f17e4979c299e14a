/*
 * An about screen built on AbsAboutActivity whose update action opens UpdateActivity through its
 * static viewActivity helper.
 */
package com.velvono.wemoba;

import android.os.Bundle;

import com.velvono.abs.AbsAboutActivity;

public class AboutActivity extends AbsAboutActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onUpdateData() {
		UpdateActivity.viewActivity(mThis, UpdateActivity.class);
	}

}
