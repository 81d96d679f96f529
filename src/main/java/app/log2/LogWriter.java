package app.log2;

import com.oplus.log.core.e_2;

/**
 * Contract implemented by DelegatingLogWriter, which forwards each call to a LogAppender.
 */
public interface LogWriter {
    void flush();

    void setListener(e_2.b_2 listener);

    void write(String tag, String message, byte level, int type);
}
