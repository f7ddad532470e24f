/*
 * Holds the chat feature's shared constants: SDK identifiers, message limits, request codes,
 * intent extra keys, result operation codes, error codes and action strings. All are static final
 * primitives or strings, so other classes use them without creating an instance.
 */
package com.solrivik.chat;

public class ChatConfig {
    public static final int SDK_APP_ID = 0; // SDKAppId
    public static final int ACCOUNT_TYPE = 0; //SDKAccountType

    public static final int CHAT_TYPE_C2C = 0;

    public static final int CHAT_FROM_ONE_TOUCH_NONE = 0;
    public static final int CHAT_FROM_ONE_TOUCH_BY_FAQ = 1;
    public static final int CHAT_FROM_ONE_TOUCH_BY_CATEGORIES = 3;

    public static final int MAX_TEXT_MSG_LENGTH = 1024;
    public static final int MIN_VOICE_RECORD_TIME = 1000;
    public static final int MAX_PAGE_NUM = 20;
    /**
     * 28 * 1024 * 1024 evaluates to 29,360,128, which fits within the int range.
     */
    public static final int MAX_SEND_FILE_LEN = 28 * 1024 * 1024;

    public static final int REQ_SELECT_PHOTO = 1;
    public static final int REQ_START_CAMERA = 2; //摄像
    public static final int REQ_PHOTO_PREVIEW = 4;//大图放大
    public static final int REQ_TEXT_MSG = 5; //文本消息
    public static final int REQ_IMG_MSG = 6; //图片消息

    /**
     * Keys for values passed as intent extras, shared so that sender and receiver use the same
     * strings.
     */
    public static final String EXTRA_MSG_TYPE = "type";  //消息类型
    public static final String EXTRA_NEED_RESEND = "needResend"; //是否需要重新发送
    public static final String EXTRA_NEED_SAVE = "needSave";//是否需要保存
    public static final String EXTRA_MSG_ITEM_POSITION = "item";
    public static final String EXTRA_FILE_PATH = "file_path";

    public static final int RESULT_OP_COPY = 1;//复制消息操作
    public static final int RESULT_OP_DELETE = 2;//删除消息操作
    public static final int RESULT_OP_SAVE = 3;//保存消息到本地
    public static final int RESULT_OP_RESEND = 4;//重新发送

    public static final int ERROR_TEXT_MSG_TOO_LONG = 85;
    public static final int ERROR_PEER_NOT_LOGIN = 6011;

    /**
     * Action strings are prefixed with the package name, which keeps them distinct from actions
     * defined elsewhere.
     */
    public static final String ACTION_SHOW_ORIGINAL_IMG = "com.solrivik.chat.ACTION_SHOW_ORIGINAL_IMG";
    public static final String ACTION_MENU_ENABLED = "com.solrivik.chat.ACTION_MENU_ENABLED";

}
