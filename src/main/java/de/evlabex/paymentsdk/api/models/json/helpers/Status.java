package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One status line of a reply, such as code "201.0000" with its description.
 */
public class Status implements Serializable {
    @SerializedName("code")
    private String code;

    @SerializedName("description")
    private String description;
}
