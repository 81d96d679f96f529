package fly;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Reward fly-in: "+value" labels start at the middle of the screen and fly to their targets
 * (window coordinates), one for the gold/exp and one for the energy. A label with an empty value
 * is skipped. onEnd runs when the animation is over (at once when nothing flies).
 */
public class FlyAnimationHelper {
    private static final FlyAnimationHelper INSTANCE = new FlyAnimationHelper();
    private static final long DURATION = 800;

    public static FlyAnimationHelper getInstance() {
        return INSTANCE;
    }

    public void play(Activity activity, String value1, String unit1, int[] target1, String value2, String unit2, int[] target2, Runnable onEnd) {
        if (activity == null || activity.isFinishing()) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        boolean any = fly(activity, value1, unit1, target1, 0);
        any |= fly(activity, value2, unit2, target2, 1);
        if (onEnd != null) {
            activity.getWindow().getDecorView().postDelayed(onEnd, any ? DURATION : 0);
        }
    }

    private boolean fly(Activity activity, String value, String unit, int[] target, int row) {
        if (TextUtils.isEmpty(value) || target == null) {
            return false;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TextView label = new TextView(activity);
        label.setText("+" + value + (unit == null ? "" : unit));
        label.setTextColor(Color.parseColor("#FF5A2B"));
        label.setTextSize(22);
        decor.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        float startX = decor.getWidth() / 2f;
        float startY = decor.getHeight() / 2f + row * 80;
        label.setX(startX);
        label.setY(startY);
        label.animate().x(target[0]).y(target[1]).alpha(0.2f).scaleX(0.5f).scaleY(0.5f)
                .setDuration(DURATION).withEndAction(() -> decor.removeView(label)).start();
        return true;
    }
}
