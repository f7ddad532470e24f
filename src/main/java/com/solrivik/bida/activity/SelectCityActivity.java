/*
 * Shows a city picker, a hot-city grid followed by key-named city groups in a pinned-header
 * expandable list, and returns the chosen city to the caller. The data comes first from a JSON
 * string cached in preferences. If that string is absent or yields no group, a network request
 * runs instead, and a successful reply is cached for the next run. parseData turns the JSON into
 * mData, which the expandable adapter, the hot grid adapter and the side index all read. Loading,
 * retry and content views are switched so that one is visible at a time, and picking a city sets a
 * result and finishes.
 */
package com.solrivik.bida.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrivik.bida.R;
import com.solrivik.bida.bean.CityChild;
import com.solrivik.bida.bean.CityGroup;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.widget.IndexToolView;
import com.solrivik.bida.widget.PinnedHeaderExpandableListView;
import com.solrivik.bida.widget.SonGridView;
import com.solrivik.network.JsonObjectCookieRequest;
import com.solrivik.utils.MyPrefUtils;
import com.solrivik.utils.TextTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择页
 */
public class SelectCityActivity extends BaseActivity {

    /**
     * Container of the list and the index; only showEntity makes it visible.
     */
    private View mEntityView;
    private IndexToolView mIndexToolView;
    /**
     * Large letter overlay that is shown while a finger is on the index bar.
     */
    private TextView mIndexTextView;
    private PinnedHeaderExpandableListView mPHEListView;
    private ProgressBar mLoadingBar;
    private ImageButton mRetryButton;

