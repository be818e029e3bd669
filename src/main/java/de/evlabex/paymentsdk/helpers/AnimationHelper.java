/*
 * Creates configured LayoutTransition objects so that the children of a view group animate with
 * fixed timings when they appear, disappear or resize. Each method builds a new instance on every
 * call, enables all five transition types, and sets the stagger, interpolator, start delay and
 * duration for each type. The two methods differ only in how the appearing phase is timed.
 */
package de.evlabex.paymentsdk.helpers;

import android.animation.LayoutTransition;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Contains only static factory methods, and each call returns a new LayoutTransition.
 */
public class AnimationHelper {

    public static LayoutTransition getLayoutTransition() {
        final LayoutTransition animation = new LayoutTransition();

        // CHANGING is off by default in LayoutTransition. Enabling it also animates layout changes
        // inside the container, not just children being added or removed.
        animation.enableTransitionType(LayoutTransition.CHANGING);
        animation.enableTransitionType(LayoutTransition.APPEARING);
        animation.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        animation.enableTransitionType(LayoutTransition.DISAPPEARING);
        animation.enableTransitionType(LayoutTransition.CHANGE_APPEARING);

        // Zero stagger makes sibling animations of the same type start together instead of one
        // after another.
        animation.setStagger(LayoutTransition.APPEARING, 0);
        animation.setStagger(LayoutTransition.DISAPPEARING, 0);
        animation.setStagger(LayoutTransition.CHANGING, 0);
        animation.setStagger(LayoutTransition.CHANGE_APPEARING, 0);
        animation.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 0);

        // Every type uses a decelerate interpolator, so motion starts fast and slows as it settles
        // into place.
        animation.setInterpolator(LayoutTransition.APPEARING, new DecelerateInterpolator());
        animation.setInterpolator(LayoutTransition.DISAPPEARING, new DecelerateInterpolator());
        animation.setInterpolator(LayoutTransition.CHANGING, new DecelerateInterpolator());
        animation.setInterpolator(LayoutTransition.CHANGE_APPEARING, new DecelerateInterpolator());
        animation.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, new DecelerateInterpolator());

        // With no start delay, each phase begins as soon as the layout change is detected.
        animation.setStartDelay(LayoutTransition.APPEARING, 0);
        animation.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        animation.setStartDelay(LayoutTransition.CHANGING, 0);
        animation.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        animation.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

        // Neighbours that move or resize take 250 ms, while children fading in or out take 150 ms.
        animation.setDuration(LayoutTransition.CHANGE_APPEARING, 250);
        animation.setDuration(LayoutTransition.CHANGING, 250);
        animation.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 250);
        animation.setDuration(LayoutTransition.APPEARING, 150);
        animation.setDuration(LayoutTransition.DISAPPEARING, 150);

        return animation;
    }

    /**
     * Same setup as getLayoutTransition except for APPEARING. That phase uses a 100 ms stagger, a
     * 100 ms start delay, an accelerate interpolator and a 250 ms duration, instead of 0, 0,
     * decelerate and 150 ms.
     */
    public static LayoutTransition getLayoutTransitionWithSlowerAppearing() {
        final LayoutTransition animation = new LayoutTransition();

        animation.enableTransitionType(LayoutTransition.CHANGING);
        animation.enableTransitionType(LayoutTransition.APPEARING);
        animation.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        animation.enableTransitionType(LayoutTransition.DISAPPEARING);
        animation.enableTransitionType(LayoutTransition.CHANGE_APPEARING);

        animation.setStagger(LayoutTransition.APPEARING, 100);
        animation.setStagger(LayoutTransition.DISAPPEARING, 0);
        animation.setStagger(LayoutTransition.CHANGING, 0);
        animation.setStagger(LayoutTransition.CHANGE_APPEARING, 0);
        animation.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 0);

        // An accelerate interpolator starts the fade slowly and speeds up, so a new child stays
        // faint at first.
        animation.setInterpolator(LayoutTransition.APPEARING, new AccelerateInterpolator());
        animation.setInterpolator(LayoutTransition.DISAPPEARING, new DecelerateInterpolator());
        animation.setInterpolator(LayoutTransition.CHANGING, new DecelerateInterpolator());
        animation.setInterpolator(LayoutTransition.CHANGE_APPEARING, new DecelerateInterpolator());
        animation.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, new DecelerateInterpolator());

        // Because CHANGE_APPEARING still starts at 0, the neighbours begin moving 100 ms before
        // the new child starts to appear.
        animation.setStartDelay(LayoutTransition.APPEARING, 100);
        animation.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        animation.setStartDelay(LayoutTransition.CHANGING, 0);
        animation.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        animation.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

        animation.setDuration(LayoutTransition.CHANGE_APPEARING, 250);
        animation.setDuration(LayoutTransition.CHANGING, 250);
        animation.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 250);
        // A new child fades in from 100 ms to 350 ms, while its neighbours finish moving at 250
        // ms. Disappearing still takes 150 ms.
        animation.setDuration(LayoutTransition.APPEARING, 250);
        animation.setDuration(LayoutTransition.DISAPPEARING, 150);

        return animation;
    }

}
