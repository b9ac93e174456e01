// Stand-in for the WeChat open SDK (sign-in and billing service, not rebuilt here): a request to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
