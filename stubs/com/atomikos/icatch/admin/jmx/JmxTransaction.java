// Stand-in for the transaction service's class of this name, written from its callers here.
// A standard MBean over one AdminTransaction.
package com.atomikos.icatch.admin.jmx;

import com.atomikos.icatch.admin.AdminTransaction;

public class JmxTransaction implements JmxTransactionMBean {

    private final AdminTransaction transaction;

    public JmxTransaction(AdminTransaction transaction) {
        this.transaction = transaction;
    }

    public String getTid() {
        return transaction.getTid();
    }
}
