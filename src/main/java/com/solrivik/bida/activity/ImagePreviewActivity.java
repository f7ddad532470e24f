/*
 * Previews one local image chosen for a chat and returns it to the caller along with whether the
 * original should be sent. The path arrives in the photo_url extra. The check box, or a tap on the
 * label beside it, sets isOriginImage and shows the file size. The send button returns RESULT_OK
 * with pic_org and filePath, and the preview bitmap is recycled in onDestroy.
 */
package com.solrivik.bida.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.solrivik.base.img.BitmapUtils;
import com.solrivik.bida.R;
import com.solrivik.chat.utils.RotateTransformation;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class ImagePreviewActivity extends AppCompatActivity {

    private ImageView mPreview;

    private String mClazzTag;

    private TextView mImageSizeTv;

    private CheckBox mSizeCheckOpt;

    private TextView mTvOrigin;

    /**
     * Mirrors the check box state and is what the send button returns as pic_org.
     */
    private boolean isOriginImage = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        mPreview = (ImageView) findViewById(R.id.iv_chat_preview_image);
        mClazzTag = getClass().getSimpleName();
        final String path = getIntent().getStringExtra("photo_url");
        // With no path nothing is loaded, and the send button still returns a null filePath.
        if (path != null) {
            // The image is rotated by the angle BitmapUtils reads from the file at path, so it is
            // shown upright, then cropped (centerCrop() would replace the rotation).
            Glide.with(getApplicationContext())
                    .load(path)
                    .transform(new BitmapTransformation[]{new RotateTransformation(this, BitmapUtils.getBitmapRotateDegree(path)), new CenterCrop(this)})
                    .crossFade()
                    .into(mPreview);
        }

        mSizeCheckOpt = (CheckBox) findViewById(R.id.cb_chat_img_opt);
        mImageSizeTv = (TextView) findViewById(R.id.tv_chat_img_size);
        mImageSizeTv.setVisibility(View.GONE);
        mSizeCheckOpt.setChecked(false);

        mTvOrigin = (TextView) findViewById(R.id.textView2);

        mSizeCheckOpt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isOriginImage = isChecked;
                if (isChecked) {
                    // The size is recomputed on each check, e.g. a 1536-byte file shows as
                    // (1.50K).
                    mImageSizeTv.setText("(" + getFileSize(path) + ")");
                    mImageSizeTv.setVisibility(View.VISIBLE);
                } else {
                    mImageSizeTv.setVisibility(View.GONE);
                }
            }
        });

        mTvOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the check box, which fires the listener above, so the size label
                // follows.
                if (mSizeCheckOpt.isChecked()) {
                    mSizeCheckOpt.setChecked(false);
                } else {
                    mSizeCheckOpt.setChecked(true);
                }
            }
        });

        findViewById(R.id.btn_photo_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("pic_org", isOriginImage);
                intent.putExtra("filePath", path);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Reads the byte count through FileInputStream.available(); a missing file or any exception
     * leaves it at 0, which formats as 0B. The stream is closed in finally either way.
     */
    private String getFileSize(String filePath) {
        FileInputStream fis = null;
        long size = 0;
        try {
            File f = new File(filePath);
            if (f.exists()) {
                fis = new FileInputStream(f);
                size = fis.available();
            } else {
                Log.e(mClazzTag, "获取文件大小,文件不存在!");
            }
        } catch (Exception e) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return (formatFileSize(size).toString());
    }
    /**
     * 转换文件大小
     */
    private StringBuffer formatFileSize(long fileS) {
        // Picks the largest unit that keeps the value below 1024 and prints two decimals: 500
        // gives 500.00B and 1048576 gives 1.00M.
        DecimalFormat df = new DecimalFormat("#.00");
        StringBuffer fileSizeString = null;
        if (fileS == 0) {
            fileSizeString = new StringBuffer("0B");
        } else if (fileS < 1024) {
            fileSizeString = new StringBuffer(df.format((double) fileS))
                    .append("B");
        } else if (fileS < 1048576) {
            fileSizeString = new StringBuffer(df.format((double) fileS / 1024))
                    .append("K");
        } else if (fileS < 1073741824) {
            fileSizeString = new StringBuffer(df.format((double) fileS / 1048576))
                    .append("M");
        } else {
            fileSizeString = new StringBuffer(df.format((double) fileS/1073741824))
                    .append("G");
        }
        return fileSizeString;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy时设置图片为空并回收位图
        if (mPreview.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) mPreview.getDrawable()).getBitmap();
            // The drawable is detached before recycling, so the view does not draw a recycled
            // bitmap.
            mPreview.setImageDrawable(null);
            if (bitmap != null) {
                bitmap.recycle();
            }
        } else {
            mPreview.setImageDrawable(null);
        }
    }
}
