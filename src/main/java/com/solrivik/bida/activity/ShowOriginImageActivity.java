/*
 * Full-screen viewer for a local image file whose path arrives as an intent extra; a tap anywhere
 * closes it, and onDestroy detaches the image from the view.
 */
package com.solrivik.bida.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solrivik.base.img.BitmapUtils;
import com.solrivik.bida.R;
import com.solrivik.chat.ChatConfig;
import com.solrivik.chat.utils.RotateTransformation;

public class ShowOriginImageActivity extends Activity {

    private View mRoot;
    private ImageView mOrigin;
    private String mClazzTag;
    private Bitmap mBitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_origin_image);
        mRoot=findViewById(R.id.root_view);
        mOrigin= (ImageView) findViewById(R.id.iv_chat_origin_image);
        // Without a path nothing is loaded, and the screen stays empty until tapped.
        String filePath=getIntent().getStringExtra(ChatConfig.EXTRA_FILE_PATH);
        mClazzTag=getClass().getSimpleName();

        if(filePath!=null){
            // Loaded as a bitmap and turned by the rotation angle BitmapUtils reads for the file.
            // Glide's memory cache is skipped, so the full-size image is not kept there after the
            // screen closes.
            Glide.with(getApplicationContext()).load(filePath).asBitmap()
                    .transform(new RotateTransformation(this, BitmapUtils.getBitmapRotateDegree(filePath)))
                    .skipMemoryCache(true).into(mOrigin);
        }

        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowOriginImageActivity.this.finish();
            }
        });
    }


    /**
     * Releases the image from the view when the screen goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if( mOrigin.getDrawable() instanceof BitmapDrawable){

            mOrigin.setImageDrawable(null);
            Drawable drawable =mOrigin.getDrawable();
            if (drawable != null) {
                mBitmap = ((BitmapDrawable)drawable).getBitmap();
            }

            mOrigin.setImageDrawable(null);
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            mBitmap= null;

        }else{
            mOrigin.setImageDrawable(null);
        }

    }
}
