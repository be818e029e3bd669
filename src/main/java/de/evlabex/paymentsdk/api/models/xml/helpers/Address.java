package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Written as street1, street2, city, state, country and postal-code. Null values are left out.
 */
@Root(name = "address")
public class Address {

    @Element(name = "street1", required = false)
    private String street1;

    @Element(name = "street2", required = false)
    private String street2;

    @Element(name = "city", required = false)
    private String city;

    @Element(name = "state", required = false)
    private String state;

    @Element(name = "country", required = false)
    private String country;

    @Element(name = "postal-code", required = false)
    private String postalCode;

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }
}
