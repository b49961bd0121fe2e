/*
 * Shows a static about screen. start() launches it from any Context, and onCreate sets the layout,
 * then calls readIntent and initViews. initViews makes the title bar's nav icon close the screen
 * and fills the version line with the app name and AppConfig.appVersion.
 */
package com.pelledor.geshang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.view.customView.MyTitleBar;

public class AboutActivity extends BaseActivity{

    public static void start(Context context) {
        Intent starter = new Intent(context, AboutActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initViews() {
        MyTitleBar titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView versionText = (TextView) findViewById(R.id.version_text);
        // A space separates the two parts, so a name "App" with version "2.1" shows as "App 2.1".
        versionText.setText(getString(R.string.app_name) + " " + AppConfig.appVersion);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        readIntent();
        initViews();
    }
}
