// Stand-in for the transaction service's class of this name, written from its callers here.
package com.atomikos.icatch.event;

public abstract class Event {

    public final long eventCreationTimestamp = System.currentTimeMillis();
}
