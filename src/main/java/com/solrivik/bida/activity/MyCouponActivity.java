/*
 * Shows the user's coupons in a pull-to-refresh list that is filled one page at a time through an
 * event bus. onCreate sets up the list, a header row holding the total count, and the pull
 * listeners, then asks for page 1. requestCouponList posts a network call event, and the reply
 * reaches onNormalAckEvent, which appends items to the shared data list, advances pageIndex and
 * scrolls. Pull-down clears the list and starts again from page 1, while pull-up asks for
 * pageIndex only when the last reply said another page exists. Errors and empty replies swap the
 * list for a no-coupon view.
 */
package com.solrivik.bida.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.model.CouponItem;
import com.solrivik.bida.core.model.CouponList;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCouponActivity extends BaseActivity {

    private ListView lv;

    private MaterialRefreshLayout materialRefreshLayout;
    /**
     * Backing list read directly by the adapter. Only replies append to it and only pull-down
     * clears it, so each change must be followed by an adapter notification.
     */
    private List<CouponItem> data;
    private MyAdapter mMyAdapter;

    /**
     * Page to ask for on the next pull-up. It starts at 1, and each successful reply with nextPage
     * 1 adds one, so after page 1 arrives it holds 2.
     */
    private int pageIndex = 1;
    /**
     * Total coupon count from the latest successful reply. It is shown in the header as "(total)"
     * and decides whether the list or the no-coupon view is shown.
     */
    private int mTotal;

    private TextView tv_conpon_total;

    private RelativeLayout mNoCoupon;
    /**
     * True only between a pull-up request and its reply. The reply uses it to keep the scroll near
     * the new rows instead of jumping to the top, then resets it.
     */
    private boolean isLoadNext;

    /**
     * Header row placed before the adapter rows, so ListView positions run one ahead of adapter
     * positions.
     */
    private View mHeadView;

    /**
     * Whether the last reply reported another page. Pull-up requests only when this is true and
     * otherwise shows a toast. It stays false until a reply with nextPage 1 arrives.
     */
    private boolean isNextpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);

        lv = (ListView) findViewById(R.id.lv_my_coupon_list);

        mNoCoupon = (RelativeLayout) findViewById(R.id.rl_no_conpon);

        // Registered before the first request at the end of onCreate, so the reply to page 1 can
        // reach this activity.
        EventManager.getInstance().register(this);

        data = new ArrayList<CouponItem>();

        mMyAdapter = new MyAdapter(this);

        mHeadView = LayoutInflater.from(this).inflate(R.layout.listview_head_my_coupon,null);

        tv_conpon_total = (TextView) mHeadView.findViewById(R.id.tv_conpon_total);

        // The header is added before setAdapter, which older Android ListView versions require.
        lv.addHeaderView(mHeadView);
        lv.setAdapter(mMyAdapter);

        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.my_coupon_list_refresh);

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // Both pull handlers wait 2400 ms before acting. The refresh indicator closes
                // right after the request is posted, not when the reply arrives.
                materialRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(mClazzTag,"pageIndex"+pageIndex);
                        //清除原来的数据，重新添加新数据
                        if(data!=null||!data.isEmpty()){
                            data.clear();
                            mMyAdapter.notifyDataSetChanged();
                        }
                        isLoadNext = false;
                        // pageIndex is set back to 1 before the request is posted, so a page-1
                        // reply with nextPage 1 moves it on.
                        pageIndex=1;
                        requestCouponList(1);



                        materialRefreshLayout.finishRefresh();

                    }
                }, 2400);

                // Runs at once rather than after the delay, so any pull-up indicator closes as
                // soon as a pull-down starts.
                materialRefreshLayout.finishRefreshLoadMore();
            }

            @Override
            public void onfinish() {

            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                materialRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageIndex already points at the next page because the previous reply
                        // advanced it. isLoadNext is set before the request so the reply knows to
                        // keep the scroll position.
                        if(isNextpage){
                            isLoadNext = true;
                            requestCouponList(pageIndex);
                        }else{
                            ToastUtils.show(MyCouponActivity.this,"没有更多了...");
                        }
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                }, 2400);
            }
        });
        // First load. pageIndex is already 1, so a reply with nextPage 1 makes the next pull-up
        // ask for page 2.
        requestCouponList(1);
    }



    /**
     * 获取我的优惠劵列表
     */
    private synchronized void requestCouponList(int pageindex) {

        // Only the page number is sent, as a string under "pageIndex". Nothing waits for a reply
        // here; the list changes only when onNormalAckEvent receives the matching acknowledgement.
        HashMap<String, String> p = new HashMap<>(1);
        p.put("pageIndex", String.valueOf(pageindex));

        NetworkCallEvent callEvent = new NetworkCallEvent<String>(EventSet.CALL_GET_MY_CONPON_LIST, 0, p);
        EventManager.getInstance().postEvent(callEvent);

    }


    /**
     * Runs on the main thread, so the data list and the adapter change together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        // Only ACK_GET_MY_CONPON_LIST is handled. A payload that is not a CouponList, or a result
        // other than 1, falls through to the no-coupon view.
        switch (event.eventId) {
            case EventSet.ACK_GET_MY_CONPON_LIST:
                if (event.data != null && event.data instanceof CouponList) {
                    CouponList couponList = (CouponList) event.data;

                    if (couponList.result == 1) {
                        // A missing or empty list on any page, including a later pull-up page,
                        // hides the whole list and shows the no-coupon view without touching data
                        // or pageIndex.
                        if (couponList.list == null || couponList.list.isEmpty()) {
                            setCouponViewVisibility(false);
                            break;
                        }

                        mTotal = couponList.total;

                        // A total of 0 hides the list even when this page has items, yet the items
                        // are still appended below.
                        setCouponViewVisibility(mTotal != 0);

                        // This handler already runs on the main thread, so runOnUiThread runs this
                        // at once rather than queuing it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_conpon_total.setText("(" + String.valueOf(mTotal) + ")");

                            }
                        });
                        // Items are appended, never replaced; only pull-down clears data, so pages
                        // pile up in the order their replies arrive.
                        for (CouponItem c : couponList.list) {
                            data.add(c);
                        }

                        // Only the values 1 and 0 change isNextpage. Any other value leaves both
                        // the previous setting and pageIndex as they were.
                        if (couponList.nextPage ==1) {
                            isNextpage = true;
                            pageIndex++;
                        }else if(couponList.nextPage==0){
                            isNextpage = false;
                        }

                        //底部刷新才使listview定位到指定位置
                        if (isLoadNext) {
                            // Example: 10 new rows bring the adapter count to 20, and with first
                            // and last visible positions 3 and 8 the index is 20 - (10 + 5) + 1 =
                            // 6. This is a ListView position, which counts the header row.
                            setSelection(mMyAdapter.getCount() - (couponList.list.size() + (lv.getLastVisiblePosition() - lv.getFirstVisiblePosition())) + 1);
                            isLoadNext = false;
                        }else{
                            // After a pull-down or the first load, the list returns to the top.
                            setSelection(0);
                        }
                        break;
                    }
                    setCouponViewVisibility(false);
                    break;

                }
                setCouponViewVisibility(false);
                break;

            default:

                break;

        }
    }
    /**
     * Notifies the adapter before moving, so the index is applied after the appended rows are
     * known to the ListView. The reply path refreshes the adapter only through here.
     */
    private void setSelection(final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMyAdapter != null) {
                    mMyAdapter.notifyDataSetChanged();
                    if (lv != null) {
                        lv.setSelection(index);
                    }
                }
            }
        });
    }

    /**
     * Delivered on a background thread, so the view change goes through setCouponViewVisibility,
     * which posts to the UI thread. Only the list error id is handled.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(AckErrEvent event) {
        switch (event.eventId) {
            case EventSet.ACK_ERR_MY_CONPON_LIST:
                setCouponViewVisibility(false);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps exactly one of the refresh layout and the no-coupon view visible. It can be called
     * from background threads because the work is posted with runOnUiThread.
     */
    private void setCouponViewVisibility(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                materialRefreshLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                mNoCoupon.setVisibility(!visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        EventManager.getInstance().unregister(this);
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        // The custom layout is inflated straight into the toolbar, and its back view closes the
        // activity.
        getLayoutInflater().inflate(R.layout.toolbar_activity_my_coupon, toolbar);
        toolbar.findViewById(R.id.lv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }



    /**
     * 自定义适配器
     */
    public class MyAdapter extends BaseAdapter {
        //自定义的布局加载器，可以设置指定的xml为View
        private LayoutInflater mInflater = null;
        private MyAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }


        //获取item个数，用于填充信息
        @Override
        public int getCount() {
            // Counts coupons only; the ListView adds the header row itself.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the CouponItem, so callers get back an Integer
            // index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        //获取当前item的布局
        @Override
        public View getView(int position, View convertView,
                            final ViewGroup parent) {
            // Views are looked up once per inflated row and kept in its tag, so recycled rows skip
            // findViewById.
            ViewHolder holder = null;
            //如果适配器实例的view没有内容
            if (convertView == null) {
                holder = new ViewHolder();
                //实例化自定义listview的布局
                convertView = mInflater.inflate(R.layout.ui_my_coupon_list,
                        null);

                holder.tv_conpon_title = (TextView) convertView.findViewById(R.id.tv_conpon_title);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.tv_timeOutDate = (TextView) convertView.findViewById(R.id.tv_timeOutDate);
                holder.tv_useRule = (TextView) convertView.findViewById(R.id.tv_useRule);
                holder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
                holder.img_coupon_type = (ImageView) convertView.findViewById(R.id.img_coupon_type);
                holder.img_disable= (ImageView) convertView.findViewById(R.id.img_disable);
                holder.img_used= (ImageView) convertView.findViewById(R.id.img_used);
                convertView.setTag(holder);
            } else {


                holder = (ViewHolder) convertView.getTag();
            }

            CouponItem c = null;

            if (data != null || !data.isEmpty()) {
                c = data.get(position);
            }

            holder.tv_conpon_title.setText(c.title);
            holder.tv_money.setText(String.valueOf(c.money));
            holder.tv_timeOutDate.setText(c.timeOutDate+"前有效");
            holder.tv_useRule.setText(c.useRule);
            holder.tv_no.setText(c.no);
            // Types 1, 2 and 3 each pick an icon. Any other value leaves whatever icon the
            // recycled row last showed.
            switch (c.discountType){
                case 1:
                    holder.img_coupon_type.setImageResource(R.mipmap.ic_jian_light);
                    break;
                case 2:
                    holder.img_coupon_type.setImageResource(R.mipmap.ic_fan_light);
                    break;
                case 3:
                    holder.img_coupon_type.setImageResource(R.mipmap.ic_di_light);
                    break;
            }

            // recStatus 2 shows the disable marker and grey text; 3 shows the used marker. Other
            // values get the normal look, which a recycled row may have lost.
            holder.img_disable.setVisibility(View.GONE);
            holder.img_used.setVisibility(View.GONE);
            switch (c.recStatus){
                default:
                    holder.tv_conpon_title.setTextColor(getResources().getColor(R.color.tou_config_title_black));
                    holder.tv_money.setTextColor(getResources().getColor(R.color.tou_config_title_black));
                    holder.tv_timeOutDate.setTextColor(getResources().getColor(R.color.tou_config_title_black));
                    holder.tv_useRule.setTextColor(getResources().getColor(R.color.tou_config_title_black));
                    holder.tv_no.setTextColor(getResources().getColor(R.color.tou_config_title_black));
                    break;

                case 2:
                    holder.img_disable.setVisibility(View.VISIBLE);
                    holder.tv_conpon_title.setTextColor(getResources().getColor(R.color.bannerbottomtext));
                    holder.tv_money.setTextColor(getResources().getColor(R.color.bannerbottomtext));
                    holder.tv_timeOutDate.setTextColor(getResources().getColor(R.color.bannerbottomtext));
                    holder.tv_useRule.setTextColor(getResources().getColor(R.color.bannerbottomtext));
                    holder.tv_no.setTextColor(getResources().getColor(R.color.bannerbottomtext));

                    // The greyed icons follow the same mapping as above: 1, 2 and 3 each replace
                    // the icon set earlier in this call.
                    if(c.discountType==1){
                        holder.img_coupon_type.setImageResource(R.mipmap.jian_no);
                    }
                    if(c.discountType==2){
                        holder.img_coupon_type.setImageResource(R.mipmap.fan_no);
                    }
                    if(c.discountType==3){
                        holder.img_coupon_type.setImageResource(R.mipmap.di_no);
                    }

                    break;
                case 3:
                    holder.img_used.setVisibility(View.VISIBLE);
                    holder.tv_conpon_title.setTextColor(getResources().getColor(R.color.bannerbottomtext));
                    holder.tv_money.setTextColor(getResources().getColor(R.color.bannerbottomtext));
                    holder.tv_timeOutDate.setTextColor(getResources().getColor(R.color.bannerbottomtext));
                    holder.tv_useRule.setTextColor(getResources().getColor(R.color.bannerbottomtext));
                    holder.tv_no.setTextColor(getResources().getColor(R.color.bannerbottomtext));
                    if(c.discountType==1){
                        holder.img_coupon_type.setImageResource(R.mipmap.jian_no);
                    }
                    if(c.discountType==2){
                        holder.img_coupon_type.setImageResource(R.mipmap.fan_no);
                    }
                    if(c.discountType==3){
                        holder.img_coupon_type.setImageResource(R.mipmap.di_no);
                    }

                    break;
            }

            return convertView;
        }

    }

    /**
     * Holds one row's looked-up views, stored as the row's tag and reused when the ListView
     * recycles that row.
     */
    static class ViewHolder {
        public TextView tv_conpon_title;
        public TextView tv_money;
        public TextView tv_timeOutDate;
        public TextView tv_useRule;
        public TextView tv_no;
        public TextView tv_conpon_total;
        public ImageView img_coupon_type;
        public ImageView img_disable;
        public ImageView img_used;


    }
}
