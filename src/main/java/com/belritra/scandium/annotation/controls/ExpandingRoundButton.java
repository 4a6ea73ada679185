/*
 * A round center dot that, when tapped, grows a column of sub button dots below itself one after
 * another and, on the next tap, shrinks them away again. Sub buttons are children only while
 * shown: attachSubButton adds each during expansion and the collapse paths remove them. Tapping a
 * sub button while expanded selects it, copies its look onto the center dot, reports the index to
 * the SelectionListener and removes the dots from the outside in, ending with the chosen one. Only
 * one animation chain runs at a time; busy, queued and queuedSelection hold back a tap made
 * meanwhile and replay it when the chain ends.
 */
package com.belritra.scandium.annotation.controls;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import android.animation.AnimatorListenerAdapter;
import com.belritra.scandium.annotation.R;
import com.belritra.scandium.logging.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Expanding round button.
 *
 * Represents a simple donut shaped button that when pressed it will expand sub buttons
 */
public class ExpandingRoundButton extends RelativeLayout {
    //The internal representation for this button.
    private int buttonSize;
    /**
     * Dots in display order; a position in this list is the index that SelectionListener receives.
     */
    private final List<ColorDotView> subButtons = new ArrayList<>();
    private ColorDotView centerButton;
    private SelectionListener listener = null;
    private int selectedIndex = 0;

    // Animation state
    private boolean expanded = false;
    /**
     * True from the start of a toggle until its animation chain reports its end.
     */
    private boolean busy = false;

    // Queued action
    private boolean queued = false;
    /**
     * Index to replay, or null for a center tap; only the latest tap made during an animation is
     * kept.
     */
    private Integer queuedSelection = null;

    public ExpandingRoundButton(Context context) {
        super(context);
        setup(context);
    }

    public ExpandingRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public ExpandingRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        // Side length of the center dot and each sub button: 43 dp converted to pixels.
        this.buttonSize = new ScreenMetrics(getContext()).dpToPx(43);

