// Stands in for the commercial LiveSwitch SDK (not served): a file stream.
package fm.liveswitch;

public interface IFileStream {
    void open(FileStreamAccess access);

    void close();

    boolean write(byte[] buffer, int offset, int count);

    boolean writeTo(int position, byte[] buffer, int offset, int count);
}
