package app.log;

import android.util.Log;

import com.oplus.log.core.c_2;
import com.oplus.log.core.e_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers written lines and prints them to the system log on flush. level follows android.util.Log
 * priorities (2 VERBOSE .. 7 ASSERT); other values print as INFO.
 */
public class LogAppenderImpl implements LogAppender {

    private final List<Object[]> pending = new ArrayList<>();
    private c_2 config;
    private e_2.b_2 listener;

    @Override
    public void init(c_2 config) {
        this.config = config;
    }

    @Override
    public synchronized void flush() {
        for (Object[] line : pending) {
            Log.println((Integer) line[0], (String) line[1], (String) line[2]);
        }
        pending.clear();
    }

    @Override
    public void setListener(e_2.b_2 listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void write(String tag, String message, byte level, int type) {
        int priority = level >= Log.VERBOSE && level <= Log.ASSERT ? level : Log.INFO;
        pending.add(new Object[]{priority, tag == null ? "" : tag, message == null ? "" : message});
    }
}
