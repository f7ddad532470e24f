/*
 * Shows a row of channel tabs above a swipeable pager that holds one agent-list page per channel.
 * On first view creation it shows the tab list cached in shared preferences, then requests a fresh
 * list from the server. A reply with result 1 replaces the cache and goes through the same
 * parseTabs path, which rebuilds mAgentTabs, redraws the tab row, refreshes the pager and selects
 * the first tab. Tab clicks and page swipes both go through selectedTab, so the highlighted tab
 * follows the page on screen.
 */
package com.solrivik.bida.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseFragment;
import com.solrivik.bida.bean.AgentTab;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.network.JsonObjectCookieRequest;
import com.solrivik.utils.http.HttpProperties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentFragment extends BaseFragment {
	private static final String TAG = "AgentFragment";
	private static final String KEY_TABS = "tabs";

	private View mRootView;
	private Context mContext;

	private View mSearchView;
	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private AgentAdapter mAdapter;

	private List<AgentTab> mAgentTabs;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The views are inflated once and kept in mRootView. When the fragment's view is created
		// again, the same views are returned and init does not run again, so tabs are not fetched
		// a second time.
		if (mRootView == null) {
			mContext = getActivity();
			mRootView = inflater.inflate(R.layout.fragment_agent, container,
					false);

			mSearchView = mRootView.findViewById(R.id.agent_search);
			mTabLayout = (LinearLayout) mRootView
					.findViewById(R.id.agent_tabs);
			mViewPager = (ViewPager) mRootView
					.findViewById(R.id.agent_items);

			init();
		}

		return mRootView;
	}

	private void init() {
		mAgentTabs = new ArrayList<>();
		mAdapter = new AgentAdapter(getChildFragmentManager());

		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectedTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// To show the cache
		SharedPreferences sp = getActivity().getSharedPreferences("agentTabs",
				Context.MODE_PRIVATE);
		// On first run the cache is empty, so new JSONObject("") throws. The exception is only
		// logged, and the tab row stays empty until the network reply arrives.
		String tabs = sp.getString(KEY_TABS, "");
		try {
			parseTabs(new JSONObject(tabs));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// To show the real time data from the network
		getTabs();
	}

	private void getTabs() {
		String url = HttpProperties.getInstance(mContext).getPropValue(
				"website")
				+ HttpProperties.getInstance(mContext).getPropValue(
						"url.agentChannelList");

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				// A reply after the screen was left has no screen to go to.
				if (getActivity() == null) return;
				// A reply whose "result" is missing or not 1 is ignored, and so is any request
				// error, so the cached tabs stay on screen.
				int status = result.optInt("result", 0);
				if (status == 1) {
					// Cache the data, parse it and show it
					SharedPreferences sp = getActivity()
							.getSharedPreferences("agentTabs",
									Context.MODE_PRIVATE);
					sp.edit().putString(KEY_TABS, result.toString()).commit();

					parseTabs(result);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		JsonObjectCookieRequest request = new JsonObjectCookieRequest(url, null,
				listener, errorListener);
		BiDaApplication.getInstance().addToRequestQueue(request, TAG);
		BiDaApplication.getInstance().startQueue();
	}

	private void refreshTabs() {
		mTabLayout.removeAllViews();

		for (int i = 0; i < mAgentTabs.size(); i++) {
			AgentTab item = mAgentTabs.get(i);
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
					mContext).inflate(R.layout.agent_tab, null);
			TextView textView = (TextView) layout.findViewById(R.id.name);
			View view = layout.findViewById(R.id.line);
			textView.setText(item.name);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// The underline is 36 pixels wide per character of the name; for example, a
			// four-character name gets a 144-pixel line.
			params.width = item.name.length() * 36;
			view.setLayoutParams(params);

			final int position = i;
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedTab(position);
					mViewPager.setCurrentItem(position);
					mAdapter.notifyDataSetChanged();
				}
			});

			item.layout = layout;
			mTabLayout.addView(layout);
		}
	}

	/**
	 * First resets every tab to the normal text colour and a transparent underline, then colours
	 * the text and underline of the tab at position. A position outside the list leaves all tabs
	 * plain. Tabs whose layout has not been built yet are skipped.
	 */
	private void selectedTab(int position) {
		for (int i = 0; i < mAgentTabs.size(); i++) {
			AgentTab tab = mAgentTabs.get(i);
			if (tab.layout == null) {
				continue;
			}

			TextView textView = (TextView) tab.layout.findViewById(R.id.name);
			View view = tab.layout.findViewById(R.id.line);
			textView.setTextColor(getResources().getColor(R.color.agent_table));
			view.setBackgroundColor(getResources().getColor(
					R.color.config_transparent));

			if (i == position) {
				textView.setTextColor(getResources().getColor(
						R.color.agent_table_on));
				view.setBackgroundColor(getResources().getColor(
						R.color.agent_table_on));
			}
		}
	}

	private void parseTabs(JSONObject result) {
		try {
			// If "list" is missing, this throws before mAgentTabs is replaced, so the previous
			// tabs stay. An item lacking channelId or name is dropped, and the items after it move
			// up one position.
			JSONArray list = result.getJSONArray("list");

			mAgentTabs = new ArrayList<>();
			for (int i = 0; i < list.length(); i++) {
				try {
					JSONObject item = list.getJSONObject(i);
					AgentTab tab = new AgentTab();

					tab.channelId = item.getInt("channelId");
					tab.name = item.getString("name");

					mAgentTabs.add(tab);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			refreshTabs();
			// The adapter is notified only after mAgentTabs is replaced, because getCount and
			// getItemPosition read the new list.
			mAdapter.notifyDataSetChanged();
			selectedTab(0);
			mViewPager.setCurrentItem(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pages are fragments owned by the child fragment manager. getItemId keys them by channelId,
	 * so FragmentPagerAdapter looks up a channel's existing fragment by channel rather than by
	 * index after the tabs are reordered.
	 */
	private class AgentAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;

		public AgentAdapter(FragmentManager fm) {
			super(fm);

			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			AgentTab tab = mAgentTabs.get(position);

			Fragment fragment = new AgentListFragment();

			Bundle data = new Bundle();
			data.putInt("id", tab.channelId);
			data.putString("name", tab.name);

			fragment.setArguments(data);
			return fragment;
		}

		@Override
		public long getItemId(int position) {
			// Pages are kept under their channel, not their place.
			return mAgentTabs.get(position).channelId;
		}

		@Override
		public int getItemPosition(Object object) {
			// A page follows its channel to the channel's new place, and goes when it is gone.
			int channelId = ((Fragment) object).getArguments().getInt("id");
			for (int i = 0; i < mAgentTabs.size(); i++) {
				if (mAgentTabs.get(i).channelId == channelId) return i;
			}
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page's fragment in its own transaction, committed at once. The detached
			// fragment stays in the child fragment manager, so the adapter can find it by its item
			// id and reattach it when the channel comes back into view.
			fm.beginTransaction().detach((Fragment) object).commit();
		}

		@Override
		public int getCount() {
			return mAgentTabs.size();
		}
	}
}
