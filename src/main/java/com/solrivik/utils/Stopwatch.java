/*
 * Measures milliseconds since the last start() call; without one, elapsed() counts from the epoch.
 */
package com.solrivik.utils;

public class Stopwatch {

	private long start;	
	private long elapsed;
	
	public void start(){
		synchronized (this){
			start = System.currentTimeMillis();
		}
	}
	
	public long elapsed() {
		synchronized (this){
			elapsed = System.currentTimeMillis() - start;
			return elapsed;
		}
	}
}
