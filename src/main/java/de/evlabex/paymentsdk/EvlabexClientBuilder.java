package de.evlabex.paymentsdk;

import android.content.Context;

import de.evlabex.paymentsdk.ui.activity.PaymentActivity;

/**
 * Builds an {@link EvlabexClient} for an environment name, e.g.
 * {@link EvlabexEnvironment#getValue()}. Requests time out after
 * {@link PaymentActivity#DEFAULT_TIMEOUT} seconds.
 */
public class EvlabexClientBuilder {
    private Context context;
    private String environment;

    private EvlabexClientBuilder(Context context, String environment) {
        this.context = context;
        this.environment = environment;
    }

    public static EvlabexClientBuilder newInstance(Context context, String environment) {
        return new EvlabexClientBuilder(context, environment);
    }

    /**
     * Throws EvlabexException when the context is null.
     */
    public EvlabexClient build() throws EvlabexException {
        return new EvlabexClientImpl(context, environment, PaymentActivity.DEFAULT_TIMEOUT);
    }
}
