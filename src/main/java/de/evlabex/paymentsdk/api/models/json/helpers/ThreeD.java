package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 3-D Secure data of a reply: the card issuer's ACS address and the PaReq to post there.
 */
public class ThreeD implements Serializable {
    @SerializedName("acs-url")
    private String acsUrl;

    @SerializedName("pareq")
    private String pareq;

    public String getAcsUrl() {
        return acsUrl;
    }

    public String getPareq() {
        return pareq;
    }
}
