/*
 * Hosts one payment flow for a card, SEPA or PayPal payment, or a status check, and reports its
 * single outcome as a local E_EVLABEX_RESPONSE broadcast. onCreate runs initialize, which reads
 * the payment, environment, style and timeout from the launch intent and builds the API client. It
 * then runs validateInput, and only after both succeed does it add the fragment that matches the
 * payment. makeTransaction and checkTransactionStatus enqueue a network call whose answer passes
 * through handleResponse and dispatchResponse. That answer either ends the flow or hands off to a
 * PayPal web view or a 3-D Secure step, which return through onActivityResult or onResponse; every
 * path ends in finishActivity.
 */
package de.evlabex.paymentsdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.EvlabexPaymentResponse;
import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.EvlabexTransactionType;
import de.evlabex.paymentsdk.api.ElasticApi;
import de.evlabex.paymentsdk.api.ElasticApiFactory;
import de.evlabex.paymentsdk.api.ThreeDSecureProcessHandler;
import de.evlabex.paymentsdk.api.ThreeDSecureResponseListener;
import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;
import de.evlabex.paymentsdk.api.models.json.helpers.Notifications;
import de.evlabex.paymentsdk.api.models.xml.SimplePayment;
import de.evlabex.paymentsdk.helpers.InputValidator;
import de.evlabex.paymentsdk.helpers.InvalidEnvironmentException;
import de.evlabex.paymentsdk.helpers.ObscuredSharedPreferences;
import de.evlabex.paymentsdk.helpers.ResponseHelper;
import de.evlabex.paymentsdk.helpers.UIHelper;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.EvlabexCardPayment;
import de.evlabex.paymentsdk.models.EvlabexPayPalPayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.models.EvlabexSepaPayment;
import de.evlabex.paymentsdk.ui.fragment.CardFragment;
import de.evlabex.paymentsdk.ui.fragment.CheckStatusFragment;
import de.evlabex.paymentsdk.ui.fragment.PayPalFragment;
import de.evlabex.paymentsdk.ui.fragment.SepaFragment;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @see EvlabexPaymentResponse
 * @see EvlabexPayPalPayment
 * @see EvlabexCardPayment
 * @see EvlabexSepaPayment
 * <p>
 * Base Wrapper activity for PayPal, Card and SEPA payment methods.
 */

public class PaymentActivity extends AppCompatActivity implements ThreeDSecureResponseListener {
    public static final boolean DEBUG = false;
    public static final String TAG_RESULT = "TAG_RESULT";
    public static final String TAG_RESULT_CODE = "TAG_RESULT_CODE";
    public static final String E_EVLABEX_RESPONSE = "E_EVLABEX_RESPONSE";
    public static final String E_EVLABEX_WEBVIEW_RESPONSE = "E_EVLABEX_WEBVIEW_RESPONSE";
    public static final String PAYMENT = "PAYMENT";
    public static final String TIMEOUT = "TIMEOUT";
    public static final String ENVIRONMENT = "ENVIRONMENT";
    public static final String CHECK_STATUS = "CHECK_STATUS";
    public static final String STYLE = "STYLE";
    public static final String TAG_BACK_PRESSED = "TAG_BACK_PRESSED";
    public static final String TAG_TIMEOUT_EXPIRED = "TAG_TIMEOUT_EXPIRED";
    public static final String TAG_ACS_RESULT_DATA = "TAG_ACS_RESULT_DATA";
    /**
     * Request codes for startActivityForResult: 122 for the ACS page and 121 (below) for PayPal
     * are handled in onActivityResult, and other codes go to the superclass.
     */
    public static final int RESULT_CODE_A_ACS = 122;
    public static final int RESULT_CODE_A_CARD_SCANNER = 123;
    public static final String LOADING_MESSAGE = "LOADING_MESSAGE";
    /**
     * Used when the launch intent carries no TIMEOUT extra; initialize rejects only negative
     * values, so 0 passes.
     */
    public static final int DEFAULT_TIMEOUT = 30;
    public static final String TOOLBAR_BACKGROUND = "TOOLBAR_BACKGROUND";
    public static final String CUSTOM_TITLE = "CUSTOM_TITLE";
    /**
     * Values put in TAG_RESULT_CODE of the broadcast, not activity result codes; this RESULT_OK
     * (1) hides Activity.RESULT_OK (-1), which is why handleActivityResult names
     * Activity.RESULT_OK in full.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_CODE_A_PAYPAL = 121;
    public static final String TAG_PAYPAL_RESULT_DATA = "TAG_PAYPAL_RESULT_DATA";

    /**
     * Client built in initialize for the chosen environment; it stays null if initialize stopped
     * before that step.
     */
    private ElasticApi elasticApi;
    /**
     * The most recent transaction or status call; a new call replaces the reference, and back
     * cancels only this one.
     */
    private Call<PaymentResponseWrapper> transactionCall;
    private EvlabexPayment evlabexPayment;
    private EvlabexPaymentType paymentType;
    private EvlabexTransactionType transactionType;
    private String merchantAccountId;
    private String parentTransactionId;
    private PaymentPageStyle pageStyle;
    /**
     * Read from the TIMEOUT extra and passed on to the API client, the PayPal web view and the 3-D
     * Secure step.
     */
    private int timeout;
    /**
     * Last language code applied by setLocale; null until then.
     */
    private String locale;
    private boolean checkStatus;
    private InputValidator inputValidator;
    private PaymentPageStyle defaultStyle;
    /**
     * Device language captured in onCreate before applyLocale can change the default, and restored
     * in onDestroy.
     */
    private String defaultLanguage;

