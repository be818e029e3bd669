package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Written as cryptogram-type and cryptogram-value.
 */
@Root(name = "cryptogram")
public class Cryptogram {

    @Element(name = "cryptogram-type", required = false)
    private String cryptogramType;

    @Element(name = "cryptogram-value", required = false)
    private String cryptogramValue;

    public Cryptogram(de.evlabex.paymentsdk.models.Cryptogram cryptogram) {
        this.cryptogramType = cryptogram.getCryptogramType();
        this.cryptogramValue = cryptogram.getCryptogramValue();
    }
}
