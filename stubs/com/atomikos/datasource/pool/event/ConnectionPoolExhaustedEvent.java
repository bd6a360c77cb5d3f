// Stand-in for the transaction service's class of this name, written from its callers here.
package com.atomikos.datasource.pool.event;

import com.atomikos.icatch.event.Event;

public class ConnectionPoolExhaustedEvent extends Event {

    public final String uniqueResourceName;

    public ConnectionPoolExhaustedEvent(String uniqueResourceName) {
        this.uniqueResourceName = uniqueResourceName;
    }
}
