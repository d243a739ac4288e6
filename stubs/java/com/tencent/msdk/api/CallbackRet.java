// Stand-in for the sign-in SDK's (com.tencent.msdk) result data: a callback's flag, desc and platform.
package com.tencent.msdk.api;

public class CallbackRet {
    public int flag;
    public String desc;
    public int platform;
}
