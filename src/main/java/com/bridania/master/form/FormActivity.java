/*
 * Hosts a FormFragment for the form named by the "file_name" intent extra and places it in the
 * container under the tag "form_fragment_tag".
 */
package com.bridania.master.form;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources.IdRes;
import com.bridania.master.AppResources.LayoutIds;
import com.bridania.master.base.BaseActivity;

public class FormActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.form_activity_layout);

        String fileName = getIntent().getStringExtra("file_name");

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager may already hold the fragment under this tag, so
        // that instance is reused instead of a new one being built.
        FormFragment formFragment = (FormFragment) supportFragmentManager.findFragmentByTag("form_fragment_tag");
        if (formFragment == null) {
            formFragment = FormFragment.newInstance(fileName);
        }

        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(IdRes.container, formFragment, "form_fragment_tag");
        fragmentTransaction.commit();
    }
}
