/*
 * Serves organisation management over LDAP and the creation of patient identity domains. Each
 * public operation hands its request to an SHandlerExecRspRq field, whose exec override calls the
 * protected overload of the same name with a Transaction that is used for logging. The
 * organisation overloads convert request DTOs with the shared mapper, call an OrganisationManager
 * built for each call, and map the resulting Organization objects back to DTOs. addPIDomain
 * validates the domain ID, writes a domain XML file from a template under the code-map "domains"
 * directory, registers the ID in the PIX manager server configuration, and then requests every
 * configured reload URL. If any of those three steps throws, the new domain directory is deleted
 * before the error is rethrown.
 */
package com.lanbelor.organisation.plugin.handler;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.configuration.manager.ConfigurationManager2;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.ldap.connection.config.LdapConfiguration;
import com.lanbelor.ldap.connection.config.LdapConfigurationReader;
import com.lanbelor.ldap.connection.module.SimpleLdapConnection;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.organisation.dto.SpiritOrganisationClientDtoMapper;
import com.lanbelor.organisation.manager.OrganisationManager;
import com.lanbelor.organisation.plugin.SpiritOrganisationManagementPluginConfiguration;
import com.lanbelor.organisation.plugin.request.SpiritDomainRequest;
import com.lanbelor.organisation.plugin.request.SpiritOrganisationRequest;
import com.lanbelor.organisation.plugin.response.SpiritDomainResponse;
import com.lanbelor.organisation.plugin.response.SpiritOrganisationMultiResponse;
import com.lanbelor.organisation.plugin.response.SpiritOrganisationResponse;
import com.lanbelor.xds.codes.mapping.CodeItem;
import com.lanbelor.xds.codes.mapping.CodeMap;
import com.lanbelor.xds.codes.mapping.GlobalCodeMapper;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.cldtouser.SpiritOrganisationClientDto;
import com.tmed.log.base.Action;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SpiritOrganisationManagementPluginHandler extends EhrBasePluginHandler<SpiritOrganisationManagementPluginConfiguration> {

  public static final String  HANDLER_NAME = "SpiritOrganisationManagementPluginHandler";

  
  /**
   * One mapper instance serves every operation and every call, converting between client DTOs and
   * LDAP Organization objects in both directions.
   */
  private SpiritOrganisationClientDtoMapper mapper  = new SpiritOrganisationClientDtoMapper();

  /**
   * Returns the specific Name of this plugin handler.
   * @return the handler name.
   */
  @Override
  protected String getHandlerName() {
    return HANDLER_NAME;
  }
 
  /**
   * Saves the given Organisation
   * @param request - the organisation object to be saved
   * @return the response object  which contains the saved organisation object
   * or an exception with error code if the ldap save operation fails.
   */
  public SpiritOrganisationResponse saveOrganisation(SpiritOrganisationRequest request) throws EhrException {
    // Passes null as the second argument to execBase; the Transaction used by the protected
    // overload is the one the wrapper hands to exec.
    return saveOrganisation.execBase(request, null);
  }
  /**
   * Wrapper bound to this handler under the operation name "saveOrganisation"; it only forwards
   * exec to the protected overload below, so behaviour changes belong there.
   */
  private SHandlerExecRspRq<SpiritOrganisationResponse, SpiritOrganisationRequest> saveOrganisation =
          new SHandlerExecRspRq<SpiritOrganisationResponse, SpiritOrganisationRequest>(this, "saveOrganisation") {
            @Override
            protected SpiritOrganisationResponse exec(SpiritOrganisationRequest request, Transaction t) throws EhrException {
              return saveOrganisation(request, t);
            }
          };
  protected SpiritOrganisationResponse saveOrganisation(SpiritOrganisationRequest request, Transaction t) throws EhrException {
    String method = "SpiritOrganisationManagementPluginHandler:saveOrganisation";
    t.addInfo(method);
    if (request.getOrganisation() == null) {
      throw new EhrException(EhrExceptionCode.ORGMNG_SAVEORG, "IllegalArgumentException: Organisation is null!");
    }
    Organization added_organisation = null;
    try {
      Organization organisation = mapper.fromDto(request.getOrganisation());
      OrganisationManager om = new OrganisationManager();
      // The parent is optional and is attached only when its DN is non-null and non-empty, so a
      // parent DTO whose DN is "" is ignored and the organisation is saved without one.
      if (request.getParentOrganisation() != null && request.getParentOrganisation().getOrganisationDN() != null
              && request.getParentOrganisation().getOrganisationDN().length() != 0) {
        organisation.setParentOrganisation(mapper.fromDto(request.getParentOrganisation()));
      }
      // The manager returns the stored organisation, and that returned object, not the mapped
      // input, is what goes into the response.
      added_organisation = om.addOrganisation(organisation, false);
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure, including one from mapping, is rethrown with an error code built from the
      // exception's full and simple class names; ORGMNG_SAVEORG is used only for the
      // null-organisation check above.
      throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
    }
    return new SpiritOrganisationResponse(mapper.toDto(added_organisation));
  }
  
  
  /**
   * removes the given Organisation
   * @param request - the organisation object to be removed
   * @return the response object  which contains the removed organisation object
   * or an exception with error code if the ldap remove operation fails.
   */
  public SpiritOrganisationResponse removeOrganisation(SpiritOrganisationRequest request) throws EhrException {
    return removeOrganisation.execBase(request, null);
  }
  private SHandlerExecRspRq<SpiritOrganisationResponse, SpiritOrganisationRequest> removeOrganisation =
          new SHandlerExecRspRq<SpiritOrganisationResponse, SpiritOrganisationRequest>(this, "removeOrganisation") {
            @Override
            protected SpiritOrganisationResponse exec(SpiritOrganisationRequest request, Transaction t) throws EhrException {
              return removeOrganisation(request, t);
            }
          };
  protected SpiritOrganisationResponse removeOrganisation(SpiritOrganisationRequest request, Transaction t) throws EhrException {
    String method = "SpiritOrganisationManagementPluginHandler:removeOrganisation";
    t.addInfo(method);
    t.addFine("request:\n"+request);
    if (request.getOrganisation() == null) {
      throw new EhrException(EhrExceptionCode.ORGMNG_REMOVEORG, "IllegalArgumentException: " + " Organisation is null!");
    }
    try {
      OrganisationManager om = new OrganisationManager();
      om.removeOrganisation(mapper.fromDto(request.getOrganisation()));
    } catch (Exception e) {
      e.printStackTrace();
      throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
    }
    // The response echoes the request's organisation DTO unchanged; nothing is read back from LDAP
    // after the removal.
    return new SpiritOrganisationResponse(request.getOrganisation());
  }
  
  
  /**
   * Returns a list of Organisations
   * @param request - the organisation object where the filterString can be added (optional)
   * @return the SpiritOrganisationMultiResponse which contains all organizations. 
   * or Exception with Errorcode EhrExceptionCode.ORGMNG_GETORGLIST 
   * if the Ldap operation fails
   */
  public SpiritOrganisationMultiResponse getOrganisationList(SpiritOrganisationRequest request) throws EhrException{
    return getOrganisationList.execBase(request,null);
  }
  private SHandlerExecRspRq<SpiritOrganisationMultiResponse, SpiritOrganisationRequest> getOrganisationList =
          new SHandlerExecRspRq<SpiritOrganisationMultiResponse, SpiritOrganisationRequest>(this, "getOrganisationList") {
            @Override
            protected SpiritOrganisationMultiResponse exec(SpiritOrganisationRequest request, Transaction t) throws EhrException {
              return getOrganisationList(request, t);
            }
          };
  protected SpiritOrganisationMultiResponse getOrganisationList(SpiritOrganisationRequest request, Transaction t) throws EhrException {
    String method = "SpiritOrganisationManagementPluginHandler:getOrganisationList";
    t.addInfo(method);
    t.addFine("request:\n"+request);

    SpiritOrganisationClientDto[] dtos = null;
    try {
      OrganisationManager om = null;
      // When the parent carries a non-empty DN, a freshly read LDAP configuration has its base DN
      // replaced by that DN and a dedicated connection is opened on it, so the search is rooted at
      // the parent; otherwise a manager built with its no-argument constructor is used.
      if (request.getParentOrganisation() != null && request.getParentOrganisation().getOrganisationDN() != null
              && request.getParentOrganisation().getOrganisationDN().length() != 0) {
        // search below the given parent organisation
        LdapConfiguration ldapConfiguration = LdapConfigurationReader.getInstance().readLdapConfiguration();
        ldapConfiguration.setBaseDN(request.getParentOrganisation().getOrganisationDN());
        om = new OrganisationManager(new SimpleLdapConnection(ldapConfiguration));
      } else {
        om = new OrganisationManager();
      }
      // Filter and return attributes come straight from the request and may be null. The result is
      // mapped element by element, so the response holds exactly one DTO per organisation, in the
      // same order.
      Organization[] organisations = om.getOrganisationList(true,request.getFilter(),request.getReturnAttributes());
      dtos = new SpiritOrganisationClientDto[organisations.length];
      for (int i = 0; i < organisations.length; i++) {
       dtos[i] = mapper.toDto(organisations[i]);
      }    
    } catch (Exception e) {
      // Failures from reading the LDAP configuration, from the search or from the mapping all
      // surface as ORGMNG_GETORGLIST, with the cause attached.
      throw new EhrException(EhrExceptionCode.ORGMNG_GETORGLIST, e);
    }
    return new SpiritOrganisationMultiResponse(dtos);
  }
  
  /**
   * Returns a flat list of Child - Organisations
   * @param request - the organisation object with the scope defined (optional)
   * @return the SpiritOrganisationMultiResponse which contains all organizations. 
   */
  public SpiritOrganisationMultiResponse getOrganisationChildList(SpiritOrganisationRequest request) throws EhrException{
    return getOrganisationChildList.execBase(request,null);
  }
  private SHandlerExecRspRq<SpiritOrganisationMultiResponse, SpiritOrganisationRequest> getOrganisationChildList =
          new SHandlerExecRspRq<SpiritOrganisationMultiResponse, SpiritOrganisationRequest>(this, "getOrganisationChildList") {
            @Override
            protected SpiritOrganisationMultiResponse exec(SpiritOrganisationRequest request, Transaction t) throws EhrException {
              return getOrganisationChildList(request, t);
            }
          };
  protected SpiritOrganisationMultiResponse getOrganisationChildList(SpiritOrganisationRequest request, Transaction t) throws EhrException {
    String method = "SpiritOrganisationManagementPluginHandler:getOrganisationChildList";
    t.addInfo(method);
    t.addFine("request:\n"+request);
    SpiritOrganisationClientDto[] dtos = null;
    try {
      OrganisationManager om = null;
      if (request.getParentOrganisation() != null && request.getParentOrganisation().getOrganisationDN() != null
              && request.getParentOrganisation().getOrganisationDN().length() != 0) {
        // search below the given parent organisation
        LdapConfiguration ldapConfiguration = LdapConfigurationReader.getInstance().readLdapConfiguration();
        ldapConfiguration.setBaseDN(request.getParentOrganisation().getOrganisationDN());
        om = new OrganisationManager(new SimpleLdapConnection(ldapConfiguration));
      } else {
        om = new OrganisationManager();
      }
      // Unlike getOrganisationList, no filter or return attributes are passed, so any the request
      // carries are ignored; only the parent DN affects the result.
      Organization[] organisations = om.getOrganisationChildList();
      dtos = new SpiritOrganisationClientDto[organisations.length];
      for (int i = 0; i < organisations.length; i++) {
       dtos[i] = mapper.toDto(organisations[i]);
      }    
    } catch (Exception e) {
      // Shares the ORGMNG_GETORGLIST code with getOrganisationList, so the error code alone does
      // not tell the two operations apart.
      throw new EhrException(EhrExceptionCode.ORGMNG_GETORGLIST, e);
    }
    return new SpiritOrganisationMultiResponse(dtos);
  }
  
  /**
   * Returns the organisation for the given name
   * @param request - the organisation object with the name filled
   * @return the SpiritOrganisationResponse containing the organisation if found 
   * or Exception with Errorcode EhrExceptionCode.ORGMNG_GETORGFORNAME 
   * if no organisation was found or if the search failed
   */
  public SpiritOrganisationResponse getOrganisationForName(SpiritOrganisationRequest request) throws EhrException {
    return getOrganisationForName.execBase(request,null);
  }
  private SHandlerExecRspRq<SpiritOrganisationResponse, SpiritOrganisationRequest> getOrganisationForName =
          new SHandlerExecRspRq<SpiritOrganisationResponse, SpiritOrganisationRequest>(this, "getOrganisationForName") {
            @Override
            protected SpiritOrganisationResponse exec(SpiritOrganisationRequest request, Transaction t) throws EhrException {
              return getOrganisationForName(request, t);
            }
          };
  protected SpiritOrganisationResponse getOrganisationForName(SpiritOrganisationRequest request, Transaction t) throws EhrException {
    String method = "SpiritOrganisationManagementPluginHandler:getOrganisationForName";
    t.addInfo(method);
    t.addFine("request:\n" + request);
    if (request.getOrganisation() == null) {
      throw new EhrException(EhrExceptionCode.ORGMNG_GETORGFORNAME, "IllegalArgumentException: Organisation is null!");
    }
    // A missing or empty name is rejected before any LDAP access.
    if (request.getOrganisation().getOrganisationName() == null || request.getOrganisation().getOrganisationName().length() == 0) {
      throw new EhrException(EhrExceptionCode.ORGMNG_GETORGFORNAME, "IllegalArgumentException: Organisation name is empty!");
    }

    Organization organisation = null;
    try {
      OrganisationManager om = new OrganisationManager();
      organisation = om.getOrganisationForName(request.getOrganisation().getOrganisationName());
    } catch (Exception e) {
      throw new EhrException(EhrExceptionCode.ORGMNG_GETORGFORNAME, e);
    }
    // The not-found check sits outside the try block, so a null result produces its own
    // message-only exception instead of being wrapped as a cause. For example, the name "Ward A"
    // with no match gives "No Organization found for Name Ward A!".
    if (organisation == null) {
      throw new EhrException(EhrExceptionCode.ORGMNG_GETORGFORNAME, "No Organization found for Name " + request.getOrganisation().getOrganisationName() + "!");
    }
    return new SpiritOrganisationResponse(mapper.toDto(organisation));
   }
  
  /**
   * Returns the organisation for the given DN
   * @param request - the organisation object with the dn filled
   * @return the SpiritOrganisationResponse containing the organisation if found 
   * or Exception with Errorcode EhrExceptionCode.ORGMNG_GETORGFORDN 
   * if no organisation was found or if the search failed
   */
  public SpiritOrganisationResponse getOrganisationForDN(SpiritOrganisationRequest request) throws EhrException {
    return getOrganisationForDN.execBase(request,null);
  }
  private SHandlerExecRspRq<SpiritOrganisationResponse, SpiritOrganisationRequest> getOrganisationForDN =
          new SHandlerExecRspRq<SpiritOrganisationResponse, SpiritOrganisationRequest>(this, "getOrganisationForDN") {
            @Override
            protected SpiritOrganisationResponse exec(SpiritOrganisationRequest request, Transaction t) throws EhrException {
              return getOrganisationForDN(request, t);
            }
          };
  protected SpiritOrganisationResponse getOrganisationForDN(SpiritOrganisationRequest request, Transaction t) throws EhrException {
    String method = "SpiritOrganisationManagementPluginHandler:getOrganisationForDN";
    t.addInfo(method);
    t.addFine("request:\n" + request);
    if (request.getOrganisation() == null) {
      throw new EhrException(EhrExceptionCode.ORGMNG_GETORGFORDN, "IllegalArgumentException: Organisation is null!");
    }
    // A missing or empty DN is rejected before any LDAP access.
    if (request.getOrganisation().getOrganisationDN() == null || request.getOrganisation().getOrganisationDN().length() == 0) {
      throw new EhrException(EhrExceptionCode.ORGMNG_GETORGFORDN, "IllegalArgumentException: Organisation dn is empty!");
    }

    Organization organisation = null;
    try {
      OrganisationManager om = new OrganisationManager();
      // Same flow as getOrganisationForName, keyed by the DN; a null result is reported by the
      // check below, not by the catch.
      organisation = om.getOrganisationForDN(request.getOrganisation().getOrganisationDN());
    } catch (Exception e) {
      throw new EhrException(EhrExceptionCode.ORGMNG_GETORGFORDN, e);
    }
    if (organisation == null) {
      throw new EhrException(EhrExceptionCode.ORGMNG_GETORGFORDN, "No Organization found for DN " + request.getOrganisation().getOrganisationDN() + "!");
    }
    return new SpiritOrganisationResponse(mapper.toDto(organisation));
   }
  
  
  /**
   * Creates an EHR XDS PI domain
   * @param request - the domain object
   * @return the SpiritDomainResponse
   * or Exception with Errorcode EhrExceptionCode.ORGMNG_ADDPIDOMAIN
   */
  public SpiritDomainResponse addPIDomain(SpiritDomainRequest request) throws EhrException {
    return addPIDomain.execBase(request,null);
  }
  private SHandlerExecRspRq<SpiritDomainResponse, SpiritDomainRequest> addPIDomain =
          new SHandlerExecRspRq<SpiritDomainResponse, SpiritDomainRequest>(this, "addPIDomain") {
            @Override
            protected SpiritDomainResponse exec(SpiritDomainRequest request, Transaction t) throws EhrException {
              return addPIDomain(request, t);
            }
          };
  /**
   * The checks run in the order ID null, ID blank, name null, name blank, so the first failure
   * decides the message. Blank means empty after trim: "   " is rejected, while " 42" passes and
   * is used untrimmed, spaces included, as directory and file name. The namespace is not checked
   * and may be null.
   */
  protected SpiritDomainResponse addPIDomain(SpiritDomainRequest request, Transaction t) throws EhrException {
    if (request.getDomainID() == null) {
      throw new EhrException(EhrExceptionCode.ORGMNG_ADDPIDOMAIN, "IllegalArgumentException: DomainID is null!");
    }
    if (request.getDomainID().trim().length() == 0) {
      throw new EhrException(EhrExceptionCode.ORGMNG_ADDPIDOMAIN, "IllegalArgumentException: DomainID is empty!");
    }
    if (request.getDomainName() == null) {
      throw new EhrException(EhrExceptionCode.ORGMNG_ADDPIDOMAIN, "IllegalArgumentException: DomainName is null!");
    }
    if (request.getDomainName().trim().length() == 0) {
      throw new EhrException(EhrExceptionCode.ORGMNG_ADDPIDOMAIN, "IllegalArgumentException: DomainName is empty!");
    }
    String domainToAdd = request.getDomainID();
    // Both paths come from the same code-map directory; domainsBase serves only the containment
    // check below.
    File domainsBase = new File(GlobalCodeMapper.instance().getCodeMapDir().getAbsolutePath() + File.separatorChar + "domains");
    File domainsDir = new File(GlobalCodeMapper.instance().getCodeMapDir().getAbsolutePath() + File.separatorChar + "domains" + File.separatorChar + domainToAdd);
    try {
      // Canonicalising resolves "..", "." and separators inside the ID, and the parent of the
      // result must be the canonical domains directory itself. For example, "a/b" resolves to
      // domains/a/b, whose parent is domains/a, and ".." resolves to the code-map directory's
      // parent, so both are rejected; a plain ID such as "1.2.3" passes.
      File domainsParent = domainsDir.getCanonicalFile().getParentFile();
      if (domainsParent == null || !domainsParent.equals(domainsBase.getCanonicalFile())) {
        throw new EhrException(EhrExceptionCode.ORGMNG_ADDPIDOMAIN, "IllegalArgumentException: DomainID is invalid!");
      }
    } catch (IOException e) {
      throw new EhrException(EhrExceptionCode.ORGMNG_ADDPIDOMAIN, e);
    }
    // An existing directory counts as an already added domain. The method returns an empty
    // response without rewriting the file, touching the PIX configuration or calling any reload
    // URL.
    if (domainsDir.exists()) {
      t.addFine("SpiritOrganisationManagementPluginHandler.addPIDomain: dir '" + domainsDir.getAbsolutePath() + "' already exists --> addPIDomain canceled");
      return new SpiritDomainResponse();
    }
    // The order is file, PIX configuration, reload. On any exception only the domain directory is
    // deleted, and a configuration already written by addPIDomainToPIXV3Manager stays as stored.
    // The original failure is then rethrown; if the deletion itself fails, its IOException is
    // thrown in its place.
    try {
      createPIDomainXml(request, domainsDir, t);
      addPIDomainToPIXV3Manager(domainToAdd, t);
      reloadCfg(t);
    } catch (Exception e) {
      t.addError("SpiritOrganisationManagementPluginHandler.addPIDomain: error occured --> performing rollback");
      try {
        FileUtils.deleteDirectory(domainsDir);
      } catch (IOException e1) {
        throw new EhrException(EhrExceptionCode.ORGMNG_ADDPIDOMAIN, e1);
      }
      throw new EhrException(EhrExceptionCode.ORGMNG_ADDPIDOMAIN, e);
    }
    return new SpiritDomainResponse();
  }

  /**
   * Adds the domain ID at two places of the PIX manager's server configuration and writes the
   * configuration back only when at least one of them was added.
   */
  private void addPIDomainToPIXV3Manager(String domainToAdd, Transaction t) throws Exception {
    //1. "Feed Receiver.Behavior.Supported Domains" .. add to multiTextField
    ConfigurationData cd = new ConfigurationData("PIXV3Manager", "SpiritPIXManager", "1");
    ConfigurationManager2 configurationManager = new ConfigurationManager2();
    cd = configurationManager.getServerConfiguration(cd);
    Configuration pixConfiguration = cd.getSpiritConfigurationData();
    Document xml = pixConfiguration.getDocument();
    //---------------------------------
    String[] supportedDomains = pixConfiguration.getStringMultiValue(new String[]{"Feed Receiver", "Behavior","Supported Domains Entry"}, "Supported Domains");
    boolean isSupportedDomain = false;
    for(String supportedDomain:supportedDomains) {
      if(supportedDomain!=null && supportedDomain.equals(domainToAdd)) {
        isSupportedDomain=true;
        t.addFine("SpiritOrganisationManagementPluginHandler.addPIDomainToPIXV3Manager: "+domainToAdd+" already available in Supported Domains");
      }
    }
    if(!isSupportedDomain) { //add entry if not already in supported Domains
      // The new input element is created with the configuration's own Document, so it can be
      // appended to the multi-text field node that holds the existing values.
      Node multiTextFieldSupportedDomains = pixConfiguration.getConfigElementContainingKey(new String[]{"Feed Receiver", "Behavior", "Supported Domains Entry"}, "Supported Domains").getNode();
      Element input = xml.createElement("input");
      input.setAttribute("value", domainToAdd);
      multiTextFieldSupportedDomains.appendChild(input);
      t.addFine("SpiritOrganisationManagementPluginHandler.addPIDomainToPIXV3Manager: "+domainToAdd+" added to Supported Domains");
    }
    //---------------------------------

    //2. add "Identity Sources.Source ID" if missing
    ConfigEntry[] sourceIDs = pixConfiguration.getConfigEntriesContainingConfigElementWithKey(new String[]{"Feed Receiver", "Identity Sources"}, "Source ID");
    boolean isSourceID = false;
    for(ConfigEntry sourceID: sourceIDs) {
      if(sourceID!=null && sourceID.getStringValue("Source ID").equals(domainToAdd)) {
        isSourceID=true;
        t.addFine("SpiritOrganisationManagementPluginHandler.addPIDomainToPIXV3Manager: "+domainToAdd+" already available as Source ID");
      }
    }
    if(!isSourceID) { //add entry if not already
      // The creation entry acts as a template. It is deep-cloned so the template itself stays
      // unchanged, and both Source ID and Domain ID of the clone receive the domain ID.
      ConfigEntry ce = pixConfiguration.getCreationEntryContainingConfigElementWithKey(new String[]{"Feed Receiver", "Identity Sources"}, "Source ID");
      ConfigEntry ceClone = new ConfigEntry(ce.getNode().cloneNode(true));
      ceClone.getConfigElementWithKey("Source ID").setValue(domainToAdd);
      ceClone.getConfigElementWithKey("Domain ID").setValue(domainToAdd);
      Element el = (Element)ceClone.getNode();
      el.setAttribute("isCreated","true");
      // The clone is flagged isCreated and gets a uid taken from the current time in milliseconds.
      el.setAttribute("uid",System.currentTimeMillis()+"");
      // The clone is appended to the node two levels above the template node, which the code uses
      // as the Identity Sources container, so it sits beside the existing entries.
      Node identitySourcesNode = ce.getNode().getParentNode().getParentNode();
      identitySourcesNode.appendChild(el);
      t.addFine("SpiritOrganisationManagementPluginHandler.addPIDomainToPIXV3Manager: "+domainToAdd+" added as Source ID");
    }
    // Writing is skipped when both values were already present, so a repeated call for a
    // registered ID leaves the stored configuration untouched.
    if(isSupportedDomain && isSourceID) {
      t.addFine("SpiritOrganisationManagementPluginHandler.addPIDomainToPIXV3Manager: "+domainToAdd+" was already added to Supported Domains and Source ID");
    } else { //store pixbehaviour config
      cd.setSpiritConfigurationData(pixConfiguration);
      configurationManager.writeConfiguration(cd, null);
      t.addFine("SpiritOrganisationManagementPluginHandler.addPIDomainToPIXV3Manager: store PixConfiguration");
    }
  }

  private void createPIDomainXml(SpiritDomainRequest request, File domainsDir, Transaction t) throws Exception {
    InputStream tmplIN = FileSystemUtil.streamFromResource("config/PIDomainTemplate.xml");
    // The template bytes are decoded with the platform default charset, while the filled text is
    // encoded with the configured system encoding when written.
    String templateStrg = new String(FileSystemUtil.readBytesFromStream(tmplIN));
    String domID = request.getDomainID();
    // String.replace substitutes every occurrence literally. The ID, display name and namespace go
    // into the XML as escaped text.
    templateStrg = templateStrg.replace("{PlaceHolder_DOMID}", xmlText(domID));
    templateStrg = templateStrg.replace("{PlaceHolder_DISPLAY}", xmlText(request.getDomainName()));
    // A null namespace removes the placeholder and leaves empty content in its place.
    if (request.getNamespace() == null) {
      templateStrg = templateStrg.replace("{PlaceHolder_NAMESPACE}", "");
    } else {
      templateStrg = templateStrg.replace("{PlaceHolder_NAMESPACE}", xmlText(request.getNamespace()));
    }
    t.addFine("SpiritOrganisationManagementPluginHandler.createPIDomainXml: creating dir for new PIDomain: " + domainsDir.getAbsolutePath());
    // mkdirs also creates any missing parent directories, including "domains" itself.
    domainsDir.mkdirs();
    // The file name repeats the domain ID, so the ID "1.2.3" gives domains/1.2.3/1.2.3.xml.
    File domainFile = new File(domainsDir.getAbsolutePath() + File.separatorChar + domID + ".xml");
    t.addInfo("SpiritOrganisationManagementPluginHandler.createPIDomainXml: writing new domain file: " + domainFile.getAbsolutePath());
    FileSystemUtil.writeBytesToFile(domainFile, templateStrg.getBytes(SSysCfgImpl.instance().getEncoding()));
  }

  /**
   * The ampersand is replaced first, so the "&" of the entities added afterwards is not escaped a
   * second time; "A<B&C" becomes "A&lt;B&amp;C". A null value would throw, which is why callers
   * pass only values already checked for null.
   */
  private static String xmlText(String value) {
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Takes the display value of each entry in the "ReloadUrls" code map as a URL and requests it
   * once. A missing or empty map only logs a warning.
   */
  private void reloadCfg(Transaction t) throws Exception {
    CodeMap reloadURLMap = GlobalCodeMapper.getCodeMapper().getCodeMap("ReloadUrls");
    if (reloadURLMap == null || reloadURLMap.isEmpty()) {
      t.addWarn("SpiritOrganisationManagementPluginHandler.reloadCfg: codeMap 'ReloadUrls' not found or empty --> nothing to reload");
    } else {
      for (String key : reloadURLMap.keySet()) {
        // The map key appears only in log messages. The cast requires every value in the map to be
        // a CodeItem.
        String reloadUrl = ((CodeItem) reloadURLMap.get(key)).getDisplay();
        if (reloadUrl==null || reloadUrl.trim().length() == 0) {
          t.addWarn("SpiritOrganisationManagementPluginHandler.reloadCfg: empty Url for '" + key + "' found --> ignored");
          continue;
        }
        t.addInfo("SpiritOrganisationManagementPluginHandler.reloadCfg: reloading: " + key + ": " + reloadUrl);
        // HttpURLConnection issues a GET by default, and only the status code and message are
        // read, never the body.
        HttpURLConnection uc = (HttpURLConnection) new URL(reloadUrl).openConnection();
        uc.connect();
        int rspCode = uc.getResponseCode();
        String rspMsg = uc.getResponseMessage();
        uc.disconnect();
        t.addInfo("SpiritOrganisationManagementPluginHandler.reloadCfg: rspStatus: " + rspCode + " / " + rspMsg);
        // A non-200 status is logged as an error and the loop continues. Exceptions such as a
        // refused connection propagate to addPIDomain and trigger its rollback.
        if (rspCode != HttpURLConnection.HTTP_OK) {
          t.addError("SpiritOrganisationManagementPluginHandler.reloadCfg: Reload for Url '" + reloadUrl + "' failed: HTTP status is: " + rspCode + " / " + rspMsg);
        }
      }
    }
  }

  /**
   * Writes the sample domain's XML straight through createPIDomainXml, bypassing addPIDomain's
   * checks, the PIX configuration update and the reload. It needs the code mapper and the system
   * configuration to be available.
   */
  public static void main(String[] args) throws Exception {
    String domainToAdd = "1.2.3.4.5.6.7.8.9.0";
    SpiritDomainRequest request = new SpiritDomainRequest("Sample Clinic", domainToAdd, "666");

    File domainsDir = new File(GlobalCodeMapper.instance().getCodeMapDir().getAbsolutePath()+File.separatorChar + "domains" + File.separatorChar + domainToAdd);
    SpiritOrganisationManagementPluginHandler moduleToTest = new SpiritOrganisationManagementPluginHandler();
    moduleToTest.createPIDomainXml(request, domainsDir, new Transaction(new Action("createPIDomainXml"), "writing the sample PI domain file", "myDevice"));
  }
}
