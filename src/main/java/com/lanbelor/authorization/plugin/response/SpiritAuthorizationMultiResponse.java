/*
 * Answers several access checks at once by mapping a resource:action key to a Boolean, on top of
 * EhrResponseBase. setAllowed writes entries and getAllowed reads them, and both build the key the
 * same way.
 */
package com.lanbelor.authorization.plugin.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.HashMap;
import java.util.Map;

public class SpiritAuthorizationMultiResponse extends EhrResponseBase {

	private static final long serialVersionUID = 9159386955380961015L;
	// keyed by "resource:action"
	private Map<String, Boolean> accessMap = new HashMap<String, Boolean>();
	
	
	public SpiritAuthorizationMultiResponse() {
	}

	public void setAccessMap(Map<String, Boolean> accessMap) {
		this.accessMap = accessMap;
	}

	public Map<String, Boolean> getAccessMap() {
		return accessMap;
	}
	
	/**
	 * Resource doc and action read give the key doc:read. A later call for the same pair
	 * overwrites it, and pairs whose colons shift, such as a:b with c and a with b:c, share one
	 * key.
	 */
	public void setAllowed(String resource, String action, boolean allowed) {
		accessMap.put(resource + ":" +action, allowed);
	}
	
	/**
	 * Looks up the key built the same way as in setAllowed; a pair never set is not allowed.
	 */
	public boolean getAllowed(String resource, String action) {
		return Boolean.TRUE.equals(accessMap.get(resource + ":" +action));
	}
	
	public String toString() {
		StringBuffer buffer = toStringBaseResponse(this.getClass());
		buffer.append("*** SpiritAuthorizationResponse ***\n");
		if(accessMap != null) {
			buffer.append(accessMap);
		}
		return buffer.toString();
	}
}
