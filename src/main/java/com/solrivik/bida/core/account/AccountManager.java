/*
 * Process-wide holder of the signed-in account's state: an in-memory Account plus the chat id,
 * chat-login flag and customer flag. Most setters also persist the value through
 * AccountDataHelper. Each field has its own read-write lock in locks, indexed by the LOCK_*
 * constants, and clearAccount takes every write lock at once. Account, visitor and logout requests
 * are not performed here but posted to EventManager as network call events, whose replies
 * NetworkCallEventHandler turns into ack or error events. Chat login and logout go through
 * ChatManager and report results as events with fixed ids.
 */
package com.solrivik.bida.core.account;

import android.content.Context;

import com.tencent.TIMManager;
import com.solrivik.base.encrypt.MD5;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.model.Account;
import com.solrivik.chat.ChatCallback;
import com.solrivik.chat.ChatManager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.utils.Device;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

public class AccountManager {
    private Context mContext;
    
    /**
     * Never reassigned after construction; clearAccount resets its contents instead.
     */
    private volatile Account account;
    private volatile String imId;
    private volatile boolean isImLogin;
    private volatile boolean isCustomer;
    
    private static volatile AccountManager mAm;
    
    /**
     * Indexes into locks; each must stay within 0..8, the nine locks created below.
     */
    private final int LOCK_UID = 0x00;
    private final int LOCK_LOGIN_STATUS = 0x01;
    private final int LOCK_USERNAME = 0x02;
    private final int LOCK_PASSWORD = 0x03;
    private final int LOCK_USER_MODE = 0x04;
    private final int LOCK_AUTO_LOGIN = 0x05;
    private final int LOCK_CHAT_UID = 0x06;
    private final int LOCK_CHAT_SIG = 0x07;
    private final int LOCK_CHAT_LOGIN_STATUS = 0x08;
    
    /**
     * One lock per LOCK_* index, so adding a guarded field needs both a new constant and a new
     * entry here.
     */
    private final ReentrantReadWriteLock[] locks = new ReentrantReadWriteLock[]{
    		new ReentrantReadWriteLock(),
    		new ReentrantReadWriteLock(),
    		new ReentrantReadWriteLock(),
    		new ReentrantReadWriteLock(),
    		new ReentrantReadWriteLock(),
    		new ReentrantReadWriteLock(),
    		new ReentrantReadWriteLock(),
    		new ReentrantReadWriteLock(),
    		new ReentrantReadWriteLock()
    };
    
    private AccountManager(Context context) {
    	mContext = context;
    	account = new Account();
    }
    
    /**
     * Double-checked creation on the volatile field; the context from the creating call is kept
     * for later ones.
     */
    public static AccountManager getInstance(Context context){
    	if(null == mAm){
    		synchronized (AccountManager.class) {
    			if(null == mAm){
    				mAm = new AccountManager(context);
    			}
			}
    	}
    	return mAm;
    }
    
    /**
     * The in-memory value and the stored value are updated under the same uid write lock.
     */
    public void setUid(int uid){
    	WriteLock wl = locks[LOCK_UID].writeLock();
    	wl.lock();
    	try {
    		account.userId = uid;
        	AccountDataHelper.writeUid(mContext, uid);
		} finally {
			wl.unlock();
		}
    }
    
    public int getUid(){
    	ReadLock rl = locks[LOCK_UID].readLock();
    	rl.lock();
    	try {
    		return account.userId;
		} finally {
			rl.unlock();
		}
    }
    
    public int getLoginStatus(){
    	ReadLock rl = locks[LOCK_LOGIN_STATUS].readLock();
    	rl.lock();
    	try {
    		return account.loginStatus;
		} finally {
			rl.unlock();
		}
    }
    
    /**
     * Only status 1 counts as logged in; the default 0 and any other value do not.
     */
    public boolean isLogin(){
    	return getLoginStatus() == 1;
    }
    
    public void setLoginStatus(int status){
    	WriteLock wl = locks[LOCK_LOGIN_STATUS].writeLock();
    	wl.lock();
    	try {
    		account.loginStatus = status;
    		AccountDataHelper.writeLoginStatus(mContext, status);
		} finally {
    		wl.unlock();
    	}
    }
    
    /**
     * keepPersistData true resets memory only, while false also removes the stored preference
     * values. Both paths take the write locks in array order.
     */
    public void clearAccount(boolean keepPersistData) {
    	synchronized (this) {
			// Every field's lock is held, so no reader or setter meets a half-cleared account.
			for (ReentrantReadWriteLock lock : locks) lock.writeLock().lock();
			try {
				account.clear();
				imId = null;
				isImLogin = false;
				isCustomer = false;
				if (!keepPersistData) {
					AccountDataHelper.clearAccountData(mContext);
				}
			} finally {
				for (ReentrantReadWriteLock lock : locks) lock.writeLock().unlock();
			}
		}
    }
    
