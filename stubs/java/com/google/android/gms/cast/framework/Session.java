// Stand-in for Google Cast's Session: a connection to a receiver, moved through its states by the
// SessionManager.
package com.google.android.gms.cast.framework;

import android.content.Context;

public abstract class Session {

    enum State { CONNECTING, CONNECTED, SUSPENDED, RESUMING, ENDING, DISCONNECTED }

    private final Context context;
    private final String category;
    private final String sessionId;
    private State state = State.CONNECTING;

    protected Session(Context context, String category, String sessionId) {
        this.context = context;
        this.category = category;
        this.sessionId = sessionId;
    }

    public final String getCategory() {
        return category;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final boolean isConnected() {
        return state == State.CONNECTED;
    }

    public final boolean isConnecting() {
        return state == State.CONNECTING;
    }

    public final boolean isDisconnecting() {
        return state == State.ENDING;
    }

    public final boolean isDisconnected() {
        return state == State.DISCONNECTED;
    }

    public final boolean isResuming() {
        return state == State.RESUMING;
    }

    public final boolean isSuspended() {
        return state == State.SUSPENDED;
    }

    protected final Context getContext() {
        return context;
    }

    /**
     * Unlike the Cast SDK, where a Session subclass connects through its own start, resume and end
     * hooks, here only package code such as SessionManager moves the state.
     */
    void setState(State state) {
        this.state = state;
    }
}
