package com.solrivik.chat.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.solrivik.base.sys.Density;
import com.solrivik.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji set: codes such as "[smile]" travel in text messages and are drawn from their images.
 * The panel shows them in pages of 7 x 3 cells, the last cell of each page being the delete key.
 */
public class EmojiHelper {
    public static final String EMOJI_DELETE_NAME = "EMOJI_DELETE_NAME";
    /**
     * 20 codes plus the delete key make 21 cells, one 7 x 3 page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * CODES and IMAGES are parallel: the image at index i belongs to the code at index i, so both
     * change together.
     */
    private static final String[] CODES = {"[smile]", "[laugh]", "[wink]", "[cry]", "[angry]",
            "[shy]", "[cool]", "[surprise]", "[sleepy]", "[kiss]", "[sad]", "[love]", "[ok]",
            "[thumbsup]", "[clap]", "[handshake]", "[rose]", "[heart]", "[sun]", "[coffee]"};
    private static final int[] IMAGES = {R.drawable.emoji_smile, R.drawable.emoji_laugh,
            R.drawable.emoji_wink, R.drawable.emoji_cry, R.drawable.emoji_angry, R.drawable.emoji_shy,
            R.drawable.emoji_cool, R.drawable.emoji_surprise, R.drawable.emoji_sleepy,
            R.drawable.emoji_kiss, R.drawable.emoji_sad, R.drawable.emoji_love, R.drawable.emoji_ok,
            R.drawable.emoji_thumbsup, R.drawable.emoji_clap, R.drawable.emoji_handshake,
            R.drawable.emoji_rose, R.drawable.emoji_heart, R.drawable.emoji_sun, R.drawable.emoji_coffee};

    private static EmojiHelper sInstance;

    public List<List<String>> mEmojiPageList = new ArrayList<>();

    public static synchronized EmojiHelper getInstance() {
        if (sInstance == null) {
            sInstance = new EmojiHelper();
        }
        return sInstance;
    }

    public synchronized void initData() {
        // Cleared first, so calling initData again rebuilds the pages instead of appending copies.
        mEmojiPageList.clear();
        // With 20 codes this builds one page of 21 entries. With 25 codes it would build pages of
        // 20 + 1 and 5 + 1.
        for (int i = 0; i < CODES.length; i += PAGE_SIZE) {
            List<String> page = new ArrayList<>();
            for (int j = i; j < CODES.length && j < i + PAGE_SIZE; j++) {
                page.add(CODES[j]);
            }
            page.add(EMOJI_DELETE_NAME);
            mEmojiPageList.add(page);
        }
    }

    /** The image of a code, of the delete key, or 0 for an unknown code. */
    public int getImageRes(String code) {
        if (EMOJI_DELETE_NAME.equals(code)) {
            return R.drawable.emoji_delete;
        }
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(code)) {
                return IMAGES[i];
            }
        }
        return 0;
    }

    /** The code as text drawn by its image; null for an unknown code. */
    public SpannableString addEmoji(Context context, String code) {
        int res = getImageRes(code);
        // The delete key never becomes text, so only real codes are drawn.
        if (res == 0 || EMOJI_DELETE_NAME.equals(code)) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, res);
        // The image is drawn at 20 dp square, whatever the text size.
        int size = Density.defaultDip2Px(20);
        drawable.setBounds(0, 0, size, size);
        SpannableString span = new SpannableString(code);
        // The span covers the whole code, so the text still holds "[smile]" while showing its
        // picture.
        span.setSpan(new ImageSpan(drawable), 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
