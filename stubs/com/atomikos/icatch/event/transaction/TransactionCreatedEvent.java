// Stand-in for the transaction service's class of this name, written from its callers here.
package com.atomikos.icatch.event.transaction;

public class TransactionCreatedEvent extends TransactionEvent {

    public TransactionCreatedEvent(String transactionId) {
        super(transactionId);
    }
}
