/*
 * Tests for CardType's static helpers: brand detection from leading digits, optionally narrowed to
 * a merchant's set of brand names; the switch between the default and long-Visa detection
 * patterns; when a number counts as complete for its brand; and Luhn validity. The pattern switch
 * is static state, so each test restores the default afterwards.
 */
package de.evlabex.paymentsdk.helpers;

import static de.evlabex.paymentsdk.helpers.CardType.detectIfCardSupported;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.evlabex.paymentsdk.CardBrand;

import java.util.EnumSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/** Brand detection and number validity, which the card screen and the card widget rest on. */
public class CardTypeTest {

    /**
     * The long-Visa pattern is static and outlives a single test, so restoring it here stops a
     * test that switches it from changing what later tests detect.
     */
    @After
    public void resetPattern() {
        CardType.setDefaultDetectPatternForLongVisa();
    }

    @Test
    public void brandIsDetectedByLeadingDigits() {
        // A null name set applies no brand restriction, so every brand is detected from as few
        // digits as it needs.
        assertEquals(CardType.VISA, detectIfCardSupported("4", null));
        assertEquals(CardType.MASTERCARD, detectIfCardSupported("5555", null));
        assertEquals(CardType.MASTERCARD, detectIfCardSupported("2221", null));
        assertEquals(CardType.AMEX, detectIfCardSupported("3782", null));
        assertEquals(CardType.DINERS, detectIfCardSupported("3056", null));
        assertEquals(CardType.DISCOVER, detectIfCardSupported("6011", null));
        assertEquals(CardType.JCB, detectIfCardSupported("3530", null));
        // A lone 3 stays unknown because Amex, Diners and JCB all begin with 3 and need more
        // digits to tell apart.
        assertEquals(CardType.UNKNOWN, detectIfCardSupported("3", null));
        assertEquals(CardType.UNKNOWN, detectIfCardSupported("9999", null));
        assertEquals(CardType.UNKNOWN, detectIfCardSupported("", null));
    }

    @Test
    public void unsupportedBrandsCountAsUnknown() {
        Set<String> names = CardType.extractSupportedCardBrandsNames(EnumSet.of(CardBrand.VISA, CardBrand.AMEX));
        assertEquals(CardType.VISA, detectIfCardSupported("4111", names));
        assertEquals(CardType.AMEX, detectIfCardSupported("34", names));
        // These are Mastercard digits, but Mastercard is absent from the merchant's set, so
        // detection reports UNKNOWN rather than the brand.
        assertEquals(CardType.UNKNOWN, detectIfCardSupported("5555", names));
        // the brands a merchant names are the types the SDK detects
        for (CardBrand brand : CardBrand.values()) {
            assertEquals(brand.getName(), CardType.getCardType(brand.getName()).getName());
        }
    }

    @Test
    public void longVisaPatternDetectsVisaLongUntilReset() {
        CardType.setNewDetectPatternForLongVisa();
        assertEquals(CardType.VISA_LONG, detectIfCardSupported("4111", null));
        // The long variant keeps the name visa, so it still matches a merchant's Visa entry.
        assertEquals("visa", CardType.VISA_LONG.getName());
        // A 19-digit Visa number is complete only while the long-Visa pattern is active.
        assertNotNull(CardType.cardNumberComplete("4111111111111111110"));
        CardType.setDefaultDetectPatternForLongVisa();
        assertEquals(CardType.VISA, detectIfCardSupported("4111", null));
        assertNull(CardType.cardNumberComplete("4111111111111111110"));
    }

    @Test
    public void numberIsCompleteWithinTheBrandsLengths() {
        // 13 digits complete a Visa and 12 do not; for Amex, 15 complete it and 14 do not.
        assertNotNull(CardType.cardNumberComplete("4222222222222"));
        assertNull(CardType.cardNumberComplete("422222222222"));
        assertNull(CardType.cardNumberComplete("37828224631000"));
        assertNotNull(CardType.cardNumberComplete("378282246310005"));
    }

    @Test
    public void validNumbersPassLuhnAtTheBrandsLength() {
        assertTrue(CardType.isValid("4111111111111111"));
        assertTrue(CardType.isValid("4222222222222"));
        assertTrue(CardType.isValid("4111111111111111110"));
        assertTrue(CardType.isValid("5555555555554444"));
        assertTrue(CardType.isValid("378282246310005"));
        assertFalse(CardType.isValid("4111111111111112"));
        assertFalse(CardType.isValid("411111111117"));
        assertFalse(CardType.isValid("37828224631003"));
        // Spaces make a number invalid, so the spaced card field has to lose its grouping before
        // this check, as the card input test's spaced number passing shows.
        assertFalse(CardType.isValid("4111 1111 1111 1111"));
        assertFalse(CardType.isValid(""));
    }
}
