// Stand-in for the old WeChat SDK (not served by any reachable registry); only the members this app calls.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public abstract int getType();
}
