// Stand-in for the sign-in SDK's (com.tencent.msdk) wake-up result.
package com.tencent.msdk.api;

public class WakeupRet extends CallbackRet {
}
