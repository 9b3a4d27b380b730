package com.bridania.master.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleHelper;

/**
 * Base for profile screens. Subclasses supply the fragment, and a "finish_all" result closes the
 * whole chain of these screens.
 */
public abstract class ProfileActivity extends BaseActivity{
	
	private static final String TAG = ProfileActivity.class.getSimpleName();
	
	protected ProfileFragment fragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setDrawersVisible(false);
		
		// createFragment may return null, in which case nothing is placed in content_frame.
		if(fragment == null){
			fragment = createFragment();
			
			if(fragment != null){
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(AppResources.IdRes.content_frame, fragment);
				// Committed at once, so a fragment restored without its model is replaced before its
				// view is made
				ft.commitNow();
			}
		}
	}
	
	public abstract ProfileFragment createFragment();
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the whole chain, not just this screen.
		if(item.getItemId() == android.R.id.home){
			openParkingMap();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Every launch becomes a request with code 3941, and onActivityResult must match that code. A
	 * finish request from the child then arrives here.
	 */
	@Override
	public void startActivity(Intent intent) {
		// Started for a result so that a finish request can come back here
		startActivityForResult(intent, 3941);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 3941) {
			if(data != null) {
				boolean finishAll = BundleHelper.getOrDefault("finish_all", false, data.getExtras());
				if(finishAll) {
					//Pass the finish request on to the previous activity
					openParkingMap();
				}
			}
		}
	}

	/**
	 * Puts finish_all in the result before finishing, so a parent waiting on code 3941 finishes
	 * too.
	 */
	private void openParkingMap() {
		Intent finishIntent = new Intent();
		finishIntent.putExtra("finish_all", true);
		setResult(RESULT_OK, finishIntent);
		finish();		
	}
	
}
