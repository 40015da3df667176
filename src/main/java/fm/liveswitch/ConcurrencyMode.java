/*
 * Maps each mode to an integer and back through a lookup table that the static initializer fills
 * once.
 */
package fm.liveswitch;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ConcurrencyMode {
	Low(1),
	High(2),
	/**
	 * Default shares the value 1 with Low.
	 */
	Default(1);

	private final int value;
	private static final Map<Integer, ConcurrencyMode> lookup = new HashMap<Integer, ConcurrencyMode>();

	static {
		// allOf iterates in declaration order, so Default is put after Low and takes key 1:
		// getByAssignedValue(1) returns Default and 2 returns High.
		for (ConcurrencyMode s : EnumSet.allOf(ConcurrencyMode.class)) {
			lookup.put(s.getAssignedValue(), s);
		}
	}

	private ConcurrencyMode(int value) {
		this.value = value;
	}

	public int getAssignedValue() {
		return value;
	}

	/**
	 * Returns null for any value with no mode, such as 0 or 3.
	 */
	public static ConcurrencyMode getByAssignedValue(int value) {
		return lookup.get(value);
	}
}
