package com.obbevel.mygold.chat;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

/**
 * Chat notices: the system notifications of the chat channel (they also give the launcher badge),
 * the on/off switch for them, and the short sounds of coin, red packet and message notices.
 * Notices are kept off screen while one of the app's full-screen players is visible.
 */
public final class ChatNoticeHelper {
    public static final String CHANNEL_ID = "chat_notice";
    private static final int NOTICE_FIRST = 1;
    private static final int NOTICE_SECOND = 2;

    private static Context appContext;
    private static int visibleScreens;
    private static ToneGenerator toneGenerator;

    private ChatNoticeHelper() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息提醒", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    public static void setNoticeEnabled(Context context, boolean enabled) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("chat_notice_enabled", enabled);
    }

    private static boolean isNoticeEnabled() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("chat_notice_enabled", true);
    }

    /** The notice of a first withdrawal: the money is on its way. */
    public static void showNoticeFirst(Context context, boolean sound) {
        showNotice(context, NOTICE_FIRST, "提现成功", "提现已提交，请留意微信到账通知", sound);
    }

    /** The notice of a later withdrawal: keep going for the next one. */
    public static void showNoticeSecond(Context context, boolean sound) {
        showNotice(context, NOTICE_SECOND, "提现成功", "继续看剧领金币，还可以再次提现", sound);
    }

    private static void showNotice(Context context, int id, String title, String text, boolean sound) {
        if (context == null || !isNoticeEnabled()) {
            return;
        }
        if (appContext == null) {
            init(context);
        }
        if (sound) {
            playCoinSound(context);
        }
        if (visibleScreens > 0) {
            return;
        }
        Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.msg_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        if (launch != null) {
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            builder.setContentIntent(PendingIntent.getActivity(appContext, id, launch, flags));
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(id, builder.build());
        }
    }

    /** Removes the chat notices, which also clears the launcher badge. */
    public static void clearBadge(Activity activity) {
        clearNotice();
    }

    public static void dismissNotice(Activity activity) {
        clearNotice();
    }

    public static void clearNotice() {
        if (appContext == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTICE_FIRST);
            manager.cancel(NOTICE_SECOND);
        }
    }

    /** A full-screen player is on screen: notices stay silent on the system bar. */
    public static void onActivityStart(Activity activity) {
        visibleScreens++;
    }

    public static void onActivityResume() {
        if (visibleScreens == 0) {
            visibleScreens = 1;
        }
    }

    public static void onActivityStop() {
        if (visibleScreens > 0) {
            visibleScreens--;
        }
    }

    public static void playCoinSound(Context context) {
        playTone(ToneGenerator.TONE_PROP_BEEP2);
    }

    public static void playRedPacketSound(Context context) {
        playTone(ToneGenerator.TONE_PROP_ACK);
    }

    public static void playMessageSound(Context context) {
        playTone(ToneGenerator.TONE_PROP_BEEP);
    }

    private static synchronized void playTone(int tone) {
        // "keepsilent" is the 关闭音效 switch of HelpActivity.
        if (!isNoticeEnabled() || MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("keepsilent", false)) {
            return;
        }
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            toneGenerator.startTone(tone, 200);
        } catch (Throwable ignore) {
        }
    }
}
