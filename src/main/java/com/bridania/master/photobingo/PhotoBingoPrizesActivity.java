/*
 * Hosts the bingo prizes fragment full screen with the side drawers hidden. The fragment is added
 * by class name only on first creation, because a recreated activity gets it back from the
 * fragment manager. The home button closes the activity instead of navigating up.
 */
package com.bridania.master.photobingo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

public class PhotoBingoPrizesActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setDrawersVisible(false);		
		
		if (savedInstanceState == null) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		// setup fragment
		Fragment f = Fragment.instantiate(this, PhotoBingoPrizesFragment.class.getName());
		ft.add(AppResources.IdRes.content_frame, f);
		ft.commit();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			this.finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
