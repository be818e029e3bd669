package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SEPA mandate, written as mandate-id and signed-date (yyyy-MM-dd). Either may be left out.
 */
@Root(name = "mandate")
public class Mandate {

    @Element(name = "mandate-id", required = false)
    private String mandateId;

    @Element(name = "signed-date", required = false)
    private String signedDate;

    public Mandate(String mandateId, String signedDate) {
        this.mandateId = mandateId;
        this.signedDate = signedDate;
    }
}
