// Stand-in for the Aliyun device-risk SDK (net.security.device.api): init result callback.
package net.security.device.api;

public interface SecurityInitListener {
    void onInitFinish(int code);
}
