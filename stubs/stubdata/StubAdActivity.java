// Stand-in for the ad SDKs (CSJ, GDT, Baidu, Kuaishou, Sigmob, OPPO): shared full-screen ad page reporting show, user close and close.
package stubdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class StubAdActivity extends Activity {
    public static final String EXTRA_SESSION = "stub_ad_session";

    /** One showing of an ad. */
    public interface Session {
        String title();

        /** The page is on screen. */
        void onShown(Activity activity);

        /** The user closed the page with its close button, after watching. */
        void onWatchedAndClosing();

        /** The page is gone (after onWatchedAndClosing, or after back / a forced finish). */
        void onClosed(boolean watched);

        /** The user tapped the ad's bar ("查看详情"). */
        default void onClicked() {
        }
    }

    private static final Map<Integer, Session> SESSIONS = new HashMap<>();
    private static int nextId = 1;

    private Session session;
    private boolean shown;
    private boolean watched;
    private boolean closed;

    public static void launch(Context from, Class<? extends StubAdActivity> cls, Session session) {
        int id;
        synchronized (SESSIONS) {
            id = nextId++;
            SESSIONS.put(id, session);
        }
        Intent intent = new Intent(from, cls);
        intent.putExtra(EXTRA_SESSION, id);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (SESSIONS) {
            session = SESSIONS.remove(getIntent().getIntExtra(EXTRA_SESSION, 0));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        TextView title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        title.setText(session != null ? session.title() : "广告");
        root.addView(title);
        TextView note = new TextView(this);
        note.setTextColor(Color.LTGRAY);
        note.setGravity(Gravity.CENTER);
        note.setText("广告播放中");
        root.addView(note);
        Button bar = new Button(this);
        bar.setText("查看详情");
        bar.setOnClickListener(v -> {
            if (session != null) {
                session.onClicked();
            }
        });
        root.addView(bar);
        Button close = new Button(this);
        close.setText("关闭广告");
        close.setOnClickListener(v -> closeWatched());
        root.addView(close);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!shown && session != null) {
            shown = true;
            session.onShown(this);
        }
    }

    /** What the close button does: the reward callbacks first, then the page closes. */
    public void closeWatched() {
        if (!watched && session != null) {
            watched = true;
            session.onWatchedAndClosing();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!closed && session != null) {
            closed = true;
            session.onClosed(watched);
        }
    }
}
