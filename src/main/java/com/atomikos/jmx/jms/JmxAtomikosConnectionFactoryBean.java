/*
 * Exposes an AtomikosConnectionFactoryBean's pool through JMX, answering every attribute and the
 * refresh operation by calling the bean given to setMonitoredBean. doInit throws
 * IllegalStateException while no bean is set, and otherwise verifies the license. close delegates
 * to unregister. Pool exhaustion and reap times are looked up by unique resource name in
 * JmxConnectionPoolEventListener.
 */
package com.atomikos.jmx.jms;

import com.atomikos.jms.AtomikosConnectionFactoryBean;
import com.atomikos.jmx.support.DefaultMBeanRegistration;
import com.atomikos.jmx.support.JmxConnectionPoolEventListener;
import com.atomikos.licensing.LicenseManager;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * 
 * 
 * <p>
 * JMX MBean implementation for local and remote administration of
 * AtomikosConnectionFactoryBeans.
 * 
 * 
 * @see AtomikosConnectionFactoryBean
 */

public class JmxAtomikosConnectionFactoryBean extends DefaultMBeanRegistration
		implements JmxAtomikosConnectionFactoryBeanMBean {

	private AtomikosConnectionFactoryBean monitoredBean;
	
	public String getUniqueResourceName() {
		return monitoredBean.getUniqueResourceName();
	}

	public int getMinPoolSize() {
		return monitoredBean.getMinPoolSize();
	}

	public int getMaxPoolSize() {
		return monitoredBean.getMaxPoolSize();
	}

	public int getAvailableConnectionsInPool() {
		return monitoredBean.poolAvailableSize();
	}

	public int getCurrentPoolSize() {
		return monitoredBean.poolTotalSize();
	}

	public void refreshPool() {
		monitoredBean.refreshPool();
	}

	public int getBusyConnectionsInPool() {
		return getCurrentPoolSize() - getAvailableConnectionsInPool() ;
	}
	
	public int getPercentageOfPoolCapacityUsed() {
		// This is a truncating integer percentage of the maximum size, not the current size: 3
		// busy against a maximum of 8 gives 300 / 8 = 37.
		return (100 * getBusyConnectionsInPool() / getMaxPoolSize());
	}

	
	/**
	 * Set the monitored connection factory bean for this mbean
	 * implementation.
	 * 
	 * @param connectionFactoryBean
	 */

	public void setMonitoredBean(
			AtomikosConnectionFactoryBean connectionFactoryBean) {
		this.monitoredBean = connectionFactoryBean;
	}

	protected ObjectName createObjectName()
			throws MalformedObjectNameException {
		// Names take the form atomikos.jms:uniqueResourceName=<name>. A resource name containing
		// characters an unquoted ObjectName value forbids, such as a comma or colon, makes this
		// throw MalformedObjectNameException.
		return new ObjectName("atomikos.jms", "uniqueResourceName",
				getUniqueResourceName());
	}

	protected void doInit() {
		if (monitoredBean == null) {
			throw new IllegalStateException(
					"property 'monitoredBean' not set");
		}
		LicenseManager.verifyLicense();
	}

	public void close() {
		unregister();
	}

	public String getLastPoolExhaustionHappenedAt() {
		return JmxConnectionPoolEventListener.getLastConnectionPoolExhaustionDate(getUniqueResourceName());
	}
	
	public String getLastReapHappenedAt() {
		return JmxConnectionPoolEventListener.getLastPooledConnectionReapDate(getUniqueResourceName());
	}
	
}
