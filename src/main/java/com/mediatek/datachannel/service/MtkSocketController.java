/*
 * Multiplexes ImsDataChannel objects onto one TCP socket per server-port string, and all channels
 * on a port share that socket, its send queue and its reader and writer tasks. connectMd creates
 * the per-port cache entries, then on a pooled thread binds the socket to a local port and a
 * "ccmni" interface, connects it to the server and starts the receiver and sender tasks. send only
 * enqueues bytes, and the sender task drains the queue onto the socket. The receiver splits the
 * stream into 12-byte headers plus payloads, routes each payload by stream id, reassembles
 * fragments and hands complete messages to the channel. disConnectMd tears a port down when its
 * last channel leaves, and threadError does so for every channel when either task fails.
 */
package com.mediatek.datachannel.service;

import android.net.util.SocketUtils;
import android.system.ErrnoException;
import android.telephony.Rlog;

import com.mediatek.datachannel.service.base.ImsDataChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MtkSocketController {
    static String TAG = MtkSocketController.class.getSimpleName();

    /**
     * Runs both the connect setup from connectMd and every sender loop; being static, these pools
     * are shared by all controller instances.
     */
    private static final ExecutorService mExecSend = Executors.newCachedThreadPool();
    private static final ExecutorService mExecRecv = Executors.newCachedThreadPool();
    /**
     * Never-completed placeholder stored in mSendData or mRecvData before a task is submitted, so
     * the task's own liveness check finds its key even if the task starts before submit returns
     * and the real Future is stored.
     */
    private static final Future M_FUTURE = new CompletableFuture();

    /**
     * Next local port bindSocket tries first; static, so all instances advance one shared counter,
     * kept within 1025..65535.
     */
    private static int mClientPort = 1025;
    InetAddress mLocalAddr;
    private InetAddress mServerIp;
    /**
     * Appended to "ccmni" to name the interface each new socket is bound to, e.g. 0 gives ccmni0.
     */
    private int mNetIf;

    /**
     * Per server port, the unbounded queue that send fills and the sender task drains; a missing
     * entry makes send return false.
     */
    Map mSendQueues = Collections.synchronizedMap(
            new HashMap<String, LinkedBlockingQueue<byte[]>>());
    /**
     * Per server port, the one Socket shared by every channel on that port; a present key makes
     * connectMd reuse the port instead of opening another socket.
     */
    Map mSockets = Collections.synchronizedMap(new HashMap<String, Socket>());

    /**
     * Per server port, the receiver task's Future; stopReadWriteThread removes the key to stop the
     * loop, because checkRecvDataThreadNeedClosed treats a missing key as closed.
     */
    private Map mRecvData = Collections.synchronizedMap(new HashMap<String, Future>());
    /**
     * Same role for the sender task, checked by checkSendDataThreadNeedClosed.
     */
    private Map mSendData = Collections.synchronizedMap(new HashMap<String, Future>());
    /**
     * Per server port, the channels currently registered; an empty or missing set lets
     * disConnectMd close the socket, and threadError iterates it to notify each channel.
     */
    private Map mImsDataChannelCache = Collections.synchronizedMap(new HashMap<String,
                                                    HashSet<ImsDataChannel>>());
    // map<streamId, ImsDataChannel>
    Map mImsDataChannels = Collections.synchronizedMap(new HashMap<String, ImsDataChannel>());

    public MtkSocketController(InetAddress localAddr, InetAddress serverIp, int netIf) {
        init(localAddr, serverIp, netIf);
    }

    /**
     * Only stores the values; they are read when connectMd next builds a socket, so a call here
     * affects sockets set up afterwards.
     */
    public void init(InetAddress localAddr, InetAddress serverIp, int netIf) {
        mLocalAddr = localAddr;
        mServerIp = serverIp;
        mNetIf = netIf;
    }

    /**
     * Binds to the first free port from mClientPort upward. With the counter at 1025 and 1025
     * taken, the BindException moves on to 1026, which binds and leaves the counter at 1027. The
     * search does not wrap within one call, so if every port up to 65535 is taken the loop ends
     * with the socket unbound and no exception; any other IOException from bind propagates.
     */
    final void bindSocket(Socket socket) throws IOException {
        for (int port = mClientPort; port < 65536; port++) {
            try {
                socket.bind(new InetSocketAddress(mLocalAddr, port));
                Rlog.d(TAG, "using client Port = " + port);
                // Moving past the used port spreads successive sockets over new ports; after 65535
                // the counter wraps back to 1025.
                mClientPort = port + 1;
                if (mClientPort >= 65536) {
                    mClientPort = 1025;
                }
                break;
            } catch (BindException e) {
                Rlog.d(TAG, port + " is in using, try next one, " + e);
                continue;
            }
        }
    }

    /**
     * Synchronized so the check-then-create of a port's cache cannot interleave with another
     * connect, disconnect or send; the slow bind and connect run later on mExecSend without the
     * lock.
     */
    public synchronized void connectMd(final ImsDataChannel imsDc) {
        if (imsDc == null) {
            return;
        }

        // first check if need create new socket
        if (noNeedCreateSocket(imsDc)) {
            // streamId no in cache, need connect md
            if (needConnectMd(imsDc)) {
                // The socket already exists, so the channel is only registered; addToCache does
                // nothing if the port's channel set has been removed.
                addToCache(imsDc);
            }
            return;
        }

        final String serverPort = imsDc.getServerPort();
        final String ifName = "ccmni" + mNetIf;

        int serverPortNumber = 0;
        // A non-numeric port returns here before any cache entry exists, so nothing needs undoing.
        try {
            serverPortNumber = Integer.parseInt(serverPort);
        } catch (NumberFormatException e) {
            Rlog.e(TAG, "parseInt error! serverPort = " + serverPort);
            return;
        }

        Rlog.d(TAG, "[" + serverPort + "] socket creating..." + ifName);

        // Creates the channel set, queue and unconnected Socket first, so addToCache below can
        // register the channel and hand it this socket.
        createCache(serverPort);

        addToCache(imsDc);

        final Socket socket = (Socket)mSockets.get(serverPort);
        final InetSocketAddress serverAddr = new InetSocketAddress(mServerIp, serverPortNumber);
        mExecSend.execute(new Runnable() {
            public void run() {
                try {
                    Rlog.d(TAG, "mLocalAddr = " + mLocalAddr + ", serverAddr = " +
                          String.valueOf(serverAddr));
                    // The 1-second read timeout wakes readFull regularly to check for interruption
                    // instead of blocking indefinitely.
                    socket.setSoTimeout(1000); // set 1000ms timeout
                    bindSocket(socket);
                    // Pins the socket to the ccmni interface after the local bind and before
                    // connecting.
                    SocketUtils.bindSocketToInterface(socket.getFileDescriptor$(), ifName);
                    socket.connect(serverAddr);
                } catch (IOException e) {
                    Rlog.e(TAG, "[" + serverPort + "] socket create IOException = " + e);
                } catch (ErrnoException e) {
                    Rlog.e(TAG, "[" + serverPort + "] socket ToInterface ErrnoException = " + e);
                }

                // Receive thread
                recvData(serverPort);

                // Sender thread
                sendData(serverPort);

                Rlog.d(TAG, "[" + serverPort + "] socket create done");
            }
        });
    }

    /**
     * Tears down the port only when the removed channel was its last one. If threadError already
     * dropped the port's channel set, isNotNeedCloseSocket reports false and the remaining
     * teardown still runs.
     */
    public synchronized void disConnectMd(ImsDataChannel imsDc) {
        if (imsDc == null) {
            return;
        }

        // first remove from cache
        removeFromCache(imsDc);

        // streamId is still in cache, not need close socket
        String serverPort = imsDc.getServerPort();
        if (isNotNeedCloseSocket(serverPort)) {
            Rlog.d(TAG, "only disConnectMd " + imsDc);
            return;
        }

        Rlog.d(TAG, "disConnectMd " + imsDc);

        // Removing the Future keys and interrupting the tasks, then closing the socket, makes any
        // blocked read or write fail; both loops then see the port as closed and exit without
        // calling threadError.
        stopReadWriteThread(serverPort);

        stopSocket(serverPort);

        // Drops the port's entries so a later connectMd creates a fresh socket, queue and channel
        // set.
        deleteCache(serverPort);

        Rlog.d(TAG, "[" + serverPort + "] socket closed");
    }

    /**
     * Send data to PEER.
     *
     * @param imsDataChannel ImsDataChannel
     * @param buffer byte[]
     * @return boolean return true if success, otherwise return false
     */
    public synchronized boolean send(ImsDataChannel imsDataChannel, byte[] buffer) {
        // Returns false when the port has no queue (never connected or already deleted) or this
        // channel is not registered on it. Otherwise offer on the capacity-less queue succeeds
        // even while the socket is still connecting, and the sender writes buffers in queue order
        // later.
        String serverPort = imsDataChannel.getServerPort();
        BlockingQueue<byte[]> sendQueue = (BlockingQueue<byte[]>) mSendQueues.get(serverPort);
        if (sendQueue == null) {
            return false;
        }

        if (needConnectMd(imsDataChannel)) {
            Rlog.d(TAG, "[" + imsDataChannel + "] needConnectMd");
            return false;
        }

        return sendQueue.offer(buffer);
    }

    private boolean noNeedCreateSocket(ImsDataChannel imsDataChannel) {
        // only check socket value to avoid create again
        return mSockets.containsKey(imsDataChannel.getServerPort());
    }

    /**
     * True when the port has no channel set or its set lacks this channel.
     */
    private boolean needConnectMd(ImsDataChannel imsDataChannel) {
        HashSet<ImsDataChannel> imsDcs = (HashSet<ImsDataChannel>)mImsDataChannelCache.get(
                imsDataChannel.getServerPort());
        if (imsDcs == null) {
            return true;
        }
        return !imsDcs.contains(imsDataChannel);
    }

    /**
     * Replaces any existing entries for the port; reached only when mSockets has no entry for it.
     */
    private void createCache(String serverPort) {
        mImsDataChannelCache.put(serverPort, new HashSet<ImsDataChannel>());
        mSendQueues.put(serverPort, new LinkedBlockingQueue<byte[]>());
        mSockets.put(serverPort, new Socket());
    }

    private void deleteCache(String serverPort) {
        mImsDataChannelCache.remove(serverPort);
        mSendQueues.remove(serverPort);
        mSockets.remove(serverPort);
    }

    /**
     * No-op when the port has no channel set. Otherwise registers the channel, gives it the port's
     * shared socket and indexes it by getMyStreamId; the receiver finds it only if that id equals
     * the key it builds from each header. Adding the same channel twice leaves the set unchanged
     * and overwrites the index entry.
     */
    private void addToCache(ImsDataChannel imsDataChannel) {
        String serverPort = imsDataChannel.getServerPort();
        HashSet<ImsDataChannel> imsDcs = (HashSet<ImsDataChannel>)mImsDataChannelCache.get(
                serverPort);
        if (imsDcs == null) {
            return;
        }
        imsDcs.add(imsDataChannel);

        imsDataChannel.setSocket((Socket)mSockets.get(serverPort));
        mImsDataChannels.put(imsDataChannel.getMyStreamId(), imsDataChannel);
    }

    private void removeStreamCache(ImsDataChannel imsDataChannel) {
        mImsDataChannels.remove(imsDataChannel.getMyStreamId());
    }

    /**
     * When the port has no channel set this returns early and the stream index entry stays in
     * place.
     */
    private void removeFromCache(ImsDataChannel imsDataChannel) {
        HashSet<ImsDataChannel> imsDcs =
                (HashSet<ImsDataChannel>)mImsDataChannelCache.get(imsDataChannel.getServerPort());
        if (imsDcs == null) {
            return;
        }
        imsDcs.remove(imsDataChannel);

        removeStreamCache(imsDataChannel);
    }

    /**
     * True while at least one channel remains on the port; a missing set counts as empty.
     */
    private boolean isNotNeedCloseSocket(String serverPort) {
        HashSet<ImsDataChannel> imsDcs =
                (HashSet<ImsDataChannel>)mImsDataChannelCache.get(serverPort);
        if (imsDcs != null && !imsDcs.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Each key is removed before cancel(true) interrupts the task, so the task's next liveness
     * check returns true and it treats exceptions caused by the interrupt as a requested close.
     * Missing futures are skipped, so a second call does nothing.
     */
    final void stopReadWriteThread(String serverPort) {
        Future sendFuture = (Future)mSendData.get(serverPort);
        if (sendFuture != null) {
            mSendData.remove(serverPort);
            sendFuture.cancel(true);
        }

        Future recvFuture = (Future)mRecvData.get(serverPort);
        if (recvFuture != null) {
            mRecvData.remove(serverPort);
            recvFuture.cancel(true);
        }
    }

    /**
     * Closes without removing the mSockets entry; the closed state makes both liveness checks
     * return true. Close failures are only printed.
     */
    private void stopSocket(String serverPort) {
        try {
            Socket socket = (Socket)mSockets.get(serverPort);
            if (socket == null) {
                return;
            }

            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Big-endian unsigned 16-bit value, e.g. bytes 0x01 0x02 give 258.
     */
    final int getShort(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF;
    }

    /**
     * Big-endian 32-bit value; a first byte of 0x80 or more yields a negative int, e.g. FF 00 00
     * 00 gives -16777216, which recvData rejects as a length.
     */
    final int getInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 |
                (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
    }

    /**
     * Reads until count bytes are in data or the stream ends, returning the number actually read,
     * so a result below count means end of stream or interruption. A count of 0 returns 0 at once.
     */
    final int readFull(InputStream in, byte[] data, int count) throws IOException {
        int readTotal = 0;

        for ( ; readTotal < count; ) {
            int left = count - readTotal;

            try {
                int ret = in.read(data, readTotal, left);

                // A negative result means end of stream; the loop stops with a short count instead
                // of throwing.
                if (ret < 0) {
                    Rlog.e(TAG, "readFull: read failed, result = " + ret);
                    break;
                }

                readTotal += ret;
            } catch (SocketTimeoutException e) {
                if (Thread.currentThread().isInterrupted()) {
                    Rlog.d(TAG, "readFull: read isInterrupted");
                    break;
                }
            }
        }

        Rlog.d(TAG, "read Full, actual read count=" + readTotal + ", len = " + count);

        return readTotal;
    }

    /**
     * Error occurred during receiving and sending data.
     *
     * @param serverPort String
     */
    final synchronized void threadError(String serverPort) {
        // Reports state 2 with entry 1 of sDcStateCode and sDcStateErrMessage to every channel on
        // the port and closes each one. It then drops the port's channel set and stream index
        // entries and stops both tasks and the socket. The queue and mSockets entries remain until
        // deleteCache runs.
        HashSet<ImsDataChannel> imsDcs =
                (HashSet<ImsDataChannel>)mImsDataChannelCache.get(serverPort);
        if (imsDcs == null) {
            return;
        }

        for (ImsDataChannel imsDc : imsDcs) {
            imsDc.onDcStateChanged(2,
                    ImsDataChannel.sDcStateCode[1],
                    ImsDataChannel.sDcStateErrMessage[1]);
            imsDc.close();
        }

        mImsDataChannelCache.remove(serverPort);

        for (ImsDataChannel imsDc : imsDcs) {
            removeStreamCache(imsDc);
        }

        // Usually called from one of the tasks, so this also cancels the calling task's own
        // Future; that caller returns or breaks right after.
        stopReadWriteThread(serverPort);

        stopSocket(serverPort);
    }

    final void sendData(String serverPort) {
        // The placeholder goes in before submit so the first checkSendDataThreadNeedClosed inside
        // the task sees the key; the real Future replaces it after submit.
        mSendData.put(serverPort, M_FUTURE);
        Future future = mExecSend.submit(new Runnable() {
            public void run() {
                // The socket or queue can be missing if the port was torn down before this task
                // started; threadError then reports to any channels still registered.
                Socket socket = (Socket)mSockets.get(serverPort);
                if (socket == null) {
                    Rlog.e(TAG, "[" + serverPort + "] socket = null");
                    threadError(serverPort);
                    return;
                }

                BlockingQueue<byte[]> sendQueue = (BlockingQueue<byte[]>)mSendQueues.get(
                        serverPort);
                if (sendQueue == null) {
                    Rlog.e(TAG, "[" + serverPort + "] queue = null");
                    threadError(serverPort);
                    return;
                }

                try {
                    OutputStream output = socket.getOutputStream();
                    for ( ; ; ) {
                        if (checkSendDataThreadNeedClosed(serverPort)) {
                            break;
                        }

                        byte[] data = null;
                        try {
                            // The 1-second poll timeout bounds how long the loop waits before
                            // checking again whether it must close.
                            data = sendQueue.poll(1000, TimeUnit.MILLISECONDS);
                            if (data == null) {
                                continue;
                            }
                        } catch (InterruptedException e) {
                            Rlog.d(TAG, "[" + serverPort + "] queue poll Interrupted");
                            continue;
                        }

                        // make sure not send data when destroy
                        if (checkSendDataThreadNeedClosed(serverPort)) {
                            Rlog.d(TAG, "[" + serverPort + "] send thread closed, " +
                                  "exit send data loop");
                            break;
                        }

                        output.write(data, 0, data.length);
                        output.flush();
                        int msgType = (data[2] & 0xFF);
                        Rlog.d(TAG, "[" + serverPort + "] send data(" + msgType +
                              "), length = " + data.length);
                    }
                } catch (IOException e) {
                    // An exception after a requested close is expected and ends quietly; otherwise
                    // the whole port fails through threadError.
                    if (checkSendDataThreadNeedClosed(serverPort)) {
                        Rlog.d(TAG, "[" + serverPort + "] send thread closed, " + e);
                    } else {
                        e.printStackTrace();
                        Rlog.e(TAG, "[" + serverPort + "] send data IOException = " + e);
                        threadError(serverPort);
                    }
                } finally {
                    Rlog.d(TAG, "[" + serverPort + "] send thread exit");
                }
            }
        });

        mSendData.put(serverPort, future);
    }

    /**
     * Tests bit 7 of header byte 3, the last-fragment flag, e.g. 0x81 gives true and 0x01 false.
     */
    final boolean checkHeaderEndTag(byte[] header) {
        return ((header[3] & 0x80) == 0x80);
    }

    /**
     * Appends a fragment to the channel's list in arrival order, creating the list on first use;
     * the map belongs to a single receive task.
     */
    final void addData(ImsDataChannel imsDataChannel, byte[] data, Map dataMap) {
        List dataList = (List)dataMap.get(imsDataChannel);
        if (dataList == null) {
            dataList = new ArrayList();
            dataMap.put(imsDataChannel, dataList);
        }

        dataList.add(data);
    }

    /**
     * Must follow at least one addData for the channel, because the list is removed and iterated
     * without a null check. Sums the fragment lengths and rejects totals that would overflow int:
     * with 2,000,000,000 bytes summed, a 200,000,000-byte fragment exceeds the remaining
     * 147,483,647 and throws. An allocation failure becomes IOException so the receiver's error
     * path handles it.
     */
    final byte[] removeData(ImsDataChannel imsDataChannel, Map dataMap) throws IOException {
        List dataList = (List)dataMap.remove(imsDataChannel);
        int packageLen = 0;
        for (byte[] data : (List<byte[]>)dataList) {
            if (data.length > Integer.MAX_VALUE - packageLen) {
                throw new IOException("recvData: merged package length exceeds limit");
            }
            packageLen += data.length;
        }

        byte[] mergePackage;
        try {
            mergePackage = new byte[packageLen];
        } catch (OutOfMemoryError e) {
            throw new IOException(e);
        }

        // Copies fragments in arrival order, e.g. fragments of 3 and 5 bytes land at offsets 0 and
        // 3 of an 8-byte result.
        int offset = 0;
        for (byte[] data : (List<byte[]>)dataList) {
            if (data.length + offset > packageLen) {
                Rlog.e(TAG, "recvData: data length is too long, dataChanel:" +
                        imsDataChannel + ", list = " + dataList);
            }
            System.arraycopy(data, 0, mergePackage, offset, data.length);
            offset += data.length;
        }

        return mergePackage;
    }

    /**
     * A port counts as closed when its receiver key was removed, its socket entry is gone, or the
     * socket is closed.
     */
    final boolean checkRecvDataThreadNeedClosed(String serverPort) {
        Socket socket = (Socket)mSockets.get(serverPort);
        if (!mRecvData.containsKey(serverPort) || socket == null || socket.isClosed()) {
            Rlog.d(TAG, "[" + serverPort + "] recv thread closed, " +
                  "isInterrupted = " + Thread.currentThread().isInterrupted());
            return true;
        }
        return false;
    }

    /**
     * Same rule for the sender, keyed on mSendData.
     */
    final boolean checkSendDataThreadNeedClosed(String serverPort) {
        Socket socket = (Socket)mSockets.get(serverPort);
        if (!mSendData.containsKey(serverPort) || socket == null || socket.isClosed()) {
            Rlog.d(TAG, "[" + serverPort + "] send thread closed, " +
                  "isInterrupted = " + Thread.currentThread().isInterrupted());
            return true;
        }
        return false;
    }

    final void recvData(String serverPort) {
        // Placeholder first, for the same reason as in sendData.
        mRecvData.put(serverPort, M_FUTURE);
        Future future = mExecRecv.submit(new Runnable() {
            public void run() {
                // Header layout as read here: bytes 0-1 stream number, bit 7 of byte 3
                // last-fragment flag, bytes 8-11 payload length.
                byte[] header = new byte[12];
                // Fragments are buffered per channel, so fragments of different streams may
                // interleave on the socket.
                HashMap<ImsDataChannel, List> dataBuffer =
                            new HashMap<ImsDataChannel, List>();

                Socket socket = (Socket)mSockets.get(serverPort);
                if (socket == null) {
                    Rlog.e(TAG, "[" + serverPort + "] socket = null");
                    threadError(serverPort);
                    return;
                }

                try {
                    InputStream input = socket.getInputStream();
                    for ( ; ; ) {
                        if (checkRecvDataThreadNeedClosed(serverPort)) {
                            break;
                        }

                        int ret = readFull(input, header, header.length);

                        // A short header read means end of stream or interruption; the loop ends
                        // and the finally block stops both tasks.
                        if (ret != header.length ||
                                checkRecvDataThreadNeedClosed(serverPort)) {
                            break;
                        }

                        Rlog.d(TAG, "[" + serverPort + "] recv data, header = " +
                                Arrays.toString(header));

                        // The key is the decimal stream number followed by the socket's identity
                        // hash, e.g. stream 5 and hash 123456 give "5123456", so the same stream
                        // number on different sockets maps to different channels.
                        String streamId = String.valueOf(getShort(header, 0)) +
                                System.identityHashCode(socket);

                        ImsDataChannel imsDataChannel =
                                (ImsDataChannel)mImsDataChannels.get(streamId);

                        // An unknown stream fails every channel on the port through threadError
                        // and ends the loop, leaving its payload unread.
                        if (imsDataChannel == null) {
                            Rlog.e(TAG, "[" + serverPort + "] streamId " + streamId +
                                    " not found");
                            threadError(serverPort);
                            break;
                        }

                        imsDataChannel.onDcStateChanged(1);

                        byte[] msgData;
                        // A negative length is rejected; zero is allowed and yields an empty
                        // fragment, since readFull returns 0 for a count of 0.
                        int expectedLength = getInt(header, 8);
                        if (expectedLength < 0) {
                            throw new IOException("invalid recv length = " + expectedLength);
                        }
                        try {
                            msgData = new byte[expectedLength];
                        } catch (OutOfMemoryError e) {
                            throw new IOException(e);
                        }

                        Rlog.d(TAG, "[" + serverPort + "] recv length = " + expectedLength);

                        ret = readFull(input, msgData, msgData.length);

                        if (ret != msgData.length ||
                                checkRecvDataThreadNeedClosed(serverPort)) {
                            break;
                        }

                        addData(imsDataChannel, msgData, dataBuffer);

                        // last fragment: deliver the merged message
                        if (checkHeaderEndTag(header)) {
                            // Merging also removes the channel's list, so the next fragment for
                            // this stream starts a new message.
                            byte[] data = removeData(imsDataChannel, dataBuffer);

                            Rlog.d(TAG, "[" + streamId + "] recv data, length = " +
                                    data.length);

                            imsDataChannel.onMessage(data, data.length);
                        }
                    }
                } catch (IOException e) {
                    if (checkRecvDataThreadNeedClosed(serverPort)) {
                        Rlog.d(TAG, "[" + serverPort + "] recv thread closed, " + e);
                    } else {
                        e.printStackTrace();
                        Rlog.e(TAG, "[" + serverPort + "] recv data IOException = " + e +
                                ", header = " + Arrays.toString(header));
                        threadError(serverPort);
                    }
                } finally {
                    // Runs on every exit, so when the receiver stops the sender stops too; after a
                    // plain end of stream the socket is not closed here and the cache entries
                    // remain until disConnectMd.
                    stopReadWriteThread(serverPort);
                    Rlog.d(TAG, "[" + serverPort + "] recv thread exit");
                }
            }
        });

        mRecvData.put(serverPort, future);
    }
}
