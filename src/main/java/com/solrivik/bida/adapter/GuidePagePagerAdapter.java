/*
 * Supplies a fixed four-page guide pager in which each page shows one bundled guide image loaded
 * by Glide. Only the last page shows a button, and tapping it invokes the supplied callback with
 * null. Pages are inflated and attached in instantiateItem and detached in destroyItem, using the
 * page view as its own key.
 */
package com.solrivik.bida.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solrivik.base.Callback;
import com.solrivik.bida.R;

public class GuidePagePagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Stores the constructor's Callback<Object>; it may be null, which is checked at tap time.
     */
    private Callback<?> callback;

    public GuidePagePagerAdapter(Context context, Callback<Object> callback) {
        mContext = context;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // The count is fixed at 4, matching cases 0 to 3 in instantiateItem, so the two must
        // change together; any other position would get a page with no image set and the button
        // left as inflated.
        return 4;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return (view == o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; the page is attached to the container just before it is
        // returned.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_guide, null);
        View btn = rootView.findViewById(R.id.bt_use_now);
        switch (position) {
            case 0:
                Glide.with(mContext).load(R.mipmap.guide1).asBitmap().into((ImageView) rootView.findViewById(R.id.iv_guide));
                // Earlier pages hide the button with GONE, so it takes no space in their layout.
                btn.setVisibility(View.GONE);
                break;
            case 1:
                Glide.with(mContext).load(R.mipmap.guide2).asBitmap().into((ImageView) rootView.findViewById(R.id.iv_guide));
                btn.setVisibility(View.GONE);
                break;
            case 2:
                Glide.with(mContext).load(R.mipmap.guide3).asBitmap().into((ImageView) rootView.findViewById(R.id.iv_guide));
                btn.setVisibility(View.GONE);
                break;
            case 3:
                Glide.with(mContext).load(R.mipmap.guide4).asBitmap().into((ImageView) rootView.findViewById(R.id.iv_guide));
                // The button is shown and wired only on the final page.
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            // No data is passed; the callback receives only the signal that the
                            // button was tapped.
                            callback.invoke(null);
                        }
                    }
                });
                break;
        }

        container.addView(rootView);

        return rootView;
    }
}
