/*
 * Runs a five-question risk questionnaire on a ViewFlipper, one page per question with four answer
 * views each. Each answer stores its option number, 1 to 4, in that question's test field. Answers
 * to the first four questions slide to the next page, and an answer to the fifth opens a result
 * dialog. The dialog turns the sum of the five scores into one of three profiles, then either
 * closes the screen or clears the scores and returns to the first page.
 */
package com.solrivik.bida.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;

/**
 * 风险测评
 */
public class RiskTestActivity extends BaseActivity implements View.OnClickListener {
	private ViewFlipper mFlipper;
	/**
	 * Score for each of questions one to five, 0 until answered. The last digit of the option id
	 * gives the score, so risk23 sets test2 to 3.
	 */
	private int test1 = 0;
	private int test2 = 0;
	private int test3 = 0;
	private int test4 = 0;
	private int test5 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_risktest);
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		// These in and out animations play on each showNext, which gives the page its slide.
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(
				RiskTestActivity.this, R.anim.anim_right_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(
				RiskTestActivity.this, R.anim.anim_left_out));
		findViewById(R.id.risk11).setOnClickListener(this);
		findViewById(R.id.risk12).setOnClickListener(this);
		findViewById(R.id.risk13).setOnClickListener(this);
		findViewById(R.id.risk14).setOnClickListener(this);
		findViewById(R.id.risk21).setOnClickListener(this);
		findViewById(R.id.risk22).setOnClickListener(this);
		findViewById(R.id.risk23).setOnClickListener(this);
		findViewById(R.id.risk24).setOnClickListener(this);
		findViewById(R.id.risk31).setOnClickListener(this);
		findViewById(R.id.risk32).setOnClickListener(this);
		findViewById(R.id.risk33).setOnClickListener(this);
		findViewById(R.id.risk34).setOnClickListener(this);
		findViewById(R.id.risk41).setOnClickListener(this);
		findViewById(R.id.risk42).setOnClickListener(this);
		findViewById(R.id.risk43).setOnClickListener(this);
		findViewById(R.id.risk44).setOnClickListener(this);
		findViewById(R.id.risk51).setOnClickListener(this);
		findViewById(R.id.risk52).setOnClickListener(this);
		findViewById(R.id.risk53).setOnClickListener(this);
		findViewById(R.id.risk54).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Case order does not matter. The id alone decides which field is set and whether the
		// flipper advances or the result is shown.
		switch (v.getId()) {
		case R.id.risk11:
			test1 = 1;
			mFlipper.showNext();
			break;
		case R.id.risk13:
			test1 = 3;
			mFlipper.showNext();
			break;
		case R.id.risk12:
			test1 = 2;
			mFlipper.showNext();
			break;
		case R.id.risk14:
			test1 = 4;
			mFlipper.showNext();
			break;
		case R.id.risk21:
			test2 = 1;
			mFlipper.showNext();
			break;
		case R.id.risk23:
			test2 = 3;
			mFlipper.showNext();
			break;
		case R.id.risk22:
			test2 = 2;
			mFlipper.showNext();
			break;
		case R.id.risk24:
			test2 = 4;
			mFlipper.showNext();
			break;
		case R.id.risk31:
			test3 = 1;
			mFlipper.showNext();
			break;
		case R.id.risk33:
			test3 = 3;
			mFlipper.showNext();
			break;
		case R.id.risk32:
			test3 = 2;
			mFlipper.showNext();
			break;
		case R.id.risk34:
			test3 = 4;
			mFlipper.showNext();
			break;
		case R.id.risk41:
			test4 = 1;
			mFlipper.showNext();
			break;
		case R.id.risk43:
			test4 = 3;
			mFlipper.showNext();
			break;
		case R.id.risk42:
			test4 = 2;
			mFlipper.showNext();
			break;
		case R.id.risk44:
			test4 = 4;
			mFlipper.showNext();
			break;
		case R.id.risk51:
			test5 = 1;
			showResult();
			break;
		case R.id.risk53:
			test5 = 3;
			showResult();
			break;
		case R.id.risk52:
			test5 = 2;
			showResult();
			break;
		case R.id.risk54:
			test5 = 4;
			showResult();
			break;

		default:
			break;
		}
	}

	private void showResult() {

		AlertDialog.Builder builder = new AlertDialog.Builder(RiskTestActivity.this);
		builder.setTitle("风险评测结果");
		// With every question answered, the sum runs from 5 to 20. Example: answers 1, 2, 1, 2, 1
		// give 7, the middle profile; 3, 3, 3, 3, 2 give 14, the top one. The three checks leave
		// no gap, so every sum gets a message.
		int sum = test1 + test2 + test3 + test4 + test5;
		if (sum < 7) {
			builder.setMessage("您属于保守型");
		} else if (sum >= 7 && sum < 14) {
			builder.setMessage("您属于稳健型");
		} else if (sum >= 14) {
			builder.setMessage("您属于积极型");
		}
		// Not cancelable, so the back key or a tap outside cannot dismiss it; the user must close
		// the screen or retake the test.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton("重新评测", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// All five scores are zeroed so nothing from the previous run remains.
				// setDisplayedChild(0) then jumps straight back to the first page.
				test1 = 0;
				test2 = 0;
				test3 = 0;
				test4 = 0;
				test5 = 0;
				mFlipper.setDisplayedChild(0);
			}
		});
		builder.create().show();
	}

}
