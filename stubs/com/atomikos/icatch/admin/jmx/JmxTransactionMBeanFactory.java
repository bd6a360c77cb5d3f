// Stand-in for the transaction service's class of this name, written from its callers here.
package com.atomikos.icatch.admin.jmx;

import com.atomikos.icatch.admin.AdminTransaction;

import java.util.ArrayList;
import java.util.List;

public class JmxTransactionMBeanFactory {

    public static JmxTransactionMBean[] createMBeans(AdminTransaction[] transactions, boolean heuristicsOnly) {
        List<JmxTransactionMBean> ret = new ArrayList<JmxTransactionMBean>();
        for (AdminTransaction transaction : transactions) {
            if (!heuristicsOnly || transaction.isHeuristic()) {
                ret.add(new JmxTransaction(transaction));
            }
        }
        return ret.toArray(new JmxTransactionMBean[0]);
    }
}
