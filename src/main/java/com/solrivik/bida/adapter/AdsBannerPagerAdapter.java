/*
 * Shows advertising banners as ViewPager pages, each an image loaded by Glide from its Banner's
 * image URL. Tapping an image starts WebActivity with the banner's link, its title and a value
 * read from stored preferences. instantiateItem inflates and attaches each page and destroyItem
 * detaches it, and the page view is its own key object. notifyDataSetChanged and getItemPosition
 * share mCount: after a data change, the next mCount position queries return POSITION_NONE, so the
 * pager rebuilds those pages rather than keeping stale ones.
 */
package com.solrivik.bida.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solrivik.bida.R;
import com.solrivik.bida.activity.WebActivity;
import com.solrivik.bida.core.model.Banner;
import com.solrivik.dm.StorageManager;

import java.util.List;

/**
 * Pager of advertising banners; each page is an image that opens its link in WebActivity when
 * tapped.
 */
public class AdsBannerPagerAdapter extends PagerAdapter {

    private String CLASS = AdsBannerPagerAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater inflater;
    private List<Banner> mAds;

    /**
     * Number of upcoming getItemPosition calls that still answer POSITION_NONE; it is refilled by
     * notifyDataSetChanged and counted down to zero.
     */
    private int mCount;

    public AdsBannerPagerAdapter(Context context, List<Banner> entities) {
        super();
        mContext = context;
        mAds = entities;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null banner list yields zero pages.
        return mAds != null ? mAds.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; the view is attached to the container further down.
        View view = inflater.inflate(R.layout.ads, null);
        final Banner ads = mAds.get(position);
        final ImageView adsImage = (ImageView) view.findViewById(R.id.id_ads_iv);
        // While loading or on failure the default avatar image is shown in place of the banner.
        Glide.with(mContext).load(ads.imgUrl).asBitmap()
                .placeholder(R.mipmap.ic_default_avatar)
                .error(R.mipmap.ic_default_avatar)
                .centerCrop()
                .into(adsImage);

        final String imageTitle = ads.title;
        final String linkUrl = ads.linkUrl;
        adsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("linkUrl", linkUrl);
                intent.putExtra("title", imageTitle);
                // Reads the "TOU360SSID" entry of the "Application" preferences, defaulting to an
                // empty string.
                intent.putExtra("TOU360SSID", StorageManager.getInstance(mContext.getApplicationContext()).
                        getPreferValue("Application", "TOU360SSID", ""));
                // The intent is built first, but a null or empty link makes the tap do nothing.
                if (linkUrl == null || "".equals(linkUrl)) {
                    return;
                }

                mContext.startActivity(intent);
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Example: with 3 banners, notifyDataSetChanged sets mCount to 3, so the next three calls
        // return POSITION_NONE and later calls fall back to the default answer.
        if (mCount > 0) {
            mCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        // mCount must be set before calling super, because the pager queries getItemPosition while
        // it handles the change.
        mCount = getCount();
        super.notifyDataSetChanged();
    }
}
