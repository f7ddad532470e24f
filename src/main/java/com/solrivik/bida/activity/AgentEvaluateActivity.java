/*
 * Lets the user rate an agent from one to five stars and send the rating. Tapping a star stores
 * its number in mStar and redraws the row. The submit button sends the user id, agent id and mStar
 * to the "url.star" endpoint, and isWorking allows only one submission in flight at a time. The
 * screen closes only when the server reports success.
 */
package com.solrivik.bida.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.network.JsonObjectCookieRequest;
import com.solrivik.utils.http.HttpProperties;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AgentEvaluateActivity extends BaseActivity {
    private final static String TAG = "AgentEvaluateActivity";
    private ImageView avatarView;
    private LinearLayout starLayout;
    private Button submitButton;

    private int mId;
    private String avatar;
    /**
     * The chosen rating; 0 means no star has been tapped yet, and it blocks submission.
     */
    private int mStar = 0;
    /**
     * Set while a rating request is outstanding; both the reply listener and the error listener
     * clear it.
     */
    private boolean isWorking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_evaluate);

        avatarView = (ImageView) findViewById(R.id.avatar);
        starLayout = (LinearLayout) findViewById(R.id.star);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps when the id extra was missing (-1) or is otherwise not positive.
                if (mId > 0) {
                    // With no star chosen, a toast asks the user to tap a star, and nothing is
                    // sent.
                    if (mStar <= 0) {
                        Toast.makeText(AgentEvaluateActivity.this, "您未进行评价（点击星星可以评价哦）", Toast.LENGTH_SHORT).show();
                    } else {
                        // evaluate
                        evaluate(String.valueOf(AccountManager.getInstance(mAppContext).getUid()), mId, mStar);
                    }
                }
            }
        });
        // Read after the listener is set; this works because the listener only runs on a later
        // tap, when mId has already been filled.
        mId = getIntent().getIntExtra("id", -1);
        avatar = getIntent().getStringExtra("avatar");
        ImageLoader.getInstance().displayImage(avatar, avatarView, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
        // The first draw shows five unlit stars, since mStar starts at 0.
        refreshStar(mStar);
    }

    private void refreshStar(int star) {
        // The row is rebuilt from scratch on every tap, so clearing it first keeps exactly five
        // stars.
        starLayout.removeAllViews();
        for (int i = 0; i < 5; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setPadding(20, 20, 20, 20);
            if (i < star) {
                imageView.setImageResource(R.drawable.star_big_light);
            } else {
                imageView.setImageResource(R.drawable.star_big);
            }
            // Each star captures its own 1-based number; tapping the third sets mStar to 3 and
            // redraws with indices 0 to 2 lit.
            final int current = i + 1;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mStar = current;
                    refreshStar(mStar);
                }
            });
            starLayout.addView(imageView);
        }
    }

    private void evaluate(String userId, int agentId, int star) {
        // Taps made while a request is pending are dropped without feedback.
        if (!isWorking) {
            isWorking = true;
            String url = HttpProperties.getInstance(this).getPropValue("website")
                    + HttpProperties.getInstance(this).getPropValue("url.star");
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    isWorking = false;
                    int result = response.optInt("result", 0);
                    // Result 1 shows a success toast and closes the screen; 2 means not logged in,
                    // 3 means already rated, and any other value shows a generic failure so the
                    // user can retry.
                    if (result == 1) {
                        Toast.makeText(AgentEvaluateActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                        AgentEvaluateActivity.this.finish();
                    } else if (result == 2) {
                        Toast.makeText(AgentEvaluateActivity.this, "未登录，评价失败", Toast.LENGTH_SHORT).show();
                    } else if (result == 3) {
                        Toast.makeText(AgentEvaluateActivity.this, "您已评价过了，无需再评价哦", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AgentEvaluateActivity.this, "评价失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", userId);
            params.put("agentId", "" + agentId);
            params.put("star", "" + star);

            JsonObjectCookieRequest request = new JsonObjectCookieRequest(url, params, listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the flag is reset, with no message, so the user can
                    // submit again.
                    isWorking = false;
                }
            });
            BiDaApplication.getInstance().addToRequestQueue(request, TAG);
            BiDaApplication.getInstance().startQueue();
        }
    }
}
