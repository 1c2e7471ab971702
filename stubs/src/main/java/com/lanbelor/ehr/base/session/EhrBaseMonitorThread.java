package com.lanbelor.ehr.base.session;

import com.lanbelor.ehr.base.monitor.EhrBaseMonitorThreadListener;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.log.base.Action;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host's monitor thread: runs each listener every getDesiredSleepInSec()
 * seconds, the first time that long after it was added, each run in a transaction of its own.
 */
public class EhrBaseMonitorThread extends Thread {

    private static EhrBaseMonitorThread instance = null;

    private final List<EhrBaseMonitorThreadListener> listeners = new CopyOnWriteArrayList<EhrBaseMonitorThreadListener>();
    private final Map<EhrBaseMonitorThreadListener, Long> nextRun = new ConcurrentHashMap<EhrBaseMonitorThreadListener, Long>();

    private EhrBaseMonitorThread() {
        super("EhrBaseMonitorThread");
        setDaemon(true);
    }

    /**
     * @return the monitor thread, or null before the application started it
     */
    public static synchronized EhrBaseMonitorThread getNullAbleInstance() {
        return instance;
    }

    static synchronized EhrBaseMonitorThread startInstance() {
        if (instance == null) {
            instance = new EhrBaseMonitorThread();
            instance.start();
        }
        return instance;
    }

    public void addListener(EhrBaseMonitorThreadListener listener) {
        nextRun.put(listener, System.currentTimeMillis() + listener.getDesiredSleepInSec() * 1000L);
        listeners.add(listener);
    }

    public List<EhrBaseMonitorThreadListener> getListeners() {
        return listeners;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            for (EhrBaseMonitorThreadListener listener : listeners) {
                if (System.currentTimeMillis() < nextRun.get(listener)) {
                    continue;
                }
                Transaction t = new Transaction(new Action(listener.getName()), "monitor run", EhrApplication.getApplicationName());
                try {
                    listener.run(t);
                } catch (Exception e) {
                    t.addError(listener.getName() + " failed", e);
                }
                t.log();
                nextRun.put(listener, System.currentTimeMillis() + listener.getDesiredSleepInSec() * 1000L);
            }
        }
    }
}
