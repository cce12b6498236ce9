package com.meldato.wxapi;

/**
 * WeChat starts this activity with its pay answer; it is handled as in WXEntryActivity.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
