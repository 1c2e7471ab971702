package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's plugin base: a plugin belongs to one session and finds its handlers by
 * name among those registered with its creator; each handler is made once per plugin.
 */
public abstract class EhrBasePlugin<C extends EhrConfigBase> implements EhrBasePluginAccess {

    private C configuration;
    private final EhrSessionBase session;
    @SuppressWarnings("rawtypes")
    private Map<String, Class<? extends EhrBasePluginHandler>> handlerClasses = Collections.emptyMap();
    private final Map<String, EhrBasePluginHandler<C>> handlers = new HashMap<String, EhrBasePluginHandler<C>>();

    protected EhrBasePlugin(C configuration, EhrSessionBase session) throws Exception {
        this.configuration = configuration;
        this.session = session;
    }

    public EhrSessionBase getSession() {
        return session;
    }

    public C getConfiguration() {
        return configuration;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    void bind(EhrConfigBase configuration, Map<String, Class<? extends EhrBasePluginHandler>> handlerClasses) {
        if (this.configuration == null) {
            this.configuration = (C) configuration;
        }
        this.handlerClasses = handlerClasses;
    }

    @SuppressWarnings("unchecked")
    protected synchronized EhrBasePluginHandler<C> getHandler(String name) throws EhrException {
        EhrBasePluginHandler<C> handler = handlers.get(name);
        if (handler == null) {
            Class<?> handlerClass = handlerClasses.get(name);
            if (handlerClass == null) {
                throw new EhrException(new EhrExceptionCode("HANDLER_NOT_FOUND", "HandlerNotFound"), "No handler '" + name + "' registered for plugin " + getPluginName());
            }
            try {
                handler = (EhrBasePluginHandler<C>) handlerClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
            }
            handler.bind(this);
            handlers.put(name, handler);
        }
        return handler;
    }
}
