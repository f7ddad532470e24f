/*
 * Shows the account page: avatar, name, points and coupon counts, plus entries to scores, coupons,
 * marks, events, the profile editor, settings and invitations. When the login status is 1, it
 * posts a profile request over EventManager. It fills the header from the ACK_GET_MY_PROFILE reply
 * on the main thread, and ACK_UPDATE_MY_PROFILE later refreshes the avatar, points and name.
 * Clicks are routed by login state: logged-out users go to login or registration, and logged-in
 * ones go to screens that may need mProfile. Results from login, the profile editor and settings
 * return through onActivityResult. mIsFromProfilePage, set on a successful return from the editor
 * and cleared in onPause, keeps the resume right after an edit from fetching again.
 */
package com.solrivik.bida.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.bida.R;
import com.solrivik.bida.activity.InviteFriendsActivity;
import com.solrivik.bida.activity.LoginActivity;
import com.solrivik.bida.activity.MyCouponActivity;
import com.solrivik.bida.activity.MyEventActivity;
import com.solrivik.bida.activity.MyMarkActivity;
import com.solrivik.bida.activity.MyScoresActivity;
import com.solrivik.bida.activity.RegisterActivity;
import com.solrivik.bida.activity.SettingActivity;
import com.solrivik.bida.activity.UserActivity;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.Profile;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.utils.IntentUtils;
import com.solrivik.utils.TextTools;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends Fragment implements View.OnClickListener {
    /**
     * Request codes for screens started for a result; onActivityResult switches on them.
     */
    private static final int REQUEST_LOGIN = 0;
    private static final int REQUEST_UPDATE_INFO = 1;
    private static final int REQUEST_REGISTER = 2;
    private static final int REQUEST_SETTING = 3;


    protected Resources mResource;
    /**
     * mDiscount shows jxScores points and mCupon shows couponCount; both are reset to 0 on logout.
     */
    private TextView mDiscount, mCupon, mMark, mEvent, mSetting, mPro;
    /**
     * Last profile reply, assigned before its result is checked. It is null until a reply arrives,
     * and while it is null the score, profile and settings entries do nothing.
     */
    private Profile mProfile;
    private TextView mUserid;
    private String mProfilePath = "";
    private ImageView mBanner;
    private ImageView mAvatar;
    protected String mClazzTag;
    private Button mRegist, mLogIn;
    private View mRlShare;
    private ImageView mInfoMor;
    private RelativeLayout mLayoutUser;
    private View mTitleLine;
    private Profile mUser;
    /**
     * Reply of the update event; it is not merged into mProfile, and only its avatar, points and
     * name are shown.
     */
    private Profile mBackProfile;
    /**
     * Root view; initView looks up every child through it, so it must be inflated first.
     */
    private View view;
    private boolean mIsFromProfilePage;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

            // The order matters: the view is inflated before initView, and the fragment registers
            // before loadUserInfo posts its request, so the reply cannot arrive before the
            // fragment is subscribed.
            mResource = getActivity().getResources();
            view = inflater.inflate(R.layout.fragment_me, container, false);

            initView();

            EventManager.getInstance().register(this);

            loadUserInfo();
        return view;
    }

    private void initView() {
        mAvatar = (CircleImageView) view.findViewById(R.id.img_fragment_me_avatar);
        mAvatar.setOnClickListener(this);
        mDiscount = (TextView) view.findViewById(R.id.tv_me_discount_number);
        mDiscount.setOnClickListener(this);
        mCupon = (TextView) view.findViewById(R.id.tv_me_top_cupon_number);
        mCupon.setOnClickListener(this);
        mMark = (TextView) view.findViewById(R.id.tv_mark);
        mMark.setOnClickListener(this);
        mEvent = (TextView) view.findViewById(R.id.tv_event);
        mEvent.setOnClickListener(this);
        mPro = (TextView) view.findViewById(R.id.tv_pro);
        mPro.setOnClickListener(this);
        mSetting = (TextView) view.findViewById(R.id.tv_setting);
        mSetting.setOnClickListener(this);
        mBanner = (ImageView) view.findViewById(R.id.iv_bottom_banner);
        mBanner.setOnClickListener(this);
        mRlShare = view.findViewById(R.id.rl_share_friends);
        mRlShare.setOnClickListener(this);
        mRegist = (Button) view.findViewById(R.id.btn_me_register);
        mRegist.setOnClickListener(this);
        mLogIn = (Button) view.findViewById(R.id.btn_me_login);
        mLogIn.setOnClickListener(this);
        mUserid = (TextView) view.findViewById(R.id.tv_me_userid);
        mTitleLine = view.findViewById(R.id.lin10);
        mInfoMor = (ImageView) view.findViewById(R.id.re_me_register_login_more);
        mLayoutUser = (RelativeLayout) view.findViewById(R.id.re_me_register_login);
        mLayoutUser.setOnClickListener(this);
        // The name row stays unclickable until a successful profile reply, and logout makes it
        // unclickable again.
        mLayoutUser.setClickable(false);
    }

    /**
     * 判断是否登录，如果登录加载用户头像信息
     */
    private void loadUserInfo() {
            // Posts the request only for status 1; otherwise the header keeps its logged-out look.
            // Called on view creation, after a successful login and on resume.
            if (AccountManager.getInstance(getActivity().getApplicationContext()).getLoginStatus() == 1) {
                NetworkCallEvent callEvent = new NetworkCallEvent<>(EventSet.CALL_GET_MY_PROFILE, 0, null);
                EventManager.getInstance().postEvent(callEvent);
            }
    }




    /**
     * Delivered on the main thread, so views are updated directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {

        switch (event.eventId) {

            case EventSet.ACK_GET_MY_PROFILE:
                // Any Profile reply replaces mProfile, even one whose result is not 1; only result
                // 1 changes the header.
                if ((null != event.data) && (event.data instanceof Profile)) {
                    mProfile = (Profile) event.data;
                    if (mProfile.result == 1) {

                        if (mProfile != null) {
                            Glide.with(getActivity())
                                    .load(mProfile.avatar)
                                    .asBitmap()
                                    .placeholder(R.mipmap.ic_default_avatar)
                                    .error(R.mipmap.ic_default_avatar)
                                    .into(mAvatar);
                            mRegist.setVisibility(View.GONE);
                            mLogIn.setVisibility(View.GONE);
                            mTitleLine.setVisibility(View.GONE);
                            mInfoMor.setVisibility(View.VISIBLE);
                            mUserid.setVisibility(View.VISIBLE);
                            mLayoutUser.setClickable(true);
                            mDiscount.setText(Integer.toString(mProfile.jxScores));
                            mCupon.setText(Integer.toString(mProfile.couponCount));
                            // Prefers the nickname. Without one, an 11-character username is
                            // masked, keeping the first three and last four characters:
                            // 12345678901 becomes 123****8901. Any other length leaves the text as
                            // it was.
                            if(mProfile.nickname!=null){
                                mUserid.setText(mProfile.nickname);
                            }else{
                                String phone = AccountManager.getInstance(getActivity()).getUsername();
                                if (phone != null && phone.length() == 11) {
                                    mUserid.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
                                }


                            }
                        }
                        mRegist.setVisibility(View.GONE);
                        mLogIn.setVisibility(View.GONE);
                        mTitleLine.setVisibility(View.GONE);
                        mInfoMor.setVisibility(View.VISIBLE);
                        mUserid.setVisibility(View.VISIBLE);
                        mLayoutUser.setClickable(true);
                    }
                }
                break;
            case EventSet.ACK_UPDATE_MY_PROFILE:
                if ((null != event.data) && (event.data instanceof Profile)) {
                    // Kept apart from mProfile, which therefore keeps the values of the last full
                    // profile reply.
                    mBackProfile = (Profile) event.data;

                    if (mProfile.result == 1) {

                        if (mProfile != null) {
                            Glide.with(getActivity())
                                    .load(mBackProfile.avatar)
                                    .asBitmap()
                                    .placeholder(R.mipmap.ic_default_avatar)
                                    .error(R.mipmap.ic_default_avatar)
                                    .into(mAvatar);
                            // Only points are refreshed here; the coupon count keeps its earlier
                            // value.
                            mDiscount.setText(Integer.toString(mBackProfile.jxScores));
                            if(mBackProfile.nickname!=null){
                                mUserid.setText(mBackProfile.nickname);
                            }else{
                                String phone = AccountManager.getInstance(getActivity()).getUsername();
                                // Same masking as in case 300.
                                if (phone != null && phone.length() == 11) {
                                    mUserid.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length())
                                    );
                                }
                            }
                        }

                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Login status decides all routing. With any status other than 1, the register button
        // opens registration, and every other click, including the avatar, opens login with
        // REQUEST_LOGIN.
        if (AccountManager.getInstance(getActivity()).getLoginStatus() != 1) {
            switch (v.getId()) {
                case R.id.btn_me_register:
                    Intent intent_register = new Intent(getActivity(), RegisterActivity.class);
                    startActivityForResult(intent_register, REQUEST_REGISTER);
                    break;
                case R.id.btn_me_login:
                    Intent intent_login = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent_login, REQUEST_LOGIN);
                    break;
                case R.id.img_fragment_me_avatar:
                default:
                    Intent intent_Info = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent_Info, REQUEST_LOGIN);
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.tv_me_discount_number:
                    if (mProfile == null) break;
                    Log.d("MeFragment",Integer.toString(AccountManager.getInstance(getActivity()).getLoginStatus()));
                    Intent intent_Scor = new Intent(getActivity(), MyScoresActivity.class);
                    Bundle bundle_scor = new Bundle();
                    // Profile-based branches read mProfile, which is set by a successful ack 300
                    // after login; until then they do nothing.
                    bundle_scor.putInt("jxScores", mProfile.jxScores);
                    intent_Scor.putExtras(bundle_scor);
                    startActivity(intent_Scor);
                    break;
                // The avatar, profile entry and name row all open the profile editor with the
                // current fields; city is sent as a string through String.valueOf. The editor's
                // result comes back as REQUEST_UPDATE_INFO.
                case R.id.img_fragment_me_avatar:
                case R.id.tv_pro:
                case R.id.re_me_register_login:
                    if (mProfile == null) break;
                    Intent intent_per = new Intent(getActivity(), UserActivity.class);

                    intent_per.putExtra("id", mProfile.id);
                    intent_per.putExtra("avatar", mProfile.avatar);
                    intent_per.putExtra("username", mProfile.username);
                    intent_per.putExtra("nickname", mProfile.nickname);
                    intent_per.putExtra("birthday", mProfile.birthday);
                    intent_per.putExtra("gender", mProfile.gender);
                    intent_per.putExtra("city", String.valueOf(mProfile.city));
                    intent_per.putExtra("cityName", mProfile.cityName);
                    startActivityForResult(intent_per, REQUEST_UPDATE_INFO);
                    break;
                // These entries need no profile data, so they open even before any profile reply.
                case R.id.tv_me_top_cupon_number:
                    IntentUtils.startActivity(getActivity(), MyCouponActivity.class);
                    break;
                case R.id.tv_mark:
                    IntentUtils.startActivity(getActivity(), MyMarkActivity.class);
                    break;
                case R.id.tv_event:
                    IntentUtils.startActivity(getActivity(), MyEventActivity.class);
                    break;

                case R.id.tv_setting:
                    if (mProfile == null) break;
                    Intent intent_set = new Intent(getActivity(), SettingActivity.class);
                    Bundle bundle_set = new Bundle();
                    // The username is passed as account; a logout in settings comes back through
                    // REQUEST_SETTING.
                    bundle_set.putString("account", mProfile.username);
                    intent_set.putExtras(bundle_set);
                    startActivityForResult(intent_set, REQUEST_SETTING);
                    break;
                // The share row and the bottom banner both open the invite screen.
                case R.id.rl_share_friends:
                case R.id.iv_bottom_banner:
                    Intent si = new Intent(getActivity(), InviteFriendsActivity.class);
                    si.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(si);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    // A successful login fetches the profile again, and the reply then updates the
                    // header.
                    loadUserInfo();
                }
                break;
            case REQUEST_UPDATE_INFO:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the avatar path and name that the profile editor returned; each is
                    // applied only if TextTools.isNotNull accepts it.
                    String path = data.getExtras().getString("path");
                    String edtname = data.getExtras().getString("edtname");
                    if (TextTools.isNotNull(edtname)) mUserid.setText(edtname);
                    if (TextTools.isNotNull(path)) {
                        // Keeps mProfile's avatar in step, so the next editor launch receives the
                        // new path.
                        mProfile.avatar = path;

                        Glide.with(getActivity())
                                .load(path)
                                .asBitmap()
                                .placeholder(R.mipmap.ic_default_avatar)
                                .error(R.mipmap.ic_default_avatar)
                                .into(mAvatar);
                    }
                    // Makes the onResume that follows skip its fetch; onPause clears the flag
                    // again.
                    mIsFromProfilePage = true;
                }
                if (resultCode == R.integer.result_logout) {
                    // Logged out from the profile screen: same as from settings below.
                    onActivityResult(REQUEST_SETTING, resultCode, data);
                }
                break;
            case REQUEST_REGISTER:

                break;
            case REQUEST_SETTING:
                // Restores the logged-out header: buttons and divider shown, name and arrow
                // hidden, counts zeroed, name row unclickable and the default picture in the
                // avatar.
                if (resultCode == R.integer.result_logout) {

                    mRegist.setVisibility(View.VISIBLE);
                    mLogIn.setVisibility(View.VISIBLE);
                    mTitleLine.setVisibility(View.VISIBLE);
                    mUserid.setVisibility(View.GONE);
                    mInfoMor.setVisibility(View.GONE);
                    mDiscount.setText("0");
                    mCupon.setText("0");
                    mLayoutUser.setClickable(false);
                    Glide.with(getActivity())
                            .load(R.mipmap.pic_me2)
                            .placeholder(R.mipmap.pic_me2)
                            .error(R.mipmap.pic_me2)
                            .into(mAvatar);

                }
                break;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so no replies reach a destroyed view.
        EventManager.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume while logged in, except the one right after the profile editor
        // returned successfully.
        boolean isLogin = AccountManager.getInstance(getActivity().getApplicationContext()).isLogin();
        if (isLogin && !mIsFromProfilePage) {
            loadUserInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing here limits the skip to the single resume that follows an edit.
        mIsFromProfilePage = false;
    }
}
