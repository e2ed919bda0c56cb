/*
 * Three timer methods with empty bodies; each call returns immediately and does nothing.
 */
package com.util;

public class TimerUtil {
	public void startTimer() {
		
	}
	
	public void setTimer() {
		
	}

	public void stopTimer() {

	}
}
