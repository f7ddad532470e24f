/*
 * Static entry point for ack-error events; handle takes no action.
 */
package com.solrivik.bida.core;

import com.solrivik.event.AckErrEvent;

public class AckErrorEventHandler {

    public static void handle(AckErrEvent event) {
    }
}
