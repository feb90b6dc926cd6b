// Stand-in for the old WeChat SDK (not served by any reachable registry); only the members this app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
