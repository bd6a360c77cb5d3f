package com.atomikos.jmx.transactions;

import javax.management.ObjectName;

/**
 * 
 * <p>
 * JMX MBean interface for external monitoring of the transaction service.
 */

public interface JmxTransactionManagerBeanMBean
{

	/**
	 * Get the number of transactions created since startup.
	 */
	long getCreatedCount();
	
	/**
	 * Get the number of committed transactions since startup
	 */
    public long getCommitCount();

    /**
     * get the number of aborted transactions since startup
     */
    public long getAbortCount();

    /**
     * get the number of read only transactions since startup
     */

    public long getReadOnlyCount();

    /**
     * get the number of heuristic transactions since startup
     */

    public long getHeuristicCount();

    /**
     * get the number of active (not completed) transactions
     */

    public long getCurrentlyActiveCount();

    /**
     * get the percentage of committed transactions in the last 100 outcomes
     */

    public int getPercentCommittedOfLast100();

    /**
     * get the percentage of aborted transactions in the last 100 outcomes
     */

    public int getPercentAbortedOfLast100();

    /**
     * get the percentage of read only transactions in the last 100 outcomes
     */

    public int getPercentReadOnlyOfLast100();

    /**
     * get a description of each active (not completed) transaction
     */
    public String[] getCurrentlyActivesSnapshot();

	/**
     * 
     * Get an array with mbean names of heuristic transactions.
     * <p>
     * This array provides a snapshot view and is only current during JMX calls.
     * <p>
     * For each ObjectName returned, you can use MBeanServerConnection to
     * instantiate a proxy object.
     */
    public ObjectName[] getHeuristicTransactions();

}
