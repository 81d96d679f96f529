// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): the full-screen page its reward videos show in.
package com.baidu.mobads.sdk.api;

import stubdata.StubAdActivity;

public class MobRewardVideoActivity extends StubAdActivity {
}
