/*
 * Publishes transaction-service statistics and heuristic transactions over JMX. The counter and
 * percentage attributes read the listener held in the static jmxTransactionEventListener field,
 * and return zero or an empty array while no listener has been constructed. doInit checks the
 * license unless disableLicenseCheck was called, and attaches the default JmxLogAdministrator only
 * when setLogControl has not already supplied a LogControl. getHeuristicTransactions registers one
 * MBean per admin transaction under fresh names, replacing the set from its previous call.
 */
package com.atomikos.jmx.transactions;

import com.atomikos.icatch.admin.AdminTransaction;
import com.atomikos.icatch.admin.LogControl;
import com.atomikos.icatch.admin.jmx.JmxLogAdministrator;
import com.atomikos.icatch.admin.jmx.JmxTransactionMBean;
import com.atomikos.icatch.admin.jmx.JmxTransactionMBeanFactory;
import com.atomikos.icatch.system.Configuration;
import com.atomikos.jmx.support.DefaultMBeanRegistration;
import com.atomikos.licensing.LicenseManager;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * 
 * <p>
 * JMX MBean implementation for external monitoring of the transaction service.
 */
public final class JmxTransactionManagerBean extends DefaultMBeanRegistration 
implements JmxTransactionManagerBeanMBean

{

    /**
     * Holds the names registered by the last getHeuristicTransactions call, or null when none are
     * held; unregisterBeans clears it.
     */
    private ObjectName[] beans;

    private LogControl logControl;

    private boolean disableLicenseCheck;

	/**
	 * Package-private and assigned by the JmxTransactionEventListener constructor; it stays null
	 * until one is built.
	 */
	static JmxTransactionEventListener jmxTransactionEventListener;
    

    
    /**
     * Unregister the current JMX beans from the MBeanServer, and update the
     * beans property.
     */

    private synchronized void unregisterBeans()
    {
        MBeanServer server = this.getMBeanServer();
        try {
            if (this.beans != null && server != null) {
                //beans are registered -> unregister
                for (int i = 0; i < this.beans.length; i++) {
                    // Names already unregistered elsewhere are skipped instead of raising
                    // InstanceNotFoundException, and so are slots a failed registration left empty.
                    if (beans[i] != null && server.isRegistered(beans[i])) {
                        server.unregisterMBean(beans[i]);
                    }
                }
            }
        } catch (InstanceNotFoundException e) {
            // Unregistration failures reach the JMX caller as unchecked exceptions carrying the
            // original message.
            throw new RuntimeException(e.getMessage());
        } catch (MBeanRegistrationException e) {
            throw new RuntimeException(e.getMessage());
        }

        // Cleared even when the server is null, in which case nothing was registered.
        this.beans = null;
    }


    
    protected ObjectName createObjectName() throws Exception
    {
        return new ObjectName("atomikos", "name", "JmxTransactionManagerBean");
    }
    
    protected void doInit()
    {
        if (!disableLicenseCheck) {
            LicenseManager.verifyLicense();
        }
        if (this.logControl == null) {
            // get default
            attachToTransactionService();
        }
    }
    
    private void attachToTransactionService()
    {
        // The administrator is added to the global Configuration, and its LogControl becomes the
        // source for getHeuristicTransactions.
        JmxLogAdministrator admin = JmxLogAdministrator.getInstance();
        Configuration.addLogAdministrator(admin);
        this.logControl = admin.getLogControl();
    }

	public long getCreatedCount() {
		long ret = 0;
		if(jmxTransactionEventListener!=null) {
			ret = jmxTransactionEventListener.getCreatedCount();
		}
		return ret;
	}

	public long getCommitCount() {
		long ret = 0;
		if(jmxTransactionEventListener!=null) {
			ret = jmxTransactionEventListener.getCommitCount();
		}
		return ret;
	}

	public long getAbortCount() {
		long ret = 0;
		if(jmxTransactionEventListener!=null) {
			ret = jmxTransactionEventListener.getAbortCount();
		}
		return ret;
	}

	public long getReadOnlyCount() {
		long ret = 0;
		if(jmxTransactionEventListener!=null) {
			ret = jmxTransactionEventListener.getReadOnlyCount();
		}
		return ret;
	}

	public long getHeuristicCount() {
		long ret = 0;
		if(jmxTransactionEventListener!=null) {
			ret = jmxTransactionEventListener.getHeuristicCount();
		}
		return ret;
	}

	public long getCurrentlyActiveCount() {
		long ret = 0;
		if(jmxTransactionEventListener!=null) {
			// The listener's int count is widened to long for the MBean interface.
			ret = jmxTransactionEventListener.getCurrentlyActiveCount();
		}
		return ret;
	}

	public int getPercentCommittedOfLast100() {
		int ret = 0;
		if(jmxTransactionEventListener!=null) {
			ret = jmxTransactionEventListener.getPercentCommittedOfLast100();
		}
		return ret;
	}

	public int getPercentAbortedOfLast100() {
		int ret = 0;
		if(jmxTransactionEventListener!=null) {
			ret = jmxTransactionEventListener.getPercentAbortedOfLast100();
		}
		return ret;
	}

	public int getPercentReadOnlyOfLast100() {
		int ret = 0;
		if(jmxTransactionEventListener!=null) {
			ret = jmxTransactionEventListener.getPercentReadOnlyOfLast100();
		}
		return ret;
	}

	public String[] getCurrentlyActivesSnapshot() {
		// An empty array rather than null is returned when no listener exists.
		String[] ret = new String[0];
		if(jmxTransactionEventListener!=null) {
			ret = jmxTransactionEventListener.getCurrentlyActivesSnapshot();
		}
		return ret;
	}
	
    public synchronized ObjectName[] getHeuristicTransactions()
    {
        // first make sure we clean up the results of the previous call
        unregisterBeans();

        MBeanServer server = this.getMBeanServer();

        // Fails before any new registration when neither setLogControl nor doInit provided a
        // LogControl; by then the earlier names have already been unregistered.
        LogControl logControl = getLogControl();
        if (logControl == null) {
            throw new RuntimeException("LogControl is null: transaction service not running?");
        }

        // get heuristic transactions

        AdminTransaction[] transactions = logControl.getAdminTransactions();

        // create MBeans

        JmxTransactionMBean[] mBeans = JmxTransactionMBeanFactory.createMBeans(
                transactions, true);

        // register MBeans

        this.beans = new ObjectName[mBeans.length];

        for (int i = 0; i < mBeans.length; i++) {
            try {
                // Each name has the form atomikos.heuristics:transactionId=<tid>. A tid that is
                // not a valid unquoted ObjectName value throws here.
                this.beans[i] = new ObjectName("atomikos.heuristics",
                        "transactionId",
                        mBeans[i].getTid());
                // Without an MBeanServer the names are still built and returned, but nothing is
                // registered.
                if (server != null) {
                    server.registerMBean(mBeans[i], this.beans[i]);
                }
            } catch (Exception e) {
                // A failure part-way through stops the loop, leaving the earlier MBeans registered
                // and this.beans partly filled until the next call unregisters them.
                throw new RuntimeException(e.getMessage());
            }
        }

        return beans;
    }

    /**
     * Get the LogControl object which provides the information.
     * 
     * @return The LogControl.
     */

    private LogControl getLogControl()
    {
        return this.logControl;
    }

    /**
     * Set the LogControl for the bean. By default, the JmxTransactionManagerBean is
     * tied to the current transaction service in this VM.
     * <br>Use this method to specify a different LogControl.
     * 
     * @param c
     *            The LogControl.
     */

    public void setLogControl(LogControl c)
    {
        this.logControl = c;
    }
    
    /**
     * Disable the check for a valid license.
     */
    protected void disableLicenseCheck()
    {
        // Only affects a doInit call that happens afterwards.
        this.disableLicenseCheck = true;
    }
    
}
