package com.obbevel.kdvideo.answer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obbevel.mygold.ResultCallback;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.DisposableHost;
import com.obbevel.mygold.utils.DisposableUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.mygold.view.baseView.ShapeConstraintLayout;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import answer.AnswerManager;

import helpers.AnimatorUtils;

public class AnswerSuccessAnimateView extends FrameLayout implements DisposableHost {

    public ShapeConstraintLayout redLayout;
    public TextView moneyText;
    public TextView descText;
    public LinearLayout balanceLayout;
    public LinearLayout yuanbaoLayout;
    public TextView yuanbaoText;
    public TextView yuanbaoDescText;
    public LoadImageView redImage;
    public LoadImageView yuanbaoImage;

    public AnimatorSet showAnimatorSet;


    public CompositeDisposable disposables;
    public Context context;


    public FrameLayout contentFrame;
    public int redWidth;
    public int redHeight;
    public int cashWidth;
    public int cashHeight;
    public int yuanbaoWidth;
    public int yuanbaoHeight;
    public List<LoadImageView> leftImages;
    public List<LoadImageView> rightImages;
    public int maxCount = 9;
    public List<AnimatorSet> leftAnimators = new ArrayList<>();
    public boolean leftFinished = false;
    public List<AnimatorSet> rightAnimators = new ArrayList<>();
    public boolean rightFinished = false;

    public AnswerSuccessAnimateView(Context context) {
        this(context, null);
    }

