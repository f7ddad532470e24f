/*
 * Builds the home screen: a banner carousel filled from a network reply, a header image, and tiles
 * that open the guide, adviser, evaluation and age-banded product list screens. Requests and
 * replies travel over the shared EventManager bus. The fragment posts NetworkCallEvent calls and
 * receives AckEvent or AckErrEvent off the main thread, so slider changes are pushed back with
 * runOnUiThread. Two flags control banner loading: isFirstRequestBanners stops onResume from
 * asking again before the first reply or error, and mIsBannersLoaded lets later resumes retry only
 * while no banners are shown. The evaluation tile posts a request, and its reply chooses between a
 * web page and the evaluation screen, going through login first when needed.
 */
package com.solrivik.bida.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.solrivik.base.log.Logger;
import com.solrivik.bida.R;
import com.solrivik.bida.activity.AgentListActivity;
import com.solrivik.bida.activity.EvaluatingActivity;
import com.solrivik.bida.activity.LoginActivity;
import com.solrivik.bida.activity.OneTouchActivity;
import com.solrivik.bida.activity.ProductListActivity;
import com.solrivik.bida.activity.StrategyListActivity;
import com.solrivik.bida.activity.WebActivity;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.Banner;
import com.solrivik.bida.core.model.BannerList;
import com.solrivik.bida.core.model.RequirementTestResult;
import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.utils.AnimationUtils;
import com.solrivik.utils.IntentUtils;
import com.solrivik.utils.TextTools;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment {
    private static final String TAG = "HomeFragment";

    /**
     * Tiles for the guide, adviser and evaluation entries; their click listeners are attached in
     * onCreateView.
     */
    private LinearLayout mStrategy;
    private LinearLayout mAgent;
    private LinearLayout mEvaluating;
    /**
     * Scrolled back to the top on every resume.
     */
    private ScrollView mRootView;
    /**
     * Carousel started in onResume, stopped in onPause, emptied in onDestroyView and rebuilt from
     * each successful non-empty banner reply.
     */
    private SliderLayout mSliderLayout;
    /**
     * Last analysis reply, kept so onActivityResult can still route after a login started from the
     * reply handler.
     */
    private RequirementTestResult mTestResult;
    /**
     * True once a reply delivered a non-empty list; a failed reply or a banner error sets it
     * false, so the next resume asks again.
     */
    private boolean mIsBannersLoaded = false;

    /**
     * Cleared by the first banner reply or banner error; while it is still true, onResume posts no
     * request of its own.
     */
    private boolean isFirstRequestBanners = true;        // 用户是否第一次请求

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_home, container, false);
            mSliderLayout = (SliderLayout) view.findViewById(R.id.slider);

            mStrategy = (LinearLayout) view.findViewById(R.id.ll_strategy_home);
            mAgent = (LinearLayout) view.findViewById(R.id.ll_counselor_home);
            mEvaluating = (LinearLayout) view.findViewById(R.id.ll_evaluating_home);

            mRootView = (ScrollView) view.findViewById(R.id.sv_home);

            // Subscribes to replies; paired with unregister in onDestroyView, so each created view
            // is registered exactly once.
            EventManager.getInstance().register(this);
            final ImageView iv_homeHead = (ImageView) view.findViewById(R.id.lv_home_head);
            iv_homeHead.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnimationUtils.ClickScaleTransform(iv_homeHead);
                    Intent intent = new Intent(getActivity(), OneTouchActivity.class);
                    startActivity(intent);
                }
            });


            //点击评测
            mEvaluating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 1 counts as logged in; any other value opens login instead of
                    // requesting the analysis.
                    if (AccountManager.getInstance(getActivity().getApplicationContext()).getLoginStatus() != 1) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // The matching ACK_GET_REQUIREMENT_ANALYSIS reply, handled in onAckEvent,
                        // decides which screen opens.
                        NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_GET_REQUIREMENT_ANALYSIS, 0);
                        EventManager.getInstance().postEvent(event);
                    }
                }
            });

            //点击保险攻略
            mStrategy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), StrategyListActivity.class);
                    startActivity(intent);
                }
            });

            //点击找顾问
            mAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.startActivity(getActivity(), AgentListActivity.class);
                }
            });

            //点击成人保险
            final View adultPro = view.findViewById(R.id.iv_adult_pro);
            adultPro.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each product image opens the same list screen with category 0 and an age
                    // band; CLEAR_TOP closes any activities above an existing list screen in the
                    // task instead of stacking a new one on top.
                    Intent intent = new Intent(getActivity(), ProductListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("category", 0);
                    // The bands share their edges: children 1–18, adults 18–55, seniors from 55.
                    intent.putExtra("applyAgeLow", 18);
                    intent.putExtra("applyAgeHigh", 55);
                    intent.putExtra("title", "成人保险");
                    intent.putExtra("tip", "因为有你，生而年轻");
                    startActivity(intent);
                }

            });
            //点击老人保险
            final View oldPro = view.findViewById(R.id.iv_old_pro);
            oldPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("category", 0);
                    // Seniors get only a lower bound; no applyAgeHigh is passed.
                    intent.putExtra("applyAgeLow", 55);
                    intent.putExtra("title", "老人保险");
                    intent.putExtra("tip", "老有所乐，老有所依");
                    startActivity(intent);
                }
            });
            //点击儿童保险
            final View childPro = view.findViewById(R.id.iv_child_pro);
            childPro.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("category", 0);
                    intent.putExtra("applyAgeLow", 1);
                    intent.putExtra("applyAgeHigh", 18);
                    intent.putExtra("title", "儿童保险");
                    intent.putExtra("tip", "成长之路，共同守护");
                    startActivity(intent);
                }
            });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset on each new activity, before the request, so onResume waits for this request's
        // reply rather than firing its own.
        isFirstRequestBanners = true;
        NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_GET_BANNERS, 0, null);
        EventManager.getInstance().postEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the cycling that onPause stopped.
        mSliderLayout.startAutoCycle();
        if (null != mRootView) {
            mRootView.fullScroll(View.FOCUS_UP);
        }
        // Retries only after the first request has been answered and while no banners are shown.
        // Example: the first request ends in an error, so both flags are false, and this resume
        // posts a new request.
        if (!isFirstRequestBanners) {
            if (!mIsBannersLoaded) {
                NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_GET_BANNERS, 0, null);
                EventManager.getInstance().postEvent(event);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mSliderLayout.stopAutoCycle();
    }

