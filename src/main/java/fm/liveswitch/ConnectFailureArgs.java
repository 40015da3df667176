/*
 * FailureArgs subtype for connect, adding no members.
 */
package fm.liveswitch;

class ConnectFailureArgs extends FailureArgs {
	public ConnectFailureArgs() {
	}
}
