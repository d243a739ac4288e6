// Stand-in for the sign-in SDK's (com.tencent.msdk) share result.
package com.tencent.msdk.api;

public class ShareRet extends CallbackRet {
}