//--------------------------------接收事件---------------------------------------------

    @Subscribe(sticky = false, threadMode = ThreadMode.BACKGROUND)
    public void onAckEvent(AckEvent event) {

        // Analysis replies route by href: a non-null href is opened in WebActivity, and a null one
        // opens the local evaluation screen. The two checks below are complementary, so exactly
        // one screen opens. A logged-out user is first sent to login with request code 1, and
        // routing then continues in onActivityResult.
        if (event.eventId == EventSet.ACK_GET_REQUIREMENT_ANALYSIS) {
            if (event.data instanceof RequirementTestResult) {

                // Stored before the login check so the login-result path can reuse it.
                mTestResult = (RequirementTestResult) event.data;
                Logger.d("HomeFragmen", "data-result: " + mTestResult.result);

                if (AccountManager.getInstance(getActivity()).getLoginStatus() != 1) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    if (mTestResult.href != null) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("linkUrl", mTestResult.href);
                        startActivity(intent);
                    }
                    if (mTestResult.href == null) {
                        Intent intent = new Intent(getActivity(), EvaluatingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }

        } else if (event.eventId == EventSet.ACK_GET_BANNERS) {
            // Any banner reply, even a failed one, ends the first-request phase so later resumes
            // may retry.
            isFirstRequestBanners = false;
            if (null != event.data && event.data instanceof BannerList) {
                final BannerList list = (BannerList) event.data;
                // Result 1 counts as success; any other value clears the loaded flag. A successful
                // reply with a null or empty list leaves both the flag and the slider unchanged.
                if (list.result == 1) {
                    if (null != list.list && list.list.size() > 0) {
                        // Set on this background thread before the slider is rebuilt on the UI
                        // thread.
                        mIsBannersLoaded = true;
                        // Slider changes must run on the UI thread because this handler does not.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removing old slides first makes each reply replace the carousel
                                // rather than add to it.
                                mSliderLayout.removeAllSliders();
                                for (final Banner banner : list.list) {

                                    TextSliderView slideItem = new TextSliderView(getActivity());
                                    // A banner without an image URL shows the default picture, and
                                    // the same picture covers empty and failed loads.
                                    if (TextTools.isNotNull(banner.imgUrl)) {
                                        slideItem.image(banner.imgUrl).empty(R.mipmap.ic_default_activity).error(R.mipmap.ic_default_activity);
                                    } else {
                                        slideItem.image(R.mipmap.ic_default_activity).empty(R.mipmap.ic_default_activity).error(R.mipmap.ic_default_activity);
                                    }

                                    slideItem.description(" ");
                                    slideItem.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(BaseSliderView baseSliderView) {
                                            Intent intent = new Intent(getActivity(), WebActivity.class);
                                            intent.putExtra("linkUrl", banner.linkUrl);
                                            intent.putExtra("title", banner.title);
                                            // The stored TOU360SSID preference is read at click
                                            // time rather than when the slide is built, so the
                                            // current stored value is what gets passed on.
                                            String saveSSid = StorageManager.getInstance(getActivity().getApplicationContext())
                                                    .getPreferValue("Application", "TOU360SSID", "");
                                            intent.putExtra("TOU360SSID", saveSSid);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            // The intent is built on every click but started only
                                            // when the banner has a non-empty link; otherwise the
                                            // click does nothing.
                                            if (null != banner.linkUrl && !"".equals(banner.linkUrl)) {
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                    mSliderLayout.addSlider(slideItem);

                                }

                                mSliderLayout.setDuration(2046l);
                            }
                        });

                    }
                } else {
                    mIsBannersLoaded = false;
                }
            } else {
                mIsBannersLoaded = false;
            }

        }
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.BACKGROUND)
    public void onAckErrEvent(AckErrEvent event) {
        // Only banner errors are handled: they end the first-request phase and mark banners
        // unloaded, so the next onResume asks again. Other errors are ignored.
        switch (event.eventId) {
            case EventSet.ACK_ERR_GET_BANNERS:
                mIsBannersLoaded = false;
                isFirstRequestBanners = false;
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Uses result stored from ack 321; request code 1 is only started from that path,
                // but a fragment made again after the process was killed no longer has it.
                if (resultCode == Activity.RESULT_OK && mTestResult != null) {
                    // Same routing as the reply handler: a non-null href opens WebActivity,
                    // otherwise EvaluatingActivity. A cancelled login opens neither.
                    if (mTestResult.href != null) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("linkUrl", mTestResult.href);
                        startActivity(intent);
                    }
                    if (mTestResult.href == null) {
                        IntentUtils.startActivity(getActivity(), EvaluatingActivity.class);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this, replies no longer reach this fragment.
        EventManager.getInstance().unregister(this);

        // Drops the slides tied to the destroyed view.
        mSliderLayout.removeAllSliders();

    }

}
