/*
 * Shows the user's points balance, handed in by the launching screen, above a paged list of
 * coupons fetched over the event bus. onCreate registers with EventManager, posts a page-1 request
 * and sets up pull-to-refresh and load-more. Refresh clears the list and asks again for page 1.
 * Load-more asks for pageIndex, but only when the last reply reported a next page. Replies reach
 * onNormalAckEvent, which appends items to data, updates pageIndex and isNextpage from the reply's
 * nextPage flag, and scrolls the list. Tapping a coupon opens its detail screen for a result, and
 * a returned balance replaces the one shown.
 */
package com.solrivik.bida.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.solrivik.utils.IntentUtils;
import com.solrivik.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyScoresActivity extends BaseActivity {

    private MaterialRefreshLayout materialRefreshLayout;
    /**
     * Balance shown in the header; it starts from the launching intent's "jxScores" extra and is
     * replaced by a RESULT_OK reply from the detail screen.
     */
    private int mScores;
    private int mCouponId;
    private TextView mPointsDetail;
    private TextView mIntegrationRule;
    private TextView mMyscoresNumber;
    private ImageView mToolBarBack;
    private ListView lv;
    private MyAdapter mMyAdapter;
    /**
     * Backing list read directly by MyAdapter and appended to by the ack handler one page at a
     * time; only pull-to-refresh clears it.
     */
    private List<CouponItem> data;
    private AlertDialog mDeleteDialog = null;
    /**
     * Holds the next page that load-more will ask for. For example, a page-1 reply with nextPage 1
     * moves it to 2, and load-more then requests page 2.
     */
    private int pageIndex = 1; //optional page index for those support this feature
    private boolean isNextpage;//the next page is or not existing
    private boolean isLoadNext;//true load more data :false refresh list

    private Button mToolBarDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myscores);

        // The launching intent must carry extras; if the "jxScores" key is absent, getInt reads it
        // as 0.
        mScores = this.getIntent().getExtras().getInt("jxScores");


        mPointsDetail = (TextView) findViewById(R.id.tv_points_detail);
        mIntegrationRule = (TextView) findViewById(R.id.tv_integration_rule);
        mMyscoresNumber = (TextView) findViewById(R.id.tv_me_scores_number);
        lv = (ListView) findViewById(R.id.lv_couponList);


        mPointsDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(MyScoresActivity.this, PointsDetailActivity.class);
            }
        });

        mIntegrationRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入积分规则页面
                Intent AgreeIntent = new Intent(MyScoresActivity.this, AgreementActivity.class);
                // CLEAR_TOP reuses an AgreementActivity already in the task and closes the
                // activities above it, instead of stacking a new copy.
                AgreeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AgreeIntent.putExtra("type", 3);
                startActivity(AgreeIntent);
            }
        });

        mMyscoresNumber.setText(Integer.toString(mScores));

        //注册事件
        // Registration must come before requestCouponList(1) so the 309 reply is not missed; onDestroy
        // unregisters the same instance.
        EventManager.getInstance().register(this);

        // Posted before data is assigned; the reply is handled on the main thread, after
        // onCreate.
        requestCouponList(1);
        data = new ArrayList<CouponItem>();
        mMyAdapter = new MyAdapter(MyScoresActivity.this);
        lv.setAdapter(mMyAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击跳转到优惠券详情界面
                Intent intent = new Intent(MyScoresActivity.this, CouponInfoActivity.class);
                Bundle bundle = new Bundle();
                // The tapped position indexes data directly. Request code 1 is the case that
                // onActivityResult handles.
                bundle.putInt("id", data.get(position).id);
                bundle.putInt("jxScores", mScores);
                intent.putExtras(bundle);//发送信息
                startActivityForResult(intent, 1);
            }
        });

        //下拉刷新 上拉加载
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                //下拉刷新
                materialRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(mClazzTag, "pageIndex" + pageIndex);
                        // Clearing and notifying together keeps the adapter's count in step with
                        // the emptied list while page 1 is fetched; a null or empty list is left
                        // untouched.
                        if (data == null || data.isEmpty()) {
                        } else {
                            data.clear();
                            mMyAdapter.notifyDataSetChanged();
                        }


                        isLoadNext = false;
                        // Reset before the request is posted, so page 1's reply moves it on.
                        pageIndex = 1;
                        requestCouponList(1);
                        // The spinner stops as soon as the request is posted, not when the reply
                        // arrives.
                        materialRefreshLayout.finishRefresh();
                    }
                }, 2400);
                materialRefreshLayout.finishRefreshLoadMore();
            }

            @Override
            public void onfinish() {

            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                //上拉加载
                materialRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(mClazzTag, "pageIndex" + pageIndex);
                        Log.d(mClazzTag, "isNextpage: " + isNextpage);
                        Log.d(mClazzTag, "isLoadNext: " + isLoadNext);
                        // isNextpage starts false and only a reply with nextPage 1 sets it. So a
                        // load-more before any successful reply only shows the "no more" toast.
                        if (!isNextpage) {
                            ToastUtils.show(MyScoresActivity.this, "没有更多了！");
                        } else {
                            isLoadNext = true;
                            // The previous reply has already advanced pageIndex, so this asks for
                            // the following page. isLoadNext makes the reply scroll to the new
                            // rows rather than to the top.
                            requestCouponList(pageIndex);
                        }
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                }, 2400);

            }
        });

    }


    /**
     * Sends a one-entry map {"pageIndex": page} as a NetworkCallEvent. The coupons come back later
     * as an AckEvent, not as a return value.
     */
    private synchronized void requestCouponList(int page) {
        HashMap<String, String> params = new HashMap(1);
        params.put("pageIndex", String.valueOf(page));

        NetworkCallEvent callEvent = new NetworkCallEvent(EventSet.CALL_GET_COUPON_LIST, 0, params);
        EventManager.getInstance().postEvent(callEvent);
    }


    /**
     * Runs on the main thread, so the data list and the adapter change together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent ackEvent) {
        switch (ackEvent.eventId) {
            case EventSet.ACK_GET_CONPON_LIST: {
                // A reply whose result is not 1, or whose list is null or empty, is dropped
                // without touching data, pageIndex or isNextpage. After a failed load-more, the
                // same page is asked for again next time.
                if (ackEvent.data != null && ackEvent.data instanceof CouponList) {
                    CouponList result = (CouponList) ackEvent.data;
                    if (result.result != 1 || result.list == null || result.list.isEmpty()) {
                        return;
                    }
                    for (CouponItem c : result.list) {
                        data.add(c);
                    }

                    // nextPage 1 advances pageIndex by one and 0 clears isNextpage; any other
                    // value leaves both unchanged.
                    if (result.nextPage == 1) {
                        isNextpage = true;
                        pageIndex++;
                    } else if (result.nextPage == 0) {
                        isNextpage = false;
                    }
                    if (isLoadNext) {
                        // Scrolls to the first row of the page just received, e.g. position 10
                        // after a second page of 10.
                        setSelection(data.size() - result.list.size());
                        isLoadNext = false;
                    } else {
                        // A first load or a refresh scrolls back to the top row.
                        setSelection(0);
                    }

                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Notifies the adapter before moving the selection, so the ListView already knows the new row
     * count. On the main thread, runOnUiThread runs the block at once.
     */
    private void setSelection(final int index) {
        this.runOnUiThread(new Runnable() {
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
     * Delivered on a background thread. Only the coupon-list error produces a toast; every other
     * error id is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(AckErrEvent errEvent) {
        int eventId = errEvent.eventId;
        if (eventId == EventSet.ACK_ERR_GET_CONPON_LIST) {
            ToastUtils.show(this, "获取优惠券列表失败");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // Only RESULT_OK for request 1 updates the balance, and the returned intent must
                // carry extras holding "jxScores".
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras(); //data为返回的数据
                    mScores = b.getInt("jxScores");
                    mMyscoresNumber.setText(String.valueOf(mScores));

                }
                break;
            default:
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除事件
        EventManager.getInstance().unregister(this);
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);

        toolbar.showOverflowMenu();
        getLayoutInflater().inflate(R.layout.toolbar_activity_myscores, toolbar);
        mToolBarBack = (ImageView) toolbar.findViewById(R.id.lv_my_scores_back);
        mToolBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * Reads rows straight from the activity's data list, so each change to data must be followed
     * by notifyDataSetChanged on the main thread. getItem and getItemId both return the position
     * itself.
     */
    public class MyAdapter extends BaseAdapter {


        private LayoutInflater mInflater = null;//布局装载器对象

        private MyAdapter(Context context) {
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();//返回数组的长度
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mh = null;
            // Inflates a row only when no recycled view is offered. The child lookups are cached
            // in a ViewHolder stored as the view's tag and reused on later calls.
            if (convertView == null) {
                mh = new ViewHolder();
                //ListView中的item布局
                convertView = mInflater.inflate(R.layout.ui_coupon_list, null);

                mh.tv_conpon_title = (TextView) convertView.findViewById(R.id.tv_conpon_title);//item布局中的控件
                mh.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                mh.tv_need_score = (TextView) convertView.findViewById(R.id.tv_need_score);
                mh.tv_availableDate = (TextView) convertView.findViewById(R.id.tv_availableDate);
                mh.tv_useRule = (TextView) convertView.findViewById(R.id.tv_useRule);
                mh.img_coupon_type = (ImageView) convertView.findViewById(R.id.img_coupon_type);
                //把mh和convertVIew绑定存入视图
                convertView.setTag(mh);
            } else {
                //得到储存的mh
                mh = (ViewHolder) convertView.getTag();
            }
            //开始赋值数据

            CouponItem c = null;

            if (data == null || data.isEmpty()) {
            } else {
                c = data.get(position);
            }

            mh.tv_conpon_title.setText(c.title);
            mh.tv_money.setText(String.valueOf(c.money));
            mh.tv_need_score.setText(String.valueOf(c.needScore));
            mh.tv_availableDate.setText(c.availableDate);
            mh.tv_useRule.setText(c.useRule);

            // discountType 1, 2 and 3 each pick an icon. Any other value sets no image, so a
            // recycled row keeps the icon it showed before.
            switch (c.discountType) {
                case 1:
                    mh.img_coupon_type.setImageResource(R.mipmap.ic_ji_light);
                    break;

                case 2:
                    mh.img_coupon_type.setImageResource(R.mipmap.ic_fan_light);
                    break;

                case 3:
                    mh.img_coupon_type.setImageResource(R.mipmap.ic_di_light);
                    break;
            }

            return convertView;
        }
    }


    /**
     * Per-row cache of the child views that getView fills.
     */
    static class ViewHolder {
        public TextView tv_conpon_title;
        public TextView tv_money;
        public TextView tv_need_score;
        public TextView tv_availableDate;
        public TextView tv_useRule;
        public ImageView img_coupon_type;

    }
}
