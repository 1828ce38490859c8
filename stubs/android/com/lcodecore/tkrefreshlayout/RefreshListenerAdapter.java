// Stand-in for the TwinklingRefreshLayout library's refresh listener, which no registry serves.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }
}
