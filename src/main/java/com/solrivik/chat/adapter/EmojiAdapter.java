/*
 * Grid adapter for one emoji page: the list of codes passed in is its whole content, and each cell
 * shows the image that EmojiHelper.getImageRes gives for its code, including the delete key's
 * image for EMOJI_DELETE_NAME.
 */
package com.solrivik.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solrivik.chat.R;
import com.solrivik.chat.utils.EmojiHelper;

import java.util.List;

/**
 * One page of the emoji panel; each cell shows the image of its code.
 */
public class EmojiAdapter extends BaseAdapter {
    private List<String> mCodes;
    private LayoutInflater mInflater;

    public EmojiAdapter(Context context, List<String> codes) {
        mCodes = codes;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mCodes.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the code string, as given in the list.
        return mCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // All cells share one layout, so a recycled view is refilled by setting its image
            // alone.
            convertView = mInflater.inflate(R.layout.item_emoji, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv_emoji))
                .setImageResource(EmojiHelper.getInstance().getImageRes(mCodes.get(position)));
        return convertView;
    }
}
