/*
 * Exposes an AtomikosDataSourceBean's pool through JMX by forwarding each attribute read and the
 * refresh operation to the bean passed to setMonitoredBean. That bean must be set before
 * initialisation: doInit rejects a null bean and then verifies the license. The MBean name is
 * derived from the bean's unique resource name. Exhaustion and reap times come from the static
 * maps of JmxConnectionPoolEventListener, looked up by that same name.
 */
package com.atomikos.jmx.jdbc;

import com.atomikos.jdbc.AtomikosDataSourceBean;
import com.atomikos.jmx.support.DefaultMBeanRegistration;
import com.atomikos.jmx.support.JmxConnectionPoolEventListener;
import com.atomikos.licensing.LicenseManager;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * 
 * 
 * <p>
 * MBean implementation for remote management of AtomikosDataSourceBeans.
 * 
 *  
 * @see AtomikosDataSourceBean
 */

public class JmxAtomikosDataSourceBean extends DefaultMBeanRegistration
		implements JmxAtomikosDataSourceBeanMBean {
	private AtomikosDataSourceBean monitoredBean;

	/**
	 * Set the atomikos datasource bean for this mbean implementation.
	 * 
	 * @param dataSourceBean
	 */

	public void setMonitoredBean(AtomikosDataSourceBean dataSourceBean) {
		this.monitoredBean = dataSourceBean;
	}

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
		// Busy connections are derived rather than read: a pool of 10 connections with 4 available
		// reports 6 busy.
		return getCurrentPoolSize() - getAvailableConnectionsInPool() ;
	}
	
	public int getPercentageOfPoolCapacityUsed() {
		// Integer arithmetic truncates: 7 busy against a maximum of 20 gives 700 / 20 = 35, and 1
		// busy of 3 gives 33.
		return (100 * getBusyConnectionsInPool() / getMaxPoolSize());
	}
	
	protected ObjectName createObjectName()
			throws MalformedObjectNameException {

		return new ObjectName("atomikos.jdbc", "uniqueResourceName",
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
