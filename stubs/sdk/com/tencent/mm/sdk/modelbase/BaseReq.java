package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseReq: a request sent to WeChat; its transaction comes back in the response.
 */
public abstract class BaseReq {
    public String transaction;
}
