/*
 * Shows the outcome of a coupon exchange from three intent extras: the coupon count, the amount,
 * and the validity in months under the key "s". When all three are absent the result text is
 * hidden; otherwise one sentence describes the coupons. A button opens MyCouponActivity, and the
 * toolbar's back icon closes the screen.
 */
package com.solrivik.bida.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.widget.ProgressDialog;
import com.solrivik.utils.IntentUtils;

public class CouponExchangeResultActivity extends BaseActivity {

    private TextView mTvResult;
    private Button mBtnMyCoupon;
    private int mNum;
    private int mMoney;

    private String validity;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_exchange_result);
        Bundle bundle = getIntent().getExtras();
        mNum = bundle.getInt("num");
        mMoney = bundle.getInt("money");
        validity = bundle.getString("s");
        mTvResult = (TextView) findViewById(R.id.tv_exchange_result);
        mBtnMyCoupon = (Button) findViewById(R.id.btn_my_coupon);
        // Missing int extras read as 0 and a missing string as null, so an intent with none of
        // them hides the text.
        if (mNum == 0 && mMoney == 0 && validity == null) {
            mTvResult.setVisibility(View.INVISIBLE);
        } else {
            // Example: num 2, money 50 and validity "3" give a sentence saying 2 coupons of 50
            // yuan, valid for 3 months.
            mTvResult.setText("您已获得" + mNum + "张" + mMoney + "元的保险优惠券，有效期" + validity + "个月，" +
                    "您可以在有效期内使用此优惠券，抵扣保险费用，过期无效。");
        }

        mBtnMyCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(CouponExchangeResultActivity.this, MyCouponActivity.class);
            }
        });
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        // Reuses the my-scores toolbar layout, whose back icon closes this screen.
        getLayoutInflater().inflate(R.layout.toolbar_activity_myscores, toolbar);
        toolbar.findViewById(R.id.lv_my_scores_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
