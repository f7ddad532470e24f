/*
 * Binds a list of conversation records to recycled list rows. getView reuses each row's ViewHolder
 * and fills in the name, the formatted time, a text preview from getMsgContent and an unread
 * badge. It then starts a Glide load that draws the avatar as a circle. The adapter reads the list
 * it was given directly, so changes to that list show only after the owner notifies the adapter.
 */
package com.solrivik.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.solrivik.base.DateHelper;
import com.solrivik.base.sys.Density;
import com.solrivik.chat.R;
import com.solrivik.chat.model.ConversationEntity;

import java.util.List;

public class ConversationListAdapter extends BaseAdapter {
    private static final String TAG = ConversationListAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * Held by reference from the constructor; getCount, getItem and getView all index into this
     * same list.
     */
    private List<ConversationEntity> mEntities;
    private String dateFormat = "MM月dd日 HH:mm";
    private Context mContext;

    public ConversationListAdapter(Context context, List<ConversationEntity> entities) {
        mEntities = entities;
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return mEntities.size();
    }

    public Object getItem(int position) {
        return mEntities.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so it does not follow an entry if the list is reordered.
        return position;
    }

    /**
     * Cached in the row's tag so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView tvNickname;
        TextView tvSendTime;
        TextView tvMessage;
        TextView tvUnreadNum;
        ImageView avatar;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is being recycled, so a new one is inflated and its
        // holder attached; otherwise the holder stored earlier is read back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.conversation_item, null);
            holder = new ViewHolder();
            holder.tvNickname = (TextView) convertView.findViewById(R.id.recent_name);
            holder.tvSendTime = (TextView) convertView.findViewById(R.id.recent_time);
            holder.tvMessage = (TextView) convertView.findViewById(R.id.recent_msg);
            holder.tvUnreadNum = (TextView) convertView.findViewById(R.id.recent_unread_num);
            holder.avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ConversationEntity entity = mEntities.get(position);
        // A nickname that is null or only whitespace falls back to the peer id.
        if (entity.nickname == null || entity.nickname.trim().equals("")) {
            holder.tvNickname.setText(entity.peerId);
        } else {
            holder.tvNickname.setText(entity.nickname);
        }
        holder.tvSendTime.setText(DateHelper.formatString(entity.timestamp, dateFormat));
        holder.tvMessage.setText(getMsgContent(entity.msg));
        // Each branch sets the badge explicitly because a recycled row may still show the previous
        // entry's count. Counts above 99 show as "99+", so 150 gives "99+" and 42 gives "42". Zero
        // or a negative count hides the badge with INVISIBLE, which keeps its space in the layout.
        if (entity.unreadNum > 0) {
            holder.tvUnreadNum.setVisibility(View.VISIBLE);
            if (entity.unreadNum > 99) {
                holder.tvUnreadNum.setText("99+");
            } else {
                holder.tvUnreadNum.setText(String.valueOf(entity.unreadNum));
            }
            holder.tvUnreadNum.setTextColor(Color.WHITE);
        } else {
            holder.tvUnreadNum.setVisibility(View.INVISIBLE);
        }

        // A final copy of the holder lets the anonymous target below reach the avatar view.
        final ViewHolder h = holder;
        BitmapImageViewTarget target = new BitmapImageViewTarget(h.avatar) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                circularBitmapDrawable.setBounds(0,0,Density.defaultDip2Px(54),Density.defaultDip2Px(54));
                h.avatar.setImageDrawable(circularBitmapDrawable);
            }
        };
        // Both branches load into the same rounded target; with no face URL the default avatar
        // resource is loaded, so a recycled row does not keep the previous entry's picture.
        if (entity.faceUrl != null && !entity.faceUrl.equals("")) {
            Glide.with(mContext)
                    .load(entity.faceUrl)
                    .asBitmap()
                    .placeholder(R.mipmap.ic_default_avatar)
                    .error(R.mipmap.ic_default_avatar)
                    .into(target);
        } else {
            Glide.with(mContext)
                    .load(R.mipmap.ic_default_avatar)
                    .asBitmap()
                    .placeholder(R.mipmap.ic_default_avatar)
                    .error(R.mipmap.ic_default_avatar)
                    .into(target);
        }
        return convertView;
    }

    /**
     * Builds the one-line preview from the message's first element only. Text is shown as is, and
     * image, file, voice, group event and video elements map to bracketed labels. A missing first
     * element or any other type yields an empty string.
     */
    private String getMsgContent(TIMMessage msg) {
        String msgContent = "";
        TIMElem elem = msg.getElement(0);
        if (elem == null) {
            return msgContent;
        } else if (elem.getType() == TIMElemType.Text) {
            //处理文本消息
            TIMTextElem e = (TIMTextElem) elem;
            Log.d(TAG, "msg: " + e.getText());
            msgContent = e.getText();
        } else if (elem.getType() == TIMElemType.Image) {
            //处理图片消息
            msgContent = "[图片]";
        } else if (elem.getType() == TIMElemType.File) {
            //处理文件消息
            msgContent = "[文件]";
        } else if (elem.getType() == TIMElemType.Sound) {
            //处理语音消息
            msgContent = "[语音]";
        } else if (elem.getType() == TIMElemType.GroupTips) {
            //处理群提示消息
            msgContent = "[群事件通知]";
        } else if (elem.getType() == TIMElemType.Video) {
            //处理视频消息
            msgContent = "[视频]";
        }

        return msgContent;
    }

}
