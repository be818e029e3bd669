/*
 * Card number entry widget that groups the typed digits into blocks, mirrors them in an underscore
 * placeholder line, detects the card brand and cross-fades its icon, and reports progress to a
 * CardComponentPresenter through numeric state codes. Validity and flags live in a shared
 * CardFormComponentState. Input flows through the TextWatcher attached by
 * setupTextChangedListener. It strips spaces, detects the brand, applies length limits and
 * re-inserts spacing. For a complete valid number it collapses the field into an "ends with" label
 * and asks the presenter for the expiration form. The owner builds it with the state/presenter
 * constructor, then calls the three setup methods to attach the text, focus and editor-action
 * listeners. Icon resource ids are kept as view tags so they survive instance-state save and
 * restore.
 */
package de.evlabex.paymentsdk.ui.widgets;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.helpers.AnimationHelper;
import de.evlabex.paymentsdk.helpers.CardFormComponentState;
import de.evlabex.paymentsdk.helpers.CardType;
import de.evlabex.paymentsdk.helpers.DeletePressedListener;
import de.evlabex.paymentsdk.ui.presenter.CardComponentPresenter;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardForm extends RelativeLayout {

    private LinearLayout formLayout;
    /**
     * Empty filter array swapped in while the watcher rewrites the text, so the field's own
     * InputFilters cannot reject or trim the reformatted text with its extra spaces; the saved
     * filters are put back before the watcher returns.
     */
    private final InputFilter[] noFilters = new InputFilter[0];
    /**
     * Digit counts after which a space is placed for numbers whose brand is not recognised;
     * applySpacing treats them like a card type's own blocks.
     */
    private static final int[] blockSizes = new int[]{4, 8, 12, 16};
    private CardFormComponentState state;
    private CardComponentPresenter presenter;

    /**
     * Caret position shared by the watcher callbacks and applySpacing: onTextChanged sets it just
     * past the inserted text, space cleanup and applySpacing move it as characters are removed or
     * added, and afterTextChanged finally applies it with setSelection.
     */
    private int cursorPosition;
    private int previousCursor;

    // layout fields
    private View iconsWrapper;
    private TextView cardLabel;
    private View fullNumberView;
    private ImageView cardIcon;
    private ImageView securityCodeIcon;

    /**
     * Brand from before the current edit; afterTextChanged copies it from the state right before
     * detection so updateCardIcon and checkCardTypeChange can compare old and new brand.
     */
    private CardType currentCardType;

    private EditText underscoreField;
    private CatchDeleteEditText cardNumberField;

    /**
     * Has two uses: after a normal edit it holds the digits without spaces, while the maximum
     * length is reached beforeTextChanged overwrites it with the formatted text, which
     * afterTextChanged writes back to undo any addition.
     */
    private String rawCardNumber;
    /**
     * Set when a number completes or from the token in showMaskedCard, and shown after the "ends
     * with" text in the collapsed label.
     */
    private String lastFourDigits;
    private String endsWithText;

    public CardForm(Context context) {
        super(context);
        init(null);
    }

    public CardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CardForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CardForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Supplies the state, presenter and outer form layout that init and every listener read; the
     * other constructors do not set these fields.
     */
    public CardForm(Context context, CardFormComponentState state, CardComponentPresenter presenter, LinearLayout formLayout) {
        super(context);
        this.state = state;
        this.presenter = presenter;
        this.formLayout = formLayout;
        init(null);
    }

    /**
     * The value is returned, not stored.
     */
    private int clampPosition(int position) {
        // Keep the cursor in bounds.
        if (position < 0) {
            position = 0;
        }
        // Reads the live field length, so a caret computed for longer input is pulled back after
        // the text was cut, e.g. 8 becomes 7 when the field holds "1234 56".
        if (position > cardNumberField.length()) {
            position = cardNumberField.length();
        }
        return position;
    }

    // show the number followed by underscore placeholders, cut to maxLength characters
    private void fillPlaceholder(int maxLength, String groupedCardNumber) {
        final char underscore = '_';

        // Callers pass bare digits; setText keeps only the first maxLength characters of digits
        // plus 30 underscores, e.g. "4111" with maxLength 16 gives "4111" and twelve underscores.
        // Spaces are added afterwards by applySpacing.
        char[] placeholder = new char[30];
        Arrays.fill(placeholder, underscore);

        final StringBuilder sb = new StringBuilder();
        sb.append(groupedCardNumber).append(placeholder);

        underscoreField.setText(sb.toString().toCharArray(), 0, maxLength);
    }

    private void init(AttributeSet attrs) {
        // Views must be bound before anything below reads them; the ends-with text is cached
        // because hideCardNumberForm, showMaskedCard and updateLocales build the label from it.
        inflate(getContext(), R.layout.paymentsdk_widget_card_form, this);
        bindViews();
        endsWithText = getResources().getString(R.string.paymentsdk_ends_with);
        // Drop focus unless the state asks for it
        if (!state.isRequestFocus()) {
            cardNumberField.clearFocus();
        }
        setupClickListeners();
    }

    private void updateCardIcon(CardType type) {

        String currentCardName = "";
        // With no previous brand the fade starts from the unknown-brand icon.
        int previousIconId = CardType.UNKNOWN.getIconId();

        if (currentCardType != null) {
            currentCardName = currentCardType.getName();
            previousIconId = currentCardType.getIconId();
        }

        // Only a change of brand name restarts the fade, so typing more digits of the same brand
        // leaves the icon alone.
        if (!type.getName().equals(currentCardName)) {

            final int newIconId = type.getIconId();

            Bitmap previousBitmap = BitmapFactory.decodeResource(getContext().getResources(), previousIconId);
            Bitmap newBitmap = BitmapFactory.decodeResource(getContext().getResources(), newIconId);

            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                    new BitmapDrawable(getResources(), previousBitmap),
                    new BitmapDrawable(getResources(), newBitmap)
            });

            cardIcon.setImageDrawable(transition);
            // The tag keeps the resource id so onSaveInstanceState can store which icon is shown.
            cardIcon.setTag(type.getIconId());
            cardIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            transition.startTransition(300);
        }
    }

    /**
     * Marks the number valid, sends state code 11, and keeps the last four digits for the
     * collapsed label, e.g. "4111111111111111" gives "1111".
     */
    private void onCardNumberComplete(String cardNo) {
        state.setCardNumberValid(true);
        presenter.onStateChanged(11);
        lastFourDigits = cardNo.substring(cardNo.length() - 4, cardNo.length());
    }

    private void applySpacing(String cardNo, Editable editable, int[] blocks) {
        String underscoreText = underscoreField.getText().toString();
        int spaceCounter = 0;

        Pattern pattern = Pattern.compile(" ");
        // Converts the caret from text coordinates to digit coordinates by subtracting the spaces
        // in front of it, e.g. caret 8 in "4111 567" becomes 7.
        String textBeforeCursor = editable.toString().substring(0, cursorPosition);
        Matcher matcher = pattern.matcher(textBeforeCursor);

        while (matcher.find()) {
            spaceCounter++;
        }
        cursorPosition -= spaceCounter;

        for (int i = 0; i < blocks.length; i++) {
            // Each block boundary shifts by i because i spaces were already inserted; the
            // placeholder always gets every separator, while the number gets one only when it has
            // digits past the boundary, and the caret moves right if it lies beyond it. Example
            // with blocks 4,8,12,16, digits "411111" and caret 6: a space goes at index 4, giving
            // "4111 11" and caret 7; index 9 is past the end, so nothing more.
            underscoreText = underscoreText.substring(0, blocks[i] + i) + " " + underscoreText.substring(blocks[i] + i, underscoreText.length());
            if (cardNo.length() > blocks[i] + i) {
                cardNo = cardNo.substring(0, blocks[i] + i) + " " + cardNo.substring(blocks[i] + i, cardNo.length());
                if (cursorPosition > blocks[i] + i) {
                    cursorPosition++;
                }

            }
        }
        // The editable is rebuilt from scratch, which is why afterTextChanged detaches its watcher
        // and filters first.
        underscoreField.setText(underscoreText);
        editable.clear();
        editable.append(cardNo);

        // append a trailing space when a digit is directly followed by a block separator
        String placeholderText = underscoreField.getText().toString();
        int underscoreCounter = 0;

        // A digit, space, underscore sequence means the digits end exactly on a block boundary,
        // e.g. "4111" gives placeholder "4111 ____…". A space is then appended to the number, and
        // if the caret sits on it the caret moves past, so the next digit starts the new block.
        pattern = Pattern.compile("\\d _");
        matcher = pattern.matcher(placeholderText);
        while (matcher.find()) {
            underscoreCounter++;
        }
        if (underscoreCounter > 0) {
            editable.append(" ");
            final char charAtCursor = editable.toString().charAt(cursorPosition);
            if (charAtCursor == ' ') {
                cursorPosition++;
            }
        }
    }

    private CardType detectCardType(String cardNo) {
        // The icon is updated before the check, so an unrecognised prefix shows the unknown-brand
        // icon; the null result is what sends afterTextChanged into its unrecognised-number
        // branch.
        CardType cardType = CardType.detectIfCardSupported(cardNo, state.getSupportedCardBrands());
        updateCardIcon(cardType);
        if (cardType != CardType.UNKNOWN) {
            return cardType;
        } else {
            return null;
        }
    }

    private void bindViews() {
        cardNumberField = findViewById(R.id.paymentsdk_cc_form_cc);
        underscoreField = findViewById(R.id.paymentsdk_cc_form_cc_underscores);
        cardIcon = findViewById(R.id.paymentsdk_cc_form_icon);
        securityCodeIcon = findViewById(R.id.paymentsdk_cc_form_sec_code_icon);
        cardLabel = findViewById(R.id.paymentsdk_cc_form_cc_label);
        iconsWrapper = findViewById(R.id.paymentsdk_cc_form_icons_wrapper);
        fullNumberView = findViewById(R.id.paymentsdk_cc_form_cc_number_full);
        ViewGroup viewGroup = findViewById(R.id.paymentsdk_card_form_parent);
        viewGroup.setLayoutTransition(AnimationHelper.getLayoutTransition());
    }

    private void setupClickListeners() {
        cardLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the collapsed label re-expands the input and focuses it, passing 200 to
                // showKeyboard where the placeholder tap passes 0.
                presenter.changeVisaIntoLongVisa();
                showCardNumberForm(true);
                presenter.showKeyboard(cardNumberField, 200);
            }
        });
        underscoreField.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the placeholder line moves focus to the real card number field.
                cardNumberField.requestFocus();
                presenter.showKeyboard(cardNumberField, 0);
            }
        });
    }

    private void showValidationError() {

        // Only colours the text red; the colour is reset to the default on the next focus gain or
        // edit.
        String cardNo = cardNumberField.getText().toString().trim().replace(" ", "");

        CardType type = CardType.detectIfCardSupported(cardNo, state.getSupportedCardBrands());
        if (type.equals(CardType.UNKNOWN) || !CardType.isValid(cardNo)) {
            cardNumberField.setTextColor(getResources().getColor(R.color.paymentsdk_color_red));
        }
    }

    private void checkCardTypeChange() {
        // A brand switch after an earlier brand re-allows the jump to the expiration field, resets
        // the long-visa detect pattern and clears the security code, since its length may depend
        // on the brand.
        if (currentCardType != null) {
            if (!state.getCardType().getName().equals(currentCardType.getName())) {
                state.setCanJumpToExpirationDateField(true);
                CardType.setDefaultDetectPatternForLongVisa();
                presenter.clearSecurityCodeForm();
            }
        }
    }

    private void applyLongVisaPattern() {
        CardType.setNewDetectPatternForLongVisa();
    }

    private void hideSecondaryForms() {
        // afterTextChanged removes formLayout's transition on every edit; installing a fresh one
        // here makes hiding the expiration and security code forms animate.
        formLayout.setLayoutTransition(new LayoutTransition());
        presenter.hideExpirationDateForm();
        presenter.hideSecurityCodeForm();
    }

    protected void showMaskedCard() {
        // Replaces the input with a read-only label: the masked number when present, otherwise
        // "ends with" plus the last four characters of a token of at least four characters. The
        // brand is restored from its text form, the label stops reacting to taps, and the brand
        // icon gives way to the security code icon.
        cardNumberField.setVisibility(GONE);
        if (!TextUtils.isEmpty(state.getMaskedNumber())) {
            cardLabel.setText(state.getMaskedNumber());
        } else if (state.getToken() != null && state.getToken().length() >= 4) {
            lastFourDigits = state.getToken().substring(state.getToken().length() - 4, state.getToken().length());
            cardLabel.setText(endsWithText + " " + lastFourDigits);
        }

        if (!TextUtils.isEmpty(state.getCardTypeAsText())) {
            state.setCardType(CardType.getCardType(state.getCardTypeAsText()));
            currentCardType = state.getCardType();
            cardIcon.setImageResource(state.getCardType().getIconId());
            cardIcon.setTag(state.getCardType().getIconId());
        }

        cardLabel.setOnClickListener(null);
        cardLabel.setClickable(false);
        cardLabel.setFocusable(false);

        cardIcon.setVisibility(GONE);
        securityCodeIcon.setVisibility(VISIBLE);
        securityCodeIcon.setImageResource(CardType.getSecurityCodeIcon(state.getCardType().getName()));
        securityCodeIcon.setTag(CardType.getSecurityCodeIcon(state.getCardType().getName()));
        presenter.disableCardNumberPadding();
    }

    public void cardNumberRequestFocus() {
        cardNumberField.requestFocus();
    }

    public void clearAllFields() {

        if (cardNumberField != null) {
            cardNumberField.setText("");
        }

        if (securityCodeIcon != null) {
            securityCodeIcon.setVisibility(View.GONE);
        }

        if (cardIcon != null) {
            cardIcon.setImageResource(CardType.UNKNOWN.getIconId());
            cardIcon.setTag(CardType.UNKNOWN.getIconId());
            cardIcon.setVisibility(View.VISIBLE);
        }
    }

    public void disableCardNumberPadding() {
        // GONE removes the view from layout so it takes no space, whereas INVISIBLE in
        // enableCardNumberPadding keeps its space reserved.
        fullNumberView.setVisibility(View.GONE);
    }

    public void enableCardNumberPadding() {
        fullNumberView.setVisibility(View.INVISIBLE);
    }

    public ImageView getCardIcon() {
        return cardIcon;
    }

    public String getCardNumber() {
        return cardNumberField.getText().toString();
    }

    public CatchDeleteEditText getCardNumberView() {
        return cardNumberField;
    }

    public int getCurrentTextColor() {
        return cardLabel.getCurrentTextColor();
    }

    public View getIconsWrapper() {
        return iconsWrapper;
    }

    public ImageView getSecurityCodeIcon() {
        return securityCodeIcon;
    }

    public void hideCardNumberForm() {
        // Collapses to the label; lastFourDigits must already be set by a completed number or a
        // token.
        cardLabel.setText(endsWithText + " " + lastFourDigits);
        underscoreField.setVisibility(View.GONE);
        cardNumberField.setVisibility(View.GONE);
        cardLabel.setVisibility(View.VISIBLE);
    }

    public boolean isCardSecurityCodeIconHidden() {
        return securityCodeIcon.getVisibility() == View.GONE;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) { // implicit null check
            Bundle bundle = (Bundle) state;
            // Bundle.getInt yields 0 for a key that was not saved, which happens when a view had
            // no tag.
            final int securityCodeIconRes = bundle.getInt("TAG_SEC_CODE_ICON_ID");
            final int cardIconRes = bundle.getInt("TAG_CARD_ICON_ID");
            securityCodeIcon.setImageResource(securityCodeIconRes);
            securityCodeIcon.setTag(securityCodeIconRes);
            cardIcon.setImageResource(cardIconRes);
            cardIcon.setTag(cardIconRes);
            // Unwraps the superclass state nested by onSaveInstanceState before handing it on.
            state = bundle.getParcelable("TAG_INSTANCE_STATE");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested so the icon ids can ride along in the same bundle.
        bundle.putParcelable("TAG_INSTANCE_STATE", super.onSaveInstanceState());

        // Tags are set only from int resource ids, so they unbox to Integer; an untagged view adds
        // no key.
        Integer iconId = (Integer) securityCodeIcon.getTag();
        if (iconId != null) {
            bundle.putInt("TAG_SEC_CODE_ICON_ID", iconId);
        }
        iconId = (Integer) cardIcon.getTag();
        if (iconId != null) {
            bundle.putInt("TAG_CARD_ICON_ID", iconId);
        }
        return bundle;
    }

    public void refreshCardNumberField() {
        // Setting the field's own text fires the watcher again, so formatting, brand detection and
        // validation rerun.
        cardNumberField.setText(cardNumberField.getText());
    }

    public void setCatchDeleteListener(DeletePressedListener pressedListener) {
        cardNumberField.setOnCatchDeleteListener(pressedListener);
    }

    public void setCustomHintColor(int resid) {
        // The label takes its text colour from the hint colour resource, not from
        // setCustomTextColor.
        cardNumberField.setHintTextColor(getResources().getColor(resid));
        underscoreField.setHintTextColor(getResources().getColor(resid));
        cardLabel.setTextColor(getResources().getColor(resid));
    }

    public void setCustomTextColor(int resid) {
        cardNumberField.setTextColor(getResources().getColor(resid));
        underscoreField.setTextColor(getResources().getColor(resid));
    }

    public void setCustomTextSize(int size) {
        cardNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        underscoreField.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        cardLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setupEditorActionListener() {
        cardNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Only the Next action is consumed; any other action returns false and keeps its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (presenter.isExpirationMonthShown()) {
                        presenter.selectExpirationMonth();
                    }
                    if (state.isCardNumberValid()) {
                        hideCardNumberForm();
                    }
                    handled = true;
                }
                return handled;
            }
        });

    }

    public void setupFocusListener() {
        cardNumberField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus sends state code 0 and resets the colour, undoing red set by
                    // showValidationError or a failed check. An empty field resets the long-visa
                    // pattern, and the security code icon and form are hidden while the number is
                    // edited.
                    presenter.showKeyboard(cardNumberField, 0);
                    presenter.onStateChanged(0);
                    cardNumberField.setTextColor(getResources().getColor(state.getDefaultColorID()));
                    if (cardNumberField.length() == 0) {
                        CardType.setDefaultDetectPatternForLongVisa();
                    }
                    presenter.hideSecurityCodeIcon();
                    presenter.hideSecurityCodeForm();
                } else {
                    // Losing focus sends state code 4 and marks an unsupported or invalid number
                    // red.
                    presenter.onStateChanged(4);
                    showValidationError();
                }
            }
        });
    }

    public void setupTextChangedListener() {
        cardNumberField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (state.isMaxLengthReached()) {
                    // Snapshot of the full formatted text, taken only while the maximum length is
                    // reached, so an addition can be undone.
                    rawCardNumber = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caret right after the inserted text, e.g. typing one digit at index 7 gives 8; a
                // deletion gives the start of the removed range.
                cursorPosition = start + count;
                // Shorter text than the snapshot means a deletion, so the flag is cleared and
                // afterTextChanged reformats instead of restoring.
                if((rawCardNumber != null) && (s.length() <rawCardNumber.length())) {
                    state.setMaxLengthReached(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Detached so the rewrites below do not call this watcher recursively; it is
                // re-attached at the end of both branches.
                cardNumberField.removeTextChangedListener(this);

                final InputFilter[] filters = editable.getFilters();
                editable.setFilters(noFilters);
                if (!state.isMaxLengthReached()) {
                    formLayout.setLayoutTransition(null);

                    // Every edit starts as invalid and sends code 10 until the checks below prove
                    // the number complete.
                    state.setCardNumberValid(false);
                    cardNumberField.setTextColor(getResources().getColor(state.getDefaultColorID()));
                    presenter.onStateChanged(10);

                    // remove spaces on delete
                    if (editable.length() > 0) {
                        final char lastChar = editable.charAt(editable.length() - 1);
                        // A trailing separator is dropped; when the caret was behind it, it steps
                        // back too. Example: deleting the last digit of "4111 1" leaves "4111 "
                        // with caret 5, which becomes "4111" with caret 4.
                        if (lastChar == ' ') {
                            editable.delete(editable.length() - 1, editable.length());
                            if(cursorPosition == editable.length() + 1) { // if delete is pressed
                                cursorPosition--;
                            }
                        }
                        // A separator right before the caret is removed so applySpacing can
                        // re-place it. Example: backspace after the first digit of "4111 2222"
                        // leaves "4111 222" with caret 5, giving "4111222" with caret 4, later
                        // re-spaced as "4111 222".
                        if (cursorPosition - 1 >= 0) {
                            if (editable.charAt(cursorPosition - 1) == ' ') {
                                editable.delete(cursorPosition - 1, cursorPosition);
                                cursorPosition--;
                            }
                         }
                        // When the shared state flags a deleted space, one more trailing character
                        // is removed and the flag is cleared.
                        if(state.isSpaceDeleted()) {
                            editable.delete(editable.length() - 1, editable.length());
                            cursorPosition--;
                            state.setSpaceDeleted(false);
                        }
                    }

                    // Keep the cursor in bounds.
                    if (cursorPosition < 0) {
                        cursorPosition = 0;
                    }
                    if (cursorPosition > editable.length()) {
                        cursorPosition = editable.length();
                    }

                    // Detection and length checks work on the digits alone.
                    String cardNo = editable.toString().trim().replace(" ", "");
                    rawCardNumber = cardNo;

                    final boolean isEmptyString = cardNo.length() == 0;

                    // An empty field resets the long-visa pattern, placeholder, jump flag,
                    // secondary forms and icons.
                    if (isEmptyString) {
                        CardType.setDefaultDetectPatternForLongVisa();
                        underscoreField.setText("");

                        state.setCanJumpToExpirationDateField(true);
                        hideSecondaryForms();
                        securityCodeIcon.setVisibility(View.GONE);
                        cardIcon.setVisibility(View.VISIBLE);
                    }

                    currentCardType = state.getCardType();
                    state.setCardType(detectCardType(cardNo));
                    if (state.getCardType() != null) {
                        // The long-visa detect pattern is switched on once the number is detected
                        // as the long Visa type.
                        if (state.getCardType().equals(CardType.VISA_LONG)) {
                            applyLongVisaPattern();
                        }
                        checkCardTypeChange();

                        final boolean isMinLengthReached = cardNo.length() >= state.getCardType().getMinLength();
                        // Example: a brand with maximum 16 and 18 pasted digits sets the flag and
                        // keeps 16 digits; applySpacing then rewrites the field, so the extra
                        // digits are dropped.
                        state.setMaxLengthReached(cardNo.length() >= state.getCardType().getMaxLength());

                        final boolean isMaxLengthExceeded = cardNo.length() > state.getCardType().getMaxLength();
                        if (isMaxLengthExceeded) {
                            cardNo = cardNo.substring(0, state.getCardType().getMaxLength());
                        }

                        fillPlaceholder(state.getCardType().getMaxLength(), cardNo);
                        applySpacing(cardNo, editable, state.getCardType().getBlocks());

                        // Refreshed on each recognised edit, as the brand may have changed.
                        presenter.prepareSecurityCodeLabel();

                        if (isMinLengthReached) {
                            // Completion and the validity check run only after the brand's minimum
                            // length is reached.
                            boolean isCardNumberComplete = CardType.cardNumberComplete(cardNo) != null;

                            if (isCardNumberComplete) {

                                boolean isValidNumber = CardType.isValid(cardNo);
                                if (isValidNumber) {

                                    if (state.getCardType().getName().equals("visa") && (cardNo.length() > 13) && (cardNo.length() < 16)) {
                                        // don't show expiration date for non-complete visa numbers
                                        presenter.onStateChanged(10);
                                    } else {
                                        onCardNumberComplete(cardNo);
                                        // A long Visa number at its full length always permits the
                                        // jump to the expiration field.
                                        if ((state.getCardType().equals(CardType.VISA_LONG)) && (cardNo.length() == state.getCardType().getMaxLength())) {
                                            state.setCanJumpToExpirationDateField(true);
                                        }
                                        if (state.isCanJumpToExpirationDateField()) {
                                            // For the brand named visa, 13 digits opens the
                                            // expiration form without collapsing the number, since
                                            // more digits can still follow; 16 or more collapses
                                            // it. 14 and 15 never get here because of the check
                                            // above.
                                            if (state.getCardType().getName().equals("visa")) {
                                                if (cardNo.length() == 13) {
                                                    presenter.showExpirationDateForm(false, false);
                                                } else if (cardNo.length() >= 16) {
                                                    hideCardNumberForm();
                                                    presenter.showExpirationDateForm(true, false);
                                                }
                                            } else {
                                                hideCardNumberForm();
                                                presenter.showExpirationDateForm(true, false);
                                            }
                                        } else {
                                            // Without the jump permission the expiration form is
                                            // shown but the number stays expanded.
                                            presenter.showExpirationDateForm(false, false);
                                        }
                                    }
                                } else {
                                    // A number failing CardType.isValid only counts as an error
                                    // once the maximum length is reached.
                                    if (state.isMaxLengthReached()) {
                                        if (state.getCardType().getName().equals("visa") && state.getCardType().getMaxLength() == 16) {
                                            // A 16-digit visa that fails the check is upgraded to
                                            // the long Visa type, reformatted with its maximum and
                                            // blocks, and the flag is cleared so further digits
                                            // are accepted.
                                            state.setCardType(CardType.VISA_LONG);
                                            applyLongVisaPattern();
                                            fillPlaceholder(state.getCardType().getMaxLength(), cardNo);
                                            applySpacing(cardNo, editable, state.getCardType().getBlocks());
                                            state.setMaxLengthReached(false);
                                        } else {
                                            // Any other brand gets red text and state code 9.
                                            cardNumberField.setTextColor(getResources().getColor(R.color.paymentsdk_color_red));
                                            presenter.onStateChanged(9);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Unrecognised brand. More than seven digits clears the field entirely;
                        // six or more sends code 8 and keeps only six. Example: typing a seventh
                        // digit into "1234 56" gives caret 8, then 7 in digit coordinates, then 8
                        // again after spacing; the seventh digit is dropped, and the caret is
                        // clamped to 7.
                        hideSecondaryForms();
                        boolean removeEnteredText = cardNo.length() > 7;
                        if (removeEnteredText) {
                            editable.delete(0, editable.length());
                            CardType.setDefaultDetectPatternForLongVisa();
                            underscoreField.setText("");
                            state.setCanJumpToExpirationDateField(true);
                            presenter.onStateChanged(10);
                        }
                        final boolean hasEnteredEnoughDigits = cardNo.length() >= 6;

                        if (hasEnteredEnoughDigits) {
                            presenter.onStateChanged(8);
                            if (cardNo.length() > 6) {
                                cardNo = cardNo.substring(0, 6);
                            }
                        }
                        if (!removeEnteredText && !isEmptyString) {
                            // Unrecognised numbers are laid out as 16 digits in four blocks.
                            fillPlaceholder(16, cardNo);
                            applySpacing(cardNo, editable, blockSizes);
                        }

                    }

                    // Filters and watcher are restored before setSelection, and the caret is
                    // clamped because truncation may have shortened the text.
                    editable.setFilters(filters);
                    cardNumberField.addTextChangedListener(this);
                    cursorPosition = clampPosition(cursorPosition);
                    cardNumberField.setSelection(cursorPosition);
                } else {
                    // Maximum length still reached: the snapshot from beforeTextChanged is written
                    // back, undoing the addition, and the caret returns to where the field reports
                    // it was before.
                    previousCursor = cardNumberField.getPreviousCursorPosition();
                    editable.clear();
                    editable.append(rawCardNumber);
                    editable.setFilters(filters);
                    cardNumberField.addTextChangedListener(this);
                    cardNumberField.setSelection(clampPosition(previousCursor));
                }

            }
        });
    }

    public void showAllFields() {
        cardLabel.setVisibility(View.VISIBLE);
    }

    public void showCardNumberForm(boolean showKeyboard) {
        // Shows the input and placeholder in place of the label, and focuses the input only when
        // asked.
        underscoreField.setVisibility(View.VISIBLE);
        cardNumberField.setVisibility(View.VISIBLE);
        cardLabel.setVisibility(GONE);
        if (showKeyboard) {
            cardNumberField.requestFocus();
        }
    }

    public void updateLocales(Resources resources) {
        // Re-reads localised strings from the given resources; the label is rebuilt only once last
        // four digits are known.
        endsWithText = resources.getString(R.string.paymentsdk_ends_with);
        cardNumberField.setHint(resources.getString(R.string.paymentsdk_credit_card_number));
        if (lastFourDigits != null) {
            cardLabel.setText(endsWithText + " " + lastFourDigits);
        }
    }
}
