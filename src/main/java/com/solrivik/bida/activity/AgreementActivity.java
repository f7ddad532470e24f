/*
 * Fetches an agreement text from the server through the event bus and shows it. onCreate posts a
 * network call event that carries the type, and the ack subscriber fills the text view when the
 * matching Agreement arrives. The error subscriber shows a toast instead. The toolbar title
 * switches to the points rules string when the type is 3. The screen joins the bus in onCreate and
 * leaves it in onDestroy.
 */
package com.solrivik.bida.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.model.Agreement;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Agreement text by "type" (0 user agreement, 3 points rules).
 */
public class AgreementActivity extends BaseActivity {

    private TextView mContentTv;
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the type is 0.
        mType = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_agreement);
        mContentTv = findViewById(R.id.tv_agreement_content);
        // Registered before the request is posted, so the reply cannot arrive before this screen
        // listens.
        EventManager.getInstance().register(this);

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(mType));
        EventManager.getInstance().postEvent(new NetworkCallEvent<Object>(EventSet.CALL_GET_REGISTER_PROTOCOL, 0, params));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        // Every AckEvent reaches this method, so both the event id and the data's class have to
        // match; the instanceof test also rejects null data.
        if (event.eventId == EventSet.ACK_GET_REGISTER_PROTOCOL && event.data instanceof Agreement) {
            Agreement agreement = (Agreement) event.data;
            // A null content leaves whatever the view already shows.
            if (agreement.content != null) {
                mContentTv.setText(agreement.content);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckErrEvent(AckErrEvent event) {
        // Only the error for this request raises the toast; errors of other calls on the bus are
        // ignored.
        if (event.eventId == EventSet.ACK_ERR_GET_REGISTER_PROTOCOL) {
            showToast(true, "网络错误，请检查网络后重试");
        }
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        getLayoutInflater().inflate(R.layout.toolbar_agreement, toolbar);
        if (mType == 3) {
            ((TextView) toolbar.findViewById(R.id.tv_agreement_title)).setText(R.string.account_points_rule);
        }
        toolbar.findViewById(R.id.tv_agreement_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops acks from reaching a destroyed screen and its views.
        EventManager.getInstance().unregister(this);
    }
}
