/*
 * Contract with one method, checkJsUpdate, that takes nothing and returns nothing.
 */
package com.dravonex.kymh.interfaces;

public interface IJsUpdate {
    public void checkJsUpdate();
}
