/*
 * Starts ShareSDK through init and opens the one-key share dialog, filled from the given title,
 * links, image and text, in showShare.
 */
package com.solrivik.sharesdk;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class ShareManager {
    private static boolean isInitial = false;
    private static ShareManager mManager;

    private ShareManager() {
    }

    public static final synchronized void init(Context context) {
        ShareSDK.initSDK(context);
        isInitial = true;
    }

    /**
     * Opens the share dialog with SSO disabled; titleUrl also serves as the shared link and site
     * address, and content as the comment and site name.
     */
    public static void showShare(Context context, String title, String titleUrl, String url, String content) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl是标题的跳转链接
        oks.setTitleUrl(titleUrl);
        // text是分享文本
        oks.setText(content);
        // imagePath是图片的本地路径
        if (url != null && url.trim().length() > 0 && !url.startsWith("http://") && !url.startsWith("https://")) {
            // Only a non-blank value that is not an http or https URL is set as a local image
            // path; the same value is then passed as the image URL whatever its form.
            oks.setImagePath(url);
        }
        // imageUrl是图片的网络路径
        oks.setImageUrl(url);
        // url是分享链接
        oks.setUrl(titleUrl);
        // comment是对这条分享的评论
        oks.setComment(content);
        // site是分享此内容的网站名称
        oks.setSite(content);
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(titleUrl);
        // 启动分享GUI
        oks.show(context);
    }
}
