// Stand-in for the GDT (Tencent Youlianghui) ad SDK (com.qq.e): the portrait full-screen page its video ads show in.
package com.qq.e.ads;

import stubdata.StubAdActivity;

public class PortraitADActivity extends StubAdActivity {
}
