// The host's part: a data source pool and the transaction service watched through JMX.
// Run with: mvn -B compile && java -cp target/classes example/Example.java
import com.atomikos.jdbc.AtomikosDataSourceBean;
import com.atomikos.jmx.jdbc.JmxAtomikosDataSourceBean;
import com.atomikos.jmx.transactions.JmxTransactionManagerBean;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class Example {

	public static void main(String[] args) throws Exception {
		AtomikosDataSourceBean dataSource = new AtomikosDataSourceBean();
		dataSource.setUniqueResourceName("exampleDataSource");
		dataSource.setMinPoolSize(2);
		dataSource.setMaxPoolSize(4);
		dataSource.init();
		// Of the two connections init opened, one becomes busy, so the attributes printed below
		// show 2 open and 1 busy.
		dataSource.borrowConnection();

		JmxAtomikosDataSourceBean poolBean = new JmxAtomikosDataSourceBean();
		poolBean.setMonitoredBean(dataSource);
		JmxTransactionManagerBean transactionBean = new JmxTransactionManagerBean();
		// Each init checks its settings and the licence before registering with the platform
		// server; a refusal is a RuntimeException that leaves nothing registered, so the example
		// stops before reading attributes of names that are not there.
		try {
			poolBean.init();
			transactionBean.init();
		} catch (RuntimeException e) {
			System.out.println("init refused: " + e.getMessage());
			return;
		}

		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		// The pool bean registers under domain atomikos.jdbc keyed by the unique resource name, so
		// this name has to match setUniqueResourceName above.
		ObjectName pool = new ObjectName("atomikos.jdbc:uniqueResourceName=exampleDataSource");
		for (String attribute : new String[] { "CurrentPoolSize", "BusyConnectionsInPool", "PercentageOfPoolCapacityUsed" }) {
			System.out.println(attribute + ": " + server.getAttribute(pool, attribute));
		}
		System.out.println("CommitCount: "
				+ server.getAttribute(new ObjectName("atomikos:name=JmxTransactionManagerBean"), "CommitCount"));
	}
}
