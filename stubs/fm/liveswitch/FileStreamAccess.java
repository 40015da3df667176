// Stands in for the commercial LiveSwitch SDK (not served): file access modes.
package fm.liveswitch;

public enum FileStreamAccess {
    Read, Write
}
