/*
 * Builds the UserOrgs code system from organization and user data. Four value sets (users,
 * organizational units, business categories and organizations) are created empty and filled by
 * passing each top-level organization, and then each not-yet-seen child organization, through
 * handleOrg. handleOrg appends to the shared sets and checks keys first, so a user, unit or
 * category appears once however many organizations share it. Before the new system is published,
 * entries in the code-system store that belong to UserOrgs are unloaded and removed. main runs the
 * same load outside the application and prints the resulting organizations.
 */
package com.lanbelor.authentication.plugin;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilterAttributesIndexOf;
import com.lanbelor.codesystem.model.CS;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.cs.store.CSStoreImpl;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.objectclass.core.OrganizationalUnit;
import com.lanbelor.organisation.dto.SpiritOrganisationClientDtoMapper;
import com.lanbelor.organisation.manager.OrganisationManager;
import com.lanbelor.organisation.vs.OrgCodeItem;
import com.lanbelor.organisation.vs.UserCodeItem;
import com.lanbelor.user.dataobject.SpiritUser;
import com.lanbelor.user.dto.SpiritUserClientDtoMapper;
import com.lanbelor.user.manager.UserManager;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.impl.SchemeSetImpl;
import com.lanbelor.valueset.model.impl.SchemeSetSystemImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.cldtouser.SpiritOrganisationClientDto;
import com.tmed.log.base.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.xml.DOMConfigurator;

public class OrgUserValueSetUtil
{
   
   /**
    * Each call builds fresh value sets from scratch; the two startPart calls ("init", then
    * "organizations") are closed in reverse order by the two stopActPart calls.
    */
   public static void initOrgUserValueSet(Transaction t) throws Exception
   {
      t.getLog().info("START init organization and user ValueSet");
      t.getLog().startPart(OrgUserValueSetUtil.class, "init");
      SchemeSetImpl usrVs = new SchemeSetImpl();
      usrVs.setAttribute("key", SchemeSetDefinition.Users.name());
      usrVs.setAttribute("display", "Users");
      SpiritUserClientDtoMapper mapperUsr = new SpiritUserClientDtoMapper();
      UserManager um = new UserManager();
      SchemeSetImpl orgUnitsVs = new SchemeSetImpl();
      orgUnitsVs.setAttribute("key", SchemeSetDefinition.OrganizationUnits.name());
      orgUnitsVs.setAttribute("display", "Organization-Units");
      SchemeSetImpl categoriesVs = new SchemeSetImpl();
      categoriesVs.setAttribute("key", SchemeSetDefinition.BusinessCategory.name());
      categoriesVs.setAttribute("display", "Business-Categories");
      t.getLog().startPart(OrgUserValueSetUtil.class, "organizations");
      SchemeSetImpl orgVs = new SchemeSetImpl();
      orgVs.setAttribute("key", SchemeSetDefinition.Organizations.name());
      orgVs.setAttribute("display", "Organizations");
      SpiritOrganisationClientDtoMapper mapper = new SpiritOrganisationClientDtoMapper();
      OrganisationManager om = new OrganisationManager();
      Organization[] orgs = om.getOrganisationList(true);
      t.getLog().info("found '" + orgs.length + "' Organizations to map to OrgCodeItem");
      for (Organization org : orgs)
      {
         handleOrg(mapper, org, orgVs, orgUnitsVs, categoriesVs, mapperUsr, um, usrVs, t);
      }
      // Child organizations go through the same handleOrg path, so their users, units and
      // categories merge into the same value sets as the top-level ones.
      orgs = om.getOrganisationChildList();
      t.getLog().info("found '" + orgs.length + "' OrganizationChilds to map to OrgCodeItem");
      for (Organization org : orgs)
      {
         SpiritOrganisationClientDto dto = mapper.toDto(org);
         // child organizations already added as top-level organizations are skipped
         if (!orgVs.ciExists(dto.getOid()))
         {
            handleOrg(mapper, org, orgVs, orgUnitsVs, categoriesVs, mapperUsr, um, usrVs, t);
         }
      }
      // Closes the "organizations" part; the last stopActPart below closes "init".
      t.getLog().stopActPart();
      SchemeSetSystemImpl csOrgUsers = new SchemeSetSystemImpl();
      csOrgUsers.setAttribute("key", CodeSystemDef.UserOrgs.name());
      csOrgUsers.setName("UserOrgs");
      csOrgUsers.setAttribute("display", "User, Organizations, Organization-Units and Business-Categories Code System");
      ArrayList<String> langRefs = new ArrayList<String>();
      HashMap<String, SpiritCodeSystem> _mapCS = CSStoreImpl.instance().getMapCS();
      Set<String> keys = _mapCS.keySet();
      for (String CSNameKey : keys)
      {
         SpiritCodeSystem ccs = _mapCS.get(CSNameKey);
         // Because && binds tighter than ||, an entry matches when its orgKey attribute names
         // UserOrgs, or when its own key is UserOrgs but it is stored under a different map key;
         // the entry stored under the UserOrgs key itself can match only through the first test.
         if (ccs.getAttrVal("orgKey") != null && ccs.getAttrVal("orgKey").equals(CodeSystemDef.UserOrgs.name()) || (ccs.getKey().equals(CodeSystemDef.UserOrgs.name()) && !CSNameKey.equals(ccs.getKey())))
         {
            t.getLog().fine("laodUserOrg remove lang ref :" + ccs.getKey());
            // Matching keys are collected and removed after the loop, because removing from the
            // map while iterating its keySet would make the iterator fail.
            langRefs.add(CSNameKey);
            ((CS) ccs).unLoadOnDemand();
         }
         else
         {
            System.out.println("laodUserOrg NO lang relevant map :" + ccs.getKey());
         }
      }
      for (String k : langRefs)
      {
         _mapCS.remove(k);
      }
      
      csOrgUsers.addChild(orgVs);
      csOrgUsers.addChild(usrVs);
      csOrgUsers.addChild(orgUnitsVs);
      csOrgUsers.addChild(categoriesVs);
      
      // published only once it holds its value sets
      CSStoreImpl.instance().addCS(CodeSystemDef.UserOrgs.name(), csOrgUsers);
      // getChilds can be null for a value set that received no children, so such a set is reported
      // as 0.
      t.getLog().info("END init organization and user ValueSet\n"
            + "OrganizationValueSet: " + (orgVs.getChilds() != null ? orgVs.getChilds().size() : 0) + "\n"
            + "UserValueSet: " + (usrVs.getChilds() != null ? usrVs.getChilds().size() : 0) + "\n"
            + "OrganizationalUnitValueSet: " + (orgUnitsVs.getChilds() != null ? orgUnitsVs.getChilds().size() : 0) + "\n"
            + "CategoriesValueSet: " + (categoriesVs.getChilds() != null ? categoriesVs.getChilds().size() : 0)
            );
      t.getLog().stopActPart();
   }
   
