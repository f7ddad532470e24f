/*
 * Shows the about screen and fills its version line from the build's version name. Its own toolbar
 * layout, inflated into the toolbar, carries a back control that closes the screen.
 */
package com.solrivik.bida.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.solrivik.bida.BuildConfig;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;

/**
 * "关于金象": the app's name, icon and version.
 */
public class AboutJinXiangActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView version = findViewById(R.id.tv_about_version);
        // The account_version string serves as a format, with VERSION_NAME as its argument.
        version.setText(getString(R.string.account_version, BuildConfig.VERSION_NAME));
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        // Inflating with the toolbar as parent attaches the layout to it, so the back view can be
        // found under the toolbar on the next line.
        getLayoutInflater().inflate(R.layout.toolbar_about, toolbar);
        toolbar.findViewById(R.id.tv_about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
