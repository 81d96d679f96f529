// Stand-in for the OPPO ad SDK (com.opos.mobad): the full-screen page its video ads show in.
package com.opos.mobad.activity;

import stubdata.StubAdActivity;

public class VideoActivity extends StubAdActivity {
}
