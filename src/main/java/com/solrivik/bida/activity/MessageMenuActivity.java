/*
 * Long-press menu for one chat message. The intent decides which options show. A tap returns the
 * chosen operation as the result code, with the caller's message position echoed back, and then
 * closes the screen.
 */
package com.solrivik.bida.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.solrivik.bida.R;
import com.solrivik.chat.ChatConfig;

/**
 * Options of a long-pressed chat message, returned to ChatActivity as the result code (copy,
 * delete, resend) with the message's position. Image and voice messages offer no copy; only one's own
 * messages can be sent again.
 */
public class MessageMenuActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * TYPE_TEXT also serves as the default type, so an intent without the extra shows copy.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_MEDIA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_menu);
        Intent intent = getIntent();
        View copy = findViewById(R.id.tv_menu_copy);
        View resend = findViewById(R.id.tv_menu_resend);
        copy.setVisibility(intent.getIntExtra(ChatConfig.EXTRA_MSG_TYPE, TYPE_TEXT) == TYPE_TEXT ? View.VISIBLE : View.GONE);
        // Resend appears only when the caller sets the flag to true.
        resend.setVisibility(intent.getBooleanExtra(ChatConfig.EXTRA_NEED_RESEND, false) ? View.VISIBLE : View.GONE);
        copy.setOnClickListener(this);
        resend.setOnClickListener(this);
        findViewById(R.id.tv_menu_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int op;
        switch (v.getId()) {
            case R.id.tv_menu_copy:
                op = ChatConfig.RESULT_OP_COPY;
                break;
            case R.id.tv_menu_resend:
                op = ChatConfig.RESULT_OP_RESEND;
                break;
            // Delete is the only other view given this listener, so it takes the default branch.
            default:
                op = ChatConfig.RESULT_OP_DELETE;
                break;
        }
        Intent data = new Intent();
        // The position passes back unchanged, or -1 when the caller sent none.
        data.putExtra(ChatConfig.EXTRA_MSG_ITEM_POSITION, getIntent().getIntExtra(ChatConfig.EXTRA_MSG_ITEM_POSITION, -1));
        // Leaving with back and no tap sets no result, so the caller gets RESULT_CANCELED.
        setResult(op, data);
        finish();
    }
}
