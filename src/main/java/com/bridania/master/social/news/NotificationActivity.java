/*
 * Hosts a new NotificationsFragment under the notifications title, replacing whatever is in
 * content_frame each time the activity is created.
 */
package com.bridania.master.social.news;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class NotificationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.notifications_title));
		NotificationsFragment notificationsFragment = new NotificationsFragment();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_frame, notificationsFragment);
		ft.commit();
	}
}
