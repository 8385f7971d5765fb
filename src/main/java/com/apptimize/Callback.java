/*
 * Single-method callback taking no arguments and returning nothing.
 */
package com.apptimize;

public interface Callback {
   public void invoke();
}
