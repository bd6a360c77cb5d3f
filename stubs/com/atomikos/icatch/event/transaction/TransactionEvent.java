// Stand-in for the transaction service's class of this name, written from its callers here.
package com.atomikos.icatch.event.transaction;

import com.atomikos.icatch.event.Event;

public abstract class TransactionEvent extends Event {

    public final String transactionId;

    protected TransactionEvent(String transactionId) {
        this.transactionId = transactionId;
    }
}
