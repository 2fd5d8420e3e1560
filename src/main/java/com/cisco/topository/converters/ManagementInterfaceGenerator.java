package com.cisco.topository.converters;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Provides IP addresses for management interfaces in VIRL.
 *
 */
public class ManagementInterfaceGenerator
{
    // Simple queue for remaining IP addresses.
    // Notes: 
    //      This class assumes a small pool of available IP addresses.
    //      It starts up and assigns the pool of IP address to a queue of ready charges.
    //      The pool is fixed; nothing is ever added to it beyond the initial addresses.
    private Queue<String> myAvailable = new LinkedList<String>();
    // Transactional map of IP addresses in use
    private Map<String, Set<String>> myInUseMap = new HashMap<String, Set<String>>();

    // Simple queue for available taps
    private Queue<String> myTapsAvailable = new LinkedList<String>();
    // Transactional map of taps in use
    private Map<String, Set<String>> myTapsInUseMap = new HashMap<String, Set<String>>();

    /**
     *  Constructor
     *  
     * @param minimum Minimum IP address in pool
     * @param maximum Maximum IP address in pool
     */
    public ManagementInterfaceGenerator(InetAddress minimum, InetAddress maximum)
    {
        initialize(minimum, maximum);
    }
    
    /**
     * Initialises the IP and tap pools.
     * ToDo: Currently set up to use these hard coded addresses; the given range is not used yet.
     * 
     * @param minimum Minimum IP address in pool
     * @param maximum Maximum IP address in pool
     */
    private synchronized void initialize(InetAddress minimum, InetAddress maximum) 
    {
        myAvailable.add("10.10.10.10");
        myAvailable.add("10.10.10.11");
        myAvailable.add("10.10.10.12");
        myAvailable.add("10.10.10.13");
        myAvailable.add("10.10.10.14");
        myAvailable.add("10.10.10.15");
        myAvailable.add("10.10.10.16");
        myAvailable.add("10.10.10.17");
        myAvailable.add("10.10.10.18");
        myAvailable.add("10.10.10.19");
        
        myTapsAvailable.add("onepk_r1");
        myTapsAvailable.add("onepk_r2");
        myTapsAvailable.add("onepk_r3");
        myTapsAvailable.add("onepk_r4");
        myTapsAvailable.add("onepk_r5");
        myTapsAvailable.add("onepk_r6");
        myTapsAvailable.add("onepk_r7");
        myTapsAvailable.add("onepk_r8");
        myTapsAvailable.add("onepk_r9");
        myTapsAvailable.add("onepk_r10");
    }

    /**
     * Assign address from the IP pool
     * 
     * @param clientId The identity of node using this interface
     * @return String The assigned address or null if IP pool is exhausted
     */
    public synchronized String getAddressForId(String clientId) 
    {
        // On an exhausted pool return null before touching myInUseMap, so no empty set is recorded
        // for this id.
        if (myAvailable.isEmpty()) {
            return null;
        }

        String ip;
        // One id may hold several addresses; repeated calls add to the same set rather than
        // replacing it.
        if (!myInUseMap.containsKey(clientId)) {
            myInUseMap.put(clientId, new HashSet<String>());
        }
        // Addresses leave in queue order; with the ten initial entries, the eleventh outstanding
        // request gets null.
        ip = myAvailable.poll();
        myInUseMap.get(clientId).add(ip);

        return ip;
    }

    /**
     * Returns every address held by clientId at once; there is no way to release a single address.
     */
    public synchronized void releaseAddressesForId(String clientId) {
        // return all IP associated with Id to pool.
        Set<String> ipCollection = myInUseMap.get(clientId);
        // Unknown or empty id: nothing goes back to the pool, and removing an absent key does
        // nothing.
        if (ipCollection == null || ipCollection.isEmpty()) {
            myInUseMap.remove(clientId);
            return;
        }
        // Released addresses go to the tail in HashSet iteration order, so still-free addresses
        // are handed out before them.
        myAvailable.addAll(ipCollection);
        myInUseMap.remove(clientId);
    }

    public synchronized int numAddressesAvailable() {
        return myAvailable.size();
    }

    // Tap attachments	
    /**
     * Number of Taps available
     */
    public synchronized int numTapsAvailable() {
        return myTapsAvailable.size();
    }

    /**
     * Assigns Tap for the given Id
     * @return String Tap assigned or null if tap pool is exhausted
     */
    public synchronized String getTapForId(String clientId) {
        // Same contract as getAddressForId; taps come from a separate pool, so taps and addresses
        // can run out independently.
        if (myTapsAvailable.isEmpty()) {
            return null;
        }

        String port;
        // Taps accumulate per id the same way addresses do.
        if (!myTapsInUseMap.containsKey(clientId)) {
            myTapsInUseMap.put(clientId, new HashSet<String>());
        }
        port = myTapsAvailable.poll();
        myTapsInUseMap.get(clientId).add(port);

        return port;
    }

    public synchronized void releaseTapsForId(String clientId) {
        // return all Tap associated with Id to pool.
        Set<String> tapCollection = myTapsInUseMap.get(clientId);
        if (tapCollection == null || tapCollection.isEmpty()) {
            myTapsInUseMap.remove(clientId);
            return;
        }
        // Returned taps rejoin the queue tail in HashSet order, not the order they were handed
        // out.
        myTapsAvailable.addAll(tapCollection);
        myTapsInUseMap.remove(clientId);
    }
}
