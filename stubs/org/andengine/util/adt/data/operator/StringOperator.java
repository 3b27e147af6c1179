// Stand-in for the AndEngine 2D engine (org.andengine.util.*): string comparisons (a op b); null never matches.
package org.andengine.util.adt.data.operator;

public enum StringOperator {
	EQUALS { @Override protected boolean test(final String a, final String b) { return a.equals(b); } },
	EQUALS_IGNORE_CASE { @Override protected boolean test(final String a, final String b) { return a.equalsIgnoreCase(b); } },
	NOT_EQUALS { @Override protected boolean test(final String a, final String b) { return !a.equals(b); } },
	NOT_EQUALS_IGNORE_CASE { @Override protected boolean test(final String a, final String b) { return !a.equalsIgnoreCase(b); } },
	CONTAINS { @Override protected boolean test(final String a, final String b) { return a.contains(b); } },
	NOT_CONTAINS { @Override protected boolean test(final String a, final String b) { return !a.contains(b); } },
	STARTS_WITH { @Override protected boolean test(final String a, final String b) { return a.startsWith(b); } },
	ENDS_WITH { @Override protected boolean test(final String a, final String b) { return a.endsWith(b); } },
	MATCHES { @Override protected boolean test(final String a, final String b) { return a.matches(b); } };

	protected abstract boolean test(final String pStringA, final String pStringB);

	public boolean check(final String pStringA, final String pStringB) { return pStringA != null && pStringB != null && this.test(pStringA, pStringB); }
}
