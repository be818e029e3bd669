package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Written as first-name, last-name, email, phone, gender, date-of-birth (yyyy-MM-dd) and address.
 * Null values are left out.
 */
@Root(name = "account-holder")
public class AccountHolder {

    @Element(name = "first-name", required = false)
    private String firstName;

    @Element(name = "last-name", required = false)
    private String lastName;

    @Element(name = "email", required = false)
    private String email;

    @Element(name = "phone", required = false)
    private String phone;

    @Element(name = "gender", required = false)
    private String gender;

    @Element(name = "date-of-birth", required = false)
    private String dateOfBirth;

    @Element(name = "address", required = false)
    private Address address;

    public AccountHolder(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public AccountHolder(String firstName, String lastName, String email, String phone, String gender,
                         String dateOfBirth, Address address) {
        this(firstName, lastName);
        this.email = email;
        this.phone = phone;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
        this.address = address;
    }
}
