/*
 * Subclasses a library callback activity unchanged, so that activity is reachable under this
 * package's yxapi path.
 */
package com.talrotix.aqqd.yxapi;

import com.umeng.socialize.yixin.controller.activity.YXCallbackActivity;

public class YXEntryActivity extends YXCallbackActivity {
}
