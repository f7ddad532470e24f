/*
 * Binds MessageEntity rows into chat bubbles. getItemViewType splits own and peer messages so each
 * recycled row keeps the layout it was inflated with, and getView fills the time stamp, name,
 * avatar and one content view chosen by the element type. Text runs through withEmojis, pictures
 * load through Glide, and voice data goes to play, which shares the static mPlayer with the chat
 * screen. A long press on the content hands the row's position and type to showOptions, which
 * starts the menu for a result.
 */
package com.solrivik.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.base.DateHelper;
import com.solrivik.bida.activity.MessageMenuActivity;
import com.solrivik.bida.activity.ShowOriginImageActivity;
import com.solrivik.chat.ChatConfig;
import com.solrivik.chat.R;
import com.solrivik.chat.model.MessageEntity;
import com.solrivik.chat.utils.EmojiHelper;
import com.tencent.TIMElemType;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rows of a chat: text (emoji codes drawn as their images), image and voice messages, the peer's
 * on the left and one's own on the right. The list passed in is held, not copied. A long press
 * opens the message's options for the chat screen's onActivityResult; a tap on a picture shows it
 * full size, on a voice message plays it.
 */
public class ChatMessageListAdapter extends BaseAdapter {
    /** The voice player; the chat screen stops and releases it when it leaves the foreground. */
    public static MediaPlayer mPlayer;

    /**
     * A marker value for senderAvatar that showAvatar maps to the built-in staff image instead of
     * loading it through Glide.
     */
    private static final String SERVICE_STAFF_AVATAR = "R.mipmap.ic_service_staff";
    /**
     * A bracket pair with at least one non-bracket character inside: in "hi[smile]!" it finds
     * "[smile]", and in "[[x]" only "[x]".
     */
    private static final Pattern EMOJI_CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
    /**
     * A time stamp is shown when the previous message is more than this far apart, in the units of
     * MessageEntity.time.
     */
    private static final long TIME_GAP = 5 * 60;

    private final Activity mActivity;
    private final List<MessageEntity> mMessages;
    private final LayoutInflater mInflater;

    public ChatMessageListAdapter(Context context, List<MessageEntity> messages) {
        // The context must be an Activity, since rows use it to start activities for a result; any
        // other context fails this cast.
        mActivity = (Activity) context;
        mMessages = messages;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    /** Null out of range. */
    @Override
    public MessageEntity getItem(int position) {
        return position >= 0 && position < mMessages.size() ? mMessages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must match the layout chosen in getView: the list hands back only a convertView of the
        // same type, so a right-hand bubble is never reused for a peer message.
        return mMessages.get(position).isSelf ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MessageEntity entity = mMessages.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(entity.isSelf ? R.layout.item_chat_msg_right : R.layout.item_chat_msg_left, parent, false);
        }
        TextView time = (TextView) convertView.findViewById(R.id.tv_chat_time);
        // Only the first row, or one after a gap over TIME_GAP, shows its time: times 1000 then
        // 1400 differ by 400 > 300, so the second shows its time, while 1000 then 1200 hide it.
        boolean showTime = position == 0 || entity.time - mMessages.get(position - 1).time > TIME_GAP;
        time.setVisibility(showTime ? View.VISIBLE : View.GONE);
        time.setText(DateHelper.formatString(entity.time, "MM月dd日 HH:mm"));
        ((TextView) convertView.findViewById(R.id.tv_chat_name)).setText(entity.senderName);
        showAvatar((ImageView) convertView.findViewById(R.id.iv_chat_avatar), entity.senderAvatar);

        TextView text = (TextView) convertView.findViewById(R.id.tv_chat_text);
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_chat_image);
        // Recycled rows keep the listeners of the message they showed before, so both are cleared
        // before the branch below sets the one this message needs.
        text.setOnClickListener(null);
        image.setOnClickListener(null);
        // The content view defaults to text; only the image branch switches it, and the visibility
        // lines below then show just that view.
        View content = text;
        TIMElemType type = entity.elem.getType();
        if (type == TIMElemType.Image) {
            final String path = ((TIMImageElem) entity.elem).getPath();
            content = image;
            Glide.with(mActivity).load(path).centerCrop().into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, ShowOriginImageActivity.class);
                    intent.putExtra(ChatConfig.EXTRA_FILE_PATH, path);
                    mActivity.startActivity(intent);
                }
            });
        } else if (type == TIMElemType.Sound) {
            final TIMSoundElem sound = (TIMSoundElem) entity.elem;
            text.setText("[语音] " + sound.getDuration() + "''");
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(sound.getData());
                }
            });
        } else if (type == TIMElemType.Text) {
            text.setText(withEmojis(((TIMTextElem) entity.elem).getText()));
        } else {
            text.setText("");
        }
        text.setVisibility(content == text ? View.VISIBLE : View.GONE);
        image.setVisibility(content == image ? View.VISIBLE : View.GONE);
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOptions(position, entity);
                return true;
            }
        });
        return convertView;
    }

    private void showOptions(int position, MessageEntity entity) {
        boolean isText = entity.elem.getType() == TIMElemType.Text;
        Intent intent = new Intent(mActivity, MessageMenuActivity.class);
        intent.putExtra(ChatConfig.EXTRA_MSG_ITEM_POSITION, position);
        intent.putExtra(ChatConfig.EXTRA_MSG_TYPE, isText ? MessageMenuActivity.TYPE_TEXT : MessageMenuActivity.TYPE_MEDIA);
        // Resend is offered only for one's own message whose status is SendFail.
        intent.putExtra(ChatConfig.EXTRA_NEED_RESEND, entity.isSelf && entity.msgStatus == TIMMessageStatus.SendFail);
        // The request code tells the chat screen's onActivityResult whether a text message or a
        // picture/voice message was acted on.
        mActivity.startActivityForResult(intent, isText ? ChatConfig.REQ_TEXT_MSG : ChatConfig.REQ_IMG_MSG);
    }

    private void showAvatar(ImageView view, String avatar) {
        if (SERVICE_STAFF_AVATAR.equals(avatar)) {
            // Clearing first cancels any Glide load still pending for this recycled view, which
            // would otherwise replace the built-in image when it finished.
            Glide.clear(view);
            view.setImageResource(R.mipmap.ic_service_staff);
        } else if (TextUtils.isEmpty(avatar)) {
            Glide.clear(view);
            view.setImageResource(R.mipmap.ic_default_avatar);
        } else {
            Glide.with(mActivity).load(avatar).placeholder(R.mipmap.ic_default_avatar)
                    .error(R.mipmap.ic_default_avatar).into(view);
        }
    }

    /** The text with each known emoji code drawn as its image. */
    private CharSequence withEmojis(String str) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher m = EMOJI_CODE.matcher(str);
        // start marks the end of the text already copied; each match appends the plain text before
        // it, then the image span, or the raw code when EmojiHelper has no image for it.
        int start = 0;
        while (m.find()) {
            SpannableString emoji = EmojiHelper.getInstance().addEmoji(mActivity, m.group());
            builder.append(str, start, m.start()).append(emoji != null ? emoji : m.group());
            start = m.end();
        }
        // Appends what follows the last match; with no match this is the whole string.
        return builder.append(str, start, str.length());
    }

    private void play(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            if (mPlayer != null) {
                mPlayer.release();
            }
            // Every play writes over the same cache file, and the player is then given its path.
            File file = new File(mActivity.getCacheDir(), "voice_play.tmp");
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(file.getAbsolutePath());
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            // On failure mPlayer is left null rather than pointing at a half-prepared player.
            mPlayer = null;
        }
    }
}
