// Stand-in for the Sigmob ad SDK (com.sigmob.sdk): the full-screen page its ads show in.
package com.sigmob.sdk.base.common;

import stubdata.StubAdActivity;

public class AdActivity extends StubAdActivity {
}
