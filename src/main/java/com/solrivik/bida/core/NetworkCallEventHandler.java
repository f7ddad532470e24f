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
	private static NetworkCallEventHandler mProcessor;

	private NetworkCallEventHandler(Context context) {
		mContext = context;
	}

	public static NetworkCallEventHandler getInstance(Context context) {
		if (mProcessor == null) {
			synchronized (NetworkCallEventHandler.class) {
				mProcessor = new NetworkCallEventHandler(context);
			}
		}
		return mProcessor;
	}

	@SuppressWarnings("rawtypes")
	public <E> void handle(final NetworkCallEvent<E> event) {
		switch (event.eventId) {
		case 0:
			postRequest(event, 1, VersionVerification.class);
			break;
		case 1:
			postRequest(event, 1, BannerList.class);
			break;
		case 3:
		case 9:
		case 23:
		case 24:
		case 64:
		case 65:
		case 82:
		case 83:
		case 101:
		case 105:
			postRequest(event, 1, Result.class);
			break;
		case 4:
			postRequest(event, 1, Agreement.class);
			break;
		case 5:
		case 10:
		case 11:
		case 12:
			postRequest(event, 1, SystemMsgList.class);
			break;
		case 6:
			postRequest(event, 1, CityList.class);
			break;
		case 20:
			postRequest(event, 1, Registration.class);
			break;
		case 21:
		case 22:
			postRequest(event, 1, Account.class);
			break;
		case 25:
			postRequest(event, 1, Visitor.class);
			break;
		case 26:
			postRequest(event, 1, RegistrationStatus.class);
			break;
		case 45:
			postRequest(event, 1, Faqs.class);
			break;
		case 46:
			postRequest(event, 1, ConsultationCategories.class);
			break;
		case 60:
			postRequest(event, 1, CustomerService.class);
			break;
		case 61:
			postRequest(event, 1, ConsultantList.class);
			break;
		case 62:
			postRequest(event, 1, Consultant.class);
			break;
		case 63:
			postRequest(event, 1, ConsultantOverview.class);
			break;
		case 80:
			postRequest(event, 1, ProductList.class);
			break;
		case 81:
			postRequest(event, 1, Product.class);
			break;
		case 100:
		case 108:
			postRequest(event, 1, Profile.class);
			break;
		case 102:
			postRequest(event, 1, FollowedConsultants.class);
			break;
		case 103:
			postRequest(event, 1, ProductList.class);
			break;
		case 104:
			postRequest(event, 1, SharedInfo.class);
			break;
		case 106:
			postRequest(event, 1, ScoreList.class);
			break;
		case 107:
			postRequest(event, 1, BannerList.class);
			break;
		case 109:
			postRequest(event, 1, CouponList.class);
			break;
		case 110:
			postRequest(event, 1, CouponItem.class);
			break;
		case 111:
			postRequest(event, 1, CouponExchange.class);
			break;
		case 112:
			postRequest(event, 1, CouponList.class);
			break;
		case 120:
		case 121:
			postRequest(event, 1, RequirementTestResult.class);
			break;
		case 140:
			postRequest(event, 1, StrategyList.class);
			break;
		default:
			break;
		}
		
		if (event.sticky == 1 &&
				EventManager.getInstance().hasSubscriberForEvent(event.getClass())) {
			EventManager.getInstance().removeStickyEvent(event);
		}
	}

	private <E> void postRequest(final CallEvent<E> event, final int contentType, final Class clazz) {
		NetResponseCallback<?> resp = null;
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
					int errCode;
					String errMsg;
					try {
						ackEvent.data = (E) DataConverter.fromJSON(json, clazz);
					} catch (Exception e) {
						errCode = 0x07;
						errMsg = "argument type mismatch";
						AckErrEvent errEvent = new AckErrEvent(callEventId + 400, errCode, errMsg);
						EventManager.getInstance().postEvent(0, errEvent);
						return;
					}
					ackEvent.sticky = 0;
					EventManager.getInstance().postEvent(0, ackEvent);
				}

				@Override
				public void onError(int errCode, String errMsg) {
					AckErrEvent errEvent = new AckErrEvent(callEventId + 400, errCode, errMsg);
					errEvent.sticky = 0;
					EventManager.getInstance().postEvent(errEvent);
				}
				
			};
			break;
		}
		NetworkManager.getInstance(mContext).sendRequest(new EventConverter(mContext).transfer(event), resp);
	}
}
