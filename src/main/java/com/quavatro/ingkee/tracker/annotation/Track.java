package com.quavatro.ingkee.tracker.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a tracking event class: its event id and type, and whether it goes out at once. Its
 * public fields are the event's fields.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Track {
    String md_eid();

    String md_etype();

    boolean isRealTime() default false;
}
