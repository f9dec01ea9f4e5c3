/*
 * Shows either the licence or the terms: the title is the string resource passed to
 * startManagerInfo, and the body follows from it.
 */
package com.melsavio.grow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melsavio.grow.base.BaseActivity;

/**
 * The licence or the terms: a title and its text.
 */
public class ManagerInfoActivity extends BaseActivity {

    public static void startManagerInfo(Activity activity, int titleRes) {
        Intent intent = new Intent(activity, ManagerInfoActivity.class);
        intent.putExtra("title", titleRes);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_info);
        // Without a title extra the licence title is used. The body is license_text only for
        // menu_license; any other id shows terms_text.
        int title = getIntent().getIntExtra("title", R.string.menu_license);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_info)).setText(title == R.string.menu_license ? R.string.license_text : R.string.terms_text);
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }
}
