/*
 * Runs a payment either directly against the gateway or through PaymentActivity, and relays every
 * result to the caller's listener through local broadcasts. Extended card and Android Pay payments
 * are checked by validatePayment and validateInput, turned into a SimplePayment, and posted
 * asynchronously through the ElasticApi built for the chosen environment and timeout.
 * handleResponse turns each reply into an E_EVLABEX_RESPONSE broadcast, or hands it to
 * ThreeDSecureProcessHandler, which calls back into onResponse. The receiver unregisters itself on
 * each result, so setListener and registerResponseReceiver must run before every request. The
 * payment, API, validator and payment type fields are overwritten on each call.
 */
package de.evlabex.paymentsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import de.evlabex.paymentsdk.api.ElasticApi;
import de.evlabex.paymentsdk.api.ElasticApiFactory;
import de.evlabex.paymentsdk.api.ThreeDSecureProcessHandler;
import de.evlabex.paymentsdk.api.ThreeDSecureResponseListener;
import de.evlabex.paymentsdk.api.models.CardBundle;
import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;
import de.evlabex.paymentsdk.api.models.xml.SimplePayment;
import de.evlabex.paymentsdk.helpers.InputValidator;
import de.evlabex.paymentsdk.helpers.InvalidEnvironmentException;
import de.evlabex.paymentsdk.helpers.ResponseHelper;
import de.evlabex.paymentsdk.helpers.EvlabexPaymentConverter;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.EvlabexAndroidPayPayment;
import de.evlabex.paymentsdk.models.EvlabexExtendedCardPayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class EvlabexClientImpl implements EvlabexClient, ThreeDSecureResponseListener {
    /**
     * Set by setListener at the start of each flow. handleResult and handleWebViewResponse report
     * to it.
     */
    private EvlabexResponseListener responseListener;
    private Context context;
    /**
     * Set to CARD by validatePayment for both direct payment kinds, then passed to the validator.
     */
    private EvlabexPaymentType paymentType;
    /**
     * Built inside validatePayment, only after the environment and timeout checks pass, so it is
     * null until the first direct payment gets that far.
     */
    private ElasticApi elasticApi;
    private InputValidator validator;
    private EvlabexPayment payment;
    /**
     * Matched case-insensitively against the Environment constant names when the API is built.
     */
    private String environment;
    /**
     * Seconds, used for both connect and read timeouts. A negative value is rejected only for
     * direct payments.
     */
    private int timeout;

    /**
     * Sends final results to handleResult and ACS web view results to handleWebViewResponse. Both
     * handlers unregister this receiver, so one registration serves one result.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "E_EVLABEX_RESPONSE":
                    handleResult(intent);
                    break;
                case "E_EVLABEX_WEBVIEW_RESPONSE":
                    handleWebViewResponse(intent);
                    break;
            }
        }
    };

    /**
     * Only the context is checked here. The environment and timeout are checked later, in
     * validatePayment, and only for direct payments.
     */
    EvlabexClientImpl(Context context, String environment, int timeout) throws EvlabexException {
        checkContext(context);
        this.context = context;
        this.environment = environment;
        this.timeout = timeout;
    }

    /**
     * Uses the local broadcast manager, so only broadcasts sent inside this process by sendResult
     * or the SDK's activities arrive.
     */
    private void registerResponseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("E_EVLABEX_RESPONSE");
        filter.addAction("E_EVLABEX_WEBVIEW_RESPONSE");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }


    private void checkContext(Context context) {
        if (context == null)
            throw new EvlabexException();
    }

    /**
     * The back-pressed flag defaults to true, so an intent without it counts as a user cancel
     * (-3). Cancel is checked before timeout (-5). Otherwise the ACS result text is wrapped as a
     * card response and delivered as a success.
     */
    private void handleWebViewResponse(Intent intent) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        boolean userCancelled = intent.getBooleanExtra("TAG_BACK_PRESSED", true);
        boolean timeoutExpired = intent.getBooleanExtra("TAG_TIMEOUT_EXPIRED", false);
        if (userCancelled) {
            responseListener.onError(new EvlabexResponseError(-3, context.getString(R.string.paymentsdk_msg_user_cancelled)));
        } else if (timeoutExpired) {
            responseListener.onError(new EvlabexResponseError(-5, context.getResources().getString(R.string.paymentsdk_timeout_error_detail)));
        } else {
            String result = intent.getStringExtra("TAG_ACS_RESULT_DATA");
            PaymentResponseWrapper paymentResponseWrapper = ResponseHelper.createWebViewResponse(result,
                    EvlabexPaymentType.CARD.getValue());
            responseListener.onResponse(paymentResponseWrapper.getPayment());
        }
    }


    /**
     * Throws -2 before the receiver is registered, so a null listener leaves no receiver behind.
     */
    private void setListener(EvlabexResponseListener listener) {
        if (listener == null)
            throw new EvlabexException(-2, context.getString(R.string.paymentsdk_msg_sdk_response_listener_null));

        this.responseListener = listener;
    }

    /**
     * An error takes precedence. When responseError is null, paymentResponse must be non-null. The
     * listener is reached only through the registered receiver.
     */
    private void sendResult(PaymentResponseWrapper paymentResponse, EvlabexResponseError responseError) {
        Intent intent = new Intent("E_EVLABEX_RESPONSE");
        if (responseError != null) {
            intent.putExtra("TAG_RESULT", responseError);
            intent.putExtra("TAG_RESULT_CODE", PaymentActivity.RESULT_ERROR);
        } else {
            intent.putExtra("TAG_RESULT", paymentResponse.getPayment());
            intent.putExtra("TAG_RESULT_CODE", PaymentActivity.RESULT_OK);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * An empty wrapper stands in for a missing body, so getPayment can be called without a null
     * check. For example, an HTTP 500 with body text "x" reaches here with a null wrapper, a null
     * error and raw "x", and is sent as error -1 "x".
     */
    private void handleResponse(PaymentResponseWrapper paymentResponse, EvlabexResponseError responseError, String rawResponse) {
        if (paymentResponse == null)
            paymentResponse = new PaymentResponseWrapper();
        EvlabexPaymentResponse response = paymentResponse.getPayment();
        if (response == null) {
            if (responseError != null)
                sendResult(paymentResponse, responseError);
            else
                sendResult(paymentResponse, new EvlabexResponseError(-1, rawResponse));
            return;
        }

        // For 3-D Secure, the first notification URL becomes the return URL. The first custom
        // field is posted together with the stored payment's merchant account and transaction
        // type.
        if (ResponseHelper.checkIfContinueIn3DSecureFlow(response)) {
            String returnUrl = response.getNotifications().getNotification()[0].getUrl();
            String fieldName = response.getCustomFields().getCustomField()[0].getFieldName();
            String fieldValue = response.getCustomFields().getCustomField()[0].getFieldValue();
            // A default style is built only to take its loading message resource for the ACS
            // screen.
            PaymentPageStyle paymentPageStyle = new PaymentPageStyle();
            ThreeDSecureProcessHandler.continueInThreeDTransaction(context, this, timeout,
                    response.getThreeD(), returnUrl, fieldName, fieldValue,
                    paymentPageStyle.loadingDialogMessageText, payment.getMerchantAccountID(),
                    payment.getTransactionType().getValue());
        } else {
            sendResult(paymentResponse, responseError);
        }
    }


    /**
     * The payment's precomputed timestamp and signature travel as request headers next to the XML
     * body.
     */
    private void executeTransaction(SimplePayment simplePayment, EvlabexPayment payment) {
        enqueueRequest(elasticApi.makeTransaction(simplePayment, payment.getRequestTimeStamp(), payment.getRequestSignature()));
    }

    /**
     * The payment is stored before the listener is set, and the receiver is registered before any
     * branch, because every branch can broadcast a result. Payments that are neither extended card
     * nor Android Pay are handed to PaymentActivity unchanged.
     */
    private void startPayment(EvlabexPayment payment, final PaymentPageStyle paymentStyle, EvlabexResponseListener listener) throws EvlabexException {
        this.payment = payment;
        setListener(listener);
        registerResponseReceiver();
        if (payment instanceof EvlabexExtendedCardPayment) {
            boolean paymentOk = validatePayment(this.payment);
            if (validateInput(paymentOk)) {
                // The card data comes from the bundle the payment carries, and hasCardData has
                // already required it.
                SimplePayment simplePayment = EvlabexPaymentConverter.convertToCardObject(this.payment, ((EvlabexExtendedCardPayment) payment).getCardBundle());
                executeTransaction(simplePayment, this.payment);
            }
        } else if (payment instanceof EvlabexAndroidPayPayment) {
            ((EvlabexAndroidPayPayment) this.payment).setAttempt3d(false);
            boolean paymentOk = validatePayment(this.payment);
            if (validateInput(paymentOk)) {
                // Android Pay has no card data, so the bundle carries only the card type, taken
                // from the brand name.
                CardBundle bundle = new CardBundle();
                bundle.setCardType(((EvlabexAndroidPayPayment) this.payment).getCardBrand().getName());
                SimplePayment simplePayment = EvlabexPaymentConverter.convertToCardObject(this.payment, bundle);
                executeTransaction(simplePayment, this.payment);
            }
        } else {
            Intent intent = new Intent(context, PaymentActivity.class);
            intent.putExtra("PAYMENT", this.payment);
            if (paymentStyle != null) {
                intent.putExtra("STYLE", paymentStyle);
            }
            intent.putExtra("ENVIRONMENT", environment);
            intent.putExtra("TIMEOUT", timeout);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Any HTTP reply reaches onResponse. Network or conversion failures reach onFailure and become
     * error -5 with the throwable's message.
     */
    private void enqueueRequest(Call<PaymentResponseWrapper> request) {
        request.enqueue(new Callback<PaymentResponseWrapper>() {
            @Override
            public void onResponse(Call<PaymentResponseWrapper> call, Response<PaymentResponseWrapper> response) {

                String errorBodyString = null;
                // Retrofit leaves body null for non-2xx replies. The error body text then becomes
                // the raw response, which handleResponse reports as error -1.
                if (response.body() == null)
                    try {
                        errorBodyString = response.errorBody().string();
                    } catch (IOException e) {
                        // unreadable error body is passed on as null
                    }
                handleResponse(response.body(), null, errorBodyString);
            }

            @Override
            public void onFailure(Call<PaymentResponseWrapper> call, Throwable t) {
                handleResponse(null, new EvlabexResponseError(-5, t.getMessage()), null);
            }
        });
    }

    /**
     * Needs a bundle plus either a card number or a token that has an id. A null bundle fails even
     * when a token is set. A bundle without a number passes with a token id.
     */
    private boolean hasCardData(EvlabexExtendedCardPayment payment, CardBundle cardBundle) {
        return cardBundle != null && (cardBundle.getCardNumber() != null || payment.getCardToken() != null && payment.getCardToken().getTokenId() != null);
    }

    /**
     * Checks run in order, and the first failure broadcasts its error and stops: null payment
     * (-2), empty environment (-1), negative timeout (-2), unknown environment (-1), then missing
     * card data (-2). The API is built with merchant account id "0" as its client id header.
     */
    private boolean validatePayment(EvlabexPayment payment) {
        paymentType = EvlabexPaymentType.CARD;
        validator = new InputValidator();
        boolean paymentOk = true;

        if (payment == null) {
            sendResult(null, new EvlabexResponseError(-2, context.getString(R.string.paymentsdk_msg_payment_null)));
            paymentOk = false;
        } else if (TextUtils.isEmpty(environment)) {
            sendResult(null, new EvlabexResponseError(-1, context.getString(R.string.paymentsdk_msg_environment_null)));
            paymentOk = false;
        } else if (timeout < 0) {
            sendResult(null, new EvlabexResponseError(-2, context.getString(R.string.paymentsdk_msg_timeout_below_zero)));
            paymentOk = false;
        } else {

            try {
                elasticApi = ElasticApiFactory.newInstance(environment, "0", timeout);
            } catch (InvalidEnvironmentException ex) {
                sendResult(null, new EvlabexResponseError(-1, context.getString(R.string.paymentsdk_msg_environment_error)));
                return false;
            }
            if (payment instanceof EvlabexExtendedCardPayment) {
                if (!hasCardData((EvlabexExtendedCardPayment) payment, ((EvlabexExtendedCardPayment) payment).getCardBundle())) {
                    sendResult(null, new EvlabexResponseError(-2, context.getString(R.string.paymentsdk_msg_card_data_not_provided)));
                    paymentOk = false;
                }
            }
        }

        return paymentOk;
    }

    /**
     * The validator runs only when paymentOk is true. Length and mandatory-field errors produce
     * "prefix parameter suffix" from the resources and the parameter name. Any other failure uses
     * the validator's message id directly. All of them are sent as -2.
     */
    private boolean validateInput(boolean paymentOk) {
        String errorMessage;
        if (paymentOk) {
            InputValidator.InputValidatorResult result = validator.validate(paymentType, payment);

            if (!result.isValid()) {
                if (result.getErrorMessageId() == R.string.paymentsdk_msg_length_exceeded) {
                    errorMessage = context.getString(R.string.paymentsdk_msg_error_parameter) +
                            " " +
                            result.getExceededParameterName() +
                            " " +
                            context.getString(R.string.paymentsdk_msg_length_exceeded);
                    sendResult(null, new EvlabexResponseError(-2, errorMessage));

                } else if (result.getErrorMessageId() == R.string.paymentsdk_msg_mandatory_param_null) {
                    errorMessage = context.getString(R.string.paymentsdk_msg_error_parameter) +
                            " " +
                            result.getExceededParameterName() +
                            " " +
                            context.getString(R.string.paymentsdk_msg_mandatory_param_null);
                    sendResult(null, new EvlabexResponseError(-2, errorMessage));

                } else {
                    sendResult(null, new EvlabexResponseError(-2,
                            context.getString(result.getErrorMessageId())));
                }

                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * ThreeDSecureProcessHandler calls back here, so ACS failures and non-2xx ACS replies go
     * through the same handling as gateway replies.
     */
    @Override
    public void onResponse(PaymentResponseWrapper paymentResponse, EvlabexResponseError responseError, String rawResponse) {
        handleResponse(paymentResponse, responseError, rawResponse);
    }

    /**
     * Unregistering throws IllegalArgumentException when the receiver is no longer registered, so
     * that case is caught and the result is still delivered.
     */
    private void handleResult(Intent data) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        // A missing result code counts as an error, and TAG_RESULT is then read as an
        // EvlabexResponseError.
        int resultCode = data.getIntExtra("TAG_RESULT_CODE", PaymentActivity.RESULT_ERROR);

        if (resultCode == PaymentActivity.RESULT_OK) {
            EvlabexPaymentResponse response = (EvlabexPaymentResponse) data.getSerializableExtra("TAG_RESULT");
            responseListener.onResponse(response);
        } else {
            EvlabexResponseError responseError = (EvlabexResponseError) data.getSerializableExtra("TAG_RESULT");
            responseListener.onError(responseError);
        }
    }

    /**
     * A status check is always delegated to PaymentActivity with CHECK_STATUS set, and none of the
     * direct-payment validation runs.
     */
    @Override
    public void checkPayment(EvlabexPayment paymentToCheck, EvlabexResponseListener listener) {
        setListener(listener);
        registerResponseReceiver();
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("PAYMENT", paymentToCheck);
        intent.putExtra("ENVIRONMENT", environment);
        intent.putExtra("TIMEOUT", timeout);
        intent.putExtra("CHECK_STATUS", true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void makePayment(EvlabexPayment paymentToProcess, final PaymentPageStyle paymentStyle, EvlabexResponseListener listener) throws EvlabexException {
        startPayment(paymentToProcess, paymentStyle, listener);
    }
}
