package com.solrivik.bida.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.solrivik.base.Callback;
import com.solrivik.bida.R;
import com.solrivik.bida.adapter.GuidePagePagerAdapter;
import com.solrivik.dm.StorageManager;

/**
 * Shown on the first boot: four guide pages; the last page's button ends the guide for good and
 * opens the main screen with the push extras the splash forwarded.
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_guide);
        // The adapter invokes this callback when the last page's button is pressed.
        pager.setAdapter(new GuidePagePagerAdapter(this, new Callback<Object>() {
            @Override
            public void invoke(Object obj) {
                // Stored before leaving, so the guide is not shown on the next boot.
                StorageManager.getInstance(getApplicationContext()).putPreferValue("Application", "isFirstBootup", false);
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                // Forwards the splash's push extras, such as syspush, which MainActivity checks.
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                // Finished so that Back from the main screen does not return to the guide.
                finish();
            }
        }));
    }
}