    /**
     * Updates memory only; persistUsername stores the value separately, without any lock.
     */
    public void setUsername(String username){
    	WriteLock wl = locks[LOCK_USERNAME].writeLock();
    	wl.lock();
    	try {
			account.username = username;
		} finally {
			wl.unlock();
		}
    }
    
    /**
     * Writes the stored username without touching the in-memory account or any lock.
     */
    public void persistUsername(String username) {
    	AccountDataHelper.writeUsername(mContext, username);
    }
    
    public void persistPassword(String pwd) {
    	AccountDataHelper.writePassword(mContext, pwd);
    }
    
    public String getUsername(){
    	ReadLock rl = locks[LOCK_USERNAME].readLock();
    	rl.lock();
    	try {
			return account.username;
		} finally {
			rl.unlock();
		}
    }
    
    public void setPassword(String password){
    	WriteLock wl = locks[LOCK_PASSWORD].writeLock();
    	wl.lock();
    	try {
			account.password = password;
		} finally {
			wl.unlock();
		}
    }
    
    public String getPassword(){
    	ReadLock rl = locks[LOCK_PASSWORD].readLock();
    	rl.lock();
    	try {
			return account.password;
		} finally {
			rl.unlock();
		}
    }
    
    /**
     * Answers from the chat SDK's current login user, not from the isImLogin flag that
     * setChatLoginStatus sets.
     */
    public boolean isChatLogin() {
    	ReadLock rl = locks[LOCK_CHAT_LOGIN_STATUS].readLock();
    	rl.lock();
    	try {
			return TIMManager.getInstance().getLoginUser() != null;
		} finally {
			rl.unlock();
		}
    }
    
    public void setChatLoginStatus(boolean status){
    	WriteLock wl = locks[LOCK_CHAT_LOGIN_STATUS].writeLock();
    	wl.lock();
    	try {
    		isImLogin = status;
			AccountDataHelper.writeChatLoginStatus(mContext, status);
		} finally {
			wl.unlock();
		}
    }
    
    /**
     * The chat id lives in imId rather than in the Account object, so it is reset separately in
     * clearAccount.
     */
    public void setChatUid(String uid) {
    	WriteLock wl = locks[LOCK_CHAT_UID].writeLock();
    	wl.lock();
    	try {
    		imId = uid;
    		AccountDataHelper.writeChatUid(mContext, uid);
		} finally {
			wl.unlock();
		}
    }
    
    public String getChatUid() {
    	ReadLock rl = locks[LOCK_CHAT_UID].readLock();
    	rl.lock();
    	try {
    		return imId;
		} finally {
			rl.unlock();
		}
    }
    
    public void setChatSig(String sig) {
    	WriteLock wl = locks[LOCK_CHAT_SIG].writeLock();
    	wl.lock();
    	try {
			account.sig = sig;
			AccountDataHelper.writeChatSig(mContext, sig);
		} finally {
			wl.unlock();
		}
    }
    
    public String getChatSig() {
    	ReadLock rl = locks[LOCK_CHAT_SIG].readLock();
    	rl.lock();
    	try {
			return account.sig;
		} finally {
			rl.unlock();
		}
    }
    
    /**
     * Marks whether the logged-in user is in customer mode and persists it.
     * @param isCustomer true for customer mode, false otherwise.
     */
    public void setAsCustomer(boolean isCustomer) {
    	WriteLock wl = locks[LOCK_USER_MODE].writeLock();
    	wl.lock();
    	try {
    		this.isCustomer = isCustomer;
    		AccountDataHelper.writeUserMode(mContext, isCustomer);
		} finally {
			wl.unlock();
		}
    }
    
    /**
     * @return true if the logged-in user is in customer mode,
     * 		or false otherwise.
     */
    public boolean isCustomer(){
    	ReadLock rl = locks[LOCK_USER_MODE].readLock();
    	rl.lock();
    	try {
			return isCustomer;
		} finally {
			rl.unlock();
		}
    }
    
    /**
     * Reads only stored values, not memory. The result is true when the stored flag is set and
     * both the stored username and password are non-blank after trimming; a flag of true with a
     * username of "  " still gives false.
     */
    public final boolean isAutoLoginEnabled(){
    	ReadLock rl = locks[LOCK_AUTO_LOGIN].readLock();
    	rl.lock();
    	try {
			if(AccountDataHelper.readAutoLoginStatus(mContext) &&
					!"".equals(AccountDataHelper.readUsername(mContext).trim()) &&
					!"".equals(AccountDataHelper.readPassword(mContext).trim())){
				return true;
			}
			return false;
		} finally {
			rl.unlock();
		}
    }
    
    /**
     * Enables or disables the auto login mode
     * @param isEnabled set as true if enables the auto login
     * 		mode immediate, or false otherwise
     */
    public void setAutoLoginEnabled(boolean isEnabled) {
    	WriteLock wl = locks[LOCK_AUTO_LOGIN].writeLock();
    	wl.lock();
    	try {
			AccountDataHelper.writeAutoLoginStatus(mContext, isEnabled);
		} finally {
			wl.unlock();
		}
    }
    