    public AnswerSuccessAnimateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerSuccessAnimateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // 初始化控件
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_answer_success_animate, this);
        redLayout = rootView.findViewById(R.id.cl_red);
        moneyText = rootView.findViewById(R.id.tv_money);
        descText = rootView.findViewById(R.id.tv_desc);
        balanceLayout = rootView.findViewById(R.id.ll_balance);
        yuanbaoLayout = rootView.findViewById(R.id.ll_yuanbao);
        yuanbaoText = rootView.findViewById(R.id.tv_yuanbao);
        yuanbaoDescText = rootView.findViewById(R.id.tv_yuanbao_desc);
        redImage = rootView.findViewById(R.id.img_red);
        // In ad app mode the red image is enlarged to 110x134 dp, its layout background is made
        // transparent and the money text is hidden. The red image size is also used later to
        // centre the cash images.
        if (TextUtils.equals("ad", AppInfoUtils.getAppMode(getContext()))) {
            redWidth = DisplayUtils.dpToPx(110);
            redHeight = DisplayUtils.dpToPx(134);
            ViewUtils.setSize(redImage, redWidth, redHeight);
            redImage.withSize(redWidth, redHeight).setImage(R.mipmap.icon_red_3);
            redLayout.getHelper().setSolidColorRes(R.color.trans);
            moneyText.setVisibility(GONE);
        } else {
            redWidth = DisplayUtils.dpToPx(55);
            redHeight = DisplayUtils.dpToPx(67);
        }
        yuanbaoImage = rootView.findViewById(R.id.img_yuanbao);

        // 初始化红包和元宝图片
        leftImages = new ArrayList<>();
        rightImages = new ArrayList<>();
        // maxCount images per side are created up front and start INVISIBLE. The fly animation
        // makes each one visible only while it moves.
        for (int i = 0; i < maxCount; i++) {
            LoadImageView cashImage = createCashImage();
            leftImages.add(cashImage);
            LoadImageView yuanbaoImage = createYuanbaoImage();
            rightImages.add(yuanbaoImage);
        }
    }


    public void playShowAnimation(Runnable endAction) {
        this.endAction = endAction;
        // The set is built once and reused on later calls. Only endAction is replaced each time.
        if (showAnimatorSet == null) {
            ObjectAnimator alphaAnimator = AnimatorUtils.createAlphaAnimator(redLayout, 200L, 0, 1);
            AnimatorSet scaleAnimator = AnimatorUtils.createPopAnimator(redLayout, 400);
            showAnimatorSet = new AnimatorSet();
            showAnimatorSet.playTogether(alphaAnimator, scaleAnimator);
            showAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    redLayout.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Android also calls onAnimationEnd after a cancel, so the countdown starts
                    // even if the show animation is cancelled.
                    startCountdown();
                }
            });
        }
        showAnimatorSet.start();
    }

    public final void startCountdown() {
        // These are reset on each countdown. An empty list means that side has nothing to fly and
        // is treated as done already.
        leftFinished = leftAnimators.size() <= 0;
        rightFinished = rightAnimators.size() <= 0;
        AnswerManager.getInstance().onRewardAnimationStart();
        frameIndex = 0;
        // The first tick fires at once, then every 120 ms. Nine frames are revealed at 0 to 960
        // ms, and the tick at 1080 ms stops the timer. Because the last observeOn is the main
        // thread, onTick touches views on the UI thread.
        if (timerDisposable != null) {
            removeDisposable(timerDisposable);
        }
        timerDisposable = Observable.interval(0, 120, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTick);
        addDisposable(timerDisposable);
    }

    private void onTick(Long aLong) throws Exception {
        if (frameIndex < maxCount) {
            revealNextFrame();
        } else {
            removeDisposable(timerDisposable);
        }
    }

    public int frameIndex = 0;

    public final void revealNextFrame() {
        if (frameIndex >= maxCount) {
            return;
        }
        AnimatorSet leftAnimator = null, rightAnimator = null;
        if (leftAnimators.size() > 0) {
            // get(frameIndex) relies on a non-empty list holding at least maxCount sets.
            // flyToTarget adds one per image, and there are maxCount images per side.
            leftAnimator = leftAnimators.get(frameIndex);
        }
        if (rightAnimators.size() > 0) {
            rightAnimator = rightAnimators.get(frameIndex);
        }
        if (leftAnimator != null) {
            leftAnimator.start();
        }
        if (rightAnimator != null) {
            rightAnimator.start();
        }
        frameIndex++;
    }

    @Override
    public CompositeDisposable getCompositeDisposable() {
        // This is created lazily on first use by the disposable helpers.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }


    public Disposable timerDisposable;

    @Override
    public void addDisposable(Disposable disposable) {
        DisposableUtils.addDisposable(this, disposable);
    }

    @Override
    public void removeDisposable(Disposable disposable) {
        DisposableUtils.removeDisposable(this, disposable);
    }

    public final void cancelAllAnimators() {
        if (leftAnimators.size() > 0) {
            for (AnimatorSet animatorSet : leftAnimators) {
                // Cancelling a started set still runs its end listener, which may mark that side
                // finished.
                animatorSet.cancel();
            }
            leftAnimators.clear();
        }
        if (rightAnimators.size() > 0) {
            for (AnimatorSet animatorSet : rightAnimators) {
                animatorSet.cancel();
            }
            rightAnimators.clear();
        }

    }

    public final void flyToTarget(@NonNull List<LoadImageView> images, int[] targetViewLocation, int animatorType) {
        int targetX = targetViewLocation[0];
        int targetY = targetViewLocation[1];
        for (int i = 0; i < images.size(); i++) {
            LoadImageView image = images.get(i);
            // This is measured from the image's layout position, not its current translation, so
            // the image's centre lands on the target. For example, a target x of 540 with width
            // 150 and left 0 gives 540 - 75 - 0 = 465.
            int endX = targetX - image.getWidth() / 2 - image.getLeft();
            int endY = targetY - image.getHeight() / 2 - image.getTop();
            AnimatorSet animatorSet = AnimatorUtils.createTranslateAnimator(image, 300, endX, endY);
            animatorSet.playTogether(AnimatorUtils.createScaleAnimator(image, 1f, 0.5f, 300));
            // Only the set at index maxCount - 1 gets the completion listener, so a side counts as
            // finished only when its ninth image ends. Every other set just shows and hides its
            // own image.
            animatorSet.addListener(i == maxCount - 1 ? new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    image.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    image.setVisibility(INVISIBLE);
                    if (animatorType == 0) {
                        leftFinished = true;
                    } else {
                        rightFinished = true;
                    }
                    // Both flags must be true. startCountdown presets a side to finished when it
                    // has no animators, so a missing money or yuanbao row does not block
                    // completion.
                    if (rightFinished && leftFinished) {
                        // Here getAnswerMode is checked, not getAppMode. In answer mode "ad" the
                        // view stays visible for 1000 ms before it is hidden.
                        if ("ad".equals(AppInfoUtils.getAnswerMode(getContext()))) {
                            postDelayed(this::hideView, 1000);
                        } else {
                            setVisibility(GONE);
                        }

                        // endAction is cleared after running so a later completion does not run it
                        // again.
                        if (endAction != null) {
                            endAction.run();
                            endAction = null;
                        }
                    }
                }

                private void hideView() {
                    setVisibility(GONE);
                }
            } : new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    image.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    image.setVisibility(INVISIBLE);
                }
            });
            if (animatorType == 0) {
                leftAnimators.add(animatorSet);
            } else {
                rightAnimators.add(animatorSet);
            }
        }

    }

    public Runnable endAction;


    public final void alignLeftImages() {
        int[] location = new int[2];
        redImage.getLocationInWindow(location);
        // This centres the narrower cash image over redImage. At density 3 outside ad mode, that
        // is (165 - 150) / 2 = 7 px.
        int translate = (redWidth - cashWidth) / 2;
        for (LoadImageView leftImage : leftImages) {
            // Window coordinates are used directly as translation offsets from this view's origin.
            leftImage.setTranslationX(location[0] + translate);
            leftImage.setTranslationY(location[1]);
        }
    }

    public final void alignRightImages() {
        int[] location = new int[2];
        yuanbaoImage.getLocationInWindow(location);
        // This centres a yuanbaoWidth-wide image within a 74 dp span that starts at yuanbaoImage's
        // left edge.
        int translate = (DisplayUtils.dpToPx(74) - yuanbaoWidth) / 2;
        for (LoadImageView rightImage : rightImages) {
            rightImage.setTranslationX(location[0] + translate);
            rightImage.setTranslationY(location[1]);
        }
    }

    public final LoadImageView createCashImage() {
        LoadImageView image = new LoadImageView(context);
        image.setVisibility(View.INVISIBLE);
        // The size is computed on the first call only, and every later image reuses it.
        if (cashWidth == 0) {
            cashWidth = DisplayUtils.dpToPx(50);
            // The height keeps the 55:67 proportion of the red image. At density 3 that is 150 *
            // 201 / 165 = 182 px, with integer division.
            cashHeight = cashWidth * DisplayUtils.dpToPx(67) / DisplayUtils.dpToPx(55);
        }
        addView(image, new FrameLayout.LayoutParams(cashWidth, cashHeight));
        int resId = TextUtils.equals(AppInfoUtils.getAppMode(getContext()), "ad") ?
                R.mipmap.icon_red_3 :
                R.mipmap.cash_red;
        image.withSize(cashWidth, cashHeight).setImage(resId);
        return image;
    }


    public final LoadImageView createYuanbaoImage() {
        LoadImageView image = new LoadImageView(context);
        image.setVisibility(View.INVISIBLE);
        if (yuanbaoWidth == 0) {
            yuanbaoWidth = DisplayUtils.dpToPx(45);
            // The height keeps a 60:78 proportion. At density 3 that is 135 * 234 / 180 = 175 px,
            // with integer division.
            yuanbaoHeight = yuanbaoWidth * DisplayUtils.dpToPx(78) / DisplayUtils.dpToPx(60);
        }
        addView(image, new FrameLayout.LayoutParams(yuanbaoWidth, yuanbaoHeight));
        image.withSize(yuanbaoWidth, yuanbaoHeight).setImage(R.mipmap.popup_icon_energy);
        return image;
    }

    public void showResult(
            String money,
            String moneyDesc,
            final int[] moneyImageTarget,
            String yuanbao,
            String yuanbaoDesc,
            final int[] yuanbaoImageTarget,
            ResultCallback<Boolean> callback
    ) {
        // With neither amount, the view stays as it is and the callback gets false.
        if (TextUtils.isEmpty(money) && TextUtils.isEmpty(yuanbao)) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(money)) {
            moneyText.setText(Html.fromHtml(money));
            balanceLayout.setVisibility(VISIBLE);
        } else {
            balanceLayout.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(moneyDesc)) {
            descText.setText(Html.fromHtml(moneyDesc));
            descText.setVisibility(VISIBLE);
        } else {
            descText.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(yuanbao)) {
            yuanbaoText.setText(Html.fromHtml(yuanbao));
            yuanbaoLayout.setVisibility(VISIBLE);
        } else {
            yuanbaoLayout.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(yuanbaoDesc)) {
            yuanbaoDescText.setText(Html.fromHtml(yuanbaoDesc));
            yuanbaoDescText.setVisibility(VISIBLE);
        } else {
            yuanbaoDescText.setVisibility(GONE);
        }
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v,
                    int left,
                    int top,
                    int right,
                    int bottom,
                    int oldLeft,
                    int oldTop,
                    int oldRight,
                    int oldBottom
            ) {
                // 重新布局，取消所有动画，重新对齐
                cancelAllAnimators();
                removeOnLayoutChangeListener(this);
                if (balanceLayout.getVisibility() == VISIBLE && moneyImageTarget != null) {
                    alignLeftImages();
                    flyToTarget(leftImages, moneyImageTarget, 0);
                }
                if (yuanbaoLayout.getVisibility() == VISIBLE && yuanbaoImageTarget != null) {
                    alignRightImages();
                    flyToTarget(rightImages, yuanbaoImageTarget, 1);
                }
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }
}
