/*
 * Records, for each unique resource name, the creation time of the latest pool-exhaustion event
 * and the latest connection-reap event, and formats them as strings for the JMX pool beans. Both
 * maps are static, so every listener instance writes into the same data, and the static getters
 * work without any instance. Writes and lookups go through static synchronized methods and so
 * share the class lock; formatting happens outside it.
 */
package com.atomikos.jmx.support;

import com.atomikos.datasource.pool.event.ConnectionPoolExhaustedEvent;
import com.atomikos.datasource.pool.event.PooledConnectionReapedEvent;
import com.atomikos.icatch.event.Event;
import com.atomikos.icatch.event.EventListener;
import com.atomikos.util.DateHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @see ConnectionPoolExhaustedEvent
 * @see PooledConnectionReapedEvent
 * This class receives ConnectionPoolExhaustedEvents
 * and PooledConnectionReapedEvents.
 * The event information is then available for use
 * by the JMX interface.
 */
public class JmxConnectionPoolEventListener implements EventListener {

    private static Map<String, Date> uniqueResourceNameToLastExhaustionDateMap = new HashMap<String, Date>();
    private static Map<String, Date> uniqueResourceNameToLastReapDateMap = new HashMap<String, Date>();

    /**
     * @see com.atomikos.icatch.event.EventListener#eventOccurred(com.atomikos.icatch.event.Event)
     */
    public void eventOccurred(Event event) {
        // Any other event type is ignored.
        if (event instanceof ConnectionPoolExhaustedEvent) {
            putLastExhaustionDateForPool((ConnectionPoolExhaustedEvent) event);
        } else if (event instanceof PooledConnectionReapedEvent) {
            putLastReapDateForPool((PooledConnectionReapedEvent) event);
        }
    }


    private static synchronized void putLastReapDateForPool(PooledConnectionReapedEvent event) {
        // A later reap for the same resource replaces the earlier date. The stored time is when
        // the event was created, not when it was delivered here.
        uniqueResourceNameToLastReapDateMap.put(event.uniqueResourceName, new Date(event.eventCreationTimestamp));
    }

    private static synchronized void putLastExhaustionDateForPool(ConnectionPoolExhaustedEvent event) {
        uniqueResourceNameToLastExhaustionDateMap.put(event.uniqueResourceName, new Date(event.eventCreationTimestamp));
    }
    
    
    
    public static String getLastConnectionPoolExhaustionDate(String uniqueResourceName) {
        // With no exhaustion recorded for the name, the result is the formatted epoch instant
        // Date(0) rather than null.
        String ret = DateHelper.format(new Date(0));
        Date lastExhaustionDate = getLastExhaustionDateForPool(uniqueResourceName);
        if (lastExhaustionDate != null) {
            ret = DateHelper.format(lastExhaustionDate);
        }
        return ret;
    }

    public static String getLastPooledConnectionReapDate(String uniqueResourceName) {
        // The same epoch default applies when no reap has been seen for the name.
        String ret = DateHelper.format(new Date(0));
        Date lastReapDate = getLastPooledConnectionReapedDateForPool(uniqueResourceName);
        if (lastReapDate != null) {
            ret = DateHelper.format(lastReapDate);
        }
        return ret;
    }


    private static synchronized Date getLastExhaustionDateForPool(String uniqueResourceName) {
        return uniqueResourceNameToLastExhaustionDateMap.get(uniqueResourceName);
    }
    
    private static synchronized Date getLastPooledConnectionReapedDateForPool(String uniqueResourceName) {
        return uniqueResourceNameToLastReapDateMap.get(uniqueResourceName);
    }


}
