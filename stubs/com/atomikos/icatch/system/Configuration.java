// Stand-in for the transaction service's class of this name, written from its callers here.
// It plays the service's event delivery and keeps a log of each transaction's latest event.
package com.atomikos.icatch.system;

import com.atomikos.icatch.admin.AdminTransaction;
import com.atomikos.icatch.admin.LogControl;
import com.atomikos.icatch.admin.jmx.JmxLogAdministrator;
import com.atomikos.icatch.event.Event;
import com.atomikos.icatch.event.EventListener;
import com.atomikos.icatch.event.transaction.TransactionEvent;
import com.atomikos.icatch.event.transaction.TransactionHeuristicEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

public class Configuration {

    private static final List<EventListener> listeners = new ArrayList<EventListener>();

    private static final Map<String, TransactionEvent> log = new LinkedHashMap<String, TransactionEvent>();

    static {
        for (EventListener listener : ServiceLoader.load(EventListener.class)) {
            listeners.add(listener);
        }
    }

    /**
     * This LogControl derives each transaction's state from its latest published event, unlike the
     * real service, whose LogControl reads the transaction log.
     */
    public static void addLogAdministrator(JmxLogAdministrator admin) {
        admin.registerLogControl(new LogControl() {
            public AdminTransaction[] getAdminTransactions() {
                synchronized (Configuration.class) {
                    List<AdminTransaction> ret = new ArrayList<AdminTransaction>();
                    for (TransactionEvent latest : log.values()) {
                        ret.add(new AdminTransaction(latest.transactionId,
                                latest instanceof TransactionHeuristicEvent));
                    }
                    return ret.toArray(new AdminTransaction[0]);
                }
            }
        });
    }

    public static synchronized void publish(Event event) {
        if (event instanceof TransactionEvent) {
            TransactionEvent transactionEvent = (TransactionEvent) event;
            log.put(transactionEvent.transactionId, transactionEvent);
        }
        for (EventListener listener : listeners) {
            listener.eventOccurred(event);
        }
    }
}
