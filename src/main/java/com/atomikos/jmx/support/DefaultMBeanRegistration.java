package com.atomikos.jmx.support;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Base class of the MBeans: init registers the bean with the platform MBeanServer
 * under the name that createObjectName gives.
 */
public abstract class DefaultMBeanRegistration implements MBeanRegistration {

    private MBeanServer server;

    private ObjectName name;

    protected abstract ObjectName createObjectName() throws Exception;

    /**
     * Checks the bean's settings before it is registered.
     */
    protected abstract void doInit();

    public void init() throws Exception {
        doInit();
        ManagementFactory.getPlatformMBeanServer().registerMBean(this, null);
    }

    /**
     * @return The server this bean is registered with, or null.
     */
    protected MBeanServer getMBeanServer() {
        return server;
    }

    protected void unregister() {
        MBeanServer server = getMBeanServer();
        if (server != null) {
            try {
                server.unregisterMBean(name);
            } catch (JMException e) {
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
        this.server = server;
        this.name = (name == null) ? createObjectName() : name;
        return this.name;
    }

    public void postRegister(Boolean registrationDone) {
    }

    public void preDeregister() {
    }

    public void postDeregister() {
        server = null;
    }
}
