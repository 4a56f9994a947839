/*
 * Supplies a JVM-wide java.net default authenticator from a table of stored user and password
 * pairs. register stores a pair under a Key and installs the single shared instance as the
 * default. When the platform later asks for credentials, getPasswordAuthentication gathers the
 * request's scheme, prompt, host and protocol. match then probes the table with progressively
 * wildcarded keys and returns the first hit. The table is the only state, and all callers share
 * it.
 */
package com.welvivio.util.net;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Hashtable;

/**
 * Default authenticator that answers password requests from credentials
 * registered per scheme, realm, host and protocol. A field registered as
 * null matches any value.
 */

public class MulticastAuthenticator extends Authenticator {
    private static final MulticastAuthenticator INSTANCE = new MulticastAuthenticator();

    private MulticastAuthenticator () { }

    /**
     * Lookup key of four optional strings. equals and hashCode treat null as an ordinary value, so
     * a null field equals only another null field; this is what lets wildcarded probes find
     * entries registered with nulls.
     */
    private static class Key {
        String scheme;
        String realm;
        String protocol;
        String host;

        public boolean equals(Object obj) {
            if (obj instanceof Key) {
               Key other = (Key) obj;
               if (scheme != other.scheme && 
                  (scheme == null || !scheme.equals(other.scheme)))
                  return false;

               if (realm != other.realm && 
                  (realm == null || !realm.equals(other.realm)))
                  return false;

               if (protocol != other.protocol && 
                  (protocol == null || !protocol.equals(other.protocol)))
                  return false;

               if (host != other.host && 
                  (host == null || !host.equals(other.host)))
                  return false;

               return true;
            }
           return false;
        }

        /**
         * Null fields add 0, so keys that are equal under equals always get equal hashes.
         */
        public int hashCode() {
            int h = 0;
            if (scheme != null)
               h += scheme.hashCode();

            h *= 31;
            if (realm != null)
               h += realm.hashCode();

            h *= 31;
            if (protocol != null)
               h += protocol.hashCode();

            h *= 31;
            if (host != null)
               h += host.hashCode();
            return h;
        }
    }

    private Hashtable _authentications = new Hashtable();

    // Bits: 8 = scheme, 4 = realm, 2 = host, 1 = protocol; tried from most
    // to least specific, ending with the fully wildcarded key.
    private static final int MASKS[] = new int[] {15, 14, 13, 11, 7, 12, 
        10, 9, 6, 5, 3, 8, 4, 2, 1, 0}; 
    
    private PasswordAuthentication match(String scheme, String realm, 
        String host, String protocol) {

        // One Key is reused and overwritten for each probe; it is only a lookup argument and is
        // never stored. Example: for scheme "basic", realm "R", host "h" and protocol "http", mask
        // 15 probes all four, 14 drops the protocol, 13 drops the host, and mask 0 probes the
        // all-null entry. The method returns null when nothing matches.
        Key key = new Key();

        int i;
        for (i=0; i<MASKS.length; i++) {
            int mask = MASKS[i];
            key.scheme = ((mask & 8)==0?null:scheme);
            key.realm = ((mask & 4)==0?null:realm);
            key.host = ((mask & 2)==0?null:host);
            key.protocol = ((mask & 1)==0?null:protocol);
            PasswordAuthentication pa = 
                (PasswordAuthentication)_authentications.get(key);
                if (pa != null)
                    return pa;
        }
        return null;
    }

    public static void register(String user, char[] password, String scheme, 
        String realm, String host, String protocol) {

        Key key = new Key();
        key.scheme = scheme;
        key.realm = realm;
        key.host = host;
        key.protocol = protocol;
        // Hashtable put replaces any earlier pair under an equal key, so registering the same four
        // fields again overwrites the credentials.
        INSTANCE._authentications.put(key, new PasswordAuthentication(user,
            password));

        // Every call reinstalls the shared instance, replacing whatever default authenticator was
        // set before.
        Authenticator.setDefault(INSTANCE);
    }

    protected PasswordAuthentication getPasswordAuthentication() {
        String scheme = getRequestingScheme();
        // Only the scheme is lower-cased, and Key compares with equals, so a scheme registered
        // with any upper-case letter never matches a request.
        if (scheme != null)
            scheme = scheme.toLowerCase();
        // The request's prompt is what gets matched against the realm field.
        String realm = getRequestingPrompt();
        String protocol = getRequestingProtocol();
        String host = getRequestingHost();

        return match(scheme, realm, host, protocol);
    } 
}
