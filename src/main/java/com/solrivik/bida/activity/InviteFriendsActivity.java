/*
 * Shows the user's invitation share code and lets them share an invite link. onCreate posts a
 * CALL_GET_SHARE_CODE request at once. The reply is handled on a background thread, which stores
 * the share fields and then switches to the UI thread to show the code and enable the share
 * button. The button stays disabled until a reply with result 1 arrives. A click passes the stored
 * title, link, image and text to ShareManager.showShare.
 */
package com.solrivik.bida.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.model.SharedInfo;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.sharesdk.ShareManager;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteFriendsActivity extends BaseActivity {

    private Button mBtnShare;
    private TextView mShareCodeView;

    /**
     * Filled by onAckEvent on a background thread and read on the UI thread when the share button
     * is clicked.
     */
    private String shareCode;
    private String imagePath;
    private String imgUrl;
    private String linkUrl;
    private String content;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        EventManager.getInstance().register(this);
        tryRequestShareInfo();
        mBtnShare = (Button) findViewById(R.id.btn_share_friends);
        mShareCodeView = (TextView) findViewById(R.id.tv_share_code);
        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.showShare(mAppContext, title, linkUrl, imgUrl, content);
            }
        });
        // Starts disabled so a click cannot share null fields before the reply arrives.
        mBtnShare.setEnabled(false);
    }

    private void tryRequestShareInfo() {
        // The request carries an empty parameter map.
        HashMap<String, String> param = new HashMap<>();
        NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_GET_SHARE_CODE, 0, param);
        EventManager.getInstance().postEvent(event);
    }

    /**
     * Because it runs in BACKGROUND mode, it does not touch views here; each view change is posted
     * with runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAckEvent(AckEvent event) {
        if (event != null) {
            switch (event.eventId) {
                case EventSet.ACK_GET_SHARE_CODE:
                    if (event.data != null && (event.data instanceof SharedInfo)) {
                        SharedInfo si = (SharedInfo) event.data;
                        if (si.result == 1) {
                            shareCode = si.shareCode;
                            imgUrl = si.imgUrl;
                            linkUrl = si.linkUrl;
                            // The share text comes from the server's title field, and the share
                            // title comes from titleTop.
                            content = si.title;
                            title = si.titleTop;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mShareCodeView.setText(shareCode);
                                    mBtnShare.setEnabled(true);
                                }
                            });
                        } else {
                            // A result other than 1, or a payload of the wrong type below, keeps
                            // sharing disabled.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mBtnShare.setEnabled(false);
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBtnShare.setEnabled(false);
                            }
                        });
                    }
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAckErrEvent(AckErrEvent event) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops further acks from reaching this screen after it is destroyed.
        EventManager.getInstance().unregister(this);
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        getLayoutInflater().inflate(R.layout.toolbar_activity_invitefriends, toolbar);

        // The back icon in the inflated toolbar closes the screen.
        toolbar.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
