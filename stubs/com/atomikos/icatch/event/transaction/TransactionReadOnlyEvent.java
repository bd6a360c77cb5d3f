// Stand-in for the transaction service's class of this name, written from its callers here.
package com.atomikos.icatch.event.transaction;

public class TransactionReadOnlyEvent extends TransactionEvent {

    public TransactionReadOnlyEvent(String transactionId) {
        super(transactionId);
    }
}
