package com.peldavio.someday.activity;

import android.os.Bundle;

import fragment.InterviewFragment;

/**
 * Signup step 5: the interview questions, answered one by one (InterviewFragment in signup mode).
 */
public class SignupInterviewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, InterviewFragment.newInstance(15, new Bundle())).commit();
    }
}
