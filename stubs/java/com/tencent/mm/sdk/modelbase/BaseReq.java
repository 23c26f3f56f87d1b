/*
 * Stand-in for the WeChat pay SDK (a billing service that can't be had here): a request sent to
 * WeChat.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here; the real BaseReq declares abstract getType and checkArgs.
 */
public abstract class BaseReq {
}
