// Stand-in for the AndEngine 2D engine (org.andengine.util.*): int comparisons (a op b).
package org.andengine.util.adt.data.operator;

public enum IntOperator {
	EQUALS { @Override public boolean check(final int a, final int b) { return a == b; } },
	NOT_EQUALS { @Override public boolean check(final int a, final int b) { return a != b; } },
	LESS_THAN { @Override public boolean check(final int a, final int b) { return a < b; } },
	LESS_OR_EQUAL_THAN { @Override public boolean check(final int a, final int b) { return a <= b; } },
	MORE_THAN { @Override public boolean check(final int a, final int b) { return a > b; } },
	MORE_OR_EQUAL_THAN { @Override public boolean check(final int a, final int b) { return a >= b; } };

	public abstract boolean check(final int pIntA, final int pIntB);
}
