package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Written as periodic-type and sequence-type. Null values are left out.
 */
@Root(name = "periodic")
public class Periodic {

    @Element(name = "periodic-type", required = false)
    private String periodicType;

    @Element(name = "sequence-type", required = false)
    private String sequenceType;

    public Periodic(String periodicType, String sequenceType) {
        this.periodicType = periodicType;
        this.sequenceType = sequenceType;
    }

    public Periodic(de.evlabex.paymentsdk.models.Periodic periodic) {
        this(periodic.getPeriodicType() != null ? periodic.getPeriodicType().getValue() : null,
                periodic.getSequenceType() != null ? periodic.getSequenceType().getValue() : null);
    }
}
