package app.log;

import com.oplus.log.core.c_2;
import com.oplus.log.core.e_2;

/**
 * Takes the log lines DelegatingLogWriter forwards.
 */
public interface LogAppender {
    void init(c_2 config);

    void flush();

    void setListener(e_2.b_2 listener);

    void write(String tag, String message, byte level, int type);
}
