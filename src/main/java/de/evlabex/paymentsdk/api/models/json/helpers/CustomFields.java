/*
 * Gson wrapper that maps the JSON key "custom-field" to an array of CustomField entries, exposed
 * only through a getter.
 */
package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomFields implements Serializable {
    @SerializedName("custom-field")
    private CustomField[] customField;

    public CustomField[] getCustomField() {
        return customField;
    }
}
