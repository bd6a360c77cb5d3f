/*
 * Checks the JMX view of a JMS connection factory pool: its figures after borrows and a reap, a
 * refresh invoked through the server, unregistering on close, and init refused, first for a
 * missing monitored bean and then by the licence check.
 */
package com.atomikos.jmx.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.atomikos.jms.AtomikosConnectionFactoryBean;
import com.atomikos.util.DateHelper;

import java.lang.management.ManagementFactory;
import java.util.Date;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.Test;

public class JmxAtomikosConnectionFactoryBeanTest {

	private static JmxAtomikosConnectionFactoryBean watch(AtomikosConnectionFactoryBean connectionFactory) {
		JmxAtomikosConnectionFactoryBean bean = new JmxAtomikosConnectionFactoryBean();
		bean.setMonitoredBean(connectionFactory);
		return bean;
	}

	@Test
	public void showsAndRefreshesThePoolThroughJmx() throws Exception {
		AtomikosConnectionFactoryBean connectionFactory = new AtomikosConnectionFactoryBean();
		connectionFactory.setUniqueResourceName("jmsPool");
		connectionFactory.setMinPoolSize(1);
		connectionFactory.setMaxPoolSize(8);
		connectionFactory.init();
		// Traced through the stub: init opens 1 idle connection, the first borrow takes it, the
		// next two open new ones (3 open), and the reap returns one, giving 1 available, 2 busy
		// and 2 of 8 = 25 percent.
		for (int i = 0; i < 3; i++) {
			connectionFactory.borrowConnection();
		}
		connectionFactory.reapConnection();
		JmxAtomikosConnectionFactoryBean bean = watch(connectionFactory);
		MBeanServer server = MBeanServerFactory.newMBeanServer();
		server.registerMBean(bean, null);
		ObjectName name = new ObjectName("atomikos.jms", "uniqueResourceName", "jmsPool");
		assertEquals("jmsPool", server.getAttribute(name, "UniqueResourceName"));
		assertEquals(1, server.getAttribute(name, "MinPoolSize"));
		assertEquals(8, server.getAttribute(name, "MaxPoolSize"));
		assertEquals(3, server.getAttribute(name, "CurrentPoolSize"));
		assertEquals(1, server.getAttribute(name, "AvailableConnectionsInPool"));
		assertEquals(2, server.getAttribute(name, "BusyConnectionsInPool"));
		assertEquals(25, server.getAttribute(name, "PercentageOfPoolCapacityUsed"));
		String epochZero = DateHelper.format(new Date(0));
		// No borrow failed, so exhaustion still shows the epoch-zero text, while the reap,
		// published before this bean existed, does show.
		assertEquals(epochZero, server.getAttribute(name, "LastPoolExhaustionHappenedAt"));
		assertNotEquals(epochZero, server.getAttribute(name, "LastReapHappenedAt"));

		// Refresh closes the idle connection (3 − 1 = 2), which is above the minimum of 1, so none
		// is reopened.
		server.invoke(name, "refreshPool", null, null);
		assertEquals(2, server.getAttribute(name, "CurrentPoolSize"));
		assertEquals(0, server.getAttribute(name, "AvailableConnectionsInPool"));

		bean.close();
		assertFalse(server.isRegistered(name));
	}

	@Test
	public void initNeedsAMonitoredBeanAndIsRefusedByTheLicenceCheck() throws Exception {
		try {
			new JmxAtomikosConnectionFactoryBean().init();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("property 'monitoredBean' not set", e.getMessage());
		}
		// Only the name is set and the factory is never initialised; init is refused by the
		// licence check all the same.
		AtomikosConnectionFactoryBean connectionFactory = new AtomikosConnectionFactoryBean();
		connectionFactory.setUniqueResourceName("unlicensedFactory");
		try {
			watch(connectionFactory).init();
			fail();
		} catch (RuntimeException e) {
			assertEquals("No valid licence found", e.getMessage());
		}
		assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(
				new ObjectName("atomikos.jms", "uniqueResourceName", "unlicensedFactory")));
	}
}
