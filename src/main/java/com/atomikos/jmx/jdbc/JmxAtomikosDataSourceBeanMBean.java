package com.atomikos.jmx.jdbc;

import com.atomikos.jmx.support.ConnectionPoolManagedOperations;

/**
 * MBean interface of JmxAtomikosDataSourceBean.
 */
public interface JmxAtomikosDataSourceBeanMBean extends ConnectionPoolManagedOperations {
}
