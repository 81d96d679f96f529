// Stand-in for the CSJ/GroMore ad SDK (com.bytedance.sdk.openadsdk): the portrait full-screen page its reward and full-screen video ads show in.
package com.bytedance.sdk.openadsdk.stub.activity;

import stubdata.StubAdActivity;

public class Stub_Standard_Portrait_Activity extends StubAdActivity {
}
