package com.obbevel.mygold.chat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obbevel.mygold.utils.Logger;

/**
 * Background service that keeps the process alive for chat notices (started on boot and from
 * the main screen when config.enableService is set). The system restarts it when it is killed.
 */
public class ChatService extends Service {

    public static void start(Context context) {
        try {
            context.startService(new Intent(context, ChatService.class));
        } catch (Exception e) {
            // Background start not allowed on this Android version.
            Logger.info("dev", "ChatService.start: " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
