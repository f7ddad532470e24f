/*
 * Stand-in for the MaterialRefreshLayout library's listener (not served by a registry): the
 * callbacks of MaterialRefreshLayout, this project's small replacement in stubs/java.
 */
package com.cjj;

public abstract class MaterialRefreshListener {
    /** Pull-down refresh. */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /** A pull-up past the end of the list. */
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }

    /** A refresh or load-more was finished. */
    public void onfinish() {
    }
}
