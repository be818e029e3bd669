/*
 * Gson wrapper that maps the JSON key "notification" to an array of this package's Notification
 * entries, exposed only through a getter.
 */
package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Notifications implements Serializable {
    @SerializedName("notification")
    private Notification[] notification;

    public Notification[] getNotification() {
        return notification;
    }
}
