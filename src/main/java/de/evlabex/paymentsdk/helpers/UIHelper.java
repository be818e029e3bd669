package de.evlabex.paymentsdk.helpers;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.WindowManager;

import de.evlabex.paymentsdk.models.PaymentPageStyle;

public class UIHelper {

    /**
     * Colours the status bar with a colour resource. NOT_SET, a drawable or an unknown id leave it
     * as it is, as do platforms before Lollipop.
     */
    public static void setStatusBarColor(int resourceId, Activity activity) {
        if (resourceId == PaymentPageStyle.NOT_SET || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            Resources resources = activity.getResources();
            if ("color".equals(resources.getResourceTypeName(resourceId))) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(resources.getColor(resourceId));
            }
        } catch (Resources.NotFoundException e) {
            // unknown id: the status bar keeps its colour
        }
    }
}
