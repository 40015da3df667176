// Stands in for the commercial LiveSwitch SDK (not served): the signalling transport kinds.
package fm.liveswitch;

public enum SignallingConnectionType {
    WebSocket, LongPolling
}
