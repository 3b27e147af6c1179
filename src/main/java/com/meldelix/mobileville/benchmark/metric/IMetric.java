/*
 * Describes a named metric whose values are read by index as key and value strings, with an on/off
 * flag.
 */
package com.meldelix.mobileville.benchmark.metric;

public interface IMetric {

	public String getName();
	
	public boolean isEnabled();
	
	public void setEnabled(boolean pEnabled);
	
	public int getValueCount();
	
	public String getKey(final int pIndex);
	
	public String getValue(final int pIndex);
}
