package app.ads;

import android.text.TextUtils;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.google.gson.Gson;
import com.obbevel.mygold.ad.BaseAdInfo;
import com.obbevel.mygold.utils.Logger;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Keeps the last bid result for each ad position in MMKV. Turns it, or a MediationAdEcpmInfo, into
 * report maps, JSON and request extras.
 */
public class AdInfoUtils {
    public static BaseAdInfo loadAdInfo(int position) {
        BaseAdInfo info = MMKV.defaultMMKV(2, null).decodeParcelable("ad_info_" + position, BaseAdInfo.class);
        if (info == null) {
            return info;
        }
        // Timestamps are in seconds. An entry older than 86400 s (24 h) is deleted on read and
        // treated as absent.
        if (System.currentTimeMillis() / 1000 - info.timestamp > 86400) {
            MMKV.defaultMMKV(2, null).remove("ad_info_" + position);
            return null;
        }
        return info;
    }

    public static void saveAdInfo(MediationAdEcpmInfo info, int position, int reportType, AdTrace adTrace) {
        if (info == null) {
            return;
        }
        BaseAdInfo adInfo = loadAdInfo(position);
        if (adInfo == null) {
            adInfo = new BaseAdInfo();
        }
        // A different slot discards the loaded entry, so failed and dropped flags never carry over
        // from another slot.
        if (!TextUtils.equals(adInfo.slotId, info.getSlotId())) {
            adInfo = new BaseAdInfo();
        }
        if (!TextUtils.isEmpty(info.getSdkName()) && !isNumeric(info.getSdkName())) {
            adInfo.sdkName = info.getSdkName();
        } else {
            adInfo.sdkName = info.getCustomSdkName();
        }
        adInfo.slotId = info.getSlotId();
        adInfo.ecpm = info.getEcpm();
        adInfo.position = position;
        adInfo.biddingType = info.getReqBiddingType();
        // Only type 1 refreshes the timestamp. Types 2 and 3 keep the loaded one, so they do not
        // extend the 24-hour lifetime. Any other type leaves both flags as loaded.
        if (reportType == 1) {
            adInfo.failed = false;
            adInfo.timestamp = System.currentTimeMillis() / 1000;
        } else if (reportType == 2) {
            adInfo.failed = true;
        } else if (reportType == 3) {
            adInfo.failed = true;
            adInfo.dropped = true;
        }
        adInfo.traceId = adTrace != null ? adTrace.traceId : "";
        MMKV.defaultMMKV(2, null).encode("ad_info_" + position, adInfo);
    }

    public static int mapSdkToAdn(String sdkName, String customSdkName) {
        if (!TextUtils.isEmpty(sdkName)) {
            // Checks run in this order, so a name containing both "ks" and "gdt" maps to 3. An
            // unmatched non-numeric sdk name returns 10 without consulting customSdkName.
            if (sdkName.contains("ks")) {
                return 3;
            }
            if (sdkName.contains("gdt")) {
                return 2;
            }
            if (sdkName.contains("pangle")) {
                return 1;
            }
            if (sdkName.contains("baidu")) {
                return 9;
            }
            // A numeric sdk name falls through to the custom sdk name
            if (!isNumeric(sdkName)) {
                return 10;
            }
        }
        if (!TextUtils.isEmpty(customSdkName)) {
            if (customSdkName.contains("ks")) {
                return 3;
            }
            if (customSdkName.contains("gdt")) {
                return 2;
            }
            if (customSdkName.contains("pangle")) {
                return 1;
            }
            if (customSdkName.contains("baidu")) {
                return 9;
            }
        }
        return 10;
    }

    /**
     * Returns null without a trace or ecpm info. price is only logged. LinkedHashMap keeps the
     * keys in insertion order.
     */
    public static LinkedHashMap<String, Object> buildBiddingFailData(AdTrace adTrace, int price) {
        if (adTrace == null || adTrace.getEcpmInfo() == null) {
            return null;
        }
        MediationAdEcpmInfo info = adTrace.getEcpmInfo();
        Logger.info("xxq", "getBaiduBiddingFail: price = " + price + "  info.cpm = " + info.getEcpm());
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("ecpm", info.getEcpm());
        map.put("adn", mapSdkToAdn(info.getSdkName(), info.getCustomSdkName()));
        map.put("ad_time", adTrace.adTime);
        map.put("bid_t", info.getReqBiddingType());
        map.put("reason", "203");
        Logger.info("xxq", "getBaiduBiddingFail: hashMap = " + map.toString());
        return map;
    }

