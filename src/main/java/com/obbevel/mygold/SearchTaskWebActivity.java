/*
 * Shows a web page for one search task, measures how long the user stays active on it, and reports
 * completion to the backend once the required interval has passed. A finished page load from the
 * web fragment starts the timer. Each touch release pushes an idle deadline 15 seconds ahead. A
 * tick posted every second, started in onStart and cancelled in onStop, adds up idle time and
 * checks the goal. All of these callbacks share the fields below on the main thread, and completed
 * stops completion requests from overlapping.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.obbevel.mygold.service.SearchTaskServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.TimeUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import logging.ErrorLogger;

import retrofit2.Call;
import retrofit2.Response;

public class SearchTaskWebActivity extends BaseActivity {
    /**
     * Runs tick once per second; onStop drops its pending posts.
     */
    private Handler timerHandler;

    WebViewFragment webViewFragment;
    /**
     * Reset on create and on each onStart; page loads that finish within 5 seconds of it do not
     * start the timer.
     */
    private long startTime2 = 0;
    private String pageTitle;
    /**
     * 0 means no page has finished loading, 1 marks the first finished load, and any larger value
     * is the real start time in milliseconds.
     */
    private long taskStartTime = 0;
    /**
     * The moment after which the user counts as idle; each touch release and each timer start
     * moves it to now plus 15 seconds.
     */
    private long idleDeadline = 0;
    private String searchWord;
    private Call<SearchTaskServiceBackend.CompleteRes> completeCall;
    /**
     * True while a completion request is in flight, and left true after the backend reports the
     * task done, which stops further requests.
     */
    private boolean completed = false;
    /**
     * Idle milliseconds gathered since the timer started, subtracted from the clock when measuring
     * progress.
     */
    private int pausedTime;
    private int intervalMillis = 0;
    private boolean noteVisible = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Only the release of a touch counts as activity, so a long press extends the deadline
            // just once.
            idleDeadline = TimeUtils.currentTimeMillis() + 15000;
            if (noteVisible) {
                noteVisible = false;
                // The note fades out on the first touch and stays hidden until a completion
                // response brings a new description.
                findViewById(R.id.noteContainer).animate().alpha(0f).setDuration(200).start();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_task_web);

        webViewFragment = (WebViewFragment) getSupportFragmentManager()
                .findFragmentById(R.id.webviewFragment);

        webViewFragment.prepare();

        webViewFragment.loadUrl(getIntent().getStringExtra("url"));

        timerHandler = new Handler();

        TextView noteView = (TextView) findViewById(R.id.note);
        noteView.setText(Html.fromHtml(Strings.nullToEmpty(getIntent().getStringExtra("note"))));

        // The extra holds seconds; with no extra, the default of 30 gives 30000 ms.
        intervalMillis = getIntent().getIntExtra("interval", 30) * 1000;

        searchWord = getIntent().getStringExtra("word");

        TextView titleView = findViewById(R.id.title);
        titleView.setText(Strings.nullToEmpty(getIntent().getStringExtra("title")));

        startTime2 = TimeUtils.currentTimeMillis();

        webViewFragment.setOnTitleReceivedListener((title) -> applyTitle(titleView, title));
        webViewFragment.setOnProgressChangedListener((progress) -> onWebProgress(progress));
        findViewById(R.id.img_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.img_back).setOnClickListener(this::onBackClick);
    }

    private void applyTitle(TextView titleView, String title) {
        if (!Strings.isNullOrEmpty(title) && !TextUtils.equals(title, "404")) {
            titleView.setText(title);
            pageTitle = title;
        }
    }

    private void onWebProgress(int progress) {
        if (progress == 100) {
            // The very first finished load only sets the marker value 1, so the timer never starts
            // on it; a later finished load more than 5 seconds after startTime2 starts or restarts
            // the timer and clears the idle time gathered so far.
            if (taskStartTime == 0) {
                taskStartTime = 1;
            } else if (TimeUtils.currentTimeMillis() > startTime2 + 5000) {
                //1 在5秒内启动事件默认都是无效
                taskStartTime = TimeUtils.currentTimeMillis();
                idleDeadline = TimeUtils.currentTimeMillis() + 15000;
                pausedTime = 0;
                ErrorLogger.log("SearchTask:start" + taskStartTime);
            }
        }
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void onBackClick(View view) {
        if (webViewFragment.canGoBack()) {
            webViewFragment.goBack();
        } else {
            finish();
        }
    }

    private void tick() {
        //1 更新暂停事件
        if (TimeUtils.currentTimeMillis() > idleDeadline) {
            // Each tick past the deadline adds one idle second, which keeps now minus pausedTime
            // from advancing while the user is inactive.
            pausedTime += 1000;
            ErrorLogger.log("SearchTask:pause:" + (pausedTime / 1000));
        }

        // Logs the seconds left until the goal as a negative number, which turns zero or positive
        // once the goal is reached.
        ErrorLogger.log("SearchTask:timer:" + ((Math.min(idleDeadline, TimeUtils.currentTimeMillis() - pausedTime) - taskStartTime - intervalMillis) / 1000));

        //2 判断是否完事
        if (!completed && taskStartTime > 1 && Math.min(idleDeadline, TimeUtils.currentTimeMillis() - pausedTime) >= taskStartTime + intervalMillis) {
            // Effective elapsed time is now minus idle time, capped by idleDeadline. Example:
            // start T, interval 30000, touches every 10 seconds: at T+30000 the value is T+30000
            // and the goal is met; if the user stops touching at T+5000, the cap of T+20000 holds
            // progress back until a new touch.
            ErrorLogger.log("SearchTask:timeok");
            // Set before sending so ticks that run during the request don't enqueue another one.
            completed = true;
            SearchTaskServiceBackend.CompleteReq completeReq = new SearchTaskServiceBackend.CompleteReq();
            completeReq.word = searchWord;
            completeReq.title = pageTitle;
            completeReq.url = webViewFragment.getUrl();
            completeCall = ApiClient.getInstance().create(SearchTaskServiceBackend.class).completePage(completeReq);
            completeCall.enqueue(new ActivityCallback<SearchTaskServiceBackend.CompleteRes>(this) {
                @Override
                public void handleFailure(Call<SearchTaskServiceBackend.CompleteRes> call, Throwable t) {
                    // Cleared so the next tick, whose condition still holds, sends the request
                    // again.
                    completed = false;
                    ErrorLogger.log("SearchTask:requestfailed");
                }

                @Override
                public void handleResponse(Call<SearchTaskServiceBackend.CompleteRes> call, Response<SearchTaskServiceBackend.CompleteRes> response) {
                    // Cleared first; only a response with done set blocks further requests again.
                    completed = false;
                    if (response.isSuccessful() && response.body() != null) {
                        SearchTaskServiceBackend.CompleteRes body = response.body();
                        if (!Strings.isNullOrEmpty(body.desc)) {
                            TextView noteView = (TextView) findViewById(R.id.note);
                            noteView.setText(Html.fromHtml(body.desc));
                            noteVisible = true;
                            findViewById(R.id.noteContainer).animate().alpha(1f).setDuration(200).start();
                        }

                        if (body.done) {
                            completed = true;
                        }

                        ErrorLogger.log("SearchTask:requestok");
                        ToastUtils.showRewardToast(SearchTaskWebActivity.this, body.message, body.reward);
                    } else {
                        ErrorLogger.log("SearchTask:requestfailed");
                    }
                }
            });
        }

        // Reschedules itself, keeping the loop going until onStop removes the pending post.
        timerHandler.postDelayed(() -> tick(), 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back steps through the page history before the activity handles it; any exception
            // along the way is printed and the key is reported as handled.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webViewFragment.canGoBack()) {
                    webViewFragment.goBack();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarting the 5 second window means page loads that finish right after the user returns
        // to the activity don't restart the timer.
        startTime2 = TimeUtils.currentTimeMillis();
        timerHandler.postDelayed(() -> tick(), 1000);
    }

    @Override
    public void onStop() {
        super.onStop();

        timerHandler.removeCallbacksAndMessages(null);
    }
}
