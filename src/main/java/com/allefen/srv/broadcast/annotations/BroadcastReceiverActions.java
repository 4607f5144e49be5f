package com.allefen.srv.broadcast.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The actions a receiver handles; a start registers the receiver for them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BroadcastReceiverActions {
    /**
     * RUNTIME retention is needed, since registerReceiver reads these through reflection.
     */
    String[] value();
}
