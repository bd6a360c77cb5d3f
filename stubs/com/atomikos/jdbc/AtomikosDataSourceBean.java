// Stand-in for the transaction service's class of this name, written from its callers here.
package com.atomikos.jdbc;

import com.atomikos.datasource.pool.ConnectionPool;

public class AtomikosDataSourceBean extends ConnectionPool {
}
