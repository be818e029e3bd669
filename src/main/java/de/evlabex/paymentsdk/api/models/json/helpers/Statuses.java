package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Wraps the JSON "status" array. It stays null when the key is absent.
 */
public class Statuses implements Serializable {
    @SerializedName("status")
    private Status[] status;

    public Status[] getStatus() {
        return status;
    }
}
