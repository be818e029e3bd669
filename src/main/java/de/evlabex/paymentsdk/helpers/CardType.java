package de.evlabex.paymentsdk.helpers;

import de.evlabex.paymentsdk.CardBrand;
import de.evlabex.paymentsdk.R;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Card types told apart by the leading digits of the number, with their lengths, the digit blocks
 * the number is shown in, the security code and the icons. The names are those of CardBrand.
 * VISA_LONG is the Visa of up to 19 digits; it has no prefix of its own and is detected instead of
 * VISA while the long Visa pattern is set.
 */
public enum CardType {
    VISA("visa", "4", 13, 16, new int[]{4, 8, 12}, 3, "CVV", R.drawable.paymentsdk_ic_visa),
    VISA_LONG("visa", null, 13, 19, new int[]{4, 8, 12, 16}, 3, "CVV", R.drawable.paymentsdk_ic_visa),
    MASTERCARD("mastercard", "5[1-5]|2[2-7]", 16, 16, new int[]{4, 8, 12}, 3, "CVC", R.drawable.paymentsdk_ic_mastercard),
    AMEX("amex", "3[47]", 15, 15, new int[]{4, 10}, 4, "CID", R.drawable.paymentsdk_ic_amex),
    DINERS("diners", "3(0[0-5]|[689])", 14, 14, new int[]{4, 10}, 3, "CVV", R.drawable.paymentsdk_ic_diners),
    DISCOVER("discover", "6011|65|64[4-9]", 16, 16, new int[]{4, 8, 12}, 3, "CID", R.drawable.paymentsdk_ic_discover),
    JCB("jcb", "35", 16, 16, new int[]{4, 8, 12}, 3, "CVV", R.drawable.paymentsdk_ic_jcb),
    UNKNOWN("unknown", null, 12, 19, new int[]{4, 8, 12, 16}, 3, "CVV", R.drawable.paymentsdk_ic_unknown_card);

    private static boolean longVisaPattern;

    private String name;
    private Pattern prefix;
    private int minLength;
    private int maxLength;
    private int[] blocks;
    private int securityCodeLength;
    private String securityCodeHint;
    private int iconId;

    CardType(String name, String prefix, int minLength, int maxLength, int[] blocks, int securityCodeLength,
             String securityCodeHint, int iconId) {
        this.name = name;
        this.prefix = prefix != null ? Pattern.compile(prefix) : null;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.blocks = blocks;
        this.securityCodeLength = securityCodeLength;
        this.securityCodeHint = securityCodeHint;
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Digit counts after which a space is shown, e.g. {4, 8, 12} gives "4111 1111 1111 1111".
     */
    public int[] getBlocks() {
        return blocks;
    }

    public int getSecurityCodeLength() {
        return securityCodeLength;
    }

    public int getIconId() {
        return iconId;
    }

    private static CardType detect(String number) {
        for (CardType type : values()) {
            if (type.prefix != null && type.prefix.matcher(number).lookingAt()) {
                return type == VISA && longVisaPattern ? VISA_LONG : type;
            }
        }
        return UNKNOWN;
    }

    /**
     * The type the leading digits show, or UNKNOWN when they show none or a brand whose name is not
     * in supportedNames. A null set supports every brand.
     */
    public static CardType detectIfCardSupported(String number, Set<String> supportedNames) {
        CardType type = detect(number);
        return supportedNames == null || supportedNames.contains(type.name) ? type : UNKNOWN;
    }

    /**
     * The names of the brands, or null (every brand) for null.
     */
    public static Set<String> extractSupportedCardBrandsNames(Set<CardBrand> brands) {
        if (brands == null) {
            return null;
        }
        Set<String> names = new HashSet<String>();
        for (CardBrand brand : brands) {
            names.add(brand.getName());
        }
        return names;
    }

    /**
     * The first type of that name, or UNKNOWN.
     */
    public static CardType getCardType(String name) {
        for (CardType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Amex prints the code on the front of the card, the other brands on the back.
     */
    public static int getSecurityCodeIcon(String name) {
        return getCardType(name) == AMEX ? R.drawable.paymentsdk_ic_cvv_front : R.drawable.paymentsdk_ic_cvv_back;
    }

    public static CharSequence getHintForSecurityCodeLabel(String name) {
        return getCardType(name).securityCodeHint;
    }

    public static void setNewDetectPatternForLongVisa() {
        longVisaPattern = true;
    }

    public static void setDefaultDetectPatternForLongVisa() {
        longVisaPattern = false;
    }

    /**
     * The detected type when the number of digits lies within its lengths, otherwise null.
     */
    public static CardType cardNumberComplete(String number) {
        CardType type = detect(number);
        return number.length() >= type.minLength && number.length() <= type.maxLength ? type : null;
    }

    /**
     * True for digits only, of a length the brand has (a Visa up to 19), passing the Luhn check.
     */
    public static boolean isValid(String number) {
        CardType type = detect(number);
        int maxLength = type.name.equals(VISA_LONG.name) ? VISA_LONG.maxLength : type.maxLength;
        if (!number.matches("\\d+") || number.length() < type.minLength || number.length() > maxLength) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
