/*
 * Hosts AgentFragment in a container and titles the toolbar with the consultant list string.
 */
package com.solrivik.bida.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.fragment.AgentFragment;

/**
 * 找顾问: hosts AgentFragment (the consultant channels as tabs, one list per channel).
 */
public class AgentListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_list);

        // After recreation the fragment manager restores the fragment it already holds, so adding
        // only on a fresh start keeps exactly one copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.agent_list_container, new AgentFragment()).commit();
        }
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        getSupportActionBar().setTitle(R.string.consult_agent_list_title);
        // The home button finishes the screen (BaseActivity.onOptionsItemSelected).
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
