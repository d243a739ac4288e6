// Stand-in for the sign-in SDK's (com.tencent.msdk) relation result.
package com.tencent.msdk.remote.api;

public class RelationRet {
}
