/*
 * Shows the signed-in user's avatar, nickname and username, or a sign-in prompt, and opens the
 * account screens from its rows. refreshState runs when the view is created, on resume and on each
 * hide/show change. When logged in, it uses the Profile cached on BiDaApplication if that has a
 * positive id. Otherwise getUserData requests the profile over Volley, caches it on the
 * application and in StorageManager, and hands the fields to refresh. Every view field is null
 * until onCreateView runs, so refreshState must not be reached before then.
 */
package com.solrivik.bida.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrivik.bida.R;
import com.solrivik.bida.activity.CouponActivity;
import com.solrivik.bida.activity.LoginActivity;
import com.solrivik.bida.activity.ShareCodeActivity;
import com.solrivik.bida.activity.UserActivity;
import com.solrivik.bida.context.BaseFragment;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.Profile;
import com.solrivik.dm.StorageManager;
import com.solrivik.network.JsonObjectCookieRequest;
import com.solrivik.utils.http.HttpProperties;

import org.json.JSONObject;

/**
 * Settings tab: shows the signed-in user's avatar, nickname and username, or a sign-in prompt when
 * the AccountManager reports no login.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Also the tag this fragment's profile requests are added to the request queue under.
     */
    private static final String TAG = "SettingFragment";

    /**
     * The hosting activity captured in onCreate, which runs before onCreateView, so it is set
     * before refreshState, onClick or any request uses it.
     */
    private Context mContext;
    private View mRootView;

    private ImageView avatarView;
    private TextView nameView;
    private TextView numberView;
    /**
     * Sign-in prompt, shown exactly when infoView is hidden and the reverse.
     */
    private TextView stateTextView;

    private View shareView;
    private View opinionView;
    private View goodView;

    /**
     * Container of the profile rows, toggled against stateTextView by refreshState.
     */
    private View infoView;
    private View couponView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_setting, container, false);

        avatarView = mRootView.findViewById(R.id.avatar);
        nameView = mRootView.findViewById(R.id.name);
        numberView = mRootView.findViewById(R.id.number);

        stateTextView = mRootView.findViewById(R.id.state);

        shareView = mRootView.findViewById(R.id.share);
        opinionView = mRootView.findViewById(R.id.opinion);
        goodView = mRootView.findViewById(R.id.good);

        infoView = mRootView.findViewById(R.id.info);
        couponView = mRootView.findViewById(R.id.coupon);

        // The whole user block opens the profile screen or the login screen, depending on login
        // state.
        mRootView.findViewById(R.id.user).setOnClickListener(this);

        shareView.setOnClickListener(this);
        opinionView.setOnClickListener(this);
        couponView.setOnClickListener(this);
        goodView.setOnClickListener(this);

        // Runs before the view is returned, so the first frame already matches the login state.
        refreshState();
        return mRootView;
    }

    /**
     * Fires when the fragment is hidden or shown, for example on a tab switch, so the display
     * follows a login or logout made elsewhere.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("test", "onHiddenChanged");
        refreshState();
    }

    /**
     * Covers returning from LoginActivity or UserActivity, which do not trigger a hide/show
     * change.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("test", "onResume");
        refreshState();
    }

    /**
     * Reads login state on each call rather than keeping it in a field, because login can change
     * while this fragment is off screen.
     */
    private void refreshState() {
        if (AccountManager.getInstance(mContext).isLogin()) {
            stateTextView.setVisibility(View.GONE);
            infoView.setVisibility(View.VISIBLE);

            Profile user = BiDaApplication.getInstance().getUserData();
            // A null profile or an id of 0 or -1 counts as not loaded and triggers a network fetch
            // instead of showing stale or empty fields.
            if (user != null && user.id > 0) {
                refresh(user.avatar, user.nickname, user.username);
            } else {
                getUserData();
            }
        } else {
            // Resets the avatar so a signed-out screen does not keep the image loaded for the
            // previous user. The name texts are left as they are because infoView is hidden.
            avatarView.setImageResource(R.drawable.user_default_big);
            stateTextView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.GONE);
        }
    }

    /**
     * Share and coupon need a login and only show a toast otherwise. The user block sends a
     * signed-out user to LoginActivity instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                if (AccountManager.getInstance(mContext).isLogin()) {
                    startActivity(new Intent(mContext, ShareCodeActivity.class));
                } else {
                    Toast.makeText(mContext, "您还未登录，请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.user:
                if (AccountManager.getInstance(mContext).isLogin()) {
                    startActivity(new Intent(mContext, UserActivity.class));
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
                break;
            case R.id.coupon:
                if (AccountManager.getInstance(mContext).isLogin()) {
                    startActivity(new Intent(mContext, CouponActivity.class));
                } else {
                    Toast.makeText(mContext, "您还未登录，请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void getUserData() {
        // The request URL is the "website" property with the "url.userinfo" path appended.
        String paramUrl = HttpProperties.getInstance(mContext).getPropValue("website");
        String url = paramUrl + HttpProperties.getInstance(mContext).getPropValue("url.userinfo");

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing or non-1 result is treated as failure: nothing is cached, the views
                // stay unchanged, and no message is shown.
                int result = response.optInt("result", 0);
                if (result == 1) {
                    Profile user = new Profile();
                    // An id missing from the response becomes -1, so refreshState will not treat
                    // this cached user as valid and will request the profile again next time.
                    user.id = response.optInt("id", -1);
                    user.avatar = response.optString("avatar", "");
                    user.cityName = response.optString("cityName", "");
                    user.email = response.optString("email", "");
                    user.gender = response.optString("gender", "");
                    user.mobile = response.optString("mobile", "");
                    user.nickname = response.optString("nickname", "");
                    user.username = response.optString("username", "");

                    // Caching here lets later refreshState calls skip the request while the id
                    // stays positive.
                    BiDaApplication.getInstance().setUserData(user);

                    refresh(user.avatar, user.nickname, user.username);

                    //把当前上线用户作为联系人: stored where the chat screens read it, keyed by id.
                    StorageManager.getInstance(mContext).putPreferValue(String.valueOf(user.id), "nickname", user.nickname);
                    StorageManager.getInstance(mContext).putPreferValue(String.valueOf(user.id), "avatar", user.avatar);
                }
            }
        };

        // Only a toast is shown. The cached profile is untouched, so the next refreshState sends a
        // new request.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "网络错误，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        };

        JsonObjectCookieRequest jsonRequest = new JsonObjectCookieRequest(url, null, listener,errorListener);
        BiDaApplication.getInstance().addToRequestQueue(jsonRequest, TAG);
        // The queue is started after the request is added, so the request can be dispatched.
        BiDaApplication.getInstance().startQueue();
    }

    /**
     * Parameters are shown in order: avatar, then the first text into nameView and the second into
     * numberView: the callers pass the nickname and the username.
     */
    private void refresh(String avatar, String nickname, String username) {
        // Caching in memory and on disk lets repeated refreshes reuse the loaded image. A response
        // with no avatar yields "", which showImageForEmptyUri replaces with user_default_big, as
        // it does a failed load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.user_default_big)
                .showImageForEmptyUri(R.drawable.user_default_big)
                .build();
        ImageLoader.getInstance().displayImage(avatar, avatarView, options);
        nameView.setText(nickname);
        numberView.setText(username);
    }
}
