/*
 * Shows one coupon's details, lets the user choose how many to exchange for points, and requests
 * the exchange through an event bus. onCreate reads the coupon id and point balance from the
 * intent, registers with EventManager and posts a detail request. The reply arrives as an AckEvent
 * that stores mCouponItem and fills the views. The count controls and the confirm button do
 * nothing until mCouponItem is set, and they share num and mScores. Confirming in CustomDialog
 * posts the exchange request and shows a progress dialog that the reply or a six-second timer
 * closes; leaving the screen returns the balance under "jxScores".
 */
package com.solrivik.bida.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.model.CouponExchange;
import com.solrivik.bida.core.model.CouponItem;
import com.solrivik.bida.widget.ProgressDialog;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.utils.ToastUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponInfoActivity extends BaseActivity {
    /**
     * Coupon id from the extras, sent as "id" for the detail request and as "templateId" for the
     * exchange.
     */
    private int mId;
    /**
     * Point balance: lowered locally after a successful exchange and handed back to the caller
     * when the screen is left.
     */
    private int mScores=0;
    private TextView mMoney;
    private TextView mNeedScore;
    private TextView mUseRule;
    private TextView mAvailableDate;
    private TextView mBrief;
    private TextView mTxtScore;
    private Button mAffirm_exchange;

    private Button mAddBtn,mSubBtn;
    private EditText mNumEdit;
    private TextView mTotalNeedScore;

    private CouponItem mCouponItem;
    private CouponExchange mExchange;
    /**
     * Chosen coupon count; the listeners keep it between 0 and what mScores can pay for at
     * mCouponItem.needScore each.
     */
    int num=0;

    ProgressDialog progressDialog;


    /**
     * Fallback that closes the progress dialog after 6000 ms if no reply has closed it; ticks are
     * ignored. It is started only in exchangeConpon after progressDialog is assigned, and
     * cancelled in onDestroy.
     */
    private CountDownTimer timer = new CountDownTimer( 6000,1000 ) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            progressDialog.dismiss( );
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_info);
        Bundle bundle=getIntent().getExtras();
        // The caller must put both int extras; a missing int key reads as 0.
        mId=bundle.getInt("id");
        mScores=bundle.getInt("jxScores");
        initView();
        // Registering comes before the request is posted so this instance is already subscribed
        // when the reply is delivered.
        EventManager.getInstance().register(this);
        getCouponInfo(mId);

        /**
         * 兑换确认
         */
        mAffirm_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to exchange before the coupon info has arrived.
                if (mCouponItem == null) return;
                // A zero cost means num is 0 or needScore is 0. Example: num 3, needScore 50,
                // mScores 120 gives 150 > 120, so the second message is shown instead of the
                // dialog.
                if (num*mCouponItem.needScore==0) {
                    ToastUtils.show(CouponInfoActivity.this, "请输入一个大于0的数字！");

                } else if (num*mCouponItem.needScore>mScores){
                    ToastUtils.show(CouponInfoActivity.this, "积分不足，请核对兑换数量！");

                } else {
                    // Only the dialog's confirm button actually posts the exchange request.
                    new CustomDialog(CouponInfoActivity.this,R.style.dialogstyle,R.layout.customdialog).show();
                }
            }
        });
    }

    /**
     * Builds a one-entry parameter map and posts it; the answer comes back asynchronously as
     * ACK_GET_COUPON_INFO in onNormalAckEvent.
     */
    private synchronized void getCouponInfo(int id) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("id", String.valueOf(id));
        NetworkCallEvent callEvent = new NetworkCallEvent<Object>(
                EventSet.CALL_GET_COUPON_INFO, 0,params);
        EventManager.getInstance().postEvent(callEvent);

    }

    /**
     * 申请兑换优惠券
     */
    private synchronized void exchangeConpon(int id,int score) {
        // The score passed in is the total cost, num times needScore, computed by the caller at
        // confirm time.
        progressDialog=ProgressDialog.show(this,"正在兑换...");
        progressDialog.show();
        // Starts the six-second fallback that closes the dialog even when no reply arrives.
        timer.start();
        HashMap<String,String> params = new HashMap<>(2);
        params.put("templateId",String.valueOf(id));
        params.put("needScore",String.valueOf(score));
        NetworkCallEvent callEvent = new NetworkCallEvent<Object>(
                EventSet.CALL_GET_EXCHANGE_CONPON,
                0,params
        );
        EventManager.getInstance().postEvent(callEvent);
    }

    /**
     * Delivered on the main thread, so the handler updates views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        switch (event.eventId) {
            /*获取优惠券信息*/
            case EventSet.ACK_GET_COUPON_INFO:
                if (event.data != null && event.data instanceof CouponItem) {
                    // mCouponItem is stored whatever its result value, which unlocks the count
                    // controls; the detail views are filled only when result is 1.
                    mCouponItem = (CouponItem) event.data;
                    if (mCouponItem.result == 1 && mCouponItem != null){
                        mMoney.setText(String.valueOf(mCouponItem.money));
                        mNeedScore.setText(String.valueOf(mCouponItem.needScore));
                        mUseRule.setText(mCouponItem.useRule);
                        mAvailableDate.setText(mCouponItem.availableDate);
                        mBrief.setText(mCouponItem.brief);
                        mTxtScore.setText(String.valueOf(mScores));
                    }
                }
                break;

            /*兑换优惠券*/
            case EventSet.ACK_GET_EXCHANGE_CONPON:
                if (event.data != null && event.data instanceof CouponExchange){
                    mExchange = (CouponExchange) event.data;
                    if (mExchange.result == 1 ){
                        if (mExchange!= null){
                            // Closing here leaves the timer running; its later dismiss acts on the
                            // same dialog.
                            progressDialog.dismiss( );
                            // The balance is updated locally from the current count. Example:
                            // mScores 200, num 3, needScore 50 leaves 50, which is what back then
                            // returns.
                            mScores = mScores-num*mCouponItem.needScore;
                            mTxtScore.setText(String.valueOf(mScores));

                            /**
                             * 兑换优惠券成功，显示结果界面
                             */
                            Intent intent = new Intent(this, CouponExchangeResultActivity.class);
                            Bundle bundle=new Bundle();
                            bundle.putInt("money", mCouponItem.money);
                            bundle.putInt("num",num);
                            // availableDate must be at least seven characters long for
                            // substring(6, 7); the single character is passed as "s".
                            String s = mCouponItem.availableDate.substring(6, 7);
                            bundle.putString("s",s);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else if (mExchange.result == 0){
                        progressDialog.dismiss( );
                        ToastUtils.show(this,"兑换失败！请稍后重试。");
                    }
                }

                break;
        }
    }

    /**
     * Delivered on a background thread. Only error code 6 gets a message; other codes for this
     * event just close the dialog.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(AckErrEvent ev) {
        switch (ev.eventId) {
            case EventSet.ACK_ERR_EXCHANGE_CONPON:
                // This event only follows an exchange request, so progressDialog has been assigned
                // by then.
                progressDialog.dismiss( );
                if (ev.errCode == 6){
                    ToastUtils.show(CouponInfoActivity.this,"连接超时，请检查网络设置。");
                }

                break;
        }
    }

    /**
     * The tags let one listener class tell the two buttons apart.
     */
    private void initView() {
        /**
         * 兑换确认 初始化
         */
        mAddBtn=(Button)findViewById(R.id.addbt);
        mSubBtn=(Button)findViewById(R.id.subbt);
        mNumEdit=(EditText)findViewById(R.id.edt);
        mTotalNeedScore=(TextView)findViewById(R.id.ttt);
        mAddBtn.setTag("+");
        mSubBtn.setTag("-");
        //设置数字的输入类型为数字
        mNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        //设置数字的初始值
        mNumEdit.setText(String.valueOf(num));
        //调用这个函数，加载事件监听器
        setViewListener();
        // The detail views are looked up here but filled only when the detail reply arrives.
        mMoney = (TextView) findViewById(R.id.tv_money);
        mNeedScore = (TextView) findViewById(R.id.tv_needscore);
        mUseRule = (TextView) findViewById(R.id.tv_useRule);
        mAvailableDate = (TextView) findViewById(R.id.tv_availableDate);
        mBrief = (TextView) findViewById(R.id.tv_brief);
        mTxtScore = (TextView) findViewById(R.id.tv_score);
        mAffirm_exchange = (Button) findViewById(R.id.btn_affirm);
    }
    /**
     * 兑换确认 加载事件监听器
     */
    private void setViewListener(){
        mAddBtn.setOnClickListener(new OnButtonClickListener());
        mSubBtn.setOnClickListener(new OnButtonClickListener());
        mNumEdit.addTextChangedListener(new OnTextChangeListener());
    }
    /**
     * Shared by both step buttons; it ignores clicks until the coupon details are known, and an
     * empty field resets the count to 0.
     */
    class OnButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (mCouponItem == null) return;
            String numString = mNumEdit.getText().toString();
            if (numString != null && !numString.equals("")) {
                // The button tagged "+" raises num by one; the limit checks then undo the step if
                // it goes past the balance.
                if (v.getTag().equals("+")) {
                    num++;
                    if (num < 0) {
                        num--;
                        ToastUtils.show(CouponInfoActivity.this, "请输入一个大于0的数字！");
                    } else if (num*mCouponItem.needScore>mScores){
                        num--;
                        ToastUtils.show(CouponInfoActivity.this, "积分不足，请核对兑换数量！");
                    }else {
                        // Setting the text fires afterTextChanged, which parses the same value
                        // again and leaves num unchanged.
                        mNumEdit.setText(String.valueOf(num));
                        mTotalNeedScore.setText(String.valueOf(num*mCouponItem.needScore));
                    }
                } else if (v.getTag().equals("-")) {
                    // The button tagged "-" lowers num by one, not below zero.
                    num--;
                    if (num < 0) {
                        num++;
                        ToastUtils.show(CouponInfoActivity.this, "请输入一个大于0的数字！");
                    } else if (num*mCouponItem.needScore>mScores) {
                        ToastUtils.show(CouponInfoActivity.this, "积分不足，请核对兑换数量！");
                    } else {
                        mNumEdit.setText(String.valueOf(num));
                        mTotalNeedScore.setText(String.valueOf(num*mCouponItem.needScore));
                    }
                }
            }else {
                // An empty field is treated as a count of zero and shown as "0".
                num=0;
                mNumEdit.setText("0");
            }
        }
    }

    /**
     * Parses each edit of the count field and caps the count at what the balance can pay for.
     */
    class OnTextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            if (mCouponItem == null) return;
            String numString = s.toString();
            if (numString != null && !numString.equals("")) {
                // The field accepts only digits; more than nine of them are more than any balance
                // covers, and the cost is compared as a long so it cannot wrap.
                int numInt = numString.length() > 9 ? Integer.MAX_VALUE : Integer.parseInt(numString);
                if (numInt < 0) {
                    Toast.makeText(CouponInfoActivity.this,"请输入一个大于0的数字",Toast.LENGTH_SHORT).show();
                } else {
                    // Moves the cursor to the end of the field so further typing appends digits.
                    mNumEdit.setSelection(mNumEdit.getText().toString().length());
                    num = numInt;
                    if ((long) num*mCouponItem.needScore>mScores) {
                        // Caps the count at the largest affordable value. Example: mScores 120,
                        // needScore 50, typed 5 gives 250 > 120, so num becomes 2 and the total
                        // shows 100. The setText call re-enters this method with "2", which passes
                        // the check, so the re-entry stops there.
                        num = mScores/mCouponItem.needScore;
                        mNumEdit.setText(String.valueOf(num));
                        mTotalNeedScore.setText(String.valueOf(num*mCouponItem.needScore));
                        ToastUtils.show(CouponInfoActivity.this,"积分不足，请核对兑换数量！");
                    }else {
                        mTotalNeedScore.setText(String.valueOf(num*mCouponItem.needScore));
                    }

                }
            }else {
                // An empty field counts as zero; a zero cost is never above the balance unless
                // mScores is negative, so the total normally shows 0.
                num=0;
                if (num*mCouponItem.needScore>mScores) {
                    num = mScores/mCouponItem.needScore;
                    mNumEdit.setText(String.valueOf(num));
                    mTotalNeedScore.setText(String.valueOf(num*mCouponItem.needScore));
                    ToastUtils.show(CouponInfoActivity.this,"积分不足，请核对兑换数量！");
                }else {
                    mTotalNeedScore.setText(String.valueOf(num*mCouponItem.needScore));
                }
            }
        }
    }

    /**
     * The toolbar back button does what onBackPressed does: returns the balance, closes any
     * progress dialog and finishes.
     */
    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        getLayoutInflater().inflate(R.layout.toolbar_activity_myscores, toolbar);
        toolbar.findViewById(R.id.lv_my_scores_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("jxScores",mScores);
                setResult(RESULT_OK, intent);

                if (progressDialog!=null) {
                    progressDialog.dismiss();
                }
                CouponInfoActivity.this.finish();
            }
        });
    }

    /**
     * One result Intent reused by both back paths; each puts the current mScores before setResult.
     */
    Intent intent=new Intent();

    @Override
    public void onBackPressed() {
        /**
        * 返回给我的积分兑换优惠券界面的数值
        * */
        intent.putExtra("jxScores",mScores);
        setResult(RESULT_OK, intent);

        // Closes a still-open progress dialog before the activity goes away.
        if (progressDialog!=null) {
            progressDialog.dismiss();
        }
        super.onBackPressed();
    }

    /**
     * Cancelling the timer stops a later onFinish from touching the dialog, and unregistering
     * stops further event delivery to this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        EventManager.getInstance().unregister(this);
    }


    /**
     * Confirmation dialog; as an inner class it reads mId, num and mCouponItem at click time, not
     * when it is created.
     */
    public class CustomDialog extends Dialog implements View.OnClickListener {
        private Button cancelBtn;
        private Button confirmBtn;
        Context context;
        int layoutRes;// 布局文件

        /**
         * This constructor leaves layoutRes at its default of 0.
         */
        public CustomDialog(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * 自定义主题及布局的构造方法
         */
        public CustomDialog(Context context, int theme, int resLayout) {
            super(context, theme);
            this.context = context;
            this.layoutRes = resLayout;
        }

        public CustomDialog(Context context, int resLayout) {
            super(context);
            this.context = context;
            this.layoutRes = resLayout;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The layout must contain confirm_btn and cancel_btn, since both are looked up and
            // given listeners right away.
            setContentView(layoutRes);
            confirmBtn = (Button) findViewById(R.id.confirm_btn);
            cancelBtn = (Button) findViewById(R.id.cancel_btn);

            confirmBtn.setTextColor(getContext().getResources().getColor(R.color.homebannertext));
            cancelBtn.setTextColor(getContext().getResources().getColor(R.color.date_text));

            confirmBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
        }

        /**
         * 点击监听
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm_btn:
                    // The total cost is computed from the current count when the button is
                    // pressed, then the dialog closes while the request runs.
                    exchangeConpon(mId,num*mCouponItem.needScore);
                    dismiss();
                    break;
                case R.id.cancel_btn:
                    dismiss();
                    break;
                default:
                    break;
            }

        }
    }
}
