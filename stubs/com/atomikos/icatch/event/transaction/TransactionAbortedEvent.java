// Stand-in for the transaction service's class of this name, written from its callers here.
package com.atomikos.icatch.event.transaction;

public class TransactionAbortedEvent extends TransactionEvent {

    public TransactionAbortedEvent(String transactionId) {
        super(transactionId);
    }
}
