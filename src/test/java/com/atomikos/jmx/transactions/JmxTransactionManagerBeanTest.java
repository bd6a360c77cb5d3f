/*
 * Checks JmxTransactionManagerBean: counters and percentages fed by events published through
 * Configuration, the per-transaction MBeans it registers for heuristic outcomes, and init. Each
 * test registers a new bean on a fresh MBeanServer under the fixed name the bean gives itself. The
 * event listener is a static field, so counts carry over between tests; the first test therefore
 * resets them and measures the active count against a value read beforehand.
 */
package com.atomikos.jmx.transactions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atomikos.icatch.admin.AdminTransaction;
import com.atomikos.icatch.event.transaction.TransactionAbortedEvent;
import com.atomikos.icatch.event.transaction.TransactionCommittedEvent;
import com.atomikos.icatch.event.transaction.TransactionCreatedEvent;
import com.atomikos.icatch.event.transaction.TransactionEvent;
import com.atomikos.icatch.event.transaction.TransactionHeuristicEvent;
import com.atomikos.icatch.event.transaction.TransactionReadOnlyEvent;
import com.atomikos.icatch.system.Configuration;
import com.atomikos.util.DateHelper;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

import org.junit.Before;
import org.junit.Test;

public class JmxTransactionManagerBeanTest {

    /**
     * The message getHeuristicTransactions fails with when the bean has no LogControl.
     */
    private static final String NO_LOG_CONTROL = "LogControl is null: transaction service not running?";

    private ObjectName name;

    private MBeanServer server;

    private JmxTransactionManagerBean bean;

    @Before
    public void registerBean() throws Exception {
        name = new ObjectName("atomikos:name=JmxTransactionManagerBean");
        server = MBeanServerFactory.newMBeanServer();
        bean = new JmxTransactionManagerBean();
        server.registerMBean(bean, null);
    }

    private static void publish(TransactionEvent... events) {
        for (TransactionEvent event : events) {
            Configuration.publish(event);
        }
    }

    private Object attribute(String attribute) throws Exception {
        return server.getAttribute(name, attribute);
    }

    private static ObjectName heuristicName(String tid) throws Exception {
        return new ObjectName("atomikos.heuristics", "transactionId", tid);
    }

    private void assertPercentages(int committed, int aborted, int readOnly) throws Exception {
        assertEquals(committed, attribute("PercentCommittedOfLast100"));
        assertEquals(aborted, attribute("PercentAbortedOfLast100"));
        assertEquals(readOnly, attribute("PercentReadOnlyOfLast100"));
    }

    @Test
    public void showsTheStatisticsOfPublishedEvents() throws Exception {
        TransactionCreatedEvent createdA = new TransactionCreatedEvent("a");
        publish(createdA, new TransactionCommittedEvent("before-reset"));
        // resetStatistics zeroes the counters but keeps the set of active transactions, so 'a' is
        // still listed afterwards.
        JmxTransactionManagerBean.jmxTransactionEventListener.resetStatistics();
        assertEquals(0L, attribute("CreatedCount"));
        assertEquals(0L, attribute("CommitCount"));
        // The snapshot lists each active transaction as its start time, formatted as DateHelper
        // does, followed by its id.
        String descriptorOfA = " [started " + DateHelper.format(new Date(createdA.eventCreationTimestamp)) + "] a";
        assertTrue(Arrays.asList((String[]) attribute("CurrentlyActivesSnapshot")).contains(descriptorOfA));
        long active = (Long) attribute("CurrentlyActiveCount");

        // Against the value read above, b, c and d join (+3) and a, b, c and d each leave through
        // commit, abort, read-only or heuristic (−4); the commit of a never-created id removes
        // nothing but is still counted, making CommitCount 2.
        publish(new TransactionCreatedEvent("b"), new TransactionCreatedEvent("c"), new TransactionCreatedEvent("d"),
                new TransactionCommittedEvent("a"), new TransactionAbortedEvent("b"),
                new TransactionReadOnlyEvent("c"), new TransactionHeuristicEvent("d"),
                new TransactionCommittedEvent("never-created"));
        assertEquals(3L, attribute("CreatedCount"));
        assertEquals(2L, attribute("CommitCount"));
        assertEquals(1L, attribute("AbortCount"));
        assertEquals(1L, attribute("ReadOnlyCount"));
        assertEquals(1L, attribute("HeuristicCount"));
        assertEquals(active - 1, attribute("CurrentlyActiveCount"));
        assertFalse(Arrays.asList((String[]) attribute("CurrentlyActivesSnapshot")).contains(descriptorOfA));
    }

