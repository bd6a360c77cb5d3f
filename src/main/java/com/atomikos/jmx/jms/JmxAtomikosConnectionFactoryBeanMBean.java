package com.atomikos.jmx.jms;

import com.atomikos.jmx.support.ConnectionPoolManagedOperations;

/**
 * MBean interface of JmxAtomikosConnectionFactoryBean.
 */
public interface JmxAtomikosConnectionFactoryBeanMBean extends ConnectionPoolManagedOperations {
}
