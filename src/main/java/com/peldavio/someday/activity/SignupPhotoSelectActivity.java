/*
 * Makes the photo fragment the whole screen content, created with page id 14 and an empty bundle.
 */
package com.peldavio.someday.activity;

import android.os.Bundle;

import app.profile.PhotoModifyFragment;

/**
 * Signup step 6: the profile photos (PhotoModifyFragment in signup mode).
 */
public class SignupPhotoSelectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing fragment, so no duplicate is added.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, PhotoModifyFragment.newInstance(14, new Bundle())).commit();
    }
}
