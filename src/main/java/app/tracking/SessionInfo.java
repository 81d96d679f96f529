/*
 * Holds session and app identity strings as public mutable fields. The private constructor fills
 * them once from a Builder, while forType skips the Builder and delegates to
 * SessionFactory.create. The Builder is a fluent setter chain in which each setter returns the
 * same builder, and build copies all eleven fields into a new instance. Fields left unset on the
 * builder stay null here.
 */
package app.tracking;

import session.SessionFactory;

public class SessionInfo {

    public String sessionId;
    public String deviceId;
    public String[] tags;
    public String channel;
    public String region;
    public String userAgent;
    public String locale;
    public String appName;
    public String appVersion;
    public String appKey;
    public String platform;

    /**
     * scale is passed unchanged to SessionFactory.create, and its result is returned as is.
     */
    public static SessionInfo forType(int scale) {
        return SessionFactory.create(scale);
    }

    /**
     * Private, so other classes must go through Builder.build; tags takes the builder's array
     * reference rather than a copy.
     */
    private SessionInfo(Builder builder) {
        sessionId = builder.sessionId;
        deviceId = builder.deviceId;
        appVersion = builder.appVersion;
        tags = builder.tags;
        channel = builder.channel;
        region = builder.region;
        userAgent = builder.userAgent;
        locale = builder.locale;
        appKey = builder.appKey;
        appName = builder.appName;
        platform = builder.platform;
    }

    public String getRegion() {
        return region;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getLocale() {
        return locale;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show up in this SessionInfo and
     * in the builder that supplied it.
     */
    public String[] getTags() {
        return tags;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Fields are public and mutable; nine of the eleven have setters, while locale and platform
     * are set only by assigning the fields directly.
     */
    public static class Builder {

        public String sessionId;
        public String deviceId;
        public String[] tags;
        public String channel;
        public String region;
        public String userAgent;
        public String locale;
        public String appName;
        public String appVersion;
        public String appKey;
        public String platform;

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setAppVersion(String version) {
            this.appVersion = version;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setDeviceId(String did) {
            this.deviceId = did;
            return this;
        }

        public Builder setTags(String[] tags) {
            this.tags = tags;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Each call creates a new SessionInfo from the builder's current fields, so one builder
         * can produce several instances, all sharing the same tags array.
         */
        public SessionInfo build() {
            return new SessionInfo(this);
        }
    }
}
