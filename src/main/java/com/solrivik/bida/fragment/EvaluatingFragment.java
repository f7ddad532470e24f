/*
 * Runs a five-page needs questionnaire inside a NoScrollViewPager and submits the answers over the
 * event bus. initData builds the page list, the adapter and the click handlers, and relies on the
 * pager and two buttons bound in initView. Both buttons share mCurrentPage, which tracks the shown
 * page and goes one past the end when submission starts. The answers are joined with commas into a
 * single "result" parameter and posted as a network call. The reply comes back through
 * onEvaluatingAckEvent on a background thread or through onEvaluatingAckErrEvent, and either one
 * clears mIsSubmitting.
 */
package com.solrivik.bida.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solrivik.base.log.Logger;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseFragment;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.activity.WebActivity;
import com.solrivik.bida.core.model.RequirementTestResult;
import com.solrivik.bida.viewpager.BasePager;
import com.solrivik.bida.viewpager.EvaTopicFivePager;
import com.solrivik.bida.viewpager.EvaTopicFourPager;
import com.solrivik.bida.viewpager.EvaTopicOnePager;
import com.solrivik.bida.viewpager.EvaTopicThreePager;
import com.solrivik.bida.viewpager.EvaTopicTwoPager;
import com.solrivik.bida.viewpager.NoScrollViewPager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EvaluatingFragment extends BaseFragment {

    private Button mButtonNext;
    private Button mButtonLast;
    private NoScrollViewPager mViewPager;
    /**
     * Pages in display order; an index here matches both the pager position and mCurrentPage.
     */
    private ArrayList<BasePager> mPagers;
    /**
     * Index of the shown page, 0 to 4, or 5 once the last answer has been accepted and submission
     * starts.
     */
    private int mCurrentPage;
    /**
     * Set while the answers are on their way, so another tap on the last page sends them once.
     */
    private volatile boolean mIsSubmitting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so the acknowledgement handlers below can receive events; the matching
        // unregister in onDestroy stops events from reaching a destroyed fragment.
        EventManager.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(this);
    }

    @Override
    public View initView() {

        View view = View.inflate(mActivity, R.layout.fragment_evaluating, null);

        mViewPager = (NoScrollViewPager) view.findViewById(R.id.vp_content);
        mButtonNext = (Button) view.findViewById(R.id.btn_next_eva);
        mButtonLast = (Button) view.findViewById(R.id.btn_last_eva);
        return view;
    }

    @Override
    public void initData() {
        // The order of adds fixes the question order and the order of answers in the submitted
        // string.
        mPagers = new ArrayList<>();

        mPagers.add(new EvaTopicOnePager(mActivity));
        mPagers.add(new EvaTopicTwoPager(mActivity));
        mPagers.add(new EvaTopicThreePager(mActivity));
        mPagers.add(new EvaTopicFourPager(mActivity));
        mPagers.add(new EvaTopicFivePager(mActivity));


        // 给vp设置adapter
        mViewPager.setAdapter(new ContentAdapter());

       //点击下一步
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the fourth page (index 3, size 5 minus 2) the button switches to the finish
                // label ahead of the move to the last page; the switch happens before the answer
                // check below.
                if (mCurrentPage == mPagers.size() - 2) {
                    mButtonNext.setText("完成");
                    Logger.d("Fragmenttttttttttttttttttttttt", "tag: " + mCurrentPage);
                }
                // Advances first, then checks the page just left through mCurrentPage - 1; an
                // unanswered page steps the counter back and shows a prompt instead of moving.
                // Once the counter is 5, this block is skipped.
                if (mCurrentPage < mPagers.size()) {
                    mCurrentPage = mCurrentPage + 1;
                    Logger.d("Fragment", "tag: " + mCurrentPage);
                    if (mPagers.get(mCurrentPage - 1).getResult() == "") {
                        mCurrentPage--;
                        ToastUtils.show(mActivity, "请选择您的答案！");
                    } else {
                        mButtonLast.setVisibility(View.VISIBLE);
                        mViewPager.setCurrentItem(mCurrentPage,false);
                    }

                }
                // Reached when the last page (index 4) was answered and the counter became 5;
                // mIsSubmitting keeps repeated taps from posting again until an ack or an error
                // clears it.
                if (mCurrentPage == mPagers.size() && !mIsSubmitting) {
                    mIsSubmitting = true;
                    // Joins every page's answer in order, with commas between and none trailing;
                    // for example, answers A, B, C, D, E give "A,B,C,D,E".
                    StringBuffer results=new StringBuffer();
                    for (int i = 0; i < mCurrentPage; i++) {
                        if(i<mCurrentPage-1){
                            results.append(mPagers.get(i).getResult()).append(",");
                        }else {
                            results.append(mPagers.get(i).getResult());
                        }

            }
                    Map<String, String> param = new HashMap<>(1);
                    param.put("result", results.toString());
                    // The subscribers below clear mIsSubmitting on ACK_SEND_REQUIREMENT_RESULT or
                    // ACK_ERR_SEND_REQUIREMENT_RESULT.
                    final NetworkCallEvent callEvent =
                            new NetworkCallEvent<>(EventSet.CALL_SEND_REQUIREMENT_RESULT, 0, param);
                    EventManager.getInstance().postEvent(callEvent);
                }
            }
        });


        mButtonLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page; from the submitted state (5) this lands on the last page.
                // Reaching 0 hides the back button, and pages 1 to 3 restore the next label, while
                // page 4 keeps the finish label.
                mCurrentPage = mCurrentPage - 1;
                mViewPager.setCurrentItem(mCurrentPage,false);
                if (mCurrentPage == 0) {
                    mButtonLast.setVisibility(View.INVISIBLE);
                } else if (mCurrentPage < 4) {
                    mButtonNext.setText("下一步");
                }
            }
        });


        // setCurrentItem calls from the buttons trigger this listener; the first page is never
        // selected through it, so its initData is called directly at the end of this method.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //选中哪一个页面
            @Override
            public void onPageSelected(int position) {
                // Fires on every selection, so a page's initData runs again each time the page is
                // shown again.
                BasePager pager = mPagers.get(position);
                pager.initData();
            }

            //页面正在被滑动
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            //页面状态发生变化回调
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //向页面加载初始数据
        mPagers.get(0).initData();
    }

    /**
     * Each page object is the page's own root view, so isViewFromObject compares by identity and
     * destroyItem just detaches it; the same view is added back when the page returns.
     */
    class ContentAdapter extends PagerAdapter {
        //获得页面的总数
        @Override
        public int getCount() {
            return mPagers.size();
        }

        //判断view=container中instantiateItem里返回的数据
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        //初始化每个页面, 将每个Pager对像的mRootView添加到container中, 并且返回每个Pager对象的mRootView
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
                BasePager pager = mPagers.get(position);
                View root = pager.mRootView;
                container.addView(root);
                return root;

        }

        //移除viewpager里面的一个对象
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
        }
    }

    /**
     * Runs on a background thread, which is why mIsSubmitting is volatile. Result 1 opens the
     * returned href in WebActivity under the linkUrl extra and finishes the host activity; result
     * 2 shows a login prompt; any other code only clears the flag.
     */
    @Subscribe(
            sticky = false,
            threadMode = ThreadMode.BACKGROUND)
    public void onEvaluatingAckEvent(final AckEvent event) {
        if (event.eventId == EventSet.ACK_SEND_REQUIREMENT_RESULT) {
            mIsSubmitting = false;
            if (event.data instanceof RequirementTestResult) {
                RequirementTestResult rltResult = (RequirementTestResult) event.data;
                //校验结果
                if (rltResult.result == 1) {
                    Intent intent = new Intent(mActivity, WebActivity.class);
                    intent.putExtra("linkUrl",rltResult.href);
                    startActivity(intent);
                    mActivity.finish();
                }
                if (rltResult.result == 2) {
                    // 2-未登录
                    ToastUtils.show(getActivity(), "请登录后再进行需求测评！");
                }

            }
        }
        else if (event.eventId == EventSet.ACK_GET_REQUIREMENT_ANALYSIS) {
        }
    }

    /**
     * Uses the default thread mode; clearing mIsSubmitting after a failed submission lets the next
     * tap on the finish button send the answers again.
     */
    @Subscribe
    public void onEvaluatingAckErrEvent(AckErrEvent event) {
        if (event.eventId == EventSet.ACK_ERR_SEND_REQUIREMENT_RESULT) {
            mIsSubmitting = false;

        } else if (event.eventId == EventSet.ACK_ERR_GET_REQUIREMENT_ANALYSIS) {
        }
    }

}
