/*
 * Converts an Event into a RequestModel by mapping its eventId to a URL. The URL is
 * BuildConfig.HOST plus a path read from HttpProperties under a key chosen per event. The event's
 * extra goes with it unchanged, along with a constant 1. Several ids share one path, for example
 * the four system-message calls, login with auto-login, and profile with overview. The context is
 * held weakly; once it has been collected the URL is the empty string.
 */
package com.solrivik.bida.core;

import android.content.Context;

import com.solrivik.bida.BuildConfig;
import com.solrivik.event.Event;
import com.solrivik.event.Transferable;
import com.solrivik.network.RequestModel;
import com.solrivik.utils.http.HttpProperties;

import java.lang.ref.WeakReference;

public class EventConverter implements Transferable {

    /**
     * A weak reference does not keep the context from being collected.
     */
    private WeakReference<Context> mContextWRef;

    public EventConverter(Context context) {
        mContextWRef = new WeakReference<Context>(context);
    }

    @Override
    public RequestModel transfer(Event e) {
        // e.extra is passed through unchanged, and the third argument is always 1.
        return new RequestModel(getFixedRequestURL(e.eventId), e.extra, 1);
    }

    /**
     * Transfer the API into real request URL
     */
    private String getFixedRequestURL(int eventId) {
        // Once the context has been collected, the result is the empty string, not the host alone.
        if (mContextWRef.get() == null) return "";
        HttpProperties hp = HttpProperties.getInstance(mContextWRef.get());
        // The buffer starts with the host, and each case appends exactly one path.
        StringBuffer requestURL = new StringBuffer(BuildConfig.HOST);
        // A new call type needs its own case here; otherwise it falls to default and gets the bare
        // host.
        switch (eventId) {
            case EventSet.CALL_CHECK_APP_VER:
                requestURL.append(hp.getPropValue("url.check_app_version"));
                break;
            case EventSet.CALL_GET_BANNERS:
                requestURL.append(hp.getPropValue("url.advertise"));
                break;
            case EventSet.CALL_GET_VERIFICATION_CODE:
                requestURL.append(hp.getPropValue("url.smsCode"));
                break;
            case EventSet.CALL_GET_REGISTER_PROTOCOL:
                requestURL.append(hp.getPropValue("url.protocol"));
                break;
            // These four ids share url.sys_msg, so the URL alone does not tell them apart.
            case EventSet.CALL_GET_SYSTEM_MESSAGE:
            case EventSet.CALL_HAS_NEW_SYS_MSG:
            case EventSet.CALL_GET_LATEST_SYS_MSG:
            case EventSet.CALL_LOAD_MORE_SYS_MSG:
                requestURL.append(hp.getPropValue("url.sys_msg"));
                break;
            case EventSet.CALL_GET_ALL_CITIES:
                requestURL.append(hp.getPropValue("url.all_city"));
                break;
            case EventSet.CALL_RETRIEVE_PASSWORD:
                requestURL.append(hp.getPropValue("url.find_password"));
                break;
            case EventSet.CALL_REGISTER:
                requestURL.append(hp.getPropValue("url.register"));
                break;
            // For example, CALL_LOGIN and CALL_AUTO_LOGIN both give HOST followed by the value of
            // url.login.
            case EventSet.CALL_LOGIN:
            case EventSet.CALL_AUTO_LOGIN:
                requestURL.append(hp.getPropValue("url.login"));
                break;
            // Automatic and manual logout read different keys, url.logout and url.manual_logout.
            case EventSet.CALL_AUTO_LOGOUT:
                requestURL.append(hp.getPropValue("url.logout"));
                break;
            case EventSet.CALL_LOGOUT_MANUAL:
                requestURL.append(hp.getPropValue("url.manual_logout"));
                break;
            case EventSet.CALL_VISITOR_LOGIN:
                requestURL.append(hp.getPropValue("url.visitor"));
                break;
            case EventSet.CALL_CHECK_REGISTRATION:
                requestURL.append(hp.getPropValue("url.check_user"));
                break;
            case EventSet.CALL_ONE_TOUCH_BY_FAQ:
                requestURL.append(hp.getPropValue("url.faq"));
                break;
            case EventSet.CALL_ONE_TOUCH_BY_CATEGORY:
                requestURL.append(hp.getPropValue("url.question_categories"));
                break;
            case EventSet.CALL_GET_ONLINE_SERVICE:
                requestURL.append(hp.getPropValue("url.onlineService"));
                break;
            case EventSet.CALL_GET_CONSULTANTS:
                requestURL.append(hp.getPropValue("url.consultants"));
                break;
            case EventSet.CALL_GET_CONSULTANT_INFO:
                requestURL.append(hp.getPropValue("url.consultantInfo"));
                break;
            case EventSet.CALL_GET_CONSULTANT_ONE_TOUCH:
                requestURL.append(hp.getPropValue("url.consult"));
                break;
            case EventSet.CALL_FOLLOW_CONSULTANT:
                requestURL.append(hp.getPropValue("url.follow_consultant"));
                break;
            case EventSet.CALL_UNFOLLOW_CONSULTANT:
                requestURL.append(hp.getPropValue("url.unfollow_consultant"));
                break;
            case EventSet.CALL_GET_PRODUCTS:
                requestURL.append(hp.getPropValue("url.products"));
                break;
            case EventSet.CALL_GET_PRODUCT_INFO:
                requestURL.append(hp.getPropValue("url.product_info"));
                break;
            case EventSet.CALL_FOLLOW_PRODUCT:
                requestURL.append(hp.getPropValue("url.follow_product"));
                break;
            case EventSet.CALL_UNFOLLOW_PRODUCT:
                requestURL.append(hp.getPropValue("url.unfollow_product"));
                break;
            // Profile and overview both read url.user_info.
            case EventSet.CALL_GET_MY_PROFILE:
            case EventSet.CALL_GET_MY_OVERVIEW:
                requestURL.append(hp.getPropValue("url.user_info"));
                break;
            case EventSet.CALL_UPDATE_MY_PROFILE:
                requestURL.append(hp.getPropValue("url.edit_user_info"));
                break;
            case EventSet.CALL_GET_MY_CONSULTANTS:
                requestURL.append(hp.getPropValue("url.followed_consultants"));
                break;
            case EventSet.CALL_GET_MY_PRODUCTS:
                requestURL.append(hp.getPropValue("url.followed_products"));
                break;
            case EventSet.CALL_GET_SHARE_CODE:
                requestURL.append(hp.getPropValue("url.share_code"));
                break;
            case EventSet.CALL_RESET_PASSWORD:
                requestURL.append(hp.getPropValue("url.change_password"));
                break;
            case EventSet.CALL_GET_MY_SCORES:
                requestURL.append(hp.getPropValue("url.score_record"));
                break;
            case EventSet.CALL_GET_MY_ACTIVITY:
                requestURL.append(hp.getPropValue("url.my_event"));
                break;
            case EventSet.CALL_GET_COUPON_LIST:
                requestURL.append(hp.getPropValue("url.couponList"));
                break;
            case EventSet.CALL_GET_COUPON_INFO:
                requestURL.append(hp.getPropValue("url.couponInfo"));
                break;
            // Keys are looked up exactly as spelled, so the property file must use the same conpon
            // spelling for this case and the next.
            case EventSet.CALL_GET_EXCHANGE_CONPON:
                requestURL.append(hp.getPropValue("url.exchange_conpon"));
                break;
            case EventSet.CALL_GET_MY_CONPON_LIST:
                requestURL.append(hp.getPropValue("url.my_conpon_list"));
                break;
            case EventSet.CALL_SEND_REQUIREMENT_RESULT:
                requestURL.append(hp.getPropValue("url.commit_requirement"));
                break;
            case EventSet.CALL_GET_REQUIREMENT_ANALYSIS:
                requestURL.append(hp.getPropValue("url.analyzed_requirement"));
                break;
            case EventSet.CALL_GET_STRATEGY_LIST:
                requestURL.append(hp.getPropValue("url.strategy_list"));
                break;
            // Any eventId not listed appends nothing, so the URL equals BuildConfig.HOST.
            default:
        }
        return requestURL.toString();
    }
}
