/*
 * A single-method contract that reports a boolean tracking flag supplied by implementers.
 */
package br.com.brirerix.android.welnolia.common.service;

public interface LocationMonitorPreferences {

    boolean tracking();

}
