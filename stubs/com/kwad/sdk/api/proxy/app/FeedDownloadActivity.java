// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): the full-screen page its ads show in.
package com.kwad.sdk.api.proxy.app;

import stubdata.StubAdActivity;

public class FeedDownloadActivity extends StubAdActivity {
}
