/*
 * A process-wide singleton. init loads both counters from the multi-process default MMKV. Each
 * answer callback bumps its counter, writes it back under the same key and plays a short tone,
 * unless setSoundEnabled turned sound off. init must run before the answer callbacks, or a stored
 * count is overwritten by a count that restarted from 0.
 */
package answer;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.tencent.mmkv.MMKV;

/**
 * Keeps the counts of right and wrong answers (MMKV, so they survive restarts) and gives the
 * short sound feedback for an answer and for the reward animation.
 */
public final class AnswerManager {
    private static final AnswerManager INSTANCE = new AnswerManager();

    private boolean inited;
    private boolean soundEnabled = true;
    private ToneGenerator toneGenerator;
    private int correctCount;
    private int wrongCount;

    private AnswerManager() {
    }

    public static AnswerManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        // A second init does nothing, so counts are read from MMKV only once.
        if (inited) {
            return;
        }
        inited = true;
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        correctCount = mmkv.getInt("answer_correct_count", 0);
        wrongCount = mmkv.getInt("answer_wrong_count", 0);
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public void onAnswerCorrect() {
        correctCount++;
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("answer_correct_count", correctCount);
        playTone(ToneGenerator.TONE_PROP_ACK);
    }

    public void onAnswerWrong() {
        wrongCount++;
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("answer_wrong_count", wrongCount);
        playTone(ToneGenerator.TONE_PROP_NACK);
    }

    public void onRewardAnimationStart() {
        playTone(ToneGenerator.TONE_PROP_BEEP2);
    }

    private void playTone(int tone) {
        if (!soundEnabled) {
            return;
        }
        // The generator is made on the first tone at volume 60 of 100 on the music stream, then
        // reused. Any throwable is swallowed so a missing sound cannot break the answer flow.
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
            }
            // startTone returns at once; the tone lasts 150 ms.
            toneGenerator.startTone(tone, 150);
        } catch (Throwable ignore) {
        }
    }
}
