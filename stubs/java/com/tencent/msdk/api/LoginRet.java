// Stand-in for the sign-in SDK's (com.tencent.msdk) login result.
package com.tencent.msdk.api;

import java.util.Vector;

public class LoginRet extends CallbackRet {
    public String open_id;
    public String pf;
    public String pf_key;
    public Vector<TokenRet> token = new Vector<TokenRet>();

    /** The value of the access token (type 1), or "" when there is none. */
    public String getAccessToken() {
        for (TokenRet tr : token) {
            if (tr.type == 1) {
                return tr.value;
            }
        }
        return "";
    }
}
