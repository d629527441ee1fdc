// Stand-in for Google Cast's SessionManager: holds the current session and tells
// SessionManagerListeners of each lifecycle step. With no real receiver here, the stand-in-only
// methods startSession, suspendSession and resumeSession play the device's part;
// endCurrentSession is also the real API's way to end a session.
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {

    private final Context context;
    private final CastContext castContext;
    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
    private CastSession current;

    SessionManager(Context context, CastContext castContext) {
        this.context = context;
        this.castContext = castContext;
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    /** The current session, or null when there is none. */
    public Session getCurrentSession() {
        return current;
    }

    public CastSession getCurrentCastSession() {
        return current;
    }

    /** Stand-in only: a receiver was picked; a new session connects (ending any current one). */
    public CastSession startSession() {
        if (current != null) {
            endCurrentSession(true);
        }
        String category = castContext.getReceiverCategory();
        CastSession session = new CastSession(context, category, UUID.randomUUID().toString());
        current = session;
        castContext.setDevicesAvailable(true);
        for (SessionManagerListener<Session> l : snapshot()) {
            l.onSessionStarting(session);
        }
        session.setState(Session.State.CONNECTED);
        castContext.updateCastState();
        for (SessionManagerListener<Session> l : snapshot()) {
            l.onSessionStarted(session, session.getSessionId());
        }
        return session;
    }

    /** Ends the current session; stopCasting also stops the media on the receiver. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) {
            return;
        }
        RemoteMediaClient client = session.getRemoteMediaClient();
        session.setState(Session.State.ENDING);
        for (SessionManagerListener<Session> l : snapshot()) {
            l.onSessionEnding(session);
        }
        if (stopCasting && client != null) {
            client.stop();
        }
        session.setState(Session.State.DISCONNECTED);
        current = null;
        castContext.updateCastState();
        for (SessionManagerListener<Session> l : snapshot()) {
            l.onSessionEnded(session, 0);
        }
    }

    /** Stand-in only: the connection to the receiver is lost for now; the session stays current. */
    public void suspendSession(int reason) {
        CastSession session = current;
        if (session == null || !session.isConnected()) {
            return;
        }
        session.setState(Session.State.SUSPENDED);
        castContext.updateCastState();
        for (SessionManagerListener<Session> l : snapshot()) {
            l.onSessionSuspended(session, reason);
        }
    }

    /** Stand-in only: a suspended session connects again. */
    public void resumeSession() {
        CastSession session = current;
        if (session == null || !session.isSuspended()) {
            return;
        }
        session.setState(Session.State.RESUMING);
        castContext.updateCastState();
        for (SessionManagerListener<Session> l : snapshot()) {
            l.onSessionResuming(session, session.getSessionId());
        }
        session.setState(Session.State.CONNECTED);
        castContext.updateCastState();
        for (SessionManagerListener<Session> l : snapshot()) {
            l.onSessionResumed(session, true);
        }
    }

    private List<SessionManagerListener<Session>> snapshot() {
        return new ArrayList<>(listeners);
    }
}
