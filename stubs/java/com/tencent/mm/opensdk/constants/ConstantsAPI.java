/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, a sign-in and pay service): the kinds
 * of request and answer.
 */
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_PAY_BY_WX = 5;
}
