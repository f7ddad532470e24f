/*
 * Turns each outgoing network call event into a request and picks, by event id, the model class
 * that the JSON reply is converted into. A reply comes back as an acknowledgement event or an
 * error event posted on the shared EventManager, so subscribers never get the reply directly from
 * the network layer. One shared handler is kept for the process. handle first dispatches the
 * request and then, for sticky events, removes the event from the sticky store when a subscriber
 * for its class exists. Event ids with no case send no request, but the sticky clean-up still runs
 * for them.
 */
package com.solrivik.bida.core;

import android.content.Context;

import com.solrivik.bida.core.model.Account;
import com.solrivik.bida.core.model.Agreement;
import com.solrivik.bida.core.model.BannerList;
import com.solrivik.bida.core.model.CityList;
import com.solrivik.bida.core.model.Consultant;
import com.solrivik.bida.core.model.ConsultantList;
import com.solrivik.bida.core.model.ConsultantOverview;
import com.solrivik.bida.core.model.ConsultationCategories;
import com.solrivik.bida.core.model.CouponExchange;
import com.solrivik.bida.core.model.CouponItem;
import com.solrivik.bida.core.model.CouponList;
import com.solrivik.bida.core.model.CustomerService;
import com.solrivik.bida.core.model.Faqs;
import com.solrivik.bida.core.model.FollowedConsultants;
import com.solrivik.bida.core.model.Product;
import com.solrivik.bida.core.model.ProductList;
import com.solrivik.bida.core.model.Profile;
import com.solrivik.bida.core.model.Registration;
import com.solrivik.bida.core.model.RegistrationStatus;
import com.solrivik.bida.core.model.RequirementTestResult;
import com.solrivik.bida.core.model.Result;
import com.solrivik.bida.core.model.ScoreList;
import com.solrivik.bida.core.model.SharedInfo;
import com.solrivik.bida.core.model.StrategyList;
import com.solrivik.bida.core.model.SystemMsgList;
import com.solrivik.bida.core.model.VersionVerification;
import com.solrivik.bida.core.model.Visitor;
import com.solrivik.dm.DataConverter;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.CallEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.network.NetResponseCallback;
import com.solrivik.network.NetworkManager;

import org.json.JSONObject;

/**
 *
 * This worker takes charge of parsing the submitted objects from the remote
 * servers.
 *
 */
public class NetworkCallEventHandler {
	private Context mContext;
	/**
	 * Lazily created shared handler that every getInstance call returns.
	 */
	private static NetworkCallEventHandler mProcessor;

	private NetworkCallEventHandler(Context context) {
		mContext = context;
	}

	/**
	 * Once the handler exists, the context passed in is ignored and the context from the first
	 * creating call stays in use.
	 */
	public static NetworkCallEventHandler getInstance(Context context) {
		if (mProcessor == null) {
			synchronized (NetworkCallEventHandler.class) {
				mProcessor = new NetworkCallEventHandler(context);
			}
		}
		return mProcessor;
	}

