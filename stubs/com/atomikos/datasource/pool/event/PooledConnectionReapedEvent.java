// Stand-in for the transaction service's class of this name, written from its callers here.
package com.atomikos.datasource.pool.event;

import com.atomikos.icatch.event.Event;

public class PooledConnectionReapedEvent extends Event {

    public final String uniqueResourceName;

    public PooledConnectionReapedEvent(String uniqueResourceName) {
        this.uniqueResourceName = uniqueResourceName;
    }
}
