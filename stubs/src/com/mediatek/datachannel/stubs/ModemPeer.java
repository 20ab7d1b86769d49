/*
 * Stand-in for the modem's end of the data channel sockets: a TCP server on 127.0.0.1, on a free
 * port, that accepts every connection and sends each frame it receives back on it, as the far end
 * answering. sendFrame lets a run send a frame of the modem's own.
 */
package com.mediatek.datachannel.stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModemPeer implements Closeable {
    private final ServerSocket mServer;
    private final List<Socket> mConnections = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();

    public ModemPeer() throws IOException {
        mServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        start(this::accept);
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    public byte[] getAddress() {
        return mServer.getInetAddress().getAddress();
    }

    public List<Socket> getConnections() {
        return mConnections;
    }

    /** Every byte received so far, on all connections. */
    public byte[] received() {
        synchronized (mReceived) {
            return mReceived.toByteArray();
        }
    }

    /** Writes the frame on every open connection. */
    public void sendFrame(byte[] frame) throws IOException {
        for (Socket socket : mConnections) {
            socket.getOutputStream().write(frame);
        }
    }

    @Override
    public void close() throws IOException {
        mServer.close();
        for (Socket socket : mConnections) {
            socket.close();
        }
    }

    private static void start(Runnable loop) {
        Thread thread = new Thread(loop, "ModemPeer");
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = mServer.accept();
                mConnections.add(socket);
                start(() -> echo(socket));
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void echo(Socket socket) {
        byte[] buf = new byte[8192];
        try (InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            for (int n; (n = in.read(buf)) > 0; ) {
                synchronized (mReceived) {
                    mReceived.write(buf, 0, n);
                }
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // closed
        } finally {
            mConnections.remove(socket);
        }
    }
}
