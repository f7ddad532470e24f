/*
 * Hosts EvaluatingFragment in a container and gives the screen a toolbar layout. The toolbar has a
 * back button that finishes the screen and a title set to the evaluating string.
 */
package com.solrivik.bida.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.fragment.EvaluatingFragment;

/**
 * Hosts the needs evaluation; EvaluatingFragment finishes this screen after a successful submit.
 */
public class EvaluatingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluating);
        // Only on a fresh start: after recreation the fragment manager brings back the existing
        // fragment, and adding it again here would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_evaluating, new EvaluatingFragment())
                    .commit();
        }
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        // The inflated layout is attached to the toolbar, so its back and title views exist when
        // they are looked up just after.
        getLayoutInflater().inflate(R.layout.toolbar_type_1, toolbar);
        findViewById(R.id.iv_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_nav_page_title)).setText(R.string.home_evaluating);
    }
}
