/*
 * Launch screen that shows a splash image and, one second after each resume, opens the guide on
 * first boot or the main screen otherwise. When the launching intent carries push extras, they are
 * passed on to that screen. onPause finishes the activity, so it never stays in the back stack,
 * and the isFinishing check drops a start that is still pending. Resume and pause are also
 * reported to JPush.
 */
package com.solrivik.bida.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.solrivik.bida.R;
import com.solrivik.dm.StorageManager;

public class SplashActivity extends Activity{

    private Intent mIntent;
    private RelativeLayout rlSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        rlSplash = (RelativeLayout) findViewById(R.id.rv_splash);
        Glide.with(getApplicationContext()).load(R.mipmap.ic_splash).placeholder(R.mipmap.ic_splash).into((ImageView) findViewById(R.id.iv_splash));
        // Kept so the delayed task reads push extras from the intent that launched the splash.
        mIntent=getIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to JPush alongside the activity lifecycle.
        JPushInterface.onResume(this);

        rlSplash.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left before the delay ran out: the app stays in the background.
                if (isFinishing()) return;

                // The flag defaults to true, so a device with no stored value goes to the guide.
                boolean isFirst= StorageManager.getInstance(getApplicationContext()).getPreferValue("Application","isFirstBootup",true);
                Intent intent=new Intent(SplashActivity.this, isFirst ?GuideActivity.class: MainActivity.class);

                // Push extras are forwarded only when syspush is nonzero; for example, syspush 3
                // with no other extras sends syspush 3, systype 1 and id 0.
                boolean sysPush=mIntent.getIntExtra("syspush",0)!=0;
                if(sysPush){
                    //系统推送
                    intent.putExtra("syspush",mIntent.getIntExtra("syspush",0));
                    intent.putExtra("systype",mIntent.getIntExtra("systype",1));
                    intent.putExtra("id",mIntent.getIntExtra("id",0));
                }
                startActivity(intent);
            }
        },1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        // Finishing in onPause removes the splash from the back stack once anything covers it; a
        // delayed start still pending then does nothing.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This only requests a garbage collection; the runtime may ignore it.
        System.gc();
    }
}
