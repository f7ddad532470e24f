package com.solrivik.chat;

import android.content.Context;

import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;

public class ChatSdkHelper {

    private boolean isChatSDKinited = false;
    private Context context;

    /**
     * Only the first call stores the context and runs SDK setup; later calls keep the first
     * context and still return true.
     */
    public synchronized boolean init(Context context) {
        if (!isChatSDKinited) {
            this.context = context;
            initChatSdk();
            isChatSDKinited = true;
        }
        return true;
    }
    private void initChatSdk() {
        TIMManager tiMmanager = TIMManager.getInstance();
        // Clears any earlier connection listener before the SDK is initialised.
        setChatConnectionListener(null);
        // Logging is switched off before init.
        tiMmanager.setLogPrintEanble(false);
        tiMmanager.setLogLevel(TIMLogLevel.OFF);

        // 初始化 SDK
        // The SDK takes the account type as a string, so the int is converted.
        tiMmanager.init(context, ChatConfig.SDK_APP_ID,String.valueOf(ChatConfig.ACCOUNT_TYPE));
    }

    public void setChatConnectionListener(ChatConnectionCallback chatConnectionCallback) {
        TIMManager.getInstance().setConnectionListener(chatConnectionCallback);
    }

}
