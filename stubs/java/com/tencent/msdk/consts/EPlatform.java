// Stand-in for the sign-in SDK's (com.tencent.msdk) platforms.
package com.tencent.msdk.consts;

public enum EPlatform {
    ePlatform_QQ, ePlatform_Weixin, ePlatform_QQHall;

    public int val() {
        return ordinal() + 1;
    }
}