    public static LinkedHashMap<String, Object> buildBiddingSuccessData(AdTrace adTrace, int price) {
        if (adTrace == null || adTrace.getEcpmInfo() == null) {
            return null;
        }
        Logger.info("xxq", "getBaiduBiddingSuccess: price = " + price + "  info.cpm = " + adTrace.getEcpmInfo().getEcpm());
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("ad_time", adTrace.adTime);
        return map;
    }

    /**
     * An empty string also matches because of *. Null input throws from the matcher.
     */
    public static boolean isNumeric(String str) {
        if (!Pattern.compile("[0-9]*").matcher(str).matches()) {
            return false;
        }
        return true;
    }

    public static String toReportJson(MediationAdEcpmInfo adEcpmInfo, String adCode, String originCode) {
        // HashMap, so key order in the JSON is not fixed. Null info yields only the two adunit
        // keys.
        Map<String, Object> map = new HashMap<>();
        if (adEcpmInfo != null) {
            map.put("id", adEcpmInfo.getRequestId());
            map.put("source_id", adEcpmInfo.getSlotId());

            try {
                // Divides the ecpm string by 100, so "1234" gives 12.34. An unparsable ecpm leaves
                // adsource_price out.
                map.put("adsource_price", Float.parseFloat(!TextUtils.isEmpty(adEcpmInfo.getEcpm()) ? adEcpmInfo.getEcpm() : "0") / 100.0d);
            } catch (NumberFormatException ignored) {
            }
            map.put("ecpm_level", adEcpmInfo.getLevelTag());
            map.put("cpm", adEcpmInfo.getEcpm());
            map.put("bidding_type", adEcpmInfo.getReqBiddingType());
            map.put("error", adEcpmInfo.getErrorMsg());
            map.put("sdk", adEcpmInfo.getSdkName());
            map.put("csdk", adEcpmInfo.getCustomSdkName());
            map.put("rit_type", adEcpmInfo.getRitType());
            map.put("subRitType", adEcpmInfo.getSubRitType());
            map.put("segment_id", adEcpmInfo.getSegmentId());
            map.put("channel", adEcpmInfo.getChannel());
            map.put("sub_channel", adEcpmInfo.getSubChannel());
            map.put("scenario_id", adEcpmInfo.getScenarioId());
        }
        map.put("adunit_id", originCode);
        map.put("adunit_format", adCode);
        return new Gson().toJson(map);
    }

    public static String toErrorJson(String code, String message, String adCode, String originCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("adunit_id", originCode);
        map.put("adunit_format", adCode);
        map.put("errorCode", code);
        map.put("errorMsg", message);
        return new Gson().toJson(map);
    }

    public static RequestParameters.Builder buildRequestParameters(int position) {
        RequestParameters.Builder builder = new RequestParameters.Builder();
        BaseAdInfo baseAdInfo = AdInfoUtils.loadAdInfo(position);
        if (baseAdInfo != null) {
            // This table differs from mapSdkToAdn: "ks" is 4 here and 3 there, and an unmatched
            // name is 5 here and 10 there.
            int adn = 5;
            if (!TextUtils.isEmpty(baseAdInfo.sdkName)) {
                if (baseAdInfo.sdkName.contains("ks")) {
                    adn = 4;
                } else if (baseAdInfo.sdkName.contains("gdt")) {
                    adn = 3;
                } else if (baseAdInfo.sdkName.contains("pangle")) {
                    adn = 1;
                } else if (baseAdInfo.sdkName.contains("baidu")) {
                    adn = 2;
                }
            }
            // Flags are sent as "1" or "0", and "H" is always "2". Without a stored entry, the
            // builder is returned with no extras.
            builder.addCustExt("A", "" + adn).addCustExt("B", baseAdInfo.ecpm).addCustExt("S", "" + (baseAdInfo.failed ? 1 : 0)).addCustExt("D", "" + (baseAdInfo.dropped ? 1 : 0)).addCustExt("H", "2").addCustExt("J", "" + baseAdInfo.timestamp).addCustExt("K", baseAdInfo.traceId);
        }
        Logger.info("xxq", "getBaiduRequestParameters:parameters =  " + builder.toString());
        return builder;
    }
}