   /**
    * Adds one organization and its users, units and categories to the value sets passed in;
    * callers must pass the same set instances for every organization, otherwise the key checks
    * cannot deduplicate across organizations.
    */
   private static void handleOrg(SpiritOrganisationClientDtoMapper mapper, Organization org, SchemeSetImpl orgVs, SchemeSetImpl orgUnitsVs, SchemeSetImpl categoriesVs,
         SpiritUserClientDtoMapper mapperUsr, UserManager um, SchemeSetImpl usrVs, Transaction t) throws Exception
   {
      OrgCodeItem orgItem = new OrgCodeItem(mapper.toDto(org));
      orgVs.addChild(orgItem);
      // Users are fetched by the organization item's value, while the organizations attribute on
      // each user records the item's key.
      SpiritUser[] users = um.getUserListForOrganisation(orgItem.getValue());
      t.getLog().info("found '" + users.length + "' SpiritUsers for organization :" + orgItem.getValue());
      for (SpiritUser usr : users)
      {
         UserCodeItem userItem = new UserCodeItem(mapperUsr.toDto(usr));
         CodeItem userItemOld = usrVs.getCI(userItem.getKey());
         // A user already added by an earlier organization is not added again; its organizations
         // attribute grows instead, e.g. a user found under org A and then org B ends up with
         // "A,B".
         if (userItemOld == null)
         {
            userItem.setAttribute("organizations", orgItem.getKey());
            usrVs.addChild(userItem);
         }
         else
         {
            userItemOld.setAttribute("organizations", (userItemOld.getAttrVal("organizations") + "," + orgItem.getKey()).trim());
         }
      }
      OrganizationalUnit[] units = org.getOrganisationalUnits();
      String unitsStr = "";
      for (OrganizationalUnit unit : units)
      {
         // unitsStr collects every unit of this organization, including units another organization
         // already added, each with a leading space that is trimmed when the string is stored
         // below.
         unitsStr += " " + COB.array2Str(unit.getOU(), " ");
         String key = COB.array2Str(unit.getOU(), " ");
         // Only the first organization that brings a given unit creates its item, so the unit's
         // categories attribute holds that organization's business categories.
         if (!orgUnitsVs.ciExists(key))
         {
            CodeItem unitItem = new CodeImpl();
            unitItem.setAttribute("key", key);
            unitItem.setAttribute("description", key);
            unitItem.setAttribute("value", key);
            unitItem.setAttribute("categories", COB.array2Str(org.getBusinessCategory(), ","));
            orgUnitsVs.addChild(unitItem);
         }
      }
      String[] categories = org.getBusinessCategory();
      for (String category : categories)
      {
         // Categories are deduplicated by their own text, which also serves as key, description
         // and value.
         if (!categoriesVs.ciExists(category))
         {
            CodeItem categoryCi = new CodeImpl();
            categoryCi.setAttribute("key", category);
            categoryCi.setAttribute("description", category);
            categoryCi.setAttribute("value", category);
            categoriesVs.addChild(categoryCi);
         }
      }
      // Example, with array2Str joining each unit's OU values by a space: units {Cardio} and {Lab,
      // North} build " Cardio Lab North", which is stored as 'Cardio Lab North' including the
      // single quotes.
      orgItem.setAttribute("unites", "'" + unitsStr.trim() + "'");
      orgItem.setAttribute("categories", COB.array2Str(org.getBusinessCategory(), ","));
   }
   
   /**
    * Standalone check: configures log4j from log4j.xml, rechecked every 60000 ms, runs one load,
    * reads the UserOrgs system back through CSAccess and prints the organizations that pass the
    * displayable=true attribute filter.
    */
   public static void main(String[] args) throws Exception
   {
      DOMConfigurator.configureAndWatch("log4j.xml", 60000);
      OrgUserValueSetUtil.initOrgUserValueSet(new Transaction(new Action("loadUserOrgValueSets"), "testing the user org value sets", "myDevice"));
      SchemeSetSystem userOrgsCs = (SchemeSetSystem) new CSAccess(CodeSystemDef.UserOrgs.name(), null).cs();
      System.out.println(userOrgsCs);
      Map<String, String> filterOrgs = new HashMap<String, String>();
      filterOrgs.put("displayable", "true");
      IteratorCOB<Code> orgs = userOrgsCs.schemeSetNN(SchemeSetDefinition.Organizations)
            .iteratorCodesFilter(
                  new COBIteratorFilterAttributesIndexOf(filterOrgs));
      System.out.println("calsCount :" + orgs.calculateCount());
      System.out.println(orgs.getList());
   }
}
