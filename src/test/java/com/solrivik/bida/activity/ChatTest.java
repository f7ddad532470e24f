/*
 * Drives the chat screens end to end under Robolectric against the local Server and TIMManager.
 * Before each test the server is started and a fresh account is logged in through auto-login, so
 * the chat connection is up before any screen is built. Each test builds activities, acts on their
 * views, and waits with AppHost.await, because sends, deliveries and server replies finish on
 * other threads. Screen-to-screen flows, such as the photo pick, the preview and the message menu,
 * are followed by taking the started intent from the shadow and feeding the screen's result back
 * with receiveResult.
 */
package com.solrivik.bida.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.solrivik.base.DateHelper;
import com.solrivik.bida.AppHost;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.ConsultantsItem;
import com.solrivik.bida.core.model.Faq;
import com.solrivik.bida.core.model.Faqs;
import com.solrivik.bida.core.model.SystemMsg;
import com.solrivik.bida.ui.ImageViewCheckBox;
import com.solrivik.chat.ChatManager;
import com.solrivik.chat.adapter.ChatMessageListAdapter;
import com.solrivik.chat.model.MessageEntity;
import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.server.Server;
import com.tencent.TIMElemType;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Conversations, chat, one-touch consult, following a consultant, system messages, the chat notification. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The Robolectric application, set anew before each test and used as the context for intents,
     * system services and preferences.
     */
    private Application mApp;

    /**
     * Runs before every test. The server must be started before logIn, because logIn registers the
     * account with it and then waits on a login the server answers.
     */
    @Before
    public void setUp() throws Exception {
        Server.start();
        mApp = RuntimeEnvironment.getApplication();
        logIn(mApp, "13900000071");
    }

    /** Logs a new account in the way the start does (auto-login), chat included. */
    static void logIn(Context context, String phone) throws Exception {
        // The account must exist on the server before autoLogin sends the stored username and
        // password.
        Server.addUser(phone, "secret7");
        final AccountManager accounts = AccountManager.getInstance(context);
        accounts.persistUsername(phone);
        accounts.persistPassword("secret7");
        accounts.setAutoLoginEnabled(true);
        // Runs the services the app starts at launch before the login begins, as a real start
        // would.
        AppHost.runStartedServices();
        accounts.autoLogin();
        // Waits for both the account login (status 1) and the chat login. The chat tests need the
        // second, and ConsultTest's own logIn does not wait for it.
        AppHost.await("login", () -> accounts.getLoginStatus() == 1 && accounts.isChatLogin());
    }

    /** Robolectric lists no running task unless told: the screen is the one on top. */
    static void onTop(Context context, Class<? extends Activity> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, screen);
        // Replaces the shadow's task list with this single task, so any check of the top task
        // finds the given screen.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Posts a reply as the app's handlers do, waits as long as a background subscriber needs, and
     * checks that the list still agrees with its adapter (rows change only on the main thread).
     */
    private static void replyKeepsListInStep(ListView list, int eventId, Object data) throws Exception {
        AckEvent<Object> ack = new AckEvent<>();
        ack.eventId = eventId;
        ack.data = data;
        EventManager.getInstance().postEvent(ack);
        // A fixed pause gives a subscriber on another thread time to handle the event before the
        // counts are compared.
        Thread.sleep(300);
        // ListView keeps its own item count, which is updated only when the adapter announces a
        // change. The two counts match only if every change to the adapter's data was announced.
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    /**
     * Builds the text element that TIMManager.deliver wraps into an incoming message from the
     * given peer id.
     */
    private static TIMTextElem text(String s) {
        TIMTextElem e = new TIMTextElem();
        e.setText(s);
        return e;
    }

    @Test
    public void conversationShowsLastMessageTimeAndUnreadAndDeleteRemovesIt() throws Exception {
        // The incoming message from peer 3001 creates one conversation with one unread message.
        // Its timestamp is kept to check the time column.
        TIMMessage msg = TIMManager.deliver("3001", text("您好，请问需要什么帮助？"));
        ConversationsActivity screen = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        final ListView list = screen.findViewById(R.id.lv_conversation_list);
        // Waits until the row shows the consultant's name, not only until a row exists.
        AppHost.await("the row with the consultant's name", () -> list.getAdapter().getCount() == 1
                && "王顾问".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.recent_name)).getText().toString()));
        // a chat login (227) reloads the rows
        replyKeepsListInStep(list, 227, null);
        AppHost.await("the row again", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("您好，请问需要什么帮助？", ((TextView) row.findViewById(R.id.recent_msg)).getText().toString());
        // The expected time is formatted from the message's own timestamp with the same month-day
        // hour:minute pattern, so the check does not depend on the clock.
        assertEquals(DateHelper.formatString(msg.timestamp(), "MM月dd日 HH:mm"), ((TextView) row.findViewById(R.id.recent_time)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.recent_unread_num)).getText().toString());

        // Calls the long-click listener directly. It opens a confirm dialog, and the dialog's
        // positive button deletes the conversation.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await("the row removed", () -> list.getAdapter().getCount() == 0);
        // Deleting removes the conversation from ChatManager too, not only the row from the list.
        assertEquals(0, ChatManager.getInstance().getConversationCount());
    }

    @Test
    public void chatSendsTextEmojiAndPictureAndShowsTheMessagesOfItsPeer() throws Exception {
        // Marks ChatActivity as the top task before it is built.
        onTop(mApp, ChatActivity.class);
        // Opens the chat with peer 3001 and its display name. Messages from other peers must not
        // reach this screen.
        Intent intent = new Intent(mApp, ChatActivity.class).putExtra("id", "3001").putExtra("realname", "王顾问");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        final ListView list = chat.findViewById(R.id.lv_msg_items);
        final ChatMessageListAdapter adapter = (ChatMessageListAdapter) list.getAdapter();
        EditText input = chat.findViewById(R.id.et_msg_input);

        input.setText("你好");
        chat.findViewById(R.id.btn_send_msg).performClick();
        AppHost.await("the text sent", () -> adapter.getCount() == 1);
        // The first row is the sent text, flagged as the user's own message.
        assertTrue(adapter.getItem(0).isSelf);
        assertEquals("你好", ((TIMTextElem) adapter.getItem(0).elem).getText());

        chat.findViewById(R.id.btn_emoji).performClick();
        // Idles the main looper for 50 ms so any delayed work of the emoji button runs before the
        // panel's visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_emojis).getVisibility());
        ViewPager pager = chat.findViewById(R.id.vp_pager_emoji);
        GridView page = null;
        // The pager's children are scanned for the emoji grid, and any child that is not a
        // GridView is skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof GridView) page = (GridView) pager.getChildAt(i);
        }
        page.performItemClick(null, 0, 0);
        // Picking the first emoji puts its text code in the input, and one ImageSpan over the
        // input draws it as a picture.
        assertEquals("[smile]", input.getText().toString());
        assertEquals(1, ((Spanned) input.getText()).getSpans(0, input.length(), ImageSpan.class).length);
        chat.findViewById(R.id.btn_send_msg).performClick();
        AppHost.await("the emoji sent", () -> adapter.getCount() == 2);
        // The emoji goes out as a plain text element that carries its code.
        assertEquals("[smile]", ((TIMTextElem) adapter.getItem(1).elem).getText());

        String photo = new File(mApp.getCacheDir(), "photo.png").getPath();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a 40x30 PNG into the cache directory to serve as the picked photo.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.btn_send_photo).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick with the file's URI makes the chat start the preview screen, whose
        // intent is taken next.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
        Intent previewIntent = shadowOf(chat).getNextStartedActivity();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, previewIntent).setup().get();
        final ImageView shown = preview.findViewById(R.id.iv_chat_preview_image);
        AppHost.await("the picture in the preview", () -> shown.getDrawable() != null);
        preview.findViewById(R.id.btn_photo_send).performClick();
        // The preview's send button sets its result, which is handed back to the chat as if the
        // preview had finished.
        shadowOf(chat).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        AppHost.await("the picture sent", () -> adapter.getCount() == 3);
        assertEquals(TIMElemType.Image, adapter.getItem(2).elem.getType());
        // The image element's path names the picked file itself.
        assertEquals(new File(photo), new File(((TIMImageElem) adapter.getItem(2).elem).getPath()));

        // The message for 3002 arrives first. A row for it would push the count to five, so the
        // wait for four rows also checks that messages from other peers are filtered out.
        TIMManager.deliver("3002", text("别的会话"));
        TIMManager.deliver("3001", text("收到"));
        AppHost.await("the peer's message", () -> adapter.getCount() == 4);
        MessageEntity received = adapter.getItem(3);
        assertFalse(received.isSelf);
        assertEquals("王顾问", received.senderName);
        // Of the two delivered messages, only one is counted as unread.
        assertEquals(1, ChatManager.getInstance().getUnreadC2cMsgNum());

        // a press on the voice button that the system cancels stops the recorder and sends nothing
        View voice = chat.findViewById(R.id.btn_voice_record);
        // The down and cancel events use the same point inside the button, and only the action
        // differs.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(ReflectionHelpers.getField(chat, "mRecorder") != null);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertTrue(ReflectionHelpers.getField(chat, "mRecorder") == null);
        assertEquals(4, adapter.getCount());
    }

    @Test
    public void longPressedMessagesAreCopiedDeletedAndResentThroughTheirOptions() throws Exception {
        onTop(mApp, ChatActivity.class);
        // Opens peer 3003 without a realname extra.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(mApp, ChatActivity.class).putExtra("id", "3003")).setup().get();
        final ListView list = chat.findViewById(R.id.lv_msg_items);
        final ChatMessageListAdapter adapter = (ChatMessageListAdapter) list.getAdapter();
        // The two texts are sent in order, so row 0 is the first text and row 1 is the second.
        for (String s : new String[]{"第一条", "第二条"}) {
            ((EditText) chat.findViewById(R.id.et_msg_input)).setText(s);
            chat.findViewById(R.id.btn_send_msg).performClick();
        }
        AppHost.await("both sent", () -> adapter.getCount() == 2);

        // Copying row 1 puts the second text on the clipboard.
        chooseOption(chat, list, 1, R.id.tv_menu_copy);
        assertEquals("第二条", ((ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // Deleting row 0 leaves the second text as the only row.
        chooseOption(chat, list, 0, R.id.tv_menu_delete);
        AppHost.await("the first deleted", () -> adapter.getCount() == 1);
        assertEquals("第二条", ((TIMTextElem) adapter.getItem(0).elem).getText());

        // With the connection down, the send fails. The row stays listed with SendFail status and
        // is not removed.
        TIMManager.setConnected(false);
        ((EditText) chat.findViewById(R.id.et_msg_input)).setText("第三条");
        chat.findViewById(R.id.btn_send_msg).performClick();
        AppHost.await("the third listed as failed", () -> adapter.getCount() == 2 && adapter.getItem(1).msgStatus == TIMMessageStatus.SendFail);
        TIMManager.setConnected(true);
        // After reconnecting, resend is chosen on the failed row. It is resent in place, so the
        // count stays at two while the status turns to SendSucc.
        chooseOption(chat, list, 1, R.id.tv_menu_resend);
        AppHost.await("the third resent", () -> adapter.getCount() == 2 && adapter.getItem(1).msgStatus == TIMMessageStatus.SendSucc);
        assertEquals("第三条", ((TIMTextElem) adapter.getItem(1).elem).getText());
    }

    /** Long-presses the row's message and picks an option of the menu it opens (resend shows only for a failed one). */
    private static void chooseOption(ChatActivity chat, ListView list, int row, int option) {
        // The long-press goes to the message text view of a freshly made row view. Its listener
        // starts MessageMenuActivity, whose intent is taken next.
        list.getAdapter().getView(row, null, list).findViewById(R.id.tv_chat_text).performLongClick();
        Intent request = shadowOf(chat).getNextStartedActivity();
        MessageMenuActivity menu = Robolectric.buildActivity(MessageMenuActivity.class, request).setup().get();
        // Resend must be visible exactly when it is the option being chosen. Any call that copies
        // or deletes must therefore target a message that did not fail.
        assertEquals(option == R.id.tv_menu_resend ? View.VISIBLE : View.GONE, menu.findViewById(R.id.tv_menu_resend).getVisibility());
        menu.findViewById(option).performClick();
        // Hands the menu's result back to the chat, which then carries out the chosen action.
        shadowOf(chat).receiveResult(request, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
    }

    @Test
    public void oneTouchFaqOpensChatWithTheConsultantTheServerPicked() throws Exception {
        OneTouchActivity screen = Robolectric.buildActivity(OneTouchActivity.class).setup().get();
        final ListView faqs = screen.findViewById(R.id.onetop_listview);
        final RecyclerView categories = screen.findViewById(R.id.rv_category);
        // Waits for four FAQ rows and six categories to arrive from the server.
        AppHost.await("FAQs and categories", () -> faqs.getAdapter().getCount() == 4 && categories.getAdapter().getItemCount() == 6);

        // Clicking FAQ position 1 makes the screen ask the server for a consultant and then start
        // the chat.
        faqs.performItemClick(null, 1, 1);
        AppHost.await("the chat", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String[] nicknames = {"王顾问", "李顾问", "张顾问"};
        // The server may pick any of the three consultants, so the expected name is looked up from
        // the id. For example, id 3002 gives index 1.
        assertEquals(nicknames[Integer.parseInt(chat.getStringExtra("id")) - 3001], chat.getStringExtra("realname"));
        // The chat is started with from set to 1, and the clicked FAQ's question and answer are
        // sent in a bundle under "faq".
        assertEquals(1, chat.getIntExtra("from", 0));
        assertEquals(Arrays.asList("保险买多少保额合适？", "一般建议保额为年收入的5到10倍。"),
                chat.getBundleExtra("data").getStringArrayList("faq"));

        Faq faq = new Faq();
        faq.question = "理赔要多久？";
        faq.answer = "资料齐全后一般十个工作日内。";
        Faqs reply = new Faqs();
        reply.list = Collections.singletonList(faq);
        // Posting a Faqs reply with event id 245 swaps the rows for the reply's single FAQ.
        replyKeepsListInStep(faqs, 245, reply);
        assertEquals(1, faqs.getCount());
    }

    @Test
    public void followingAndUnfollowingAConsultantChangesTheFollowedList() throws Exception {
        // The consultant is passed as the int extra userId.
        Intent intent = new Intent(mApp, AgentItemActivity.class).putExtra("userId", 3002);
        AgentItemActivity agent = Robolectric.buildActivity(AgentItemActivity.class, intent).setup().get();
        final TextView name = agent.findViewById(R.id.tv_name);
        final ImageViewCheckBox mark = agent.findViewById(R.id.cb_agent_mark);
        // Waits for the profile name to load before checking that the consultant is not yet
        // followed.
        AppHost.await("the profile", () -> "李强".equals(name.getText().toString()));
        assertFalse(mark.isChecked());

        // Following takes a single click, while unfollowing asks for confirmation in a dialog.
        mark.performClick();
        AppHost.await("followed", () -> mark.isChecked());
        assertEquals(Collections.singletonList(3002), followed());

        mark.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await("unfollowed", () -> !mark.isChecked());
        // After unfollowing, the screen sets RESULT_UNFOLLOW_OK as its result.
        assertEquals(AgentItemActivity.RESULT_UNFOLLOW_OK, shadowOf(agent).getResultCode());
        assertEquals(Collections.emptyList(), followed());
    }

    /** The consultants FollowedAgentListActivity shows. */
    private List<Integer> followed() throws Exception {
        // A new screen is built on each call, so the list is fetched again from the server.
        FollowedAgentListActivity screen = Robolectric.buildActivity(FollowedAgentListActivity.class).setup().get();
        final ListView list = screen.findViewById(R.id.lv_consultants);
        // Waits for mIsRequesting to turn false, because an empty list gives no row count to wait
        // for.
        AppHost.await("the followed list", () -> !(boolean) ReflectionHelpers.getField(screen, "mIsRequesting"));
        List<Integer> ids = new ArrayList<>();
        // Collects the userId of each row in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((ConsultantsItem) list.getAdapter().getItem(i)).userId);
        return ids;
    }

    @Test
    public void systemMessagesPageOlderOnPullAndReadingClearsTheUnreadFlag() throws Exception {
        // Sets the unread flag first, so the later check shows that opening the screen clears it.
        BiDaApplication.getInstance().setHasUnreadSysMsg(true);
        SystemMessageActivity screen = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        final ListView list = screen.findViewById(R.id.lv_list);
        // The first page holds ten messages.
        AppHost.await("the first page", () -> list.getAdapter().getCount() == 10);
        assertEquals("年度回顾", ((SystemMsg) list.getAdapter().getItem(9)).title);
        // Opening the screen stores 12 as the last read id in the "Application" preferences and
        // clears the flag.
        assertEquals(12, (int) StorageManager.getInstance(mApp).getPreferValue("Application", "sys_latest_read_id", -1));
        assertFalse(BiDaApplication.getInstance().hasUnReadSysMsg());
        // a new system message (248) starts the list again from the first page
        replyKeepsListInStep(list, 248, 1L);
        AppHost.await("the first page again", () -> list.getAdapter().getCount() == 10);

        MaterialRefreshLayout refresh = screen.findViewById(R.id.refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // Idles the main looper for three seconds so the refresh's delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The older page adds two rows, giving twelve. Those rows go before the first page's, so
        // row 0 changes.
        AppHost.await("the older page", () -> list.getAdapter().getCount() == 12);
        assertEquals("欢迎使用", ((SystemMsg) list.getAdapter().getItem(0)).title);
    }

    @Test
    public void messageInTheBackgroundNotifiesAndLogoutCancels() throws Exception {
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The conversations screen is paused and stopped so that the app counts as in the
        // background. This test makes no onTop call.
        Robolectric.buildActivity(ConversationsActivity.class).setup().pause().stop();
        TIMManager.deliver("3001", text("新消息"));
        // The chat notification uses id 1.
        AppHost.await("the notification", () -> shadowOf(notifications).getNotification(1) != null);
        // The notification's content intent opens ConversationsActivity.
        assertEquals(ConversationsActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(1).contentIntent)
                .getSavedIntent().getComponent().getClassName());

        // Logging out cancels notification 1.
        AccountManager.getInstance(mApp).logout(false);
        AppHost.await("the notification cancelled", () -> shadowOf(notifications).getNotification(1) == null);
    }
}
