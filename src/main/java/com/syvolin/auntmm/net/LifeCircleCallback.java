/*
 * Declares an empty interface with no methods to implement.
 */
package com.syvolin.auntmm.net;

public interface LifeCircleCallback{
}
