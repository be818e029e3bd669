/*
 * Gson model holding a single merchantAccountId string that can be read and written.
 */
package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MerchantAccountId implements Serializable {
    /**
     * The annotation repeats the field name, which pins the JSON key even if the Java field is
     * renamed.
     */
    @SerializedName("merchantAccountId")
    private String merchantAccountId;

    public String getMerchantAccountId() {
        return merchantAccountId;
    }

    public void setMerchantAccountId(String merchantAccountId) {
        this.merchantAccountId = merchantAccountId;
    }
}
