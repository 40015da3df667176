/*
 * Log provider whose doLog ignores every entry, so nothing gets written.
 */
package fm.liveswitch;

public class NullLogProvider extends LogProvider {
	@Override
	protected void doLog(
		java.util.Date date,
		LogLevel level,
		String category,
		String message,
		Exception exception) {
	}
}
