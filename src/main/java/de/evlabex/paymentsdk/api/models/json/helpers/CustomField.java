/*
 * Gson model for one name/value pair in JSON; it has only getters, so its values come from
 * deserialization.
 */
package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomField implements Serializable {
    /**
     * The JSON keys contain hyphens, so SerializedName maps them onto valid Java field names.
     */
    @SerializedName("field-name")
    private String fieldName;

    @SerializedName("field-value")
    private String fieldValue;

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }
}
