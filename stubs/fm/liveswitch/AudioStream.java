// Stands in for the commercial LiveSwitch SDK (not served): an audio stream of a connection.
package fm.liveswitch;

public class AudioStream {
}
