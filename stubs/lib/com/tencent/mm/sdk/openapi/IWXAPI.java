// Stand-in for the old WeChat SDK (not served by any reachable registry); only the members this app calls.
// handleIntent returns false when the intent holds no WeChat extras (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
