package com.lanbelor.saml.validators;

import com.tmed.archive.log.ArchiveLogMessage;

import org.joda.time.DateTime;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Conditions;

/**
 * Stand-in for the SAML library's assertion checks; here the validity dates of the conditions.
 */
public class DefaultSAMLAssertionValidator {

    private final ArchiveLogMessage log;

    public DefaultSAMLAssertionValidator(ArchiveLogMessage log) {
        this.log = log;
    }

    /**
     * @throws SamlValidationException when now is before NotBefore or at or after NotOnOrAfter
     */
    public void checkDates(Assertion assertion) throws SamlValidationException {
        Conditions conditions = assertion.getConditions();
        if (conditions != null) {
            DateTime now = new DateTime();
            if (conditions.getNotBefore() != null && now.isBefore(conditions.getNotBefore())) {
                throw new SamlValidationException("Assertion " + assertion.getID() + " is not valid before "
                        + conditions.getNotBefore());
            }
            if (conditions.getNotOnOrAfter() != null && !now.isBefore(conditions.getNotOnOrAfter())) {
                throw new SamlValidationException("Assertion " + assertion.getID() + " expired at "
                        + conditions.getNotOnOrAfter());
            }
        }
        log.addFine("Assertion " + assertion.getID() + " is within its validity");
    }
}
