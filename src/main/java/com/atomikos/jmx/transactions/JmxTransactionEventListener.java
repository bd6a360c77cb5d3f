/*
 * Keeps in-memory transaction statistics built from transaction events: a counter per outcome
 * kind, a rolling list of the most recent 100 outcome events, and a map of transactions created
 * but not yet finished. The constructor stores itself in a static field of
 * JmxTransactionManagerBean, whose getters read through it, so the most recently constructed
 * listener is the one reported. eventOccurred runs under the instance lock, and the list and map
 * are read only under that lock as well.
 */
package com.atomikos.jmx.transactions;

import com.atomikos.icatch.event.Event;
import com.atomikos.icatch.event.EventListener;
import com.atomikos.icatch.event.transaction.TransactionAbortedEvent;
import com.atomikos.icatch.event.transaction.TransactionCommittedEvent;
import com.atomikos.icatch.event.transaction.TransactionCreatedEvent;
import com.atomikos.icatch.event.transaction.TransactionEvent;
import com.atomikos.icatch.event.transaction.TransactionHeuristicEvent;
import com.atomikos.icatch.event.transaction.TransactionReadOnlyEvent;
import com.atomikos.util.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Listener class for JTA transaction outcomes. <p> This class is used to
 * process event notifications from the transaction service. The results of
 * processing the events are kept in memory so they can be used from outside the
 * application code, e.g. using JMX.
 * 
 *
 */

public class JmxTransactionEventListener implements EventListener
{
    /**
     * Counts every TransactionEvent received, including subtypes that none of the five branches
     * handle, so it can exceed the sum of the other counters.
     */
    private long eventsUnderstoodCount;

    private long commitCount;

    private long abortCount;

    private long heuristicCount;

    private long readOnlyCount;
    
    private long createdCount;

    /**
     * Holds only outcome events, oldest first. Created events never go here, so the percentages
     * cover outcomes alone.
     */
    private ArrayList<TransactionEvent> last100Outcomes; 
    
    /**
     * Maps a transaction id to a readable descriptor. An entry lives from the created event until
     * the first outcome event for that id.
     */
    private HashMap<String, String> tidToDescriptorMap;
    
    
    public JmxTransactionEventListener() {
        last100Outcomes = new ArrayList<TransactionEvent>();
        tidToDescriptorMap = new HashMap<String, String>();
        JmxTransactionManagerBean.jmxTransactionEventListener = this;
    }
    

    public synchronized void eventOccurred(Event event)
    {
        if(event instanceof TransactionEvent) {
            TransactionEvent tEvent = (TransactionEvent) event;

            incEventsUnderstoodCount();
            if (tEvent instanceof TransactionCommittedEvent)
                processCommitted((TransactionCommittedEvent)tEvent);
            else if (tEvent instanceof TransactionAbortedEvent)
                processAborted((TransactionAbortedEvent)tEvent);
            else if (tEvent instanceof TransactionHeuristicEvent)
                processHeuristic((TransactionHeuristicEvent)tEvent);
            else if (tEvent instanceof TransactionReadOnlyEvent)
                processReadOnly((TransactionReadOnlyEvent)tEvent);
            else if (tEvent instanceof TransactionCreatedEvent)
            	processCreated((TransactionCreatedEvent)tEvent);
        }
    }

    private void saveInTidToDescriptorMap(TransactionCreatedEvent tEvent) {
        String tid = tEvent.transactionId;
        // Descriptors look like ' [started <formatted time>] <tid>'. A second created event with
        // the same id overwrites the first.
        tidToDescriptorMap.put(tid, " [started " + formatTimeStamp(tEvent.eventCreationTimestamp) + "] " + tid);
    }

    private String formatTimeStamp(long timestamp) {
        return DateHelper.format(new Date(timestamp));
    }
    
