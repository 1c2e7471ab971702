/*
 * Rebuilds an EhrBaseUserImpl from bytes holding a serialised SpiritUserClientDto, attaches the
 * LDAP connection from LdapConnectionClient and stores the user in the given session. It returns
 * that user, or null when input is missing or any step fails.
 */
package com.lanbelor.user.listener;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.interfaces.EhrBaseUserSetter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.user.dto.SpiritUserClientDtoMapper;
import com.tmed.cldtouser.SpiritUserClientDto;
import com.tmed.nongwtcompliantdtoserialization.DtoBytealizer;

import org.apache.log4j.Logger;

public class EhrBaseUserSetterImpl implements EhrBaseUserSetter {

	private static final Logger logger =
			Logger.getLogger(EhrBaseUserSetterImpl.class.getName());

	public EhrBaseUser setUserToSession(byte[] usrDtoBytes, EhrSessionBase session) {
		// Null bytes or a null session return null without logging or touching the session.
		if (usrDtoBytes == null || session == null)
			return null;

		logger.debug("setUserToSession: with sessionId= " +session.getSessionId());
		try {
			// If the bytes hold another type, the cast throws and the catch below handles it.
			SpiritUserClientDto usrDto = (SpiritUserClientDto) DtoBytealizer.fromBytes(usrDtoBytes);
			logger.info("setUserToSession: usrDN= " +usrDto.getUserDN());
			EhrBaseUserImpl baseUsr = new EhrBaseUserImpl(new SpiritUserClientDtoMapper().fromDto(usrDto));

			LdapConnection ldap_connection = LdapConnectionClient.getInstance().getLdapConnection();
			baseUsr.setLdapConnection(ldap_connection);

			// The session is updated only after deserialising, mapping and the LDAP lookup
			// succeed, so a failure earlier leaves the session's user unchanged.
			session.setUsr(baseUsr);
			return baseUsr;
		} catch (Exception e) {
			logger.error("setUserToSession: no user set to session " + session.getSessionId(), e);
			return null;
		} 
	}
}
