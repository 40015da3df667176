/*
 * Wraps a RandomAccessFile opened on a stored path: open must run before reads, writes, length or
 * position do anything. Until then, and after close, those calls return 0 or false or do nothing.
 * Most I/O failures are rethrown unchecked, while write and writeTo print the error and return
 * false.
 */
package fm.liveswitch;

import java.io.File;
import java.io.RandomAccessFile;

public class FileStream implements IFileStream {
    private String _path;

    public String getPath() {
        return _path;
    }

    public FileStream(String path) {
        _path = path;
    }

    private RandomAccessFile _file;

    public long getLength() {
        try {
            // Reports 0 rather than failing when the stream is not open.
            return _file == null ? 0 : _file.length();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public long getPosition() {
        try {
            return _file == null ? 0 : _file.getFilePointer();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Ignored when not open; the position is absolute from the file start.
     */
    public void setPosition(long value) {
        try {
            if (_file != null)
                _file.seek(value);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean exists() {
        return (new File(_path)).exists();
    }

    public void open(fm.liveswitch.FileStreamAccess access) {
        try {
            // Write opens in "rw" mode, which creates the file if it is absent; any other access
            // value leaves the current handle unchanged.
            if (access == FileStreamAccess.Read)
                _file = new RandomAccessFile(_path, "r");
            else if (access == FileStreamAccess.Write)
                _file = new RandomAccessFile(_path, "rw");
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void close() {
        try {
            if (_file != null) {
                _file.close();
                // Clearing the handle makes later calls behave as if never opened, so close is
                // safe to repeat.
                _file = null;
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean flush() {
        if (_file == null)
            return false;
        else {
            try {
                // Forces buffered data to the storage device, not just out of the process.
                _file.getFD().sync();
                return true;
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public boolean write(byte[] buffer, int offset, int count) {
        if (_file == null)
            return false;
        else {
            try {
                _file.write(buffer, offset, count);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Writes at an absolute position without disturbing the current one, e.g. pointer at 100,
     * writeTo(8, ...) writes at 8, then seeks back to 100.
     */
    public boolean writeTo(int position, byte[] buffer, int offset, int count) {
        if (_file == null) return false;

        try {
            long currentPosition = _file.getFilePointer();

            _file.seek(position);
            _file.write(buffer, offset, count);
            _file.seek(currentPosition);

            return true;
        }
        catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    public int read(byte[] buffer, int offset, int count) {
        if (_file == null)
            return 0;
        else {
            try {
                // Returns -1 at end of file, as RandomAccessFile does, unlike the 0 returned when
                // not open.
                return _file.read(buffer, offset, count);
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }
}