    private void saveInLast100Outcomes(TransactionEvent event)
    {
        this.last100Outcomes.add(event);
        // Adding and then trimming the head keeps at most 100 entries: the 101st outcome pushes
        // out the oldest one.
        if(this.last100Outcomes.size()> 100)
        	this.last100Outcomes.remove(0);
        
        // This removal ends a transaction's presence in the active count and snapshot. An outcome
        // for an id never seen as created removes nothing.
        tidToDescriptorMap.remove(event.transactionId);
    }

    private void processCreated(TransactionCreatedEvent tEvent)
	{
        this.createdCount ++;
        saveInTidToDescriptorMap(tEvent);
	}
    
    
    private void processReadOnly(TransactionReadOnlyEvent event)
    {
        this.readOnlyCount++;
        saveInLast100Outcomes(event);
    }

    private void processHeuristic(TransactionHeuristicEvent event)
    {
        this.heuristicCount++;
        saveInLast100Outcomes(event);
    }

    private void processAborted(TransactionAbortedEvent event)
    {
        this.abortCount++;
        saveInLast100Outcomes(event);
    }

    private void processCommitted(TransactionCommittedEvent event)
    {
        this.commitCount++;
        saveInLast100Outcomes(event);
    }

    private void incEventsUnderstoodCount()
    {
        this.eventsUnderstoodCount++;
    }

    public long getEventsUnderstoodCount()
    {
        return this.eventsUnderstoodCount;
    }

    public long getCommitCount()
    {
        return this.commitCount;
    }

    public long getAbortCount()
    {
        return this.abortCount;
    }

    public long getHeuristicCount()
    {
        return this.heuristicCount;
    }

    public long getReadOnlyCount()
    {
        return this.readOnlyCount;
    }

    public long getCreatedCount()
	{
    	return this.createdCount;
	}
    
    /**
     * Only the counters are zeroed; the rolling outcome list and the active map keep their
     * contents.
     */
    public synchronized void resetStatistics() {
        this.createdCount = 0;
        this.readOnlyCount = 0;
        this.commitCount = 0;
        this.abortCount = 0;
        this.heuristicCount = 0;
        this.eventsUnderstoodCount = 0;
    }

    
    public int getPercentCommittedOfLast100()
    {
    	return calculatePercentageOfInstances(TransactionCommittedEvent.class);
    }

	private int calculatePercentageOfInstances(
			Class<? extends TransactionEvent> eventType) {
		int ret = 0;
    	short count = 0; 
    	// Counting runs over a copy taken under the lock, so events arriving meanwhile do not
    	// change the list being iterated.
    	List<TransactionEvent> copyOfLast100Outcomes = cloneLast100Outcomes();
		for (TransactionEvent e : copyOfLast100Outcomes) { 
    		if(eventType.isInstance(e)) 
    			count ++;
    	}
		// A positive count implies the list is non-empty, so the divisor is never zero here. For
		// example, 13 commits among 40 outcomes gives 1300 / 40 = 32, truncated from 32.5.
		if(count > 0) {
			ret = count * 100 / copyOfLast100Outcomes.size();
		} else {
			ret = 0;
		}
		return ret;
	}

	private synchronized List<TransactionEvent> cloneLast100Outcomes() {
		return (List<TransactionEvent>) this.last100Outcomes.clone();
	}

    public int getPercentAbortedOfLast100()
    {
    	return calculatePercentageOfInstances(TransactionAbortedEvent.class);
    }

   
    public int getPercentReadOnlyOfLast100()
    {
    	return calculatePercentageOfInstances(TransactionReadOnlyEvent.class);
    }

    
    public int getPercentHeuristicOfLast100()
    {
    	return calculatePercentageOfInstances(TransactionHeuristicEvent.class);
    }

	public synchronized int getCurrentlyActiveCount()
	{
		return tidToDescriptorMap.size();
	}

	public synchronized String[] getCurrentlyActivesSnapshot()
	{
		// Returns a new array of descriptor strings in the HashMap's iteration order, which
		// follows no particular sequence.
		return tidToDescriptorMap.values().toArray(new String[0]);
	}

}