    @Test
    public void percentagesCoverTheLast100OutcomesOnly() throws Exception {
        // One abort goes in ahead of the 100 outcomes; had it stayed in the window, aborts would
        // be 31 of 101 rather than exactly 30 percent.
        publish(new TransactionAbortedEvent("oldest"));
        for (int i = 0; i < 100; i++) {
            String tid = "window-" + i;
            publish(i < 50 ? new TransactionCommittedEvent(tid)
                    : i < 80 ? new TransactionAbortedEvent(tid) : new TransactionReadOnlyEvent(tid));
        }
        assertPercentages(50, 30, 20);
        // The window of recent outcomes survives resetStatistics, so the percentages stay the
        // same.
        JmxTransactionManagerBean.jmxTransactionEventListener.resetStatistics();
        assertPercentages(50, 30, 20);
    }

    @Test
    public void registersOneMBeanPerHeuristicTransactionAndDropsThePreviousOnes() throws Exception {
        final List<AdminTransaction> log = new ArrayList<AdminTransaction>(Arrays.asList(
                new AdminTransaction("h1", true), new AdminTransaction("done", false), new AdminTransaction("h2", true)));
        // The lambda reads the list at each call, so the edits below change what the next read of
        // the attribute sees.
        bean.setLogControl(() -> log.toArray(new AdminTransaction[0]));
        // Only heuristic entries get a name, in log order, under domain atomikos.heuristics keyed
        // by transactionId, and reading the attribute registers each with the bean's server.
        assertArrayEquals(new ObjectName[] { heuristicName("h1"), heuristicName("h2") },
                (ObjectName[]) attribute("HeuristicTransactions"));
        assertTrue(server.isRegistered(heuristicName("h1")));
        assertFalse(server.isRegistered(heuristicName("done")));

        // Dropping h1 and adding h3 shows that each read unregisters the previous set and
        // registers the current one.
        log.remove(0);
        log.add(new AdminTransaction("h3", true));
        assertArrayEquals(new ObjectName[] { heuristicName("h2"), heuristicName("h3") },
                (ObjectName[]) attribute("HeuristicTransactions"));
        assertFalse(server.isRegistered(heuristicName("h1")));
        assertTrue(server.isRegistered(heuristicName("h2")));
        assertTrue(server.isRegistered(heuristicName("h3")));

        // A colon is not allowed in an unquoted ObjectName value, so building this id's name
        // fails; the server wraps the getter's RuntimeException in RuntimeMBeanException, and the
        // names from the last good read stay registered.
        log.add(2, new AdminTransaction("in:doubt", true));
        try {
            attribute("HeuristicTransactions");
            fail();
        } catch (RuntimeMBeanException e) {
            assertTrue(server.isRegistered(heuristicName("h2")));
        }
        log.remove(2);
        assertArrayEquals(new ObjectName[] { heuristicName("h2"), heuristicName("h3") },
                (ObjectName[]) attribute("HeuristicTransactions"));
    }

    @Test
    public void withoutAServerOnlyNamesAreReturnedAndWithoutALogControlItFails() throws Exception {
        JmxTransactionManagerBean unregistered = new JmxTransactionManagerBean();
        try {
            // The bean was neither initialised nor given setLogControl, so it has no LogControl to
            // read.
            unregistered.getHeuristicTransactions();
            fail();
        } catch (RuntimeException e) {
            assertEquals(NO_LOG_CONTROL, e.getMessage());
        }
        unregistered.setLogControl(() -> new AdminTransaction[] { new AdminTransaction("unregistered", true) });
        // Not being registered, the bean has no server, so it returns the names without
        // registering any.
        assertArrayEquals(new ObjectName[] { heuristicName("unregistered") }, unregistered.getHeuristicTransactions());
        assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(heuristicName("unregistered")));
    }

    @Test
    public void initChecksTheLicenceThenAttachesToTheServiceAndRegisters() throws Exception {
        MBeanServer platform = ManagementFactory.getPlatformMBeanServer();
        try {
            // The licence check refuses before registration, so the platform server holds nothing
            // under the bean's name.
            new JmxTransactionManagerBean().init();
            fail();
        } catch (RuntimeException e) {
            assertEquals("No valid licence found", e.getMessage());
        }
        assertFalse(platform.isRegistered(name));

        JmxTransactionManagerBean attached = new JmxTransactionManagerBean();
        attached.disableLicenseCheck();
        // With the check switched off, init connects the bean to the service, so heuristic names
        // now come from published events without setLogControl.
        attached.init();
        try {
            // The log keeps each id's latest event, so in-doubt ends heuristic and committed does
            // not.
            publish(new TransactionCreatedEvent("in-doubt"), new TransactionHeuristicEvent("in-doubt"),
                    new TransactionCreatedEvent("committed"), new TransactionCommittedEvent("committed"));
            List<ObjectName> heuristics = Arrays.asList((ObjectName[]) platform.getAttribute(name, "HeuristicTransactions"));
            assertTrue(heuristics.contains(heuristicName("in-doubt")));
            assertFalse(heuristics.contains(heuristicName("committed")));
            assertTrue(platform.isRegistered(heuristicName("in-doubt")));
        } finally {
            // The platform server outlives the test; unregistering frees the fixed name for later
            // registrations.
            platform.unregisterMBean(name);
        }
    }
}
