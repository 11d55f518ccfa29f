/*
 * A member-less interface that IntentInterpreter implements.
 */
package com.obronix.common.linkmic.store;

public interface Interpreter {

}
