/*
 * Animates a 300 ms flip about the vertical axis between two views, hiding fromView and showing
 * toView once the animation passes its midpoint. initialize sets the pivot to the view's centre
 * and creates the Camera that applyTransformation uses, so it must run before any frame is drawn.
 * reverse swaps the two views and switches to the non-forward turn direction.
 */
package de.evlabex.paymentsdk.ui.widgets;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private Camera camera;
    private View fromView;
    private View toView;
    private float pivotX;
    private float pivotY;
    private boolean forward = true;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        setDuration(300);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public View getFromView() {
        return this.fromView;
    }

    public void reverse() {
        this.forward = false;
        View switchView = this.toView;
        this.toView = this.fromView;
        this.fromView = switchView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The PI factors cancel, so degrees is interpolatedTime times 180: 0.25 gives 45, and 0.75
        // gives 135 − 180 = −45, so toView starts edge-on and turns flat.
        float degrees = (float) (interpolatedTime * Math.PI * 180.0 / Math.PI);
        if (interpolatedTime >= 0.5f) {
            degrees -= 180.0f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }

        if (forward) {
            degrees = -degrees;
        }
        final Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // The translations make the turn happen about the centre instead of the top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = width / 2;
        pivotY = height / 2;
        camera = new Camera();
    }

    /**
     * Jumps to the end state before cancelling.
     */
    public void finish() {
        fromView.setVisibility(View.GONE);
        toView.setVisibility(View.VISIBLE);
        this.cancel();
    }
}
