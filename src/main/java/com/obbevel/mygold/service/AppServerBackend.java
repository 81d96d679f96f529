package com.obbevel.mygold.service;

import com.obbevel.mygold.drama.SexDramaModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Retrofit endpoints for the app configuration. The config reply is the Config object itself;
 * AppServer caches it and persists it as JSON.
 */
public interface AppServerBackend {

    @GET("/configs/get")
    Call<Config> getConfig();

    /**
     * Made over the IPv4 route so the server sees that address; the reply body is ignored.
     */
    @GET("/configs/ipv4")
    Call<Void> getConfigIpv4();

    @POST("/configs/update-gycuid")
    Call<Response> updateGycuid(@Body Request request);

    final class Request {
        public String gycuid;

        public Request(String gycuid) {
            this.gycuid = gycuid;
        }
    }

    final class Response {
        public boolean success;
    }

    final class Config {
        public String uid;
        public String wxOpenId;
        public int chnInt;
        public String goldVer;
        public boolean loginWithDevice;
        public boolean need_idcard;
        public String loginTitle;
        public String loginButton;
        public int loginStyle;
        public ArrayList<ItemV2> tabsV2;
        public List<WxItem> wxIds;
        public Map<String, Object> toponMap;
        public Map<String, String> mInfo;
        public String pushid;

        public int feedAdIntervalCount;
        public int feedAdIntervalTime;
        public int bannerAdStart;
        public int bannerAdTime;
        public String ttSplashAd;
        public String mSplashAd;
        public String videoSplashAd;
        public String secondSplashCode;
        public String mRewardAd;
        public String intstAsReward;
        public String drawFullVideoAdCode;
        public AdCloseConfig rewardAdCloseCfg;
        public AdCloseConfig drawAdCloseCfg;
        public AdCloseConfig insertAdCloseCfg;
        public boolean gdtEnableCollectApp;
        public int reqInstallPms;

        public boolean silentDownload;
        public boolean enableOneway;
        public boolean enableJukan;
        public boolean enableLive;
        public boolean enableYuemeng;
        public boolean enableShanhu;
        public boolean enableTTLive;
        public boolean enableService;

        public int rewardViewStyle;
        public String storyBannerCode;
        public String storyInsertAdCode;
        public String storyMiddlePageCode;
        public int storyMiddlePageInterval;
        public int storyInsertAdInterval;
        public int storyInsertLineNumber;
        public int storyBannerInterval;
        public int storyAdCacheNum;

        public SexDramaModel hobbyToast;
        public String explain_url;
        public boolean hide_withdraw;
        /** Vibrate when the read timer becomes claimable. */
        public boolean vibrate;
        /** The invite entry on the reward cover; shown only when enabled and given an icon. */
        public HomePageInviteModel homePageInviteModel;
        /** Drama list layout: 1 shows a single-column list, anything else a two-column grid. */
        public int dramaHome;
        /** Column count of the drama home (V4/V5) and story home "like" lists; 1 is a list. */
        public int dramaHomeV4 = 2;
        /** Html shown once as the drama tab's guide; empty shows none. */
        public String dramaGuide;
        /** Html shown once as the story tab's guide; empty shows none. */
        public String storyGuide;
        /** Whether the read timer offers the sample tasks. */
        public boolean showSampleTasks;

        /**
         * The reward cover's invite entry: a Lottie icon url and the action its tap posts.
         */
        public static final class HomePageInviteModel {
            public boolean enable;
            public String icon;
            public String action;
        }

        /**
         * A bottom tab: its title, the screen type it opens with two parameters, or a web page.
         */
        public static final class ItemV2 {
            public String name;
            public String type;
            public String param0;
            public String param1;
            public String url;
            public boolean isDefault;
            public boolean hide;
            /**
             * Set by the built-in default tabs for the tabs that need a logged-in user.
             */
            public boolean needLogin;

            public ItemV2() {
            }

            public ItemV2(String name, String type) {
                this.name = name;
                this.type = type;
            }

            public ItemV2(String name, String type, boolean isDefault, boolean needLogin) {
                this(name, type);
                this.isDefault = isDefault;
                this.needLogin = needLogin;
            }

            /**
             * Two tabs are the same when everything the bottom bar shows or opens matches.
             */
            public boolean isSame(ItemV2 other) {
                return other != null
                        && eq(name, other.name) && eq(type, other.type)
                        && eq(param0, other.param0) && eq(param1, other.param1)
                        && eq(url, other.url)
                        && isDefault == other.isDefault && hide == other.hide;
            }

            private static boolean eq(String a, String b) {
                return a == null ? b == null : a.equals(b);
            }
        }

        public static final class WxItem {
            public String id;
            public String pkg;
        }
    }
}
