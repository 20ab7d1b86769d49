/*
 * Stand-in, for compiling only: Android's core library java.net.Socket, with just the members that
 * MtkSocketController calls. The JVM's Socket lacks getFileDescriptor$(); the build patches this
 * file into java.base for the main compile alone and writes no class file for it. At run time the
 * real Socket serves, and Robolectric answers getFileDescriptor$() in instrumented classes.
 */
package java.net;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Socket {
    public Socket() {
    }

    public FileDescriptor getFileDescriptor$() {
        throw new UnsupportedOperationException();
    }

    public void bind(SocketAddress bindpoint) throws IOException {
    }

    public void connect(SocketAddress endpoint) throws IOException {
    }

    public void setSoTimeout(int timeout) throws SocketException {
    }

    public InputStream getInputStream() throws IOException {
        throw new UnsupportedOperationException();
    }

    public OutputStream getOutputStream() throws IOException {
        throw new UnsupportedOperationException();
    }

    public boolean isClosed() {
        return false;
    }

    public void close() throws IOException {
    }
}
