/*
 * Shows one agent's profile, chosen by the "id" intent extra, and lets the user consult or rate
 * that agent. onCreate binds the views and renders any JSON saved earlier for that id in the
 * "AgentActivity" preferences. It then asks the server for fresh data, and a successful reply is
 * saved under the same key and rendered again. parseData fills the shared fields name, avatar and
 * mStar, which the two button listeners read later, so each button uses whatever the latest render
 * produced.
 */
package com.solrivik.bida.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.chat.ChatConfig;
import com.solrivik.dm.StorageManager;
import com.solrivik.network.JsonObjectCookieRequest;
import com.solrivik.utils.http.HttpProperties;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentActivity extends BaseActivity {
    private final static String TAG = "AgentActivity";
    private TextView nameView;
    private TextView cityView;
    private TextView briefView;
    private TextView workdateView;
    private TextView educationView;
    private TextView goodatView;
    private TextView institutionView;
    private TextView certificateView;
    private ImageView avatarView;
    private Button consultButton;
    private Button evaluateButton;
    private LinearLayout starLayout;

    /**
     * Agent id from the intent, or -1 when the extra is absent; both buttons do nothing while it
     * is -1.
     */
    private int mId;
    private String name;
    private String avatar;
    /**
     * True when the screen was opened with "isChatting"; the consult button then just closes this
     * screen instead of starting a new chat.
     */
    private boolean isChatting = false;
    /**
     * Rating rounded to whole stars by parseData; it sets how many stars are lit and is passed on
     * to the rating screen.
     */
    private int mStar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent);

        mId = getIntent().getIntExtra("id", -1);
        isChatting = getIntent().getBooleanExtra("isChatting", false);
        initView();

        SharedPreferences sp = getSharedPreferences("AgentActivity", MODE_PRIVATE);
        // The cache key is the agent id as text, so each agent has its own saved reply; the empty
        // default means nothing is cached, and the cached render is skipped.
        String oldData = sp.getString("" + mId, "");
        if (!oldData.isEmpty()) {
            try {
                JSONObject jo = new JSONObject(oldData);
                parseData(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after the cached render, so a successful network reply overwrites the cached values
        // on screen.
        getData();
    }

    private void initView() {
        nameView = (TextView) findViewById(R.id.name);
        cityView = (TextView) findViewById(R.id.city);
        workdateView = (TextView) findViewById(R.id.workdate);
        educationView = (TextView) findViewById(R.id.education);
        goodatView = (TextView) findViewById(R.id.goodat);
        institutionView = (TextView) findViewById(R.id.institution);
        certificateView = (TextView) findViewById(R.id.certificate);
        briefView = (TextView) findViewById(R.id.brief);
        avatarView = (ImageView) findViewById(R.id.avatar);
        consultButton = (Button) findViewById(R.id.consult);
        evaluateButton = (Button) findViewById(R.id.evaluate);
        starLayout = (LinearLayout) findViewById(R.id.star);

        consultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mId != -1) {
                    if (isChatting) {
                        // Closing returns to the chat screen underneath rather than stacking a
                        // second chat on top of it.
                        AgentActivity.this.finish();
                    } else {
                        // The program's chat, with the extras AgentItemActivity passes.
                        AccountManager accountManager = AccountManager.getInstance(mAppContext);
                        Intent intent = new Intent(AgentActivity.this, ChatActivity.class);
                        // CLEAR_TOP brings an existing ChatActivity forward and drops the
                        // activities above it, instead of adding another chat.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("itemPos", 0);
                        intent.putExtra("chatType", ChatConfig.CHAT_TYPE_C2C);
                        intent.putExtra("realname", name);
                        // The chat screen receives the agent id as a String, unlike the int used
                        // everywhere in this class.
                        intent.putExtra("id", String.valueOf(mId));
                        intent.putExtra("avatar", avatar);
                        String userAvatar = StorageManager.getInstance(mAppContext)
                                .getPreferValue(String.valueOf(accountManager.getUid()), "avatar", "");
                        intent.putExtra("user_avatar", userAvatar);
                        intent.putExtra("user_name", accountManager.getUsername());
                        startActivity(intent);

                        // Records the consultation for the current user and this agent once the
                        // chat has been launched.
                        BiDaApplication.getInstance().addConsultLog(String.valueOf(accountManager.getUid()), mId);
                    }
                }
            }
        });
        evaluateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mId != -1) {
                    Intent intent = new Intent(AgentActivity.this, AgentEvaluateActivity.class);
                    intent.putExtra("id", mId);
                    intent.putExtra("star", mStar);
                    intent.putExtra("avatar", avatar);
                    startActivity(intent);
                }
            }
        });
    }

    private void getData() {
        String url = HttpProperties.getInstance(this).getPropValue("website")
                + HttpProperties.getInstance(this).getPropValue("url.agentInfo");
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int result = response.optInt("result", 0);
                // Only result 1 counts as success; any other value is neither saved nor rendered,
                // so the cached view stays.
                if (result == 1) {
                    SharedPreferences sp = getSharedPreferences("AgentActivity", MODE_PRIVATE);
                    // commit() writes synchronously, so the reply is stored before it is rendered.
                    sp.edit().putString("" + mId, response.toString()).commit();
                    parseData(response);
                }
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "" + mId);

        // The error listener does nothing, so a failed fetch leaves the cached render on screen.
        JsonObjectCookieRequest request = new JsonObjectCookieRequest(url, params, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        BiDaApplication.getInstance().addToRequestQueue(request, TAG);
        BiDaApplication.getInstance().startQueue();
    }

    private void parseData(JSONObject jo) {
        // Uses nickname when that key is present, then falls back to realname, then to an empty
        // string.
        name = jo.optString("nickname", jo.optString("realname", ""));
        nameView.setText(name);
        cityView.setText(jo.optString("city", ""));
        educationView.setText(jo.optString("education", ""));
        goodatView.setText(jo.optString("goodat", ""));
        institutionView.setText(jo.optString("institution", ""));
        certificateView.setText(jo.optString("certificate", ""));
        briefView.setText(jo.optString("brief", ""));

        // Starts at one year, and that is also what is shown when toWorkDate is missing or
        // malformed, because any exception leaves this value unchanged.
        int years = 1;
        try {
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added to match the month number read from
            // toWorkDate.
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            // Expects at least "year-month"; text without a hyphen gives a single item, and
            // items[1] then throws, leaving the default.
            String[] items = jo.optString("toWorkDate", "").split("-");
            int year = Integer.valueOf(items[0]);
            int month = Integer.valueOf(items[1]);
            // Months of experience are divided by 12 and rounded half up; for example, 30 months
            // gives 2.5 + 0.5 = 3 years, while 17 months gives about 1.42 + 0.5 = 1.92, which
            // truncates to 1.
            years = (int) (((currentYear - year) * 12 + (currentMonth - month)) / 12.0D + 0.5D);
            // A start date in the future or a span under half a year still shows one year.
            if (years < 1) years = 1;
        } catch (Exception e) {
        }
        // The label reads as "N years of experience".
        workdateView.setText("" + years + "年从业经验");

        avatar = jo.optString("avatar", "");
        ImageLoader.getInstance().displayImage(avatar, avatarView,
                new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .build());
        // Rounded half up, so 3.5 lights 4 stars, 3.4 lights 3, and a missing "star" lights none.
        double star = jo.optDouble("star", 0);
        mStar = (int) (star + 0.5);
        // parseData can run twice per screen, once from the cache and once from the network, so
        // the old stars are cleared to avoid showing ten.
        starLayout.removeAllViews();
        for (int i = 0; i < 5; i++) {
            ImageView imageView = new ImageView(this);
            // Stars whose index is below mStar are lit; with mStar 3, indices 0 to 2 are lit.
            if (i < mStar) {
                imageView.setImageResource(R.drawable.agent_star_light);
            } else {
                imageView.setImageResource(R.drawable.agent_star);
            }
            starLayout.addView(imageView);
            // Layout params exist only after addView, which gives the child the LinearLayout's
            // default params; before that call getLayoutParams would return null.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.leftMargin = 10;
            imageView.setLayoutParams(layoutParams);
        }
    }
}
