package com.solrivik.bida.activity;

import com.solrivik.bida.context.BaseActivity;

/**
 * Title:OpinionActivity
 * Description:意见反馈
 */
public class OpinionActivity extends BaseActivity {
}