    /**
     * handleCardResponse hands this activity, which implements ThreeDSecureResponseListener, to
     * the 3-D Secure handler, so a result delivered to the listener enters handleResponse like a
     * network answer.
     */
    @Override
    public void onResponse(PaymentResponseWrapper paymentResponse, EvlabexResponseError errorResponse, String responseBody) {
        handleResponse(paymentResponse, errorResponse, responseBody);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this screen's content out of screenshots, screen recordings and the
        // recent-apps thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.paymentsdk_a_payment);
        // Taken before initialize so onDestroy can restore the language that applyLocale may
        // replace for the whole process.
        defaultLanguage = Locale.getDefault().getLanguage();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // initialize runs first; when it fails it has already broadcast an error and finished, and
        // validateInput then returns false without validating. The fragment is added only on a
        // fresh start, because on recreation the fragment manager restores the one already added
        // and a second add would stack a copy.
        if (validateInput(initialize()) && savedInstanceState == null) {
            showPaymentFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes setLocale's change to Locale.getDefault and the resources, which would otherwise
        // outlive this screen.
        if (defaultLanguage != null) {
            setLocale(defaultLanguage);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A transaction or status call still under way is dropped, so no second result follows.
        if (transactionCall != null) {
            transactionCall.cancel();
        }
        // Reports the back press to the host as code -3 with the user-cancelled message.
        finishActivity(null, new EvlabexResponseError(-3,
                getString(R.string.paymentsdk_msg_user_cancelled)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code names the extra that holds its result and the payment method name used
        // to build the response.
        switch (requestCode) {
            case RESULT_CODE_A_PAYPAL:
                handleActivityResult(resultCode, data, TAG_PAYPAL_RESULT_DATA, EvlabexPaymentType.PAYPAL.getValue());
                break;
            case RESULT_CODE_A_ACS:
                handleActivityResult(resultCode, data, TAG_ACS_RESULT_DATA, EvlabexPaymentType.CARD.getValue());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleActivityResult(int resultCode, Intent data, String tag, String paymentName) {
        // Any other result code leaves the flow open without broadcasting anything.
        if (resultCode == Activity.RESULT_OK) {
            // The default is true, so result data without this extra counts as a user cancel (-3).
            if (data.getBooleanExtra(TAG_BACK_PRESSED, true)) {
                finishActivity(null, new EvlabexResponseError(-3, getString(R.string.paymentsdk_msg_user_cancelled)));
            } else {
                // A set timeout flag gives code -5 with the timeout message instead of a response.
                if (data.getBooleanExtra(TAG_TIMEOUT_EXPIRED, false)) {
                    finishActivity(null, new EvlabexResponseError(-5,
                            getResources().getString(R.string.paymentsdk_timeout_error_detail)));
                } else {
                    // The string under the given tag becomes the payment response for paymentName,
                    // for example the CARD value for request code 122.
                    String response = data.getStringExtra(tag);
                    finishActivity(ResponseHelper.createWebViewResponse(response, paymentName), null);
                }
            }
        }
    }


    /**
     * Handles the result of a transaction call.
     *
     * @param paymentResponse  PaymentResponse object that is returned after executing the transaction
     * @param errorResponse    ErrorResponse object that contains information about the Error that occurred
     * @param responseErrorBody Error body of the response in case it contains no payment
     */
    public void handleResponse(PaymentResponseWrapper paymentResponse, EvlabexResponseError errorResponse, String responseErrorBody) {
        // A null wrapper becomes an empty one so getPayment can be asked without a null check;
        // when there is no payment, this empty wrapper travels with the error.
        paymentResponse = paymentResponse == null ? new PaymentResponseWrapper() : paymentResponse;

        if (paymentResponse.getPayment() != null) {
            // Any errorResponse travels along with the payment, and dispatchResponse decides
            // whether the flow goes on.
            dispatchResponse(paymentResponse, errorResponse);

        } else {
            if (errorResponse == null) {
                // Without an error object the raw response body becomes the message under code -1;
                // that body is itself null when it could not be read.
                errorResponse = new EvlabexResponseError(-1,
                        responseErrorBody);
            }
            finishActivity(paymentResponse, errorResponse);
        }

    }

    private void dispatchResponse(PaymentResponseWrapper paymentResponse, EvlabexResponseError errorResponse) {
        // Any exception below, such as a missing payment method list, an empty array or a failure
        // inside the card or PayPal handling, ends the flow with the parsing-error message instead
        // of crashing.
        try {
            final EvlabexPaymentResponse payment = paymentResponse.getPayment();
            // Only the first listed payment method decides the route: a name equal to CARD's value
            // goes to the 3-D Secure check, one equal to PAYPAL's value goes to the redirect
            // check, and SEPA or anything else finishes at once.
            final String paymentMethod = payment.getPaymentMethods().getPaymentMethod()[0].getName();

            if (paymentMethod.equals(EvlabexPaymentType.CARD.getValue())) {
                handleCardResponse(paymentResponse, payment, errorResponse);

            } else if (paymentMethod.equals(EvlabexPaymentType.PAYPAL.getValue())) {
                handlePayPalResponse(paymentResponse, payment, errorResponse);

            } else {
                finishActivity(paymentResponse, errorResponse);
            }
        } catch (Exception e) {
            finishActivity(null, new EvlabexResponseError(-1,
                    getString(R.string.paymentsdk_msg_parsing_error)));
        }
    }

    private void handlePayPalResponse(PaymentResponseWrapper paymentResponse, EvlabexPaymentResponse payment, EvlabexResponseError errorResponse) {

        // if url is present, continue with PayPal transaction
        if (payment.getPaymentMethods().getPaymentMethod()[0].getUrl() != null) {
            String url = payment.getPaymentMethods().getPaymentMethod()[0].getUrl();
            // The result comes back later through onActivityResult with request code 121, and
            // nothing is broadcast until then.
            startPayPalWebView(url);

        } else {
            finishActivity(paymentResponse, errorResponse);
        }
    }

    private void handleCardResponse(PaymentResponseWrapper paymentResponse, EvlabexPaymentResponse payment, EvlabexResponseError errorResponse) {
        Notifications notifications;
        // if ThreeD and Pareq are present, continue with 3D using the notification URL
        if (payment.getThreeD() != null && payment.getThreeD().getPareq() != null) {
            notifications = payment.getNotifications();
            String acsUrl = null;
            // Only the first notification is consulted; a null list or a null first entry leaves
            // acsUrl null, and the flow finishes with the response as it is.
            if (notifications != null && notifications.getNotification()[0] != null) {
                acsUrl = notifications.getNotification()[0].getUrl();
            }

            if (acsUrl != null) {
                // The first custom field's name and value are forwarded as the code key and value;
                // a missing custom field list throws, and dispatchResponse reports that as a
                // parsing error.
                String codeKey = payment.getCustomFields().getCustomField()[0].getFieldName();
                String codeValue = payment.getCustomFields().getCustomField()[0].getFieldValue();

                // This activity is passed both as the first argument and as the listener, together
                // with the style's loading text, the merchant account and the transaction type's
                // value.
                ThreeDSecureProcessHandler.continueInThreeDTransaction(this, this, timeout, payment.getThreeD(),
                        acsUrl, codeKey, codeValue, pageStyle.loadingDialogMessageText, merchantAccountId, transactionType.getValue());

            } else {
                finishActivity(paymentResponse, errorResponse);
            }
        } else {
            finishActivity(paymentResponse, errorResponse);
        }
    }

    /**
     * Changes the language for the whole process: Locale.setDefault affects every later
     * default-locale call, and the base context's resources are updated so string lookups use the
     * new language. For example "de" builds new Locale("de") with no country part.
     */
    private void setLocale(String languageCode) {
        locale = languageCode;
        Resources res = getBaseContext().getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        Locale loc = new Locale(languageCode);
        Locale.setDefault(loc);
        conf.locale = loc;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Each failing check has already broadcast its error and finished the activity before it
     * returns false, so the caller must stop. The checks run in a fixed order, and the first to
     * fail wins: missing payment (-2), empty environment (-1), negative timeout (-1), then unknown
     * environment (-1).
     */
    private boolean initialize() {
        checkStatus = getIntent().getBooleanExtra(CHECK_STATUS, false);
        evlabexPayment = (EvlabexPayment) getIntent().getSerializableExtra(PAYMENT);

        if (evlabexPayment == null) {
            finishActivity(null, new EvlabexResponseError(-2,
                    getString(R.string.paymentsdk_msg_payment_null)));
            return false;
        }

        String environment = getIntent().getStringExtra(ENVIRONMENT);

        if (TextUtils.isEmpty(environment)) {
            finishActivity(null, new EvlabexResponseError(-1,
                    getString(R.string.paymentsdk_msg_environment_null)));
            return false;
        }

        // A missing style falls back to a default PaymentPageStyle, so pageStyle is non-null from
        // here on.
        pageStyle = (PaymentPageStyle) getIntent().getSerializableExtra(STYLE);

        if (pageStyle == null) {
            pageStyle = new PaymentPageStyle();
        }

        // For PayPal payments the status bar colour is left unchanged when paypalTitle is NOT_SET.
        if (!(evlabexPayment instanceof EvlabexPayPalPayment)
                || pageStyle.paypalTitle != PaymentPageStyle.NOT_SET) {
            UIHelper.setStatusBarColor(pageStyle.toolbarResourceId, this);
        }

        // Runs after the style is read because the style's locale takes precedence over the
        // payment's.
        applyLocale();
        paymentType = resolvePaymentType();
        transactionType = evlabexPayment.getTransactionType();
        parentTransactionId = evlabexPayment.getParentTransactionID();
        merchantAccountId = evlabexPayment.getMerchantAccountID();
        // Without the extra the default of 30 applies, and a value of 0 passes the check below.
        timeout = getIntent().getIntExtra(TIMEOUT, DEFAULT_TIMEOUT);

        if (timeout < 0) {
            finishActivity(null, new EvlabexResponseError(-1,
                    getString(R.string.paymentsdk_msg_timeout_below_zero)));
            return false;
        }

        try {
            // The client id is stored once, so calls from this install carry the same id until the
            // stored preferences are cleared.
            elasticApi = ElasticApiFactory.newInstance(environment, getClientId(), timeout);
        } catch (InvalidEnvironmentException e) {
            finishActivity(null, new EvlabexResponseError(-1,
                    getResources().getString(R.string.paymentsdk_msg_environment_error)));
            return false;
        }

        // Created only after every check has passed, so validateInput can rely on it whenever
        // canContinue is true.
        inputValidator = new InputValidator();
        defaultStyle = new PaymentPageStyle();

        return true;
    }

    private boolean validateInput(boolean canContinue) {
        if (canContinue) {
            // paymentType is null for EvlabexPayment subclasses that resolvePaymentType does not
            // list.
            InputValidator.InputValidatorResult result = inputValidator.validate(paymentType, evlabexPayment);

            if (result.isValid()) {
                return true;
            }

            // Both parameter errors build their message as prefix, parameter name, suffix; e.g. a
            // too-long parameter named X gives "<error_parameter text> X <length_exceeded text>".
            // The mandatory branch uses the same getter for the name of the missing parameter.
            if (result.getErrorMessageId() == R.string.paymentsdk_msg_length_exceeded) {
                String errorMsg = getString(R.string.paymentsdk_msg_error_parameter) + " " +
                        result.getExceededParameterName() + " " + getString(R.string.paymentsdk_msg_length_exceeded);

                finishActivity(null, new EvlabexResponseError(-2,
                        errorMsg));
            } else if (result.getErrorMessageId() == R.string.paymentsdk_msg_mandatory_param_null) {
                String errorMsg = getString(R.string.paymentsdk_msg_error_parameter) + " " +
                        result.getExceededParameterName() + " " + getString(R.string.paymentsdk_msg_mandatory_param_null);

                finishActivity(null, new EvlabexResponseError(-2,
                        errorMsg));
            } else {
                // Any other failure shows the validator's own message; every validation failure
                // uses code -2.
                finishActivity(null, new EvlabexResponseError(-2,
                        getString(result.getErrorMessageId())));
            }
        }

        // Also reached when initialize failed, in which case the error has already been broadcast.
        return false;
    }

    /**
     * Maps the concrete payment class to its type by instanceof checks, in the order card, SEPA,
     * PayPal.
     */
    private EvlabexPaymentType resolvePaymentType() {
        if (evlabexPayment instanceof EvlabexCardPayment) {
            return EvlabexPaymentType.CARD;
        } else if (evlabexPayment instanceof EvlabexSepaPayment) {
            return EvlabexPaymentType.SEPA;
        } else if (evlabexPayment instanceof EvlabexPayPalPayment) {
            return EvlabexPaymentType.PAYPAL;
        }

        return null;
    }

    /**
     * Method to be called to finish activity with response.
     *
     * @param result  PaymentResponse object that is returned after executing the transaction
     * @param error   ErrorResponse object that contains information about the Error that occurred
     */
    public void finishActivity(PaymentResponseWrapper result, EvlabexResponseError error) {
        // An error takes precedence: when error is set, result is ignored and may be null, but
        // when error is null, result must be non-null because its payment is read. The broadcast
        // carries the EvlabexPaymentResponse itself, not the wrapper, with TAG_RESULT_CODE 1 for
        // success or 0 for error. It goes out through LocalBroadcastManager, so only receivers in
        // this app process see it.
        final Intent resultIntent = new Intent(E_EVLABEX_RESPONSE);

        if (error != null) {
            resultIntent.putExtra(TAG_RESULT, error);
            resultIntent.putExtra(TAG_RESULT_CODE, RESULT_ERROR);
        } else {
            resultIntent.putExtra(TAG_RESULT, result.getPayment());
            resultIntent.putExtra(TAG_RESULT_CODE, RESULT_OK);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
        finish();
    }

    private void startPayPalWebView(String url) {
        // The style's loading text, PayPal title and toolbar colour travel as extras to the web
        // view, which answers under request code 121.
        Intent intent = new Intent(this, PayPalWebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra(TIMEOUT, timeout);
        intent.putExtra(LOADING_MESSAGE, pageStyle.loadingDialogMessageText);
        intent.putExtra(CUSTOM_TITLE, pageStyle.paypalTitle);
        intent.putExtra(TOOLBAR_BACKGROUND, pageStyle.toolbarResourceId);
        startActivityForResult(intent, RESULT_CODE_A_PAYPAL);
    }

    private SharedPreferences getPreferences() {
        // Preferences are private to the app, named by the paymentsdk_package_name string, and
        // wrapped in ObscuredSharedPreferences, so reads and writes go through that wrapper.
        final SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.paymentsdk_package_name), Context.MODE_PRIVATE);
        return new ObscuredSharedPreferences(this, sharedPreferences);
    }

    /**
     * Keeps one client id per installation: the first call creates a random UUID as a lowercase
     * 36-character string with hyphens and stores it, and later calls read it back. apply stores
     * it without blocking the calling thread.
     */
    private String getClientId() {
        final SharedPreferences sharedPreferences = getPreferences();
        String clientId = sharedPreferences.getString("CLIENT_ID_TAG", null);

        if (clientId == null) {
            clientId = UUID.randomUUID().toString().toLowerCase();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("CLIENT_ID_TAG", clientId);
            editor.apply();
        }

        return clientId;
    }

    private void applyLocale() {
        // The style's locale wins over the payment's; with neither set, the device language stays.
        if (!TextUtils.isEmpty(pageStyle.locale)) {
            setLocale(pageStyle.locale);
        } else if (!TextUtils.isEmpty(evlabexPayment.getLocale())) {
            setLocale(evlabexPayment.getLocale());
        }
    }

    private void showPaymentFragment() {
        // With checkStatus set, the status fragment is shown whatever the payment type; the
        // default branch adds no fragment.
        if (checkStatus) {
            getSupportFragmentManager().beginTransaction().add(R.id.paymentsdk_fragment_wrapper, new CheckStatusFragment()).commit();
        } else {
            switch (paymentType) {
                case PAYPAL:
                    getSupportFragmentManager().beginTransaction().add(R.id.paymentsdk_fragment_wrapper, new PayPalFragment()).commit();
                    break;
                case CARD:
                    getSupportFragmentManager().beginTransaction().add(R.id.paymentsdk_fragment_wrapper, new CardFragment()).commit();
                    break;
                case SEPA:
                    getSupportFragmentManager().beginTransaction().add(R.id.paymentsdk_fragment_wrapper, new SepaFragment()).commit();
                    break;
                default:
                    break;
            }
        }
    }

    private void enqueueTransactionCallback() {
        // Retrofit on Android delivers both callbacks on the main thread after the request ends,
        // and both feed handleResponse.
        transactionCall.enqueue(new Callback<PaymentResponseWrapper>() {
            @Override
            public void onResponse(Call<PaymentResponseWrapper> call, Response<PaymentResponseWrapper> paymentResponse) {
                String responseErrorBody = null;

                // A missing body comes with a non-2xx status or an empty payload; the error body
                // text becomes the message if handleResponse finds no payment.
                if (paymentResponse.body() == null) {
                    try {
                        responseErrorBody = paymentResponse.errorBody().string();
                    } catch (IOException ioException) {
                        // error body stays null
                    }
                }

                handleResponse(paymentResponse.body(), null, responseErrorBody);
            }

            @Override
            public void onFailure(Call<PaymentResponseWrapper> call, Throwable t) {
                // A call dropped when the screen goes gives no result: back has answered with the
                // user's cancel, and a screen rebuilt after a rotation starts again.
                if (call.isCanceled()) {
                    return;
                }
                // Other failures, such as a lost connection, end with code -5 and the exception's
                // message.
                handleResponse(null, new EvlabexResponseError(-5, t.getMessage()), null);
            }
        });
    }

    /**
     * Method to make payment to Evlabex Elastic Engine.
     *
     * @param payment        Simple payment model
     * @param evlabexPayment Specific payment model
     */
    public void makeTransaction(SimplePayment payment, EvlabexPayment evlabexPayment) {
        // Replaces any earlier call reference, so back cancels only the newest call; the timestamp
        // and signature come from the specific payment, not from SimplePayment.
        transactionCall = elasticApi.makeTransaction(payment,
                evlabexPayment.getRequestTimeStamp(),
                evlabexPayment.getRequestSignature());
        enqueueTransactionCallback();
    }

    /**
     * Method to make transaction status retrieval
     */
    public void checkTransactionStatus() {
        // Looks the transaction up by the launch payment's merchant account id and request id, and
        // the answer takes the same route as a new transaction.
        transactionCall = elasticApi.checkTransactionStatus(evlabexPayment.getMerchantAccountID(), evlabexPayment.getRequestID());
        enqueueTransactionCallback();
    }

    /**
     * @return EvlabexPayment object
     */
    public EvlabexPayment getEvlabexPayment() {
        return evlabexPayment;
    }

    /**
     * @return EvlabexTransactionType object
     */
    public EvlabexTransactionType getTransactionType() {
        return transactionType;
    }

    /**
     * @return parentTransactionId
     */
    public String getParentTransactionId() {
        return parentTransactionId;
    }

    /**
     * @return Call object
     */
    public Call getCall() {
        // Null until makeTransaction or checkTransactionStatus has run.
        return transactionCall;
    }

    /**
     * @return InputValidator object
     */
    public InputValidator getInputValidator() {
        return inputValidator;
    }

    /**
     * @return Style object
     */
    public PaymentPageStyle getStyle() {
        // Non-null once initialize has passed its style step.
        return pageStyle;
    }

    /**
     * @return Default Style object
     */
    public PaymentPageStyle getDefaultStyle() {
        // A fresh default style, set only when initialize reaches its end.
        return defaultStyle;
    }

    /**
     * @return language code of the applied locale
     */
    public String getLocale() {
        // Null until a locale is applied; after onDestroy restores the device language, it holds
        // that language code.
        return locale;
    }
}
