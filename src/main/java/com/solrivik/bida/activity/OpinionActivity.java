package com.solrivik.bida.activity;

/**
 * Title:OpinionActivity
 * Description:意见反馈
 */
public class OpinionActivity extends BaseActivity {
}
