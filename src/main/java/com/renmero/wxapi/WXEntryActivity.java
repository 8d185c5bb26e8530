/*
 * Inherits all of its behavior from WXCallbackActivity and adds no members of its own.
 */
package com.renmero.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
