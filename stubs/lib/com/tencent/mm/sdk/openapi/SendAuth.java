// Stand-in for the old WeChat SDK (not served by any reachable registry); only the members this app calls.
// Sign-in command, type 1; Resp.token is the code to swap for an access token.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {
        public String token;

        @Override
        public int getType() {
            return 1;
        }
    }
}
