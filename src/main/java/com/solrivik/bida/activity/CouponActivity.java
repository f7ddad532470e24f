/*
 * Shows the user's coupons in a pull-to-refresh list, loaded page by page from "url.coupon".
 * getCoupons sends one page request at a time, guarded by the IsGetting flag, and its reply goes
 * to parseData. parseData either replaces the list (page 1) or appends to it and advances
 * currentPage, then tells the adapter to redraw. Pulling down reloads page 1, and scrolling to the
 * bottom asks for the next page as long as the server reported one.
 */
package com.solrivik.bida.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.network.JsonObjectCookieRequest;
import com.solrivik.utils.http.HttpProperties;
import com.solrivik.bida.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity {
    private final static String TAG = "CouponActivity";
    /**
     * Static, so one in-flight flag is shared by every instance of this activity in the process;
     * both listeners clear it.
     */
    private static boolean IsGetting = false;

    private PullToRefreshListView mListView;
    /**
     * Set from the reply's "nextPage"; it stays false until a reply says more pages exist, so
     * scrolling loads nothing before then.
     */
    private boolean hasNext = false;
    /**
     * The last page merged into mCoupons; it changes only in parseData after a successful reply,
     * never when a request is sent.
     */
    private int currentPage = 1;
    private List<Coupon> mCoupons;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        mListView = (PullToRefreshListView) findViewById(R.id.coupons);
        mCoupons = new ArrayList<Coupon>();
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When a fetch is already running, getCoupons returns false and the indicator is
                // closed at once, because no reply from this call will close it.
                if (!getCoupons(1)) {
                    mListView.onRefreshComplete();
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll callback while the last row is visible; IsGetting absorbs
                // the repeats, and because currentPage has not moved yet they would all ask for
                // the same page.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && hasNext) {
                    getCoupons(currentPage + 1);
                }
            }
        });
        mAdapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A new row is inflated on every call; convertView is not reused.
                View itemView = getLayoutInflater().inflate(R.layout.coupon_item, null);
                TextView titleView = (TextView) itemView.findViewById(R.id.title);
                TextView numberView = (TextView) itemView.findViewById(R.id.number);
                TextView moneyView = (TextView) itemView.findViewById(R.id.money);
                TextView timeOutView = (TextView) itemView.findViewById(R.id.timeOut);
                TextView statusView = (TextView) itemView.findViewById(R.id.status);
                TextView briefView = (TextView) itemView.findViewById(R.id.brief);

                Coupon coupon = mCoupons.get(position);
                titleView.setText(coupon.title);
                numberView.setText("NO. " + coupon.no);
                moneyView.setText("¥" + coupon.money);
                timeOutView.setText(coupon.timeOut);
                // "T" is shown as unused; any other status, including an empty one, is shown as
                // redeemed.
                statusView.setText(coupon.status.equals("T") ? "未使用" : "已经兑付");
                briefView.setText(coupon.brief);
                return itemView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mCoupons.get(position);
            }

            @Override
            public int getCount() {
                return mCoupons.size();
            }
        };
        mListView.setAdapter(mAdapter);
        getCoupons(currentPage);
    }

    /**
     * Returns true when a request was queued and false when one is already running; the method
     * locks this instance, while the flag it checks is static.
     */
    private synchronized boolean getCoupons(final int pageIndex) {
        if (!IsGetting) {
            IsGetting = true;
            String url = HttpProperties.getInstance(this).getPropValue("website")
                    + HttpProperties.getInstance(CouponActivity.this).getPropValue("url.coupon");
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (mListView != null) {
                        // The refresh indicator is closed on every reply, whatever its result.
                        mListView.onRefreshComplete();
                    }
                    int result = response.optInt("result", 0);
                    if (result == 1) {
                        // Replies for page 1 or lower are also saved in the "CouponActivity"
                        // preferences under "coupons" and replace the list; later pages are
                        // appended.
                        if (pageIndex <= 1) {
                            SharedPreferences sp = getSharedPreferences("CouponActivity", MODE_PRIVATE);
                            sp.edit().putString("coupons", response.toString()).commit();
                            parseData(response, true);
                        } else {
                            parseData(response, false);
                        }
                    }
                    // Cleared for every reply, including failure codes, so the next scroll or pull
                    // can fetch again.
                    IsGetting = false;
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("pageIndex", "" + pageIndex);

            JsonObjectCookieRequest request = new JsonObjectCookieRequest(url, params, listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    IsGetting = false;
                    if (mListView != null) {
                        mListView.onRefreshComplete();
                    }
                }
            });
            BiDaApplication.getInstance().addToRequestQueue(request, TAG);
            BiDaApplication.getInstance().startQueue();
            return true;
        } else {
            return false;
        }
    }

    private void parseData(JSONObject data, boolean isFirst) {
        JSONArray jArray = data.optJSONArray("list");
        // Any nonzero "nextPage" means another page exists.
        hasNext = data.optInt("nextPage", 0) != 0;
        // When "list" is absent nothing else changes, including currentPage, although hasNext has
        // already been updated.
        if (jArray != null) {
            List<Coupon> list = new ArrayList<Coupon>();
            for (int i = 0; i < jArray.length(); i++) {
                Coupon coupon = new Coupon();
                JSONObject jObject = jArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped and add no row.
                if (jObject != null) {
                    coupon.id = jObject.optInt("id", -1);
                    // money defaults to -1 when absent, which the row shows as "¥-1".
                    coupon.money = jObject.optInt("money", -1);
                    coupon.timeOut = jObject.optString("timeOut", "");
                    coupon.createTime = jObject.optString("createTime", "");
                    coupon.no = jObject.optString("no", "");
                    coupon.title = jObject.optString("title", "");
                    coupon.brief = jObject.optString("brief", "");
                    coupon.status = jObject.optString("status", "");
                    list.add(coupon);
                }
            }
            // For example, with currentPage at 2, scrolling asks for page 3 and its reply moves
            // currentPage to 3; a refresh reply clears the list and sets it back to 1.
            if (isFirst) {
                mCoupons.clear();
                currentPage = 1;
            } else {
                currentPage++;
            }
            mCoupons.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holder for one coupon row, filled field by field from an entry of the reply's "list".
     */
    public class Coupon {
        public int id;
        public int money;
        public String timeOut;
        public String createTime;
        public String no;
        public String title;
        public String brief;
        public String status;
    }
}
