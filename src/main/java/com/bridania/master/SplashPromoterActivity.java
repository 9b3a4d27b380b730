package com.bridania.master;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.appconfig.ApplicationConfiguration;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.PackageSync;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher of a promoter app: lists its festivals by their stored ApplicationConfiguration
 * names, importing the package of one that has none first; the one picked becomes the active app,
 * its package is synced and its landing screen opens.
 */
public class SplashPromoterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final List<Integer> appIds = AppSettings.getGlobalSettings().getAppIds();
        final ListView list = new ListView(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppSettings.getInstance().setActiveAppId(appIds.get(position));
                new PackageSync(getApplicationContext(), new PackageSync.CompletionCallback() {
                    @Override
                    public void onComplete() {
                        final Intent intent = SplashAppActivity.buildLaunchIntent(SplashPromoterActivity.this, new Intent());
                        intent.putExtras(getIntent());
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
        setContentView(list);
        listFestivals(list, appIds, 0, AppSettings.getInstance().getActiveAppId());
    }

    /**
     * Lists the festivals by name once each from the given position on was tried: one whose package
     * was never imported has no stored row yet, so it is imported first, as a tap on it does, and
     * the active app is restored.
     */
    private void listFestivals(final ListView list, final List<Integer> appIds, int from, final int activeAppId) {
        for (int i = from; i < appIds.size(); i++) {
            try {
                ApplicationConfiguration.TABLE.findByAppId(appIds.get(i));
            } catch (SQLiteException e) {
                final int next = i + 1;
                AppSettings.getInstance().setActiveAppId(appIds.get(i));
                new PackageSync(getApplicationContext(), new PackageSync.CompletionCallback() {
                    @Override
                    public void onComplete() {
                        AppSettings.getInstance().setActiveAppId(activeAppId);
                        listFestivals(list, appIds, next, activeAppId);
                    }
                });
                return;
            }
        }
        final List<String> names = new ArrayList<String>();
        for (Integer appId : appIds) {
            names.add(AppSettings.getGlobalSettings().getAppNameForId(appId));
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }
}
