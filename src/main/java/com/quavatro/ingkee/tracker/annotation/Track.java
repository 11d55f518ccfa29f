package com.quavatro.ingkee.tracker.annotation;

import com.quavatro.ingkee.tracker.model.LogType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose instances are track events: Trackers.sendTrackData(Object) sends the
 * instance's fields under this event id and type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Track {

    String md_eid();

    String md_etype() default LogType.Action;

    /** Sent at once rather than with the next batch. */
    boolean isRealTime() default false;
}
