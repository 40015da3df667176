/*
 * Lifecycle states of a stream, each tied to a fixed integer from 1 to 6. A map filled at class
 * load converts an integer back to its state.
 */
package fm.liveswitch;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum StreamState
{
	New(1),
	Connecting(2),
	Connected(3),
	Closing(4),
	Closed(5),
	Failed(6);

	private static final Map<Integer, StreamState> lookup = new HashMap<Integer, StreamState>();

	static
	{
		for (StreamState s : EnumSet.allOf(StreamState.class))
		{
			lookup.put(s.getAssignedValue(), s);
		}
	}

	private final int value;

	StreamState(int value)
	{
		this.value = value;
	}

	public int getAssignedValue()
	{
		return value;
	}

	public static StreamState getByAssignedValue(int assignedValue)
	{
		// Returns null for any value with no state, such as 0 or 7.
		return lookup.get(assignedValue);
	}
}
