/*
 * Offers three ways to start a consultant chat: a one-touch button, up to four FAQ rows and a grid
 * of categories. onCreate fills the FAQ rows and the grid by posting two network requests. Each
 * entry sets mIsChatRequesting, records its source in mChatFrom, stores any payload in mData and
 * posts a consultant request. onOneTouchAckEvent then opens ChatActivity with the consultant's
 * details, the user's avatar and name, and that payload, and error replies on the same bus clear
 * the pending flag. The toolbar message icon switches images from unread counts checked in
 * onResume or delivered by a background event.
 */
package com.solrivik.bida.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.bida.R;
import com.solrivik.bida.adapter.OneTouchCategoryViewAdapter;
import com.solrivik.bida.bean.OneTouchCategoryMode;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.ConsultantOverview;
import com.solrivik.bida.core.model.ConsultationCategories;
import com.solrivik.bida.core.model.Faq;
import com.solrivik.bida.core.model.Faqs;
import com.solrivik.chat.ChatConfig;
import com.solrivik.chat.ChatManager;
import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneTouchActivity extends BaseActivity {

	private View mLLOneTouch, mContentRoot;
	private TextView mTvTop;
	/**
	 * Parallel lists kept the same length, where index i of each comes from the same Faq.
	 * mQuestions backs the ArrayAdapter, and mAnswers is read only when a row is tapped.
	 */
	private List<String> mQuestions, mAnswers;
	private ArrayAdapter<String> mAdapter;
	private ListView mLvFaq;

	private RecyclerView mRvCategories;
	private List<OneTouchCategoryMode> mCategories;
	private OneTouchCategoryViewAdapter mCategoriesAdapters;

	/**
	 * Records which entry started the request (0 button, 1 FAQ, 3 category) so the 263 handler
	 * knows whether to attach mData; read and written on the UI thread only.
	 */
	private volatile int mChatFrom = ChatConfig.CHAT_FROM_ONE_TOUCH_NONE;
	
	/**
	 * Payload handed to ChatActivity. Each FAQ or category tap clears and refills it; the
	 * one-touch button leaves it unchanged.
	 */
	private Bundle mData = new Bundle();
	private ImageView mMessage_btn;

	/**
	 * Blocks a second consultant request while one is pending; cleared by reply 263 or by error
	 * 445, 446 or 463, which are handled on the UI thread as the taps are.
	 */
	private boolean mIsChatRequesting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onetouch);
		
		// Registers before the requests at the end of onCreate, so their replies find the
		// subscribers.
		EventManager.getInstance().register(this);
		
		mContentRoot = findViewById(R.id.ll_content_root);
		mLLOneTouch = findViewById(R.id.rl_one_touch);
		mLLOneTouch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsChatRequesting) {
					mIsChatRequesting = true;
					// The button attaches no payload, because the chat launch adds mData only for
					// the FAQ and category sources.
					mChatFrom=ChatConfig.CHAT_FROM_ONE_TOUCH_NONE;
					requestConsultant();
				}

			}
		});

		mQuestions = new ArrayList<>(4);
		mAnswers = new ArrayList<>(4);
		mAdapter = new ArrayAdapter<String>(this, R.layout.onetouch_top_item, mQuestions);
		mLvFaq = (ListView) findViewById(R.id.onetop_listview);
		mLvFaq.setAdapter(mAdapter);
		mLvFaq.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mIsChatRequesting) {
					mIsChatRequesting = true;
					mChatFrom = ChatConfig.CHAT_FROM_ONE_TOUCH_BY_FAQ;
					// Two-element list of question then answer, taken from the same index in the
					// parallel lists.
					ArrayList<String> faq = new ArrayList<>(2);
					faq.add(mQuestions.get(position));
					faq.add(mAnswers.get(position));
					mData.clear();
					mData.putStringArrayList("faq", faq);
					requestConsultant();
				}
			}
		});

		mRvCategories = (RecyclerView) findViewById(R.id.rv_category);
		mCategories = new ArrayList<>();
		mCategoriesAdapters = new OneTouchCategoryViewAdapter(this, mCategories);
		mRvCategories.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));
		mRvCategories.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		// Three-column grid with dividers drawn in both directions.
		mRvCategories.setLayoutManager(new GridLayoutManager(this, 3));
		mRvCategories.setAdapter(mCategoriesAdapters);
		mCategoriesAdapters.setCallback(new OneTouchCategoryViewAdapter.Checkable<OneTouchCategoryMode>() {

			@Override
			public void onChecked(int position, OneTouchCategoryMode data) {
				if (!mIsChatRequesting) {
					mIsChatRequesting = true;
					mChatFrom = ChatConfig.CHAT_FROM_ONE_TOUCH_BY_CATEGORIES;
					mData.clear();
					// The tapped category's customMsg travels to the chat as "pre_question".
					mData.putString("pre_question", data.category.customMsg);
					requestConsultant();
				}
			}

		});

		// Neither list request sends parameters; their replies fill mQuestions, mAnswers and
		// mCategories.
		NetworkCallEvent faqEvent = new NetworkCallEvent(EventSet.CALL_ONE_TOUCH_BY_FAQ, 0, null);
		EventManager.getInstance().postEvent(faqEvent);

		NetworkCallEvent categoriesEvent = new NetworkCallEvent(EventSet.CALL_ONE_TOUCH_BY_CATEGORY, 0, null);
		EventManager.getInstance().postEvent(categoriesEvent);
	}

	private void requestConsultant() {
		NetworkCallEvent event = new NetworkCallEvent(EventSet.CALL_GET_CONSULTANT_ONE_TOUCH, 0, null);
		EventManager.getInstance().postEvent(event);
	}
	
	@Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
	public void onOneTouchAckErrEvent(AckErrEvent errEvent){
		// The two list-load errors also clear the pending flag, along with the consultant error.
		switch(errEvent.eventId){
		case EventSet.ACK_ERR_ONE_TOUCH_BY_FAQ:
		case EventSet.ACK_ERR_ONE_TOUCH_BY_CATEGORY:
		case EventSet.ACK_ERR_GET_CONSULTANT_ONE_TOUCH:
			mIsChatRequesting=false;
			break;				
		}
	}
	
	@Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
	public void onOneTouchAckEvent(AckEvent ackEvent) {

		if (ackEvent.eventId == EventSet.ACK_ONE_TOUCH_BY_FAQ) {
			if (ackEvent.data instanceof Faqs) {
				Faqs faqs = (Faqs) ackEvent.data;
				// Shows at most four FAQs; for example, seven returned gives four rows. Unlike the
				// category branch, this branch reads faqs.list without a null check.
				int size = faqs.list.size();
				if (size > 4) {
					size = 4;
				}
				mQuestions.clear();
				mAnswers.clear();
				Faq faq;
				for (int i = 0; i < size; ++i) {
					faq = faqs.list.get(i);
					mQuestions.add(faq.question);
					mAnswers.add(faq.answer);
				}
				
				// The handler already runs on MAIN, so runOnUiThread executes the notify
				// immediately.
				this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();					
					}					
				});
				
			}

		} else if (ackEvent.eventId == EventSet.ACK_ONE_TOUCH_BY_CATEGORY) {
			if (ackEvent.data instanceof ConsultationCategories) {
				ConsultationCategories categories = (ConsultationCategories) ackEvent.data;
				// A null category list is treated as empty.
				int size = categories.list != null ? categories.list.size() : 0;
				mCategories.clear();
				for (int i = 0; i < size; ++i) {
					OneTouchCategoryMode data = new OneTouchCategoryMode();
					// The first six categories each get a fixed icon by position. From index 6
					// onward, resId keeps whatever default OneTouchCategoryMode gives it.
					switch (i) {
					case 0:
						data.resId = R.mipmap.ic_consult_fenglei_2;
						break;
					case 1:
						data.resId = R.mipmap.ic_consult_zhifu;
						break;
					case 2:
						data.resId = R.mipmap.ic_consult_zhekou;
						break;
					case 3:
						data.resId = R.mipmap.ic_consult_jiancha;
						break;
					case 4:
						data.resId = R.mipmap.ic_consult_lipei;
						break;
					case 5:
						data.resId = R.mipmap.ic_consult_baozhang;
						break;
					}
					data.category = categories.list.get(i);
					mCategories.add(data);
					
					// A notify is posted once for each category added.
					this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mCategoriesAdapters.notifyDataSetChanged();
						}					
					});
				}
			}
		}else if(ackEvent.eventId == EventSet.ACK_GET_CONSULTANT_ONE_TOUCH){
			//可以开始聊天
			mIsChatRequesting=false;
			// The pending flag was cleared above, before this check, so any reply re-enables the
			// taps, including one that does not open a chat.
			if(ackEvent.data!=null && ackEvent.data instanceof ConsultantOverview){
				ConsultantOverview data = (ConsultantOverview) ackEvent.data;
				// Only result 1 opens the chat. Other results just end the pending request.
				if(data.result == 1){//请求成功
					//直接进入聊天
					Intent intent = new Intent(this, ChatActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("itemPos", 0);
					intent.putExtra("chatType", ChatConfig.CHAT_TYPE_C2C);
					intent.putExtra("realname", data.nickname);
					intent.putExtra("id", String.valueOf(data.agentId));
					intent.putExtra("avatar", data.avatar);					
					// The user's avatar is read from preferences stored under the uid, with ""
					// when none is saved.
					String user_avatar = StorageManager.getInstance(mAppContext).getPreferValue(String.valueOf(AccountManager.getInstance(mAppContext).getUid()), "avatar", "");
					intent.putExtra("user_avatar", user_avatar);	
					intent.putExtra("user_name", AccountManager.getInstance(getApplicationContext()).getUsername());					
					// "from" carries mChatFrom; only FAQ (1) and category (3) entries attach the
					// prepared Bundle as "data".
					intent.putExtra("from", mChatFrom);
					switch(mChatFrom){
					case ChatConfig.CHAT_FROM_ONE_TOUCH_BY_FAQ:
					case ChatConfig.CHAT_FROM_ONE_TOUCH_BY_CATEGORIES:
						intent.putExtra("data", mData);
						break;
					}
					this.startActivity(intent);		
				}				
			}			
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventManager.getInstance().unregister(this);
	}

	@Override
	public void onCreateCustomToolBar(Toolbar toolbar) {
		super.onCreateCustomToolBar(toolbar);

		toolbar.showOverflowMenu();
		getLayoutInflater().inflate(R.layout.toobar_onetouch_activity, toolbar);
		
		mMessage_btn = (ImageView)toolbar.findViewById(R.id.lv_onetouchtitle_message);
		mTvTop = (TextView)toolbar.findViewById(R.id.tv_onetouch_title);

		findViewById(R.id.lv_onetouchtitle_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mMessage_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OneTouchActivity.this, ConversationsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);	
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Checks unread C2C messages and unread system messages directly on the UI thread each
		// time the screen resumes.
		updateMessageIndicator(true,ChatManager.getInstance().getUnreadC2cMsgNum() > 0 || BiDaApplication.getInstance().hasUnReadSysMsg());
	}
	
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onNormalAckEvent(AckEvent ackEvent) {
		// Arrives on a background thread with a Long unread count, so the icon update is posted to
		// the UI thread.
		if (ackEvent != null && ackEvent.eventId == EventSet.ACK_GET_UNREAD_CHAT_MSG_NUM && ackEvent.data instanceof Long ){
			Long val = (Long)(ackEvent.data);
			updateMessageIndicator(false,val > 0 );
		}
	}
	
	/**
	 * inUiThread true means the caller is already on the UI thread; false posts the update via
	 * runOnUiThread. The null check covers calls before the toolbar is built.
	 */
	private void updateMessageIndicator(boolean inUiThread,final boolean hasNewMessage){
		if(inUiThread){
			if(mMessage_btn != null){
				// Glide loads the chosen icon resource as a bitmap into the toolbar button.
				Glide.with(mAppContext).load(hasNewMessage ? R.mipmap.ic_navibar_new_message_black : R.mipmap.ic_navibar_message_black).asBitmap().into(mMessage_btn);
			}
		}else{
			this.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					if(mMessage_btn != null){
						Glide.with(mAppContext).load(hasNewMessage ? R.mipmap.ic_navibar_new_message_black : R.mipmap.ic_navibar_message_black).asBitmap().into(mMessage_btn);
					}
				}
			});
		}
	}

}
