// Stand-in for the transaction service's class of this name, written from its callers here.
package com.atomikos.jms;

import com.atomikos.datasource.pool.ConnectionPool;

public class AtomikosConnectionFactoryBean extends ConnectionPool {
}
