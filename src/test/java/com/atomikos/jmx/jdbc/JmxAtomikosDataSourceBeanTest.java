/*
 * Checks the JMX view of a JDBC pool: its figures after a traced series of borrows, a refresh
 * invoked by name, unregistering on close, a refused init, and the last exhaustion and reap times.
 * Registering on a fresh MBeanServer passes a null name, so preRegister takes the name from
 * createObjectName, and init, with its checks, is never called.
 */
package com.atomikos.jmx.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atomikos.jdbc.AtomikosDataSourceBean;
import com.atomikos.util.DateHelper;

import java.lang.management.ManagementFactory;
import java.util.Date;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.Test;

public class JmxAtomikosDataSourceBeanTest {

	/**
	 * The text a timestamp attribute shows while its event has not happened yet.
	 */
	private static final String EPOCH_ZERO = DateHelper.format(new Date(0));

	private static AtomikosDataSourceBean newDataSource(String uniqueResourceName, int maxPoolSize) {
		AtomikosDataSourceBean dataSource = new AtomikosDataSourceBean();
		dataSource.setUniqueResourceName(uniqueResourceName);
		dataSource.setMinPoolSize(2);
		dataSource.setMaxPoolSize(maxPoolSize);
		dataSource.init();
		return dataSource;
	}

	private static JmxAtomikosDataSourceBean watch(AtomikosDataSourceBean dataSource) {
		JmxAtomikosDataSourceBean bean = new JmxAtomikosDataSourceBean();
		bean.setMonitoredBean(dataSource);
		return bean;
	}

	private static String now() {
		return DateHelper.format(new Date());
	}

	private static void assertBetween(String from, String actual, String to) {
		// The fixed-width yyyy-MM-dd HH:mm:ss.SSS format puts the most significant field first, so
		// comparing the strings orders them like the times they show.
		assertTrue(actual, from.compareTo(actual) <= 0 && actual.compareTo(to) <= 0);
	}

	@Test
	public void showsAndRefreshesThePoolThroughJmx() throws Exception {
		AtomikosDataSourceBean dataSource = newDataSource("jdbcPool", 6);
		// Traced through the stub: init opens 2 idle connections, two borrows take them, the third
		// opens a third, and the return makes one idle again, giving 3 open, 1 available and 2
		// busy.
		for (int i = 0; i < 3; i++) {
			dataSource.borrowConnection();
		}
		dataSource.returnConnection();
		JmxAtomikosDataSourceBean bean = watch(dataSource);
		MBeanServer server = MBeanServerFactory.newMBeanServer();
		server.registerMBean(bean, null);
		ObjectName name = new ObjectName("atomikos.jdbc", "uniqueResourceName", "jdbcPool");
		assertEquals("jdbcPool", server.getAttribute(name, "UniqueResourceName"));
		assertEquals(2, server.getAttribute(name, "MinPoolSize"));
		assertEquals(6, server.getAttribute(name, "MaxPoolSize"));
		assertEquals(3, server.getAttribute(name, "CurrentPoolSize"));
		assertEquals(1, server.getAttribute(name, "AvailableConnectionsInPool"));
		assertEquals(2, server.getAttribute(name, "BusyConnectionsInPool"));
		// 2 busy of at most 6: 33, not the 66 that the current size would give
		assertEquals(33, server.getAttribute(name, "PercentageOfPoolCapacityUsed"));

		// Refresh drops the idle connection (3 − 1 = 2), and 2 already meets the minimum, so none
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
			// With no monitored bean, init fails on that check, so the message names the property
			// rather than the licence.
			new JmxAtomikosDataSourceBean().init();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("property 'monitoredBean' not set", e.getMessage());
		}
		try {
			watch(newDataSource("unlicensed", 4)).init();
			fail();
		} catch (RuntimeException e) {
			assertEquals("No valid licence found", e.getMessage());
		}
		assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(
				new ObjectName("atomikos.jdbc", "uniqueResourceName", "unlicensed")));
	}

	@Test
	public void showsTheLastExhaustionAndReapOfItsOwnPool() throws Exception {
		AtomikosDataSourceBean dataSource = newDataSource("busyPool", 2);
		JmxAtomikosDataSourceBean bean = watch(dataSource);
		// A second pool that never exhausts or reaps shows that one pool's events don't reach
		// another pool's bean.
		JmxAtomikosDataSourceBean quiet = watch(newDataSource("quietPool", 2));
		assertEquals(EPOCH_ZERO, bean.getLastPoolExhaustionHappenedAt());

		String before = now();
		dataSource.borrowConnection();
		dataSource.borrowConnection();
		try {
			// Both connections are out and the maximum is 2, so the stub publishes an exhaustion
			// event and throws.
			dataSource.borrowConnection();
			fail();
		} catch (IllegalStateException expected) {
		}
		assertBetween(before, bean.getLastPoolExhaustionHappenedAt(), now());
		assertEquals(EPOCH_ZERO, bean.getLastReapHappenedAt());

		// Reaping returns a connection and publishes the reap event that this time reflects.
		dataSource.reapConnection();
		assertBetween(before, bean.getLastReapHappenedAt(), now());
		assertEquals(EPOCH_ZERO, quiet.getLastPoolExhaustionHappenedAt());
		assertEquals(EPOCH_ZERO, quiet.getLastReapHappenedAt());
	}
}
