package com.solrivik.bida.activity;

public class GoodActivity extends BaseActivity {

}