        this.centerButton = new ColorDotView(context);
        this.centerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle(null);
            }
        });

        LayoutParams params = new LayoutParams(
                buttonSize,
                buttonSize);
        addView(centerButton, params);
    }

    /**
     * Only records the dot and its click handler; the dot joins the layout during expansion. index
     * is the list position at add time, so dots must be added in the order they should appear.
     */
    public void addSubButton(ColorDotView subButton) {

        //noinspection UnnecessaryLocalVariable
        int index = subButtons.size();
        subButtons.add(subButton);
        subButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle(index);
            }
        });
    }

    /**
     * selectedIndex must be a valid position in subButtons or get throws; the listener, when set,
     * is notified even for a selection made from code.
     */
    public void setSelectedSubButton(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        centerButton.set(subButtons.get(selectedIndex));

        if (listener != null) {
            listener.onSelected(selectedIndex);
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    //region animation
    private void expand(final AnimatorListener listener) {
        expandFrom(0, listener);
    }

    /**
     * Attaches and scales in one dot, then continues with the next once its animation ends; past
     * the last dot it reports the end to listener with a null animation.
     */
    private void expandFrom(final int index, final AnimatorListener listener) {
        if (index < subButtons.size()) {
            View subButton = attachSubButton(index);
            int duration = scaleDuration(index);
            animateView(subButton, 0.0f, 1.0f, duration, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (expanded) {
                        expandFrom(index + 1, listener);
                    }
                }
            });
        } else {
            listener.onAnimationEnd(null);
        }
    }

    private View attachSubButton(int index) {
        ColorDotView subButton = this.subButtons.get(index);
        int size = this.buttonSize;
        LayoutParams params = new LayoutParams(size, size);

        float margin = getContext().getResources().getDimension(R.dimen.default_margin_very_small);
        // Consecutive dots are size + margin apart and the first starts 3 margins below the center
        // dot. Example: size 100 and margin 8 put index 0 at 124 and index 1 at 232.
        params.topMargin = (int) ((size + margin) * (index + 1) + 2 * margin);
        addView(subButton, params);
        return subButton;
    }

    private void collapse(final AnimatorListener listener) {
        collapseFrom(subButtons.size() - 1, listener);
    }

    /**
     * Runs from the last dot back to the first, detaching each once it has shrunk.
     */
    private void collapseFrom(final int index, final AnimatorListener listener) {
        if (index >= 0) {
            View subButton = this.subButtons.get(index);
            int duration = scaleDuration(index);
            animateView(subButton, 1.0f, 0.0f, duration, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeView(subButton);
                    if (!expanded) {
                        collapseFrom(index - 1, listener);
                    }
                }
            });
        } else {
            listener.onAnimationEnd(null);
        }
    }

    private void removeAroundIndex(int index, final AnimatorListener listener) {
        // The larger distance to either end, so every dot is reached. Example: 9 dots and index 2
        // give max(2, 6) = 6; offsets 6 to 3 remove indices 8 to 5 alone, offsets 2 and 1 remove
        // pairs (0, 4) and (1, 3), and offset 0 removes index 2 last.
        int max = Math.max(index, subButtons.size() - 1 - index);
        removePairAround(index, max, listener);
    }

    private void removePairAround(final int index, final int offset, final AnimatorListener listener) {
        if (offset >= 0) {
            final List<View> views = new ArrayList<>();
            if (index - offset >= 0) {
                views.add(subButtons.get(index - offset));
            }
            // offset > 0 keeps the selected dot from being added twice when offset is 0.
            if (offset > 0 && index + offset < subButtons.size()) {
                views.add(subButtons.get(index + offset));
            }

            // Farther pairs shrink faster, since scaleDuration falls as the step grows.
            int duration = scaleDuration(offset);
            animateViews(views, 1.0f, 0.0f, duration, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    for (View subButton : views) {
                        removeView(subButton);
                    }
                    if (!expanded) {
                        removePairAround(index, offset - 1, listener);
                    }
                }
            });
        } else {
            listener.onAnimationEnd(null);
        }
    }

    private void animateView(View view, float start, float end, int duration, final AnimatorListener listener) {
        List<View> views = new ArrayList<>();
        views.add(view);
        animateViews(views, start, end, duration, listener);
    }

    private void animateViews(List<View> views, float start, float end, int duration, final AnimatorListener listener) {
        List<Animator> animations = new ArrayList<>();
        for (View view : views) {
            ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(view, "scaleX", start, end);
            ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(view, "scaleY", start, end);

            animations.add(scaleAnimX);
            animations.add(scaleAnimY);
        }

        for (Animator animation : animations) {
            animation.setDuration(duration);
        }

        AnimatorSet scaleAnim = new AnimatorSet();
        scaleAnim.playTogether(animations);
        scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnim.addListener(listener);
        scaleAnim.start();
    }

    private int scaleDuration(int step) {
        // Duration in ms falls with step and stops falling once the log argument reaches 1.5: step
        // 0 gives 50 * log10(10) = 50, step 1 gives 50 * log10(8.9) ≈ 47, step 5 gives 50 *
        // log10(4.5) ≈ 32, step 8 or more gives 50 * log10(1.5) ≈ 8, each truncated by the cast.
        return (int) (50 * Math.log10(Math.max(1.5, 10 - step * 1.1)));
    }

    private void toggle(final Integer index) {
        synchronized (this) {
            if (busy) {
                // While animating, a center tap is always queued and a sub button tap only during
                // an expansion; sub button taps during a collapse are dropped, and a new queued
                // tap replaces an older one.
                if (index == null || expanded) {
                    queued = true;
                    queuedSelection = index;
                }
                return;
            }
            busy = true;

            // Clears busy and replays the queued tap, if any, only after the whole chain has
            // finished.
            AnimatorListener endListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    synchronized (ExpandingRoundButton.this) {
                        busy = false;
                        if (queued) {
                            queued = false;
                            toggle(queuedSelection);
                        }
                    }
                }
            };

            if (!expanded) { // collapsed
                // expanded flips before the chain starts; the chain callbacks read it to decide
                // whether to go on.
                expanded = true;
                expand(endListener);
            } else { // expanded
                expanded = false;
                if (index == null) {
                    collapse(endListener);
                } else {
                    // Selection and the listener callback happen at once, before the other dots
                    // are removed.
                    setSelectedSubButton(index);
                    removeAroundIndex(index, endListener);
                }

            }
        }

    }
    //endregion

    public interface SelectionListener {
        void onSelected(int index);
    }
}
