/*
 * Lists the user's events as rows of title and image. onCreate joins the event bus, builds an
 * adapter over one shared list and posts the request. The ack subscriber replaces the list's
 * contents when the server reports success. Tapping a row opens WebActivity with the event's link
 * and title plus the session value kept in preferences. The bus registration is dropped in
 * onDestroy.
 */
package com.solrivik.bida.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.model.Banner;
import com.solrivik.bida.core.model.BannerList;
import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The events the user takes part in (request 107, ack 307); a row opens its page.
 */
public class MyEventActivity extends BaseActivity {

    /**
     * Shared by the adapter and the click listener; only the ack handler changes it, and it runs
     * on the main thread.
     */
    private List<Banner> mEvents = new ArrayList<Banner>();
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_list);
        EventManager.getInstance().register(this);
        ListView listView = (ListView) findViewById(R.id.lv_me_list);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mEvents.size();
            }

            @Override
            public Object getItem(int position) {
                return mEvents.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused: a view is inflated only when the list has none to recycle, and
                // its title and image are then overwritten for the new position.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_my_event, parent, false);
                }
                Banner event = mEvents.get(position);
                ((TextView) convertView.findViewById(R.id.tv_event_title)).setText(event.title);
                // The same image stands in while loading and when the load fails.
                Glide.with(MyEventActivity.this).load(event.imgUrl)
                        .placeholder(R.mipmap.ic_me_banner).error(R.mipmap.ic_me_banner)
                        .into((ImageView) convertView.findViewById(R.id.iv_event_img));
                return convertView;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Banner event = mEvents.get(position);
                Intent intent = new Intent(MyEventActivity.this, WebActivity.class);
                intent.putExtra("linkUrl", event.linkUrl);
                intent.putExtra("title", event.title);
                // Read at tap time, so the latest stored value is sent, or an empty string when
                // none is stored.
                intent.putExtra("TOU360SSID", StorageManager.getInstance(getApplicationContext())
                        .getPreferValue("Application", "TOU360SSID", ""));
                startActivity(intent);
            }
        });
        // The request carries no parameters.
        EventManager.getInstance().postEvent(new NetworkCallEvent<>(EventSet.CALL_GET_MY_ACTIVITY, 0, null));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        // Only a BannerList with result 1 and a non-null list counts; any other reply leaves the
        // current rows untouched.
        if (event.eventId == EventSet.ACK_GET_MY_ACTIVITY && event.data instanceof BannerList
                && ((BannerList) event.data).result == 1 && ((BannerList) event.data).list != null) {
            // Clearing before adding replaces the rows instead of appending, so a repeated ack
            // does not duplicate them.
            mEvents.clear();
            mEvents.addAll(((BannerList) event.data).list);
            // Notifying the adapter is what makes the ListView redraw with the new contents.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(this);
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        getLayoutInflater().inflate(R.layout.toolbar_me_page, toolbar);
        ((TextView) toolbar.findViewById(R.id.tv_me_page_title)).setText(R.string.me_events);
        toolbar.findViewById(R.id.iv_me_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