    /**
     * Groups in display order: the hot group first when present, then the others in key order. It
     * stays null until a parse yields at least one group, and a later parse that yields nothing
     * leaves it unchanged.
     */
    private List<CityGroup> mData;
    /**
     * List the hot grid currently shows. It is the same list object as the children of group 0,
     * and getChildView compares the two by reference.
     */
    private List<CityChild> mHots;
    private CityExpandableAdapter mCityExpandableAdapter;
    private HotAdapter mHotAdapter;
    /**
     * Single grid view, inflated on first use and reused as the only child of group 0.
     */
    private SonGridView mHotView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcity);

        // Set before getData runs, because the network request is queued under this tag.
        mClazzTag="SelectCityActivity";

        mEntityView=findViewById(R.id.selectcity_layout_content);
        mIndexToolView= (IndexToolView) findViewById(R.id.selectcity_indexview_index);
        mIndexTextView= (TextView) findViewById(R.id.selectcity_text_index);
        mPHEListView= (PinnedHeaderExpandableListView) findViewById(R.id.selectcity_phelistview_content);
        mLoadingBar= (ProgressBar) findViewById(R.id.selectcity_progress_loading);
        mRetryButton= (ImageButton) findViewById(R.id.selectcity_button_retry);

        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                getData();
            }
        });

        // Pinned header drawn over the top of the list; configureHeader sets its text to the name
        // of the group it is called with.
        TextView headerView=new TextView(SelectCityActivity.this);
        headerView.setText("标题");
        headerView.setPadding(40,20,0,20);
        headerView.setBackgroundColor(Color.GRAY);
        headerView.setTextColor(getResources().getColor(R.color.tou_config_text_grey));
        // This background resource replaces the gray color set just above.
        headerView.setBackgroundResource(R.color.tou_config_default_end_color);
        mPHEListView.setHeaderView(headerView);
        // No expand arrow is drawn, since groups stay expanded.
        mPHEListView.setGroupIndicator(null);

        mCityExpandableAdapter=new CityExpandableAdapter();
        mPHEListView.setAdapter(mCityExpandableAdapter);

        mPHEListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming the click stops the list from collapsing a group, so every group stays
                // as parseData expanded it.
                return true;
            }
        });

        mPHEListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Group 0 holds the hot grid, whose own item listener picks the city; its single
                // child row is not a city.
                if(groupPosition!=0){
                    selected(mData.get(groupPosition).childs.get(childPosition));
                }

                return true;
            }
        });

        mIndexToolView.setOnChooseListener(new IndexToolView.OnChooseListener() {
            @Override
            public void onComplete(int positon, String word) {
                // When the finger lifts, the overlay is hidden and the list jumps to the group at
                // this position, which is used directly as an index into mData's groups.
                mIndexTextView.setText(word);
                mIndexTextView.setVisibility(View.GONE);
                mPHEListView.setSelectedGroup(positon);
            }

            @Override
            public void onChoose(String word) {
                // While dragging, only the letter under the finger is shown; no scrolling happens
                // yet.
                mIndexTextView.setText(word);
                mIndexTextView.setVisibility(View.VISIBLE);
            }
        });

        // A cached list, if any, is parsed synchronously here; the network path answers later
        // through the Volley listeners.
        showLoading();
        getData();

    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        getLayoutInflater().inflate(R.layout.toolbar_activity_select_city,toolbar);
        toolbar.findViewById(R.id.lv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_CANCELED tells the caller that no city was chosen; onBackPressed returns
                // the same code.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Returns the city id under "city" and its name under "cityName", with
     * R.integer.result_city_changed as the result code, then closes.
     */
    private void selected(CityChild city){
        Intent data=new Intent();
        data.putExtra("city",city.id);
        data.putExtra("cityName",city.name);
        setResult(R.integer.result_city_changed,data);
        finish();
    }

    private void getData(){

        // The default is returned when nothing was saved, which sends the flow straight to the
        // network.
        String json=MyPrefUtils.getString(getApplicationContext(),"Application","allCity","");
        if(!"".equals(json)){
            parseData(json);
            // Cached text that parses to no group is treated the same as having no cache.
            if(mData==null||mData.isEmpty()){
                getNetworkData();
            }
        }else{
            getNetworkData();
        }

    }

    private void getNetworkData(){

        Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Only result 1 counts as success; a missing field reads as 0 and goes to the
                // failure branch.
                int result=response.optInt("result");
                // The whole reply is kept as text, so the same string can be parsed now and stored
                // as is.
                String info=response.toString();
                switch (result){
                    case 1:
                        parseData(info);
                        // A reply with no city is a failure: it is not cached and the retry shows.
                        if(mData==null||mData.isEmpty()){
                            showRetry();
                            break;
                        }
                        //保存携带数据
                        MyPrefUtils.putString(getApplicationContext(),"Application","allCity",info);
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), "获取城市列表失败", Toast.LENGTH_SHORT).show();
                        // The retry button appears only if no group has been parsed yet.
                        if(mData==null||mData.isEmpty()){
                            showRetry();
                        }
                        break;
                }
            }
        };

        Response.ErrorListener errorListener=new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "获取城市列表失败", Toast.LENGTH_SHORT).show();
                if(mData==null||mData.isEmpty()){
                    showRetry();
                }
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        JsonObjectCookieRequest jsonRequest = new JsonObjectCookieRequest("http://app.citylist.example/allCity.htm",params,listener,errorListener);
        // Lets Volley store the reply in its cache.
        jsonRequest.setShouldCache(true);

        addToRequestQueue(jsonRequest,mClazzTag);
        startQueue();

    }

    private void parseData(String json){

        // The top-level object is split into raw strings per key: "hots" holds an array of cities,
        // and "map" holds an object whose keys name the groups and whose values are city arrays.
        Map<String,String> allMap= TextTools.parserToMap(json);
        String hot=allMap.get("hots");
        String map=allMap.get("map");
        List<CityGroup> result=new ArrayList<CityGroup>();

        // The hot group goes in first so that it lands at index 0, where the adapter draws it as a
        // grid.
        CityGroup hotGroop=parseGroup("热门城市",hot);
        if(hotGroop!=null){
            result.add(hotGroop);
        }

        Map<String ,String> tmpMap=TextTools.parserToMap(map);
        // TreeMap orders the group keys by natural String order; for example, keys B, A, C become
        // A, B, C after the hot group.
        TreeMap<String,String> sortedMap=new TreeMap<String,String>(tmpMap);

        Iterator<String> it = sortedMap.keySet().iterator();
        while(it.hasNext()){
            String tmpKey=it.next();
            CityGroup tmpGroup=parseGroup(tmpKey,sortedMap.get(tmpKey));
            if(tmpGroup!=null){
                result.add(tmpGroup);
            }
        }

        // A parse that yields nothing leaves mData, the visible views and the index untouched,
        // which is why callers test mData afterwards to decide on retry.
        if(!result.isEmpty()){
            mData=result;
            showEntity();
            //展开全部
            for(int i=0;i<mData.size();i++){
                mPHEListView.expandGroup(i);
            }
            //更新索引
            mIndexToolView.setIndexs(mData);
        }

    }

    /**
     * Builds one group from a JSON array of objects with id and name; returns null for text that
     * is not a JSON array or when no entry carries an id.
     */
    private CityGroup parseGroup(String name,String json){
        // A group missing from the reply is no group either.
        if(json==null) return null;
        JSONArray jsonArray=null;
        try{
            jsonArray=new JSONArray(json);
        }catch (JSONException e){
            e.printStackTrace();
            return null;
        }

        CityGroup group=new CityGroup();
        group.setName(name);
        for(int i=0;i<jsonArray.length();i++){

            CityChild item=new CityChild();
            JSONObject object=jsonArray.optJSONObject(i);
            // A missing id reads as -1 and drops the entry; for example,
            // [{"id":5,"name":"X"},{"name":"Y"}] keeps only X.
            item.id=object.optInt("id",-1);
            item.name=object.optString("name");
            if(item.id!=-1){
                group.childs.add(item);
            }

        }

        // Empty groups come back as null, so callers skip them instead of showing a header with no
        // cities.
        if(group.childs.isEmpty()){
            group=null;
        }

        return group;

    }

    /**
     * Each of these three methods shows one of the loading bar, the content and the retry button,
     * and hides the other two.
     */
    private void showLoading(){
        mLoadingBar.setVisibility(View.VISIBLE);
        mEntityView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);
    }

    private void showRetry(){
        mLoadingBar.setVisibility(View.GONE);
        mEntityView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.VISIBLE);
    }

    private void showEntity(){
        mLoadingBar.setVisibility(View.GONE);
        mEntityView.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Draws group 0 as one row holding the hot grid and every other group as one text row per
     * city, reading mData on each call.
     */
    private class CityExpandableAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter{

        private SparseIntArray groupStatusMap=new SparseIntArray();

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mData.get(groupPosition).childs.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view=null;
            // The same grid view is returned on every call, so convertView is not used for this
            // group.
            if(groupPosition==0){
                if(mHotView==null){
                    mHotView= (SonGridView) getLayoutInflater().inflate(R.layout.item_selectcity_hot,null);
                    mHotView.setPadding(40,20,40,20);
                    mHotView.setNumColumns(3);
                    mHotView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selected(mHots.get(position));
                        }
                    });
                }
                if(mHotAdapter==null){
                    mHotAdapter=new HotAdapter();
                    mHotView.setAdapter(mHotAdapter);
                }
                // A freshly parsed mData carries a new hot list object, which is swapped in and
                // the grid refreshed; when it is the same list, the refresh is skipped.
                if(mData.get(groupPosition).childs!=mHots){
                    mHots=mData.get(groupPosition).childs;
                    mHotAdapter.notifyDataSetChanged();
                }
                view=mHotView;
            }else{
                TextView textView=new TextView(SelectCityActivity.this);
                textView.setText(mData.get(groupPosition).childs.get(childPosition).name);
                textView.setPadding(40,20,0,20);
                textView.setBackgroundResource(R.color.tou_config_content_bg);
                textView.setTextColor(getResources().getColor(R.color.tou_config_title_black));
                view=textView;
            }

            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Group 0 always reports one child, the grid, whatever its city count; any other group
            // of 4 cities reports 4.
            return groupPosition ==0 ?1:mData.get(groupPosition).childs.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // Reports zero groups while mData is still null, so the adapter can be attached before
            // any data arrives.
            return mData==null ?0:mData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final TextView textView=new TextView(SelectCityActivity.this);
            textView.setText(mData.get(groupPosition).name);
            textView.setPadding(40,20,0,20);
            textView.setBackgroundColor(Color.GRAY);
            textView.setBackgroundResource(R.color.tou_config_default_end_color);
            textView.setTextColor(getResources().getColor(R.color.tou_config_grey));
            return textView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        @Override
        public int getHeaderState(int groupPosition, int childPosition) {
            final int childCount = getChildrenCount(groupPosition);
            // 2: pushed up, 0: gone, 1: visible
            if (childPosition == childCount - 1) {
                return 2;
            } else if (childPosition == -1
                    && !mPHEListView.isGroupExpanded(groupPosition)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void configureHeader(View header, int groupPosition,
                                    int childPosition, int alpha) {
            ((TextView) header).setText(mData.get(groupPosition).name);
        }

        /**
         * Group click state is not tracked: the setter stores nothing and the getter always
         * returns -1.
         */
        @Override
        public void setGroupClickStatus(int groupPosition, int status) {
        }

        @Override
        public int getGroupClickStatus(int groupPosition) {
            return -1;
        }

    }

    /**
     * Feeds the hot grid from mHots, inflating a new text view for each cell.
     */
    private class HotAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // mHots stays null until group 0 is first drawn, so the grid starts empty.
            return mHots==null ?0:mHots.size();
        }

        @Override
        public Object getItem(int position) {
            return mHots.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView= (TextView) getLayoutInflater().inflate(R.layout.item_selectcity_hot_item,null);
            textView.setText(mHots.get(position).name);
            return textView;
        }

    }

}
