/*
 * Sets up the TIMManager singleton once per helper instance. init stores the context, passes a
 * null connection listener, turns SDK logging off and initialises the SDK with ChatConfig's app id
 * and account type. setChatConnectionListener installs a callback later.
 */
package com.solrivik.chat;

import android.content.Context;

import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;

public class ChatSdkHelper {

    private boolean isChatSdkInited = false;
    private Context context;

    /**
     * Synchronized so two concurrent callers cannot both run initChatSdk. Later calls skip setup,
     * keep the first context and still return true.
     */
    public synchronized boolean init(Context context) {
        if (!isChatSdkInited) {
            this.context = context;
            initChatSdk();
            isChatSdkInited = true;
        }
        return true;
    }
    private void initChatSdk() {
        TIMManager timManager = TIMManager.getInstance();
        setChatConnectionListener(null);
        timManager.setLogPrintEanble(false);
        timManager.setLogLevel(TIMLogLevel.OFF);

        // 初始化 SDK
        // The SDK takes the account type as a string, so the int is converted.
        timManager.init(context, ChatConfig.SDK_APP_ID,String.valueOf(ChatConfig.ACCOUNT_TYPE));
    }

    /**
     * Does not check the init flag, so a listener can be set before or after init.
     */
    public void setChatConnectionListener(ChatConnectionCallback chatConnectionCallback) {
        TIMManager.getInstance().setConnectionListener(chatConnectionCallback);
    }

}