    /**
     * Sends the stored credentials as a sticky CALL_AUTO_LOGIN; the stored password is MD5-encoded
     * in loginInternal before it is sent.
     */
    public void autoLogin() {
    	loginInternal(true, true, 
    			AccountDataHelper.readUsername(mContext),
    			AccountDataHelper.readPassword(mContext));
    }
    
    /**
     * Posts the login call with isAgent "0", the username and the MD5 of the password.
     * NetworkCallEventHandler parses the reply for both login ids as Account.
     */
    private void loginInternal(boolean isAutoLogin, boolean isSticky, String name, String pwd) {
    	Map<String, String> params = new HashMap<String, String>(3);
    	params.put("isAgent", "0");
		params.put("username", name);
		params.put("password", MD5.md5Encode(pwd));
		NetworkCallEvent<?> event = new NetworkCallEvent<Object>(
				isAutoLogin ? EventSet.CALL_AUTO_LOGIN : EventSet.CALL_LOGIN, 
				isSticky ? 1 : 0, params);
    	EventManager.getInstance().postEvent(event);
    }
    
    /**
     * Posts a sticky visitor login whose UUID is the MD5 of the device id; the reply is parsed as
     * Visitor.
     */
    private void visit() {
    	Map<String, String> params = new HashMap<String, String>(1);
		params.put("UUID", MD5.md5Encode(Device.getDeviceId(mContext)));
		NetworkCallEvent<?> event = new NetworkCallEvent<Object>(EventSet.CALL_VISITOR_LOGIN, 
				1,params);
    	EventManager.getInstance().postEvent(event);
    }
    
    /**
     * status true sends a non-sticky account login; false ignores the credentials and logs in as a
     * visitor.
     */
    public void login(boolean status, String name, String password) {
    	if (status) {
    		loginInternal(false, false, name, password);
    	} else {
    		visit();
    	}
    }
    
    /**
     * A failure marks chat as logged out and posts a non-sticky ACK_ERR_CHAT_ACCOUNT_LOGIN with
     * the SDK's code and message. Success marks chat as logged in and posts
     * ACK_CHAT_ACCOUNT_LOGIN.
     */
    public void loginChatServer(final boolean isRegistered, String id, String sig) {
    	ChatManager.getInstance().login(id, sig, new ChatCallback() {

			@Override
			public void onError(int errCode, String errMsg) {
				AccountManager.getInstance(mContext).setChatLoginStatus(false);
				AckErrEvent err = new AckErrEvent(EventSet.ACK_ERR_CHAT_ACCOUNT_LOGIN, errCode, errMsg);
				err.sticky = 0;
				EventManager.getInstance().postEvent(err);
				if (isRegistered) {
				}
			}

			@Override
			public void onSuccess() {
				AccountManager.getInstance(mContext).setChatLoginStatus(true);
				AckEvent<Object> ack = new AckEvent<Object>();
				ack.eventId = EventSet.ACK_CHAT_ACCOUNT_LOGIN;
				ack.sticky = 0;
				EventManager.getInstance().postEvent(ack);
			}
    		
		});
    }
    
    /**
     * Only a successful logout blanks the chat signature and id, both in memory and in storage,
     * and clears the login flag. A failed logout leaves them as they were and posts the error
     * event.
     */
    public void logoutChatServer() {
    	ChatManager.getInstance().logout(new ChatCallback(){

			@Override
			public void onError(int errCode, String errMsg) {
				AckErrEvent err = new AckErrEvent(EventSet.ACK_ERR_CHAT_ACCOUNT_LOGOUT, errCode, errMsg);
				err.sticky = 0;
				EventManager.getInstance().postEvent(err);
			}

			@Override
			public void onSuccess() {
				AccountManager.getInstance(mContext).setChatSig("");
				AccountManager.getInstance(mContext).setChatUid("");
				AccountManager.getInstance(mContext).setChatLoginStatus(false);
				AckEvent<Object> ack = new AckEvent<Object>();
		    	ack.eventId = EventSet.ACK_CHAT_ACCOUNT_LOGOUT;
		    	ack.sticky = 0;
		    	EventManager.getInstance().postEvent(ack);
			}
    		
		});
    }
    
    /**
     * Posts a non-sticky logout call with no parameters, and does not itself clear local account
     * state. NetworkCallEventHandler parses both logout replies as Result.
     */
    public void logout(boolean isManualLogout){
    	NetworkCallEvent<?> event = new NetworkCallEvent<Object>(
    			isManualLogout ? EventSet.CALL_LOGOUT_MANUAL : EventSet.CALL_AUTO_LOGOUT,
    			0);
    	EventManager.getInstance().postEvent(event);
    }
}
