// Stand-in for the transaction service's class of this name, written from its callers here.
package com.atomikos.icatch.admin.jmx;

public interface JmxTransactionMBean {

    String getTid();
}
