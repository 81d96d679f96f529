package app.log2;

import com.oplus.log.core.c_2;
import com.oplus.log.core.e_2;

import app.log.LogAppender;
import app.log.LogAppenderImpl;

public class DelegatingLogWriter implements LogWriter {
    public LogAppender delegate;

    /**
     * The appender receives the config through init once, before this writer can forward any call
     * to it.
     */
    public DelegatingLogWriter(c_2 config) {
        LogAppenderImpl appender = new LogAppenderImpl();
        this.delegate = appender;
        appender.init(config);
    }

    @Override // app.log2.LogWriter
    public final void flush() {
        // The public field is read once into a local, so a null assigned between the check and the
        // call cannot cause a NullPointerException.
        LogAppender current = this.delegate;
        if (current != null) {
            current.flush();
        }
    }

    @Override // app.log2.LogWriter
    public final void setListener(e_2.b_2 listener) {
        LogAppender current = this.delegate;
        if (current != null) {
            current.setListener(listener);
        }
    }

    @Override // app.log2.LogWriter
    public final void write(String tag, String message, byte level, int type) {
        LogAppender current = this.delegate;
        if (current != null) {
            current.write(tag, message, level, type);
        }
    }
}
