package com.atomikos.jmx.support;

public interface ConnectionPoolManagedOperations
{
    String getUniqueResourceName();

    int getMinPoolSize();

    int getMaxPoolSize();

    int getAvailableConnectionsInPool();

    int getCurrentPoolSize();
    
    /**
     * Implementations derive this as current size minus available.
     */
    int getBusyConnectionsInPool();
    
    /**
     * Relative to the maximum pool size, rounded down to a whole percent.
     */
    int getPercentageOfPoolCapacityUsed();
    
    void refreshPool();
    
    /**
     * @return A string with the date at which the pool for the data source or connection factory last was exhausted.
     */
    String getLastPoolExhaustionHappenedAt();
    
    /**
     * @return A string with the date at which the pool for the data source or connection factory last reaped a pooled connection.
     */
    String getLastReapHappenedAt();
}
