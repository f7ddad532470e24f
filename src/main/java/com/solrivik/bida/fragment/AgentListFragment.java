/*
 * Shows one channel's agents in a pull-to-refresh list whose first row is an auto-scrolling advert
 * pager. onCreate shows this channel's cached first page and requests page 1. Each reply goes
 * through parseData, which replaces or extends mAgents, replaces mAdvertises and calls refresh.
 * IsGetting allows only one request at a time. Pull-to-refresh asks for page 1 again, and reaching
 * the list end asks for the next page when the server reported one. A timer posts to a main-thread
 * handler every two seconds to advance the adverts, and onDestroy cancels it.
 */
package com.solrivik.bida.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseFragment;
import com.solrivik.bida.activity.AgentActivity;
import com.solrivik.bida.activity.WebActivity;
import com.solrivik.bida.bean.Advertise;
import com.solrivik.bida.bean.Agent;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.network.JsonObjectCookieRequest;
import com.solrivik.utils.http.HttpProperties;
import com.solrivik.bida.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentListFragment extends BaseFragment {
	private static final String TAG = "AgentListFragment";
	/** Set while this channel's request is in flight; a second request is refused until it answers. */
	private boolean IsGetting = false;

	private View mRootView;
	private Context mContext;

	private int mId;
	private String mName;
	/**
	 * Set from the reply's "nextPage" flag in parseData; it gates loading more on scroll.
	 */
	private boolean hasNext = false;
	/**
	 * The page number of the last successful reply; the next scroll load asks for this plus one.
	 */
	private int mCurrentPager = 1;

	private PullToRefreshListView mAgentListView;
	private AgentListAdapter mListAdapter;

	private View mAdvertiseView;
	private ViewPager mAdvertisePager;
	private LinearLayout mAdvPointLayout;
	private AdvAdapter mAdvAdapter;
	private Timer mAdvTimer;
	private Handler mHandler;

	private List<Agent> mAgents;
	private List<Advertise> mAdvertises;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();

		mName = getArguments().getString("name");
		mId = getArguments().getInt("id");

		mAgents = new ArrayList<>();
		mAdvertises = new ArrayList<>();

		// The handler is created on the main thread, so the timer thread's messages move the pager
		// there. For example, with three adverts on index 2, (2 + 1) % 3 gives 0, so the pager
		// jumps back to the first advert without animation; other steps animate. With one advert
		// or none, nothing moves.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if ((mAdvertisePager != null)
						&& (mAdvertises.size() > 1)) {
					int index = (mAdvertisePager.getCurrentItem() + 1)
							% mAdvertises.size();
					if (index == 0) {
						mAdvertisePager.setCurrentItem(index, false);
					} else {
						mAdvertisePager.setCurrentItem(index);
					}
				}
			}
		};

		mAdvTimer = new Timer();
		// The first tick comes after 2000 ms, then one every 2000 ms until onDestroy cancels the
		// timer.
		mAdvTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 2000, 2000);

		// To show the cache
		SharedPreferences sp = mContext.getSharedPreferences("AgentListFragment", Context.MODE_PRIVATE);
		// The cache key is the channel id as a string, so every channel keeps its own entry in one
		// preferences file.
		String cache = sp.getString("" + mId, "");
		if (!cache.isEmpty()) {
			try {
				// This runs before onCreateView, so refresh finds no adapters yet and only fills
				// the lists. The views show that data when onCreateView calls refresh.
				parseData(new JSONObject(cache), true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// To show the real time data from the network
		getNetworkData(mId, 0, 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_agentlist, container, false);

		mAgentListView = (PullToRefreshListView) mRootView.findViewById(R.id.agents);
		mListAdapter = new AgentListAdapter();
		mAgentListView.setAdapter(mListAdapter);

		mAgentListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// If a request is already in flight, getNetworkData returns false, and the spinner
				// must be closed here. Otherwise the reply or error callback closes it.
				if (!getNetworkData(mId, 0, 1)) {
					mAgentListView.onRefreshComplete();
				}
			}
		});
		mAgentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Reaching the end of the list loads the next page only if the server reported
				// one; the page counter moves when that page's reply arrives.
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& hasNext) {
					getNetworkData(mId, 0, mCurrentPager + 1);
				}
			}
		});
		mAgentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Row 0 of the list is the advert header, so agents start at position 1.
				if (position == 0) {
					return;
				}
				Intent intent=new Intent(mContext,AgentActivity.class);
				intent.putExtra("id",mAgents.get(position-1).userId);
                Log.i("test", "userId=" + mAgents.get(position - 1).userId);
				mContext.startActivity(intent);
			}
		});

		// The advert header is inflated with no parent and served by AgentListAdapter as row 0, so
		// the adverts scroll away with the list.
		mAdvertiseView = inflater
				.inflate(R.layout.advertise, null);
		mAdvertisePager = (ViewPager) mAdvertiseView
				.findViewById(R.id.adv);
		mAdvPointLayout = (LinearLayout) mAdvertiseView
				.findViewById(R.id.point);
		mAdvAdapter = new AdvAdapter();
		mAdvertisePager.setAdapter(mAdvAdapter);
		mAdvertisePager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// The dot row is rebuilt on each page selection: one 15-pixel dot per
						// advert, white for the current page and grey for the rest, with a
						// 15-pixel gap left of every dot but the first.
						mAdvPointLayout.removeAllViews();

						for (int i = 0; i < mAdvertises.size(); i++) {
							View view = new View(mContext);
							if (i == position) {
								view.setBackgroundResource(R.drawable.shape_point_white);
							} else {
								view.setBackgroundResource(R.drawable.shape_point_grey);
							}

							mAdvPointLayout.addView(view);
							// The params are read after addView, because the LinearLayout supplies
							// LinearLayout.LayoutParams when the child is added; before that,
							// getLayoutParams returns null.
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
									.getLayoutParams();
							layoutParams.width = 15;
							layoutParams.height = 15;
							layoutParams.bottomMargin = 15;
							if (i != 0) {
								layoutParams.leftMargin = 15;
							}
							view.setLayoutParams(layoutParams);
						}
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		refresh();

		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel stops further ticks, and purge drops the cancelled task from the timer's queue.
		if (mAdvTimer != null) {
			mAdvTimer.cancel();
			mAdvTimer.purge();
		}
	}

	/**
	 * Returns false without sending anything while IsGetting is set, and true once the request is
	 * queued. Both callbacks clear IsGetting, so a request that never answers would block every
	 * later load.
	 */
	private synchronized boolean getNetworkData(final int id, final int cityId,
			final int pageIndex) {
		if (IsGetting) {
			return false;
		}
		IsGetting = true;

		String url = HttpProperties.getInstance(mContext).getPropValue(
				"website")
				+ HttpProperties.getInstance(mContext).getPropValue(
						"url.agentList");

		final String key = "" + id;
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				// Cleared before anything else, so a refresh or scroll triggered while this reply
				// is handled can start the next request.
				IsGetting = false;
				
				// The view may be gone or not yet built when the reply arrives, hence the null
				// check.
				if(mAgentListView!=null){
					mAgentListView.onRefreshComplete();
				}

				int status = result.optInt("result", 0);
				if (status == 1) {
					// The counter follows the page that answered, so a refresh starts the paging again.
					mCurrentPager = pageIndex;
					// Only page 1 is cached, and it replaces the list. For example, a reply to
					// page 3 is appended and leaves the cached page 1 unchanged.
					if (pageIndex <= 1) {
						// Cache the first page data, parse it and show it; mContext still holds
						// when the screen was left before the reply.
						SharedPreferences sp = mContext
								.getSharedPreferences("AgentListFragment",
										Context.MODE_PRIVATE);
						sp.edit().putString(key, result.toString()).commit();
						parseData(result, true);
					} else {
						// Parse the data and show it
						parseData(result, false);
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				IsGetting = false;
				if(mAgentListView!=null){
					mAgentListView.onRefreshComplete();
				}
			}
		};

		Map<String, String> params = new HashMap<>();
		params.put("channelId", "" + id);
		params.put("cityId", "" + cityId);
		params.put("pageIndex", "" + pageIndex);

		JsonObjectCookieRequest request = new JsonObjectCookieRequest(url, params,
				listener, errorListener);
		BiDaApplication.getInstance().addToRequestQueue(request, TAG);
		BiDaApplication.getInstance().startQueue();

		return true;
	}

	/**
	 * Only a reply with result 1 changes the data, but refresh runs in every case. Unreadable list
	 * entries are skipped. A missing number becomes -1 and a missing string becomes "", so star is
	 * -1 when absent. If "list" is missing, the agents keep their old contents. The adverts are
	 * replaced whenever "advs" parses, on appended pages too.
	 */
	private void parseData(JSONObject result, boolean isClear) {
		int status = result.optInt("result", 0);
		if (status == 1) {
			hasNext = result.optInt("nextPage", 0) == 1;

			try {
				JSONArray agentArray = result.getJSONArray("list");
				List<Agent> agents = new ArrayList<>();
				for (int i = 0; i < agentArray.length(); i++) {
					JSONObject agentObject;
					try {
						agentObject = agentArray.getJSONObject(i);
					} catch (JSONException e) {
						continue;
					}
					Agent agent = new Agent();
					
					agent.userId = agentObject.optInt("userId", -1);
					agent.scores = agentObject.optInt("scores", -1);
					agent.tCoins = agentObject.optInt("tCoins", -1);
					agent.validStatus = agentObject.optInt("validStatus", -1);

					agent.realname = agentObject.optString("realname", "");
					agent.nickname = agentObject.optString("nickname", "");
					agent.avatar = agentObject.optString("avatar", "");
					agent.city = agentObject.optString("city", "");
					agent.institution = agentObject.optString("institution", "");
					agent.toWorkDate = agentObject.optString("toWorkDate", "");

					agent.star = agentObject.optDouble("star", -1);

					agents.add(agent);
				}
				if (isClear) {
					mAgents.clear();
				}
				mAgents.addAll(agents);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				JSONArray advArray = result.getJSONArray("advs");
				List<Advertise> advs = new ArrayList<>();
				for (int i = 0; i < advArray.length(); i++) {
					JSONObject advertiseObject;
					try {
						advertiseObject = advArray.getJSONObject(i);
					} catch (JSONException e) {
						continue;
					}
					Advertise advertise = new Advertise();

					advertise.imgUrl = advertiseObject.optString("imgUrl", "");
					advertise.linkUrl = advertiseObject
							.optString("linkUrl", "");
					advertise.title = advertiseObject.optString("title", "");

					advs.add(advertise);
				}
				mAdvertises.clear();
				mAdvertises.addAll(advs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		refresh();
	}

	private void refresh() {
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
		if (mAdvAdapter != null) {
			// mAdvertisePager is set in the same step as mAdvAdapter, so it is non-null here. With
			// no adverts the header pager is hidden, but its row stays in the list.
			if (mAdvertises.size() == 0) {
				mAdvertisePager.setVisibility(View.GONE);
			} else {
				mAdvertisePager.setVisibility(View.VISIBLE);
				mAdvAdapter.notifyDataSetChanged();
			}
		}

	}

	private class AdvAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mAdvertises.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// New adverts: every page is made again with its own picture and link.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh image view is made for each page, because getItemPosition returns
			// POSITION_NONE and every page is rebuilt after a data change.
			ImageView imageView = (ImageView) LayoutInflater.from(mContext)
					.inflate(R.layout.home_advertise, null);
			String imgUrl = mAdvertises.get(position).imgUrl;
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.showImageForEmptyUri(R.drawable.icon_default)
					.showImageOnFail(R.drawable.icon_default)
					.showImageOnLoading(R.drawable.icon_default).build();
			ImageLoader.getInstance()
					.displayImage(imgUrl, imageView, options);

			final String linkUrl = mAdvertises.get(position).linkUrl;
			final String title = mAdvertises.get(position).title;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    Intent intent=new Intent(mContext, WebActivity.class);
                    intent.putExtra("linkUrl", linkUrl);
                    intent.putExtra("title", title);
					startActivity(intent);
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private class AgentListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra row for the advert header, so an empty agent list still shows one row.
			return mAgents.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The header row has no agent and reports 0 as its item.
			return position == 0 ? 0 : mAgents.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				return mAdvertiseView;
			} else {
				// Each agent row is inflated anew on every call, so the star row below always
				// starts empty.
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.agent_item, null);
				ImageView avatarView = (ImageView) view
						.findViewById(R.id.avatar);
				LinearLayout starLayout = (LinearLayout) view
						.findViewById(R.id.star);
				TextView nameView = (TextView) view.findViewById(R.id.name);
				TextView institutionView = (TextView) view
						.findViewById(R.id.institution);
				TextView toworkdateView = (TextView) view
						.findViewById(R.id.toworkdate);

				Agent agent = mAgents.get(position - 1);
				String avatarUrl = agent.avatar;
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.showImageForEmptyUri(R.drawable.user_default)
						.showImageOnFail(R.drawable.user_default)
						.showImageOnLoading(R.drawable.user_default).build();
				ImageLoader.getInstance().displayImage(avatarUrl, avatarView,
						options);
				nameView.setText(agent.nickname.isEmpty() ? agent.realname : agent.nickname);
				institutionView.setText(agent.institution);
				try {
					int year = Calendar.getInstance().get(Calendar.YEAR);
					int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
					// toWorkDate is read as year-month. Any parse failure, such as an empty
					// string, no dash or a non-number, falls to the catch and shows one year.
					String[] date = agent.toWorkDate.split("-");
					int startYear = Integer.valueOf(date[0]);
					int startMonth = Integer.valueOf(date[1]);
					// Months worked divided by 12 and rounded half up. For example, 18 months
					// gives 1.5 + 0.5 = 2.0, so 2 years, while 17 months gives about 1.92, so 1.
					// Five months gives about 0.92, which becomes 0 and is then raised to the
					// minimum of 1.
					int toworkdate = (int) (((year - startYear) * 12 + (month - startMonth)) / 12.0 + 0.5);
					toworkdate = (toworkdate < 1) ? 1 : toworkdate;
					toworkdateView.setText(toworkdate + "年从业经验");
				} catch (Exception e) {
					toworkdateView.setText(1 + "年从业经验");
				}

				// Five stars, with star i lit while i is below the rating. For example, a rating
				// of 3.5 lights stars 0 to 3, four in all, and a missing rating of -1 lights none.
				for (int i = 0; i < 5; i++) {
					ImageView imageView = new ImageView(mContext);
					if (i < agent.star) {
						imageView.setImageResource(R.drawable.agent_star_light);
					} else {
						imageView.setImageResource(R.drawable.agent_star);
					}
					starLayout.addView(imageView);
					// As with the advert dots, the params exist only after the image is added to
					// the LinearLayout.
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
							.getLayoutParams();
					layoutParams.leftMargin = 10;
					imageView.setLayoutParams(layoutParams);
				}

				return view;
			}
		}
	}
}
