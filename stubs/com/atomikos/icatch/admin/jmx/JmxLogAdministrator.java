// Stand-in for the transaction service's class of this name, written from its callers here.
package com.atomikos.icatch.admin.jmx;

import com.atomikos.icatch.admin.LogControl;

public class JmxLogAdministrator {

    private static final JmxLogAdministrator instance = new JmxLogAdministrator();

    private LogControl logControl;

    public static JmxLogAdministrator getInstance() {
        return instance;
    }

    /**
     * @return The LogControl the service handed in, or null before that.
     */
    public LogControl getLogControl() {
        return logControl;
    }

    public void registerLogControl(LogControl logControl) {
        this.logControl = logControl;
    }
}
