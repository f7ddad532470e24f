/*
 * Runs the main screen. Three tab fragments share one container, and the bottom radio group
 * switches them by hiding the current one and showing or adding the chosen one. On a fresh start
 * the screen asks InitService to log in, and a nonzero syspush extra opens the system messages
 * screen. The message icon shows whether chat or system messages are unread. It is refreshed on
 * resume and from acks on the event bus, which this screen joins in onCreate and leaves in
 * onDestroy.
 */
package com.solrivik.bida.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.InitService;
import com.solrivik.bida.fragment.HomeFragment;
import com.solrivik.bida.fragment.MeFragment;
import com.solrivik.bida.fragment.ProductFragment;
import com.solrivik.chat.ChatManager;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen: home, products and me as three tabs in one container, switched from the bottom
 * bar; the toolbar's message icon opens the conversations and shows whether anything is unread.
 */
public class MainActivity extends BaseActivity {

    /**
     * The index order is 0 home, 1 products, 2 me, matching the radio ids mapped in the listener.
     */
    private Fragment[] mTabs;
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide.
     */
    private int mCurrentTab = -1;
    /**
     * Set when the toolbar is built and null before that, which updateMessageIndicator checks.
     */
    private ImageView mMessageBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventManager.getInstance().register(this);

        mTabs = new Fragment[]{new HomeFragment(), new ProductFragment(), new MeFragment()};
        RadioGroup tabBar = (RadioGroup) findViewById(R.id.rg_main_tabs);
        tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_tab_home:
                        showTab(0);
                        break;
                    case R.id.rb_tab_product:
                        showTab(1);
                        break;
                    case R.id.rb_tab_me:
                        showTab(2);
                        break;
                }
            }
        });
        // The listener is set first, so this check runs showTab(0) and the home tab appears.
        tabBar.check(R.id.rb_tab_home);

        // Only on a fresh start, so recreating the activity, for example on rotation, does not
        // start the login again.
        if (savedInstanceState == null) {
            // auto-login, or the visitor login when no account is saved
            Intent login = new Intent(this, InitService.class);
            login.putExtra(InitService.EXTRA_ACTION_TYPE, InitService.FLAG_ACTION_LOGIN);
            startService(login);
        }

        if (getIntent().getIntExtra("syspush", 0) != 0) {
            startActivity(new Intent(this, SystemMessageActivity.class));
        }
    }

    private void showTab(int index) {
        // Tapping the tab that is already shown does nothing.
        if (index == mCurrentTab) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrentTab >= 0) {
            ft.hide(mTabs[mCurrentTab]);
        }
        // Each fragment is added the first time it is shown and only hidden or shown afterwards,
        // so it keeps its views and state between switches.
        if (mTabs[index].isAdded()) {
            ft.show(mTabs[index]);
        } else {
            ft.add(R.id.fl_main_content, mTabs[index]);
        }
        // Commits even when the activity's state is already saved; a switch made then may be lost
        // if the activity is later restored.
        ft.commitAllowingStateLoss();
        mCurrentTab = index;
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        getLayoutInflater().inflate(R.layout.toolbar_main, toolbar);
        mMessageBtn = (ImageView) toolbar.findViewById(R.id.iv_main_message);
        mMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ConversationsActivity.class);
                // If a conversations screen is already in the task, the activities above it are
                // closed first.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Either source of unread messages turns the indicator on.
        updateMessageIndicator(ChatManager.getInstance().getUnreadC2cMsgNum() > 0 || BiDaApplication.getInstance().hasUnReadSysMsg());
    }

    /**
     * This subscriber is delivered on a background thread, so each view change is handed to
     * runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckEvent(AckEvent<?> ackEvent) {
        if (ackEvent == null) return;
        if (ackEvent.eventId == EventSet.ACK_GET_UNREAD_CHAT_MSG_NUM && ackEvent.data instanceof Long) {
            // For example, data 3 gives the new-message icon and 0 gives the plain one.
            final boolean hasNew = (Long) ackEvent.data > 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMessageIndicator(hasNew);
                }
            });
        } else if (ackEvent.eventId == EventSet.ACK_HAS_NEW_SYS_MSG_UPDATE) {
            // A system message update always turns the indicator on, without checking any count.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMessageIndicator(true);
                }
            });
        }
    }

    private void updateMessageIndicator(boolean hasNewMessage) {
        // Acks can arrive before the toolbar is built, while the button is still null.
        if (mMessageBtn != null) {
            mMessageBtn.setImageResource(hasNewMessage ? R.mipmap.ic_navibar_new_message_black : R.mipmap.ic_navibar_message_black);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(this);
    }
}
