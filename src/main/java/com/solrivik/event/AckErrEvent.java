package com.solrivik.event;

/**
 * A failed call: errCode 1 network error, 6 timeout, 7 reply not convertible.
 */
public class AckErrEvent extends Event<Object> {
    /**
     * errCode uses the same numbers as NetResponseCallback.
     */
    public int errCode;
    public String errMsg;

    public AckErrEvent(int eventId, int errCode, String errMsg) {
        this.eventId = eventId;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
