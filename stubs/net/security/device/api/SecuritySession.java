// Stand-in for the Aliyun device-risk SDK (net.security.device.api): a session answer: code 10000 on success and a device token.
package net.security.device.api;

public class SecuritySession {
    public int code;
    public String session;

    public SecuritySession(int code, String session) {
        this.code = code;
        this.session = session;
    }
}
