/*
 * Builds the SEPA variant of the payment XML request. SimplePayment supplies the shared fields
 * from the EvlabexSepaPayment, while the bank account, mandate, creditor id and due date come from
 * a separate SepaBundle. Optional elements that are left null do not appear in the XML.
 */
package de.evlabex.paymentsdk.api.models.xml;

import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.api.models.SepaBundle;
import de.evlabex.paymentsdk.api.models.xml.helpers.AccountHolder;
import de.evlabex.paymentsdk.api.models.xml.helpers.BankAccount;
import de.evlabex.paymentsdk.api.models.xml.helpers.Mandate;
import de.evlabex.paymentsdk.api.models.xml.helpers.Periodic;
import de.evlabex.paymentsdk.models.EvlabexSepaPayment;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "payment")
@Namespace(reference = "http://www.elastic-payments.com/schema/payment")
public class SepaPayment extends SimplePayment {

    @Element(name = "bank-account", required = false)
    private BankAccount bankAccount;

    @Element(name = "mandate", required = false)
    private Mandate mandate;

    @Element(name = "creditor-id", required = false)
    private String creditorId;

    @Element(name = "due-date", required = false)
    private String dueDate;

    @Element(name = "periodic", required = false)
    private Periodic periodic;

    /**
     * sepaBundle is dereferenced immediately, so it must not be null even when it holds no values.
     */
    public SepaPayment(EvlabexSepaPayment evlabexSepaPayment, AccountHolder accountHolder, SepaBundle sepaBundle) {
        super(evlabexSepaPayment, EvlabexPaymentType.SEPA.getValue(), accountHolder);
        // Without an IBAN there is no bank-account element.
        this.bankAccount = sepaBundle.getIban() != null ? new BankAccount(sepaBundle.getIban()) : null;
        // A mandate is created when either the id or the signed date is present, so it may carry
        // one null part. When both are null, the mandate is omitted.
        this.mandate = (sepaBundle.getMandateId() != null || sepaBundle.getSignedDate() != null) ? new Mandate(sepaBundle.getMandateId(), sepaBundle.getSignedDate()) : null;
        // creditorId and dueDate are copied as given, with no format check.
        this.creditorId = sepaBundle.getCreditorId();
        this.dueDate = sepaBundle.getDueDate();
        this.periodic = evlabexSepaPayment.getPeriodic() != null ? new Periodic(evlabexSepaPayment.getPeriodic()) : null;
    }

}
