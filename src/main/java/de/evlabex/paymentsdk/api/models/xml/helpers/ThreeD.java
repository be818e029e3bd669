package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Asks the gateway to attempt 3-D Secure: an empty element with the attribute attempt-three-d.
 */
@Root(name = "three-d")
public class ThreeD {

    @Attribute(name = "attempt-three-d")
    private boolean attemptThreeD;

    public ThreeD(boolean attemptThreeD) {
        this.attemptThreeD = attemptThreeD;
    }
}
