/*
 * Binds an inviter's share code, typed by the user, to the account. The commit button checks the
 * text, then commit posts it to the "url.sharecodebinding" endpoint. isCommiting stops a second
 * request from starting until the first one replies or fails. Each outcome is shown as a toast,
 * and the screen stays open.
 */
package com.solrivik.bida.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.network.JsonObjectCookieRequest;
import com.solrivik.utils.http.HttpProperties;
import com.solrivik.utils.TextTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindShareCodeActivity extends BaseActivity {
    private final static String TAG = "BindShareCodeActivity";
    private EditText shareCodeEditText;
    private Button commitButton;
    /**
     * True while a binding request is in flight; both listeners reset it.
     */
    private boolean isCommiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindsharecode);
        shareCodeEditText = (EditText) findViewById(R.id.sharecode);
        commitButton = (Button) findViewById(R.id.commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareCode = shareCodeEditText.getText().toString();
                // Sends only text that TextTools.isNotNull accepts; otherwise a toast says the
                // share code cannot be empty.
                if (TextTools.isNotNull(shareCode)) {
                    commit(shareCode);
                } else {
                    Toast.makeText(BindShareCodeActivity.this, "邀请人分享码不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void commit(String shareCode) {
        // Taps made while a request is pending are ignored without any message.
        if (!isCommiting) {
            isCommiting = true;
            String url = HttpProperties.getInstance(this).getPropValue("website")
                    + HttpProperties.getInstance(this).getPropValue("url.sharecodebinding");
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    isCommiting = false;
                    int result = response.optInt("result", 0);
                    // 1 means the code was set, 2 means not logged in, 3 means a code was already
                    // bound; any other value is reported as an invalid share code.
                    if (result == 1) {
                        Toast.makeText(BindShareCodeActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    } else if (result == 2) {
                        Toast.makeText(BindShareCodeActivity.this, "未登录", Toast.LENGTH_SHORT).show();
                    } else if (result == 3) {
                        Toast.makeText(BindShareCodeActivity.this, "已设置过，无需重新设置", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BindShareCodeActivity.this, "无效分享码", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("shareCode", shareCode);

            JsonObjectCookieRequest request = new JsonObjectCookieRequest(url, params, listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The flag is cleared before the toast so the user can retry after a network
                    // error.
                    isCommiting = false;
                    Toast.makeText(BindShareCodeActivity.this, "网络错误，请检查网络后重试", Toast.LENGTH_SHORT).show();
                }
            });
            BiDaApplication.getInstance().addToRequestQueue(request, TAG);
            BiDaApplication.getInstance().startQueue();
        }
    }
}