	/**
	 * Ids that share a case also share a reply model; for example all follow, unfollow, logout and
	 * password calls parse into Result. Every case passes content type 1, so postRequest always
	 * attaches a JSON callback.
	 */
	@SuppressWarnings("rawtypes")
	public <E> void handle(final NetworkCallEvent<E> event) {
		switch (event.eventId) {
		case EventSet.CALL_CHECK_APP_VER:
			postRequest(event, 1, VersionVerification.class);
			break;
		case EventSet.CALL_GET_BANNERS:
			postRequest(event, 1, BannerList.class);
			break;
		case EventSet.CALL_GET_VERIFICATION_CODE:
		case EventSet.CALL_RETRIEVE_PASSWORD:
		case EventSet.CALL_AUTO_LOGOUT:
		case EventSet.CALL_LOGOUT_MANUAL:
		case EventSet.CALL_FOLLOW_CONSULTANT:
		case EventSet.CALL_UNFOLLOW_CONSULTANT:
		case EventSet.CALL_FOLLOW_PRODUCT:
		case EventSet.CALL_UNFOLLOW_PRODUCT:
		case EventSet.CALL_UPDATE_MY_PROFILE:
		case EventSet.CALL_RESET_PASSWORD:
			postRequest(event, 1, Result.class);
			break;
		case EventSet.CALL_GET_REGISTER_PROTOCOL:
			postRequest(event, 1, Agreement.class);
			break;
		case EventSet.CALL_GET_SYSTEM_MESSAGE:
		case EventSet.CALL_HAS_NEW_SYS_MSG:
		case EventSet.CALL_GET_LATEST_SYS_MSG:
		case EventSet.CALL_LOAD_MORE_SYS_MSG:
			postRequest(event, 1, SystemMsgList.class);
			break;
		case EventSet.CALL_GET_ALL_CITIES:
			postRequest(event, 1, CityList.class);
			break;
		case EventSet.CALL_REGISTER:
			postRequest(event, 1, Registration.class);
			break;
		case EventSet.CALL_LOGIN:
		case EventSet.CALL_AUTO_LOGIN:
			postRequest(event, 1, Account.class);
			break;
		case EventSet.CALL_VISITOR_LOGIN:
			postRequest(event, 1, Visitor.class);
			break;
		case EventSet.CALL_CHECK_REGISTRATION:
			postRequest(event, 1, RegistrationStatus.class);
			break;
		case EventSet.CALL_ONE_TOUCH_BY_FAQ:
			postRequest(event, 1, Faqs.class);
			break;
		case EventSet.CALL_ONE_TOUCH_BY_CATEGORY:
			postRequest(event, 1, ConsultationCategories.class);
			break;
		case EventSet.CALL_GET_ONLINE_SERVICE:
			postRequest(event, 1, CustomerService.class);
			break;
		case EventSet.CALL_GET_CONSULTANTS:
			postRequest(event, 1, ConsultantList.class);
			break;
		case EventSet.CALL_GET_CONSULTANT_INFO:
			postRequest(event, 1, Consultant.class);
			break;
		case EventSet.CALL_GET_CONSULTANT_ONE_TOUCH:
			postRequest(event, 1, ConsultantOverview.class);
			break;
		case EventSet.CALL_GET_PRODUCTS:
			postRequest(event, 1, ProductList.class);
			break;
		case EventSet.CALL_GET_PRODUCT_INFO:
			postRequest(event, 1, Product.class);
			break;
		case EventSet.CALL_GET_MY_PROFILE:
		case EventSet.CALL_GET_MY_OVERVIEW:
			postRequest(event, 1, Profile.class);
			break;
		case EventSet.CALL_GET_MY_CONSULTANTS:
			postRequest(event, 1, FollowedConsultants.class);
			break;
		// The followed-products list uses the same ProductList model as the general product list.
		case EventSet.CALL_GET_MY_PRODUCTS:
			postRequest(event, 1, ProductList.class);
			break;
		case EventSet.CALL_GET_SHARE_CODE:
			postRequest(event, 1, SharedInfo.class);
			break;
		case EventSet.CALL_GET_MY_SCORES:
			postRequest(event, 1, ScoreList.class);
			break;
		// The activity list is parsed with the banner model BannerList.
		case EventSet.CALL_GET_MY_ACTIVITY:
			postRequest(event, 1, BannerList.class);
			break;
		case EventSet.CALL_GET_COUPON_LIST:
			postRequest(event, 1, CouponList.class);
			break;
		case EventSet.CALL_GET_COUPON_INFO:
			postRequest(event, 1, CouponItem.class);
			break;
		case EventSet.CALL_GET_EXCHANGE_CONPON:
			postRequest(event, 1, CouponExchange.class);
			break;
		case EventSet.CALL_GET_MY_CONPON_LIST:
			postRequest(event, 1, CouponList.class);
			break;
		case EventSet.CALL_SEND_REQUIREMENT_RESULT:
		case EventSet.CALL_GET_REQUIREMENT_ANALYSIS:
			postRequest(event, 1, RequirementTestResult.class);
			break;
		case EventSet.CALL_GET_STRATEGY_LIST:
			postRequest(event, 1, StrategyList.class);
			break;
		// An unknown id sends nothing and produces no ack or error event.
		default:
			break;
		}
		
		// Only events posted with sticky == 1 are cleared, and only while some subscriber for this
		// event class is registered; otherwise the event stays stored.
		if (event.sticky == 1 &&
				EventManager.getInstance().hasSubscriberForEvent(event.getClass())) {
			EventManager.getInstance().removeStickyEvent(event);
		}
	}

	/**
	 * contentType 0x04 leaves the callback null, so the request is sent with no reply handling;
	 * any other value gets the JSON callback below. clazz is the model chosen in handle.
	 */
	private <E> void postRequest(final CallEvent<E> event, final int contentType, final Class clazz) {
		NetResponseCallback<?> resp = null;
		// The id is copied when the request is sent, so both callbacks derive their event ids from
		// that value.
		final int callEventId = event.eventId;
		switch (contentType) {
		case 0x04:
			break;
		default:
			resp = new NetResponseCallback<JSONObject>(){

				@Override
				public void onSuccess(JSONObject json) {
					AckEvent<E> ackEvent = new AckEvent<E>();
					// acknowledgement ids are the call id offset by 200, error ids by 400
					ackEvent.eventId = callEventId + 200;
					try {
						// DataConverter builds an instance of the chosen model from the reply; the
						// cast to E is unchecked.
						ackEvent.data = (E) DataConverter.fromJSON(json, clazz);
					} catch (Exception e) {
						// A conversion failure is reported as code 0x07 under the error id (call
						// 12 gives 412). The method then returns before the ack is posted, so
						// subscribers get either the error or the ack, never both.
						AckErrEvent errEvent = new AckErrEvent(callEventId + 400, 0x07, "argument type mismatch");
						EventManager.getInstance().postEvent(0, errEvent);
						return;
					}
					// The ack is posted as non-sticky.
					ackEvent.sticky = 0;
					EventManager.getInstance().postEvent(0, ackEvent);
				}

				@Override
				public void onError(int errCode, String errMsg) {
					// Network failures pass the code and message through unchanged under call id +
					// 400.
					AckErrEvent errEvent = new AckErrEvent(callEventId + 400, errCode, errMsg);
					errEvent.sticky = 0;
					EventManager.getInstance().postEvent(errEvent);
				}
				
			};
			break;
		}
		// EventConverter turns the call event into the request that the shared NetworkManager
		// sends along with the callback.
		NetworkManager.getInstance(mContext).sendRequest(new EventConverter(mContext).transfer(event), resp);
	}
}
