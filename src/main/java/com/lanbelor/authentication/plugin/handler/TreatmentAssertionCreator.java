/*
 * Builds a treatment assertion from a caller's identity assertion and patient, and returns it as
 * Base64 text. process checks that the patient has a complete submit PID and formats it as an HL7
 * CX identifier. It then unmarshals the identity assertion and has TRCAssertion issue the new one
 * with the request's issuer, validity, purpose of use, certificate and key. marshallAssertion
 * turns the result back into unindented XML for encoding, and both steps write progress and
 * payloads to the supplied transaction.
 */
package com.lanbelor.authentication.plugin.handler;

import com.lanbelor.authentication.plugin.request.TreatmentAssertionCreationRequest;
import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.issuer.epsos.TRCAssertion;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.cldtoehr.pat.EhrPIDClientDto;
import com.tmed.cldtoehr.pat.EhrPatientClientDto;
import com.tmed.log.base.Action;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.opensaml.saml2.core.Assertion;
import org.w3c.dom.Element;

public class TreatmentAssertionCreator {

    /**
     * The patient ID, domain, universal ID and its type must all be present and non-empty, or an
     * exception naming the missing part is thrown before any assertion is built.
     */
    public String process(final TreatmentAssertionCreationRequest parameter, Transaction t) throws Exception {

        t.addInfo("TreatmentAssertionCreator.process: \n\n-------------------------------------------------------");
        t.addInfo("TreatmentAssertionCreator.process: Creating TreatmentAssertion");

        TRCAssertion trca = null;
        trca = new TRCAssertion(new ArchiveLogMessage(new Action("TreatmentAssertionCreator"), "process"));

        String patientID = null;

        EhrPatientClientDto patient = parameter.getPatient();

        t.addInfo("TreatmentAssertionCreator.process: \n\nEhrPatientClientDto:\n ");

        t.addInfo(patient.toString());

        if (patient.getXDSPIDForSubmit() == null) {
            throw new IllegalArgumentException("Passed Patient has no XDS PID for submit!");
        }

        EhrPIDClientDto pid = patient.getXDSPIDForSubmit();

        if (pid.getPatientID() == null || pid.getPatientID().length() == 0) {
            throw new Exception("pid.getPatientID() missing!");
        }
         if (pid.getDomain() == null) {
            throw new Exception("pid.getDomain() missing!");
        }
         if (pid.getDomain().getAuthUniversalID() == null || pid.getDomain().getAuthUniversalID().length() == 0) {
            throw new Exception("pid.getDomain().getAuthUniversalID() missing!");
        }
         if (pid.getDomain().getAuthUniversalIDType() == null || pid.getDomain().getAuthUniversalIDType().length() == 0) {
            throw new Exception("pid.getDomain().getAuthUniversalIDType() missing!");
        }
        // Example: patient ID 123, universal ID 1.2.3 and type ISO give 123^^^&1.2.3&ISO, with the
        // namespace part of the assigning authority left empty.
        patientID = pid.getPatientID()+"^^^&"+pid.getDomain().getAuthUniversalID()+"&"+pid.getDomain().getAuthUniversalIDType();

        t.addInfo("PatientID: "+patientID);

        t.addInfo("TreatmentAssertionCreator.process: \n\nIdentityAssertion:\n ");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Serialized only for the log; the unchanged element is what gets unmarshalled next.
        new XmlSerializer().serialize(parameter.getIdentityAssertion(), baos);
        t.addInfo(new String(baos.toByteArray()));

        t.addInfo("TreatmentAssertionCreator.process: \n\nSAML2Utils.fromElement(parameter.getIdentityAssertion())\n ");
        
        // The element must unmarshal to an Assertion, or the cast in the issue call throws
        // ClassCastException.
        Object o = SAML2Utils.fromElement(parameter.getIdentityAssertion());

        t.addInfo("TreatmentAssertionCreator.process: Returns Class: "+o.getClass());

        
        Assertion assertion = trca.issue((Assertion)o,
                patientID,
                parameter.getIssuerString(),
                parameter.getValidity(),
                parameter.getPurposeOfUse(),
                parameter.getCert(),
                parameter.getKey());

        return marshallAssertion(assertion, t);

    }

    /**
     * Marshals the issued assertion to DOM, serializes it without indenting and Base64-encodes the
     * raw bytes, the same encoding the identity parser applies.
     */
    private String marshallAssertion(final Assertion assertion, Transaction t) throws GeneralSAMLException, IOException {
        XmlSerializer serializer = new XmlSerializer();

        t.addInfo("TreatmentAssertionCreator.marshallAssertion: \n\nMarshalling the assertion:\n ");
        Element assertionElement = SAML2Utils.toElement(assertion);
        
        t.addInfo("TreatmentAssertionCreator.marshallAssertion: \n\nTreatmentAssertion:\n ");
        OutputFormat format = new OutputFormat();
        format.setIndenting(false);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        serializer.serialize(assertionElement, baos, format);

        // The log copy is decoded with the platform default charset, while the returned text
        // encodes the original bytes unchanged.
        t.addInfo(new String(baos.toByteArray()));

        return Base64.encode(baos.toByteArray());
    }
}
