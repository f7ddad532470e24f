/*
 * Supplies the chat kit's plus-menu, message-action and UI callbacks. Most handlers depend on
 * DataConstance.isShowCustom. When it is false they return null or false; when it is true they
 * show a toast and return true. The right navigation bar click always opens AgentActivity for the
 * session.
 */
package com.solrivik.bida.im;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solrivik.bida.activity.AgentActivity;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.kitsdk.custom.provider.chat.ECCustomChatActionProvider;
import com.yuntongxun.kitsdk.custom.provider.chat.ECCustomChatPlusExtendProvider;
import com.yuntongxun.kitsdk.custom.provider.chat.ECCustomChatUIProvider;
import com.yuntongxun.kitsdk.utils.ToastUtil;

public class CustomChatHelperDemo implements
		ECCustomChatUIProvider,
		ECCustomChatActionProvider,
		ECCustomChatPlusExtendProvider {

    @Override
    public String[] getCustomPlusTitleArray(Context context) {
        // Three plus-menu titles when enabled. The matching drawable array below is always null.
        return DataConstance.isShowCustom ? new String[] {"测试1", "测试2", "测试3"} : null;
    }

    @Override
    public int[] getCustomPlusDrawableArray(Context context) {
        return null;
    }

    @Override
    public boolean onPlusExtendedItemClick(Context context, String title, int index) {
        if(DataConstance.isShowCustom){
            //自定义标题，对应的标题数组索引获取，便于自定义扩展点击事件处理
            ToastUtil.showMessage("点击的是index="+index+";title="+title);
            return true;
        }
        return false;
    }

    @Override
    public boolean onCustomChatMessageItemLongClick(Context context, ECMessage message) {
        // 此处可以自定义长按消息项的处理逻辑
       if(DataConstance.isShowCustom){
           ToastUtil.showMessage("自定义长按消息子条目触发事件");
           return true;
       }
        return false;
    }

    /**
     * 自定义跳转咨询人资料页面
     */
    @Override
    public boolean onRightavigationBarClick(Context context, String sessionId) {
        Intent intent = new Intent(context, AgentActivity.class);
        // The session id must be numeric: "42" becomes the int extra 42, while a non-numeric id
        // makes Integer.valueOf throw NumberFormatException before the activity starts.
        intent.putExtra("id", Integer.valueOf(sessionId));
        intent.putExtra("isChatting",true);
        Log.i("test","sessionId="+sessionId);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean onMessagePortRaitClick(Context context, ECMessage message) {
        if(DataConstance.isShowCustom){
            ToastUtil.showMessage("自定义聊天头像按钮事件");
            return true;
        }
        return false;
    }


}
