package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Root;

/**
 * The shipping contact, written with the same elements as the account holder.
 */
@Root(name = "shipping")
public class Shipping extends AccountHolder {

    public Shipping(String firstName, String lastName, String email, String phone, String gender,
                    String dateOfBirth, Address address) {
        super(firstName, lastName, email, phone, gender, dateOfBirth, address);
    }
}
