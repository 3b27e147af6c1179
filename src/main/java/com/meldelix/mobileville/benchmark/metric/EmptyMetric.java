/*
 * A single shared IMetric with zero values that is always disabled. setEnabled ignores its
 * argument, and getKey and getValue return null for any index.
 */
package com.meldelix.mobileville.benchmark.metric;

public class EmptyMetric implements IMetric {

	private static final String NAME = "Empty";
    
    /**
     * The only instance, since the constructor is private.
     */
    public static final EmptyMetric INSTANCE = new EmptyMetric();
    
    private EmptyMetric() { }
    
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void setEnabled(boolean pEnabled) { }

	@Override
	public int getValueCount() {
		return 0;
	}

	@Override
	public String getKey(final int pIndex) {
		return null;
	}

	@Override
	public String getValue(final int pIndex) {
		return null;
	}
}
