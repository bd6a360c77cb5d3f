// Stand-in for the pool behind the transaction service's data source and connection factory beans.
// It counts open and idle connections; the connections themselves are not modelled.
package com.atomikos.datasource.pool;

import com.atomikos.datasource.pool.event.ConnectionPoolExhaustedEvent;
import com.atomikos.datasource.pool.event.PooledConnectionReapedEvent;
import com.atomikos.icatch.system.Configuration;

public class ConnectionPool {

    private String uniqueResourceName;

    private int minPoolSize;

    private int maxPoolSize;

    private int open;

    private int idle;

    public String getUniqueResourceName() {
        return uniqueResourceName;
    }

    public void setUniqueResourceName(String uniqueResourceName) {
        this.uniqueResourceName = uniqueResourceName;
    }

    public int getMinPoolSize() {
        return minPoolSize;
    }

    public void setMinPoolSize(int minPoolSize) {
        this.minPoolSize = minPoolSize;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public synchronized void init() {
        open = minPoolSize;
        idle = minPoolSize;
    }

    public synchronized void borrowConnection() {
        if (idle > 0) {
            idle--;
        } else if (open < maxPoolSize) {
            open++;
        } else {
            // In this stub exhaustion publishes and throws at once, whereas the real pool first
            // waits for a connection to come back before it gives up.
            Configuration.publish(new ConnectionPoolExhaustedEvent(uniqueResourceName));
            throw new IllegalStateException("Connection pool exhausted: " + uniqueResourceName);
        }
    }

    public synchronized void returnConnection() {
        if (idle < open) {
            idle++;
        }
    }

    public synchronized void reapConnection() {
        returnConnection();
        Configuration.publish(new PooledConnectionReapedEvent(uniqueResourceName));
    }

    public synchronized void refreshPool() {
        open -= idle;
        idle = 0;
        while (open < minPoolSize) {
            open++;
            idle++;
        }
    }

    public synchronized int poolAvailableSize() {
        return idle;
    }

    public synchronized int poolTotalSize() {
        return open;
    }
}
