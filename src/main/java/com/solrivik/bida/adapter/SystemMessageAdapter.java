package com.solrivik.bida.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.bida.R;
import com.solrivik.bida.core.model.SystemMsg;

import java.util.List;

/**
 * System notices: date, title and, when there is one, the notice's picture. The list passed in is
 * held, not copied.
 */
public class SystemMessageAdapter extends BaseAdapter {
    private Context mContext;
    private List<SystemMsg> mMessages;

    public SystemMessageAdapter(Context context, List<SystemMsg> messages) {
        mContext = context;
        mMessages = messages;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_system_message, parent, false);
        }
        SystemMsg msg = mMessages.get(position);
        ((TextView) convertView.findViewById(R.id.tv_sys_msg_date)).setText(msg.createDate);
        ((TextView) convertView.findViewById(R.id.tv_sys_msg_title)).setText(msg.title);
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_sys_msg_img);
        if (TextUtils.isEmpty(msg.imgUrl)) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(msg.imgUrl).into(image);
        }
        return convertView;
    }
}
