// Stand-in for the transaction service's class of this name, written from its callers here.
package com.atomikos.icatch.admin;

/**
 * The log's record of one transaction.
 */
public class AdminTransaction {

    private final String tid;

    private final boolean heuristic;

    public AdminTransaction(String tid, boolean heuristic) {
        this.tid = tid;
        this.heuristic = heuristic;
    }

    public String getTid() {
        return tid;
    }

    public boolean isHeuristic() {
        return heuristic;
    }
}
