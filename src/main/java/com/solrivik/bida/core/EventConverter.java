package com.solrivik.bida.core;

import android.content.Context;

import com.solrivik.bida.BuildConfig;
import com.solrivik.event.Event;
import com.solrivik.event.Transferable;
import com.solrivik.network.RequestModel;
import com.solrivik.utils.http.HttpProperties;

import java.lang.ref.WeakReference;

/**
 * Turns an event into a request whose URL is chosen by the event id.
 */
public class EventConverter implements Transferable {

    private WeakReference<Context> mContextWRef;

    public EventConverter(Context context) {
        mContextWRef = new WeakReference<Context>(context);
    }

    @Override
    public RequestModel transfer(Event e) {
        // The event's extra is passed on as request parameters unchanged.
        return new RequestModel(getFixedRequestURL(e.eventId), e.extra, 1);
    }

    /**
     * Transfer the API into real request URL
     */
    private String getFixedRequestURL(int eventId) {
        // Once the context is collected the URL is empty, so the request has no target.
        if (mContextWRef.get() == null) return "";
        String result = "";
        HttpProperties hp = HttpProperties.getInstance(mContextWRef.get());
        // Each path from the properties file is appended to this base; an id not listed below
        // yields the base alone.
        StringBuffer requestURL = new StringBuffer(BuildConfig.HOST);
        switch (eventId) {
            case 0:
                requestURL.append(hp.getPropValue("url.check_app_version"));
                break;
            case 1:
                requestURL.append(hp.getPropValue("url.advertise"));
                break;
            case 3:
                requestURL.append(hp.getPropValue("url.smsCode"));
                break;
            case 4:
                requestURL.append(hp.getPropValue("url.protocol"));
                break;
            // Ids 5, 10, 11 and 12 share the system message endpoint.
            case 5:
            case 10:
            case 11:
            case 12:
                requestURL.append(hp.getPropValue("url.sys_msg"));
                break;
            case 6:
                requestURL.append(hp.getPropValue("url.all_city"));
                break;
            case 9:
                requestURL.append(hp.getPropValue("url.find_password"));
                break;
            case 20:
                requestURL.append(hp.getPropValue("url.register"));
                break;
            // Ids 21 and 22 both go to login.
            case 21:
            case 22:
                requestURL.append(hp.getPropValue("url.login"));
                break;
            case 23:
                requestURL.append(hp.getPropValue("url.logout"));
                break;
            case 24:
                requestURL.append(hp.getPropValue("url.manual_logout"));
                break;
            case 25:
                requestURL.append(hp.getPropValue("url.visitor"));
                break;
            case 26:
                requestURL.append(hp.getPropValue("url.check_user"));
                break;
            case 45:
                requestURL.append(hp.getPropValue("url.faq"));
                break;
            case 46:
                requestURL.append(hp.getPropValue("url.question_categories"));
                break;
            case 60:
                requestURL.append(hp.getPropValue("url.onlineService"));
                break;
            case 61:
                requestURL.append(hp.getPropValue("url.consultants"));
                break;
            case 62:
                requestURL.append(hp.getPropValue("url.consultantInfo"));
                break;
            case 63:
                requestURL.append(hp.getPropValue("url.consult"));
                break;
            case 64:
                requestURL.append(hp.getPropValue("url.follow_consultant"));
                break;
            case 65:
                requestURL.append(hp.getPropValue("url.unfollow_consultant"));
                break;
            case 80:
                requestURL.append(hp.getPropValue("url.products"));
                break;
            case 81:
                requestURL.append(hp.getPropValue("url.product_info"));
                break;
            case 82:
                requestURL.append(hp.getPropValue("url.follow_product"));
                break;
            case 83:
                requestURL.append(hp.getPropValue("url.unfollow_product"));
                break;
            // Ids 100 and 108 both fetch user info.
            case 100:
            case 108:
                requestURL.append(hp.getPropValue("url.user_info"));
                break;
            case 101:
                requestURL.append(hp.getPropValue("url.edit_user_info"));
                break;
            case 102:
                requestURL.append(hp.getPropValue("url.followed_consultants"));
                break;
            case 103:
                requestURL.append(hp.getPropValue("url.followed_products"));
                break;
            case 104:
                requestURL.append(hp.getPropValue("url.share_code"));
                break;
            case 105:
                requestURL.append(hp.getPropValue("url.change_password"));
                break;
            case 106:
                requestURL.append(hp.getPropValue("url.score_record"));
                break;
            case 107:
                requestURL.append(hp.getPropValue("url.my_event"));
                break;
            case 109:
                requestURL.append(hp.getPropValue("url.couponList"));
                break;
            case 110:
                requestURL.append(hp.getPropValue("url.couponInfo"));
                break;
            case 111:
                requestURL.append(hp.getPropValue("url.exchange_conpon"));
                break;
            case 112:
                requestURL.append(hp.getPropValue("url.my_conpon_list"));
                break;
            case 120:
                requestURL.append(hp.getPropValue("url.commit_requirement"));
                break;
            case 121:
                requestURL.append(hp.getPropValue("url.analyzed_requirement"));
                break;
            case 140:
                requestURL.append(hp.getPropValue("url.strategy_list"));
                break;
            default:
        }
        result = requestURL.toString();
        return result;
    }
}
