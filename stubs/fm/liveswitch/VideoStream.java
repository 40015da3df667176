// Stands in for the commercial LiveSwitch SDK (not served): a video stream of a connection.
package fm.liveswitch;

public class VideoStream {
}
