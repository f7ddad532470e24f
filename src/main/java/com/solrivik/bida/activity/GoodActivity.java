/*
 * Empty screen that only inherits BaseActivity behaviour and adds no members.
 */
package com.solrivik.bida.activity;

import com.solrivik.bida.context.BaseActivity;

public class GoodActivity extends BaseActivity {

}
