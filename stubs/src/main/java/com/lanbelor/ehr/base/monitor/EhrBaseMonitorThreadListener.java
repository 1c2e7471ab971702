package com.lanbelor.ehr.base.monitor;

import com.tmed.archive.log.transaction.Transaction;

/**
 * Stand-in for the host's periodic task: run by the monitor thread every getDesiredSleepInSec()
 * seconds.
 */
public interface EhrBaseMonitorThreadListener {

    void run(Transaction t) throws Exception;

    String getName();

    int getDesiredSleepInSec();
}
