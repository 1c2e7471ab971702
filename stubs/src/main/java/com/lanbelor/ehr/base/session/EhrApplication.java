package com.lanbelor.ehr.base.session;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.config.EhrApplicationCfg;
import com.lanbelor.ehr.base.groups.EhrBaseGroupMember;
import com.lanbelor.ehr.base.interfaces.EhrBaseUserSetter;
import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.archive.log.transaction.Transaction;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host application: its settings, the registered plugin creators, the sessions,
 * the user setter and its membership of the cluster group. getInstance() is this instance; every
 * instance made joins the cluster group, so another instance in the same JVM stands in for another
 * cluster node.
 */
public class EhrApplication {

    private static final String APPLICATION_NAME = "SpiritEHR";
    private static final List<EhrApplication> group = new CopyOnWriteArrayList<EhrApplication>();
    private static EhrApplication instance = null;

    private final EhrApplicationCfg cfg = new EhrApplicationCfg();
    private final Map<String, EhrBasePluginCreator> creators = new ConcurrentHashMap<String, EhrBasePluginCreator>();
    private final Map<String, EhrSessionBase> sessions = new ConcurrentHashMap<String, EhrSessionBase>();
    private final EhrBaseGroupMember groupMember = new EhrBaseGroupMember(this);
    private volatile EhrBaseUserSetter userSetter = null;

    public static synchronized EhrApplication getInstance() {
        if (instance == null) {
            instance = new EhrApplication();
        }
        return instance;
    }

    public static String getApplicationName() {
        return APPLICATION_NAME;
    }

    public EhrApplication() {
        group.add(this);
    }

    /**
     * @return the instances of the cluster group, this one included
     */
    public static List<EhrApplication> getGroup() {
        return group;
    }

    public EhrApplicationCfg getEhrApplicationCfg() {
        return cfg;
    }

    public void registerPlugin(String name, EhrBasePluginCreator creator) {
        creators.put(name, creator);
    }

    public EhrBasePluginCreator getPluginCreator(String name) {
        return creators.get(name);
    }

    /**
     * Starts the monitor thread, then tells every registered creator once that the application
     * started.
     */
    public void start(Transaction t) throws Exception {
        EhrBaseMonitorThread.startInstance();
        for (Map.Entry<String, EhrBasePluginCreator> entry : creators.entrySet()) {
            t.addInfo("application started: notifying " + entry.getKey());
            entry.getValue().appStarted(t);
        }
    }

    public EhrSessionBase createEhrSession() {
        return getOrCreateEhrSession(UUID.randomUUID().toString());
    }

    public EhrSessionBase getOrCreateEhrSession(String sessionId) {
        return sessions.computeIfAbsent(sessionId, id -> new EhrSessionBase(this, id));
    }

    public EhrSessionBase getEhrSession(String sessionId) {
        return sessions.get(sessionId);
    }

    public void destroyEhrSession(String sessionId) {
        EhrSessionBase session = sessions.remove(sessionId);
        if (session != null) {
            session.setUsr(null);
        }
    }

    public void setUserSetter(EhrBaseUserSetter userSetter) {
        this.userSetter = userSetter;
    }

    public EhrBaseUserSetter getUserSetter() {
        return userSetter;
    }

    public EhrBaseGroupMember getGroupMember() {
        return groupMember;
    }

    /**
     * The endpoint settings for a URL; it is reached over TLS when it is an https URL.
     */
    public WSE wse4UrlOrKey(final String url, ArchiveLogMessage l) {
        l.addInfo("endpoint " + url);
        return new WSE() {
            public String getUrl() {
                return url;
            }

            public boolean isSecure() {
                return url.toLowerCase().startsWith("https");
            }
        };
    }
}
