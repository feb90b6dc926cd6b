// Stand-in for the old WeChat SDK (not served by any reachable registry); only the members this app calls.
// There is no WeChat app: handleIntent decodes these intent extras (ints may also be given as Strings):
//   _wxapi_command_type         int, required: 3 or 4 = request from WeChat (onReq with that type);
//                               any other = response (onResp): 1 gives a SendAuth.Resp
//   _wxapi_baseresp_errcode     int, BaseResp.errCode (-1 when missing)
//   _wxapi_sendauth_resp_token  String, SendAuth.Resp.token
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return WXAPIFactory::handle;
    }

    private static boolean handle(Intent intent, IWXAPIEventHandler handler) {
        Bundle b = intent == null ? null : intent.getExtras();
        if (b == null || !b.containsKey("_wxapi_command_type")) {
            return false;
        }
        final int type = toInt(b.get("_wxapi_command_type"), 0);
        if (type == 3 || type == 4) {
            handler.onReq(new BaseReq() {
                @Override
                public int getType() {
                    return type;
                }
            });
            return true;
        }
        BaseResp resp;
        if (type == 1) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.token = b.getString("_wxapi_sendauth_resp_token");
            resp = auth;
        } else {
            resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
        }
        resp.errCode = toInt(b.get("_wxapi_baseresp_errcode"), -1);
        handler.onResp(resp);
        return true;
    }

    private static int toInt(Object v, int def) {
        try {
            return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
