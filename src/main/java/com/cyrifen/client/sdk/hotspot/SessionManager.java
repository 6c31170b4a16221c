/*
 * Keeps the process-wide list of Session objects and provides lookup, replacement and removal over
 * it. Every method synchronizes on the list itself, and nested calls back into the manager
 * re-enter that lock, which Java monitors allow. Adding a session replaces any session with the
 * same key. Removals close the session before dropping it and then fire the SDK credentials event.
 */
package com.cyrifen.client.sdk.hotspot;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddSdk;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    // Session types
    public static final int TYPE_ANY = 0, TYPE_LAN = 1, TYPE_WEB = 2, TYPE_HOTSPOT = 3;

    private SessionManager() {
    }

    /**
     * Guarded by synchronizing on this list in every method that touches it; the reference is
     * never reassigned.
     */
    private static List<Session> sessions = new ArrayList<Session>();

    /**
     * Returns the first hotspot session in insertion order, or null if there is none.
     */
    public static Session getHotspotSession() {

        synchronized (sessions) {
            for (Session s : sessions) {
                if (s.matchesType(TYPE_HOTSPOT)) {
                    return s;
                }
            }
        }

        return null;
    }

    public static Session getSession(String sessionKey) {
        return getSession(sessionKey, TYPE_ANY);
    }

    /**
     * With TYPE_ANY only the key matters. Returns the first match or null.
     */
    public static Session getSession(String sessionKey, int type) {

        synchronized (sessions) {
            for (Session s : sessions) {
                if (s.matchesKey(sessionKey) && s.matchesType(type)) {
                    return s;
                }
            }
        }

        return null;
    }

    /**
     * The nested getSession takes the same lock again. Because this is the only place that adds to
     * the list and it first closes and removes any session with the same key, at most one session
     * per non-null key stays in the list.
     */
    public static void addSession(Session newSession) {

        logSessions();

        synchronized (sessions) {

            Session match = getSession(newSession.getSessionKey());

            if (match != null) {
                match.close();
                sessions.remove(match);
            }

            sessions.add(newSession);
        }

        logSessions();
    }

    public static void setBackground(boolean background) {

        synchronized (sessions) {

            for (Session s : sessions) {
                s.setBackground(background);
            }
        }
    }

    /**
     * Each session decides for itself. Those that cleared their connected flag are collected and
     * removed after the loop, because removing while iterating would throw
     * ConcurrentModificationException. A single credentials event fires only if something was
     * removed.
     */
    public static void onNetworkChanged(boolean hasWifi, boolean hasLan, boolean hasInternet, boolean isRoaming) {
        synchronized (sessions) {
            List<Session> deadSessions = null;

            for (Session s : sessions) {

                // Allow the session to react to this event.
                s.onNetworkChanged(hasWifi, hasLan, hasInternet, isRoaming);

                // If the session has decided to close itself, then we need to remove it.
                if (!s.isConnected()) {
                    if (deadSessions == null) {
                        deadSessions = new ArrayList<Session>();
                    }
                    deadSessions.add(s);
                }
            }

            // Remove the sessions that decided to close.
            if (deadSessions != null) {
                sessions.removeAll(deadSessions);
                SddSdk.getInstance().fireCredentialsEvent();
            }
        }
    }

    /**
     * If several sessions share the name, the last one in list order is closed and removed; only
     * one session is removed per call.
     */
    public static void removeSessionByName(String sessionName) {

        synchronized (sessions) {

            Session match = null;

            for (Session s : sessions) {
                if (s.matchesName(sessionName)) {
                    match = s;
                }
            }

            if (match != null) {
                match.close();
                sessions.remove(match);

                SddSdk.getInstance().fireCredentialsEvent();
            }
        }

        logSessions();
    }

    /**
     * Same as removal by name, keyed by sessionKey. Returns true only when a matching session was
     * found, closed and removed.
     */
    public static boolean removeSessionByKey(String sessionKey) {

        boolean removed = false;

        synchronized (sessions) {

            Session match = null;

            for (Session s : sessions) {
                if (s.matchesKey(sessionKey)) {
                    match = s;
                }
            }

            if (match != null) {
                match.close();
                sessions.remove(match);

                SddSdk.getInstance().fireCredentialsEvent();

                removed = true;
            }
        }

        logSessions();

        return removed;
    }

    /**
     * Closes every session before clearing the list, then fires the credentials event outside the
     * lock; it always returns true.
     */
    public static boolean clearSessions() {

        synchronized (sessions) {

            // Make sure we close all sessions
            for (Session s : sessions) {
                s.close();
            }

            // Clear them all out
            sessions.clear();
        }

        SddSdk.getInstance().fireCredentialsEvent();

        logSessions();

        return true;
    }

    private static void logSessions() {
        synchronized (sessions) {
            int i = 0;

            Logger.d("SessionDebug", "<Sessions>");
            for (Session s : sessions) {
                i++;

                Logger.d("SessionDebug", Integer.toString(i) + ":" + s.getBaseUrl() + ":" + s.getSessionKey());
            }
            Logger.d("SessionDebug", "/<Sessions>");
        }
    }
}
