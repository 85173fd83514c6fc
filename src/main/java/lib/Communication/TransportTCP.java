/*
 * Runs one NIO selector thread that accepts TCP connections, reads length-prefixed frames from
 * each client and writes framed replies. The constructor opens the selector and starts the thread,
 * and its run loop waits until registerChannel has put at least one channel on the selector.
 * Accepted channels get ids from a counter and are kept in an id-to-channel map. A second map,
 * from channel to DataCallBackInterface, decides which channels have their bytes read and parsed.
 * Outgoing messages pass through call, which puts the payload length in front of the payload in a
 * shared buffer and hands it either to writeToChannel or to the subclass's asynchronous writer.
 */
package lib.Communication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;

import lib.API.APIBuilder;
import lib.API.APIParser;
import lib.DataCallBackInterface;
import lib.UnhandledDataInterface;
import lib.Util.Logger;

public abstract class TransportTCP extends  Transport {

    //Local variables
    private  SocketChannel _newConnChannel;

    /**
     * Shared by the accept/read loop and every registration; run blocks until it holds at least
     * one key.
     */
    private Selector selector = null;    //Selector  class
    /**
     * Monitor that run waits on at startup; both registerChannel overloads notify it once a
     * channel is added.
     */
    private  Object _startObject = new Object();

    /**
     * Set by shutdown; run checks it once per selector pass.
     */
    private boolean _serverClose = false;
    /**
     * Starts at -1 so the first accepted connection gets id 0, the next id 1, and so on.
     */
    private Integer numConnections = -1;
    /**
     * Held while a connection is accepted and announced; allConnectionsDone notifies any waiters
     * on it.
     */
    private Object _connObject = new Object();
    /**
     * Held across each socket read and parse and across closeClientConnection, so a close cannot
     * run in the middle of a read.
     */
    private Object writeSyncObject = new Object();
    private Object exitSyncObject = new Object();
    /**
     * Holds the 4-byte length prefix followed by at most 2048 payload bytes; a larger payload
     * makes put throw BufferOverflowException.
     */
    private ByteBuffer sendBuffer = ByteBuffer.allocate(4 + 2048);
        /**
         * Chooses in call between writeToChannel and asyncWriteToChannel; setAsynchronousWrite
         * switches it, and nothing here switches it back.
         */
        private TransportTCP.WRITE_TYPE _mWriteType = WRITE_TYPE.MODE_SYNCHRONOUS;
    /**
     * Maps connection id to channel; only accepts add entries.
     */
    private HashMap<Integer,SocketChannel> _mSockMap = new HashMap<>();
    /**
     * Maps channel to callback; only channels present here are read from, so bytes on an accepted
     * channel stay in the socket until registerCallBack adds it.
     */
    private HashMap<SocketChannel,DataCallBackInterface> _regMap = new HashMap<>();



    private enum WRITE_TYPE{

    MODE_ASYNCHRONOUS,
    MODE_SYNCHRONOUS
    }

    /*
  TODO - May need to change the RecvSize Buffer based on need
   */
    protected TransportTCP(int recvSize) {
        // If Selector.open fails, the error is only logged, selector stays null and the thread is
        // not started.
        try {
            selector = Selector.open();
            this.start();

        } catch (IOException e) {
            Logger.log(e);
        }

    }

    @Override
    public void allConnectionsDone() {

        synchronized (_connObject) {
            _connObject.notifyAll();
        }

    }



    @Override
    protected void removeMapEntry(int connId) {
        _mSockMap.remove(connId);
    }

    @Override
    protected Selector getSelector() {

        return  selector;
    }

    /**
     * The channel must be non-blocking before register, or the selector rejects it; run then
     * handles its OP_ACCEPT events.
     */
    @Override
    protected void registerChannel(ServerSocketChannel mSock,int port)
            throws  IOException
    {
        mSock.bind(new InetSocketAddress(port));
        mSock.configureBlocking(false);
        mSock.register( selector, SelectionKey.OP_ACCEPT);
        // We should notify any waiting threads
        synchronized(_startObject) {
            _startObject.notifyAll();
        }

    }

    /**
     * Registers an already connected channel for reads and stores its callback by channel; connId
     * is not recorded in the id map.
     */
    @Override
    protected void registerChannel(SocketChannel mSock,int connId,DataCallBackInterface dcbi)
            throws IOException
    {

            mSock.configureBlocking(false);
            mSock.register(selector, SelectionKey.OP_READ);
            _regMap.put(mSock,dcbi);
            synchronized(_startObject) {
                _startObject.notifyAll();
            }

    }

    @Override
    public void setAsynchronousWrite() {
        _mWriteType = WRITE_TYPE.MODE_ASYNCHRONOUS;
    }

    /**
     * The id comes from the counter, not from the argument (run passes the server's local port),
     * and the channel is the one run has just accepted.
     */
    @Override
    public void registerAndCallBack(int connId) {
        //Just call the callback
        numConnections ++;
        _mSockMap.put(numConnections,_newConnChannel);

        onNewConnection(numConnections,_newConnChannel);

    }

    @Override
    public void registerCallBack(int connId,DataCallBackInterface dcbi) {

        _regMap.put(_mSockMap.get(connId),dcbi);
    }

    /**
     * Only the callback is removed; the channel stays registered with the selector and in the id
     * map, so its later bytes are no longer read.
     */
    @Override
    public void deRegisterCallBack(int connId) {

        if(_mSockMap.containsKey(connId)) {
            _regMap.remove(_mSockMap.get(connId));
        }

    }

    /**
     * Returns null when the id is unknown or the remote address cannot be read.
     */
    @Override
    public InetAddress getChannel(int connectionId) {

        if(_mSockMap.containsKey(connectionId)) {
            try {
                return ((InetSocketAddress) _mSockMap.get(connectionId).getRemoteAddress()).getAddress();
            } catch (IOException e) {
                Logger.log(e);
            }
        }

        return null;
    }

    @Override
    public boolean isConnectionAlive(int connectionId) {
        return true;
    }




    /**
     * Cancelling the key before closing stops the selector from reporting the channel again; the
     * callback map entry is left in place.
     */
    @Override
    public void closeClientConnection(int connectionId) {
        synchronized (writeSyncObject) { // I don't know if this is needed to sync with Writes
     
            SocketChannel sock = _mSockMap.get(connectionId);
            if(sock!= null) {

                synchronized (exitSyncObject) { //To prevent  garbage messages or spurious read/write
                    if (sock.keyFor(selector) != null) {
                        sock.keyFor(selector).cancel();
                    }
                    _mSockMap.remove(connectionId);
                }
                try {
                    sock.close();
                } catch (IOException e) {
                    Logger.log(e);
                }

            }
        }

    }



    /**
     * Handles a peer that closed or failed: a linked-up callback gets droppedConnection, otherwise
     * the subclass gets onClose. The channel is closed only when it had a callback; one without a
     * callback just loses its selector key.
     */
    private void cleanUpAndNotify(SocketChannel sock) {

        if (sock.keyFor(selector) != null) {
            sock.keyFor(selector).cancel();

        }

        if (_regMap.containsKey(sock)) {
            DataCallBackInterface cb = _regMap.get(sock);
            _regMap.remove(sock);
            if (cb.isLinkedUp()) {
                cb.droppedConnection();
            } else {
                //Try notifying the app on connection
                onClose(sock);
            }

            try {
                sock.close();
            } catch (IOException e) {
                Logger.log(e);
            }

        }

    }

    /**
     * The interrupt wakes the thread from select, or ends run if it is still waiting for the first
     * channel.
     */
    @Override
    public void shutdown() {
        _serverClose = true;
        interrupt();
    }


    /**
     * All accepting, reading and parsing happens on this thread, including the handoff of the
     * accepted channel to registerAndCallBack.
     */
    @Override
    public void run() {

        // Set up what to do on the current thread
       setName("Transport_Layer");
        setUncaughtExceptionHandler(new UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread th, Throwable ex) {
                onPanicException(ex);
            }
        });

        //Make sure that at least one socket is registered
        synchronized (_startObject) {
            while (selector.keys().isEmpty()) {
                try {
                    _startObject.wait();
                } catch (InterruptedException e) {
                    Logger.log(e);
                    return;
                }
            }
        }

        Logger.log("Ok - now to listen to info");
        while (!_serverClose) {

            try {
                //Wait till you get an event
                selector.select();
            }
            catch (IOException e) {
                Logger.log(e);
            }

            // The selected-key set is cleared after each pass, so only new events are handled.
            for (SelectionKey key : selector.selectedKeys()) {


                // A key cancelled earlier in the same pass, by a close or a dropped peer, is
                // skipped.
                if (key.isValid()) {

                    if (key.isAcceptable()) {
                        // there is a new connection
                        ServerSocketChannel server = (ServerSocketChannel) key.channel();
                        try {
                            // Register the new connection - need to be synchronized with disconnects
                            synchronized (_connObject) {
                                // On a non-blocking server channel, accept returns null when no
                                // connection is pending.
                                _newConnChannel = server.accept();
                                if (_newConnChannel != null) {
                                    _newConnChannel.configureBlocking(false);
                                    _newConnChannel.register(selector, SelectionKey.OP_READ);
                                    registerAndCallBack(((InetSocketAddress)
                                            server.getLocalAddress()).getPort());
                                }

                            }
                        }
                        catch (IOException e) {
                           Logger.log(e);
                        }

                    }
                    else if (key.isReadable()) {
                        // Each read appends to the callback's own buffer, so a frame may arrive
                        // over several reads; processInMsg keeps any incomplete tail.
                        SocketChannel sock = (SocketChannel) key.channel();
                        // It's a read - I don't know how many bytes you will get
                        // it needs to be handled properly
                        try {
                            int bytesRead = 0;
                            synchronized (writeSyncObject) {
                                if (_regMap.containsKey(sock))
                                {
                                    bytesRead = sock.read
                                                    (_regMap.get(sock).getReadBuffer());

                                    if (bytesRead > 0) {
                                        processInMsg(sock);
                                    }
                                }
                            }


                            // A read of -1 means the peer closed its end of the stream.
                            if(bytesRead == -1) {
                                SelectionKey key2 = sock.keyFor(selector);
                                if(key2 != null) {
                                    key2.cancel();
                                }
                                cleanUpAndNotify(sock);
                            }
                        }
                        catch(IOException e) {
                            Logger.log(e);
                            SelectionKey key3 = sock.keyFor(selector);
                            if(key3 != null) {
                                key3.cancel();
                            }
                            cleanUpAndNotify(sock);
                         }



                    }
                }

            }
            selector.selectedKeys().clear();

        }

    }

/**
 * An unknown id yields a null channel, which writeToChannel skips with a console message.
 */
@Override
public void call(int connId, APIBuilder builder) {

    call(builder, _mSockMap.get(connId));
}

/**
 * Sends one framed message. For a 10-byte payload the buffer position is 14 after call; flip sets
 * the limit to 14 and the loop writes those 14 bytes. A write error drops the connection through
 * cleanUpAndNotify.
 */
@Override
protected void writeToChannel(SocketChannel sock, ByteBuffer writeBuffer) {

        try {
            if ((sock == null) || (writeBuffer.position() <= 0)) {
                System.out.println("Skipping a write to");
            }
            else {
                // The buffer arrives in write mode from call; flip exposes the length prefix and
                // payload for sending. A single write on a non-blocking channel may send only part
                // of it, so the rest is written until the whole frame is out.
                writeBuffer.flip();

                while (writeBuffer.hasRemaining()) {
                    sock.write(writeBuffer);
                }
               }

        } catch (IOException e) {
            Thread.yield();
            cleanUpAndNotify(sock);
        }

    }

    /**
     * Frames the builder's bytes as a 4-byte length plus payload: if the builder wrote 100 bytes,
     * putInt(100) and put leave sendBuffer at position 104. The flip expects build to return its
     * buffer still in write mode.
     */
    @Override
    protected void call(APIBuilder builder, SocketChannel sock) {
        // Call the API builder
        ByteBuffer buf = builder.build();
        // The shared send buffer is reused for every outgoing message, one call at a time; it
        // holds the 4-byte length prefix and the builder's largest payload of 2048 bytes.
        synchronized (sendBuffer) {
            sendBuffer.clear();
            buf.flip();
            int size = buf.remaining();
            // Add the size
            sendBuffer.putInt(size);
            sendBuffer.put(buf);

            // The lock on sendBuffer is still held while either writer runs.
            if (_mWriteType == WRITE_TYPE.MODE_ASYNCHRONOUS) {
                asyncWriteToChannel(sock, sendBuffer);

            } else {
                writeToChannel(sock, sendBuffer);

            }
        }
    }


    /**
     * Splits the read buffer into frames, each a big-endian 4-byte size followed by that many
     * bytes, and hands each to the callback through a new APIParser. Example: a 10-byte frame is
     * followed by a size of 20 and only 6 of its bytes. The first frame is delivered, the second
     * header is stepped back over, and compact leaves its 10 bytes at the front for the next read.
     */
    private void processInMsg(SocketChannel sock) {

        if(!_regMap.containsKey(sock)) {
            return;
        }

        ByteBuffer data = _regMap.get(sock).getReadBuffer();

        data.flip();
        // A header alone is not enough to enter the loop, so it waits for the next read.
        while(data.remaining() > 4) {
            //Get Size of the data
            int size = data.getInt();

            // Also catches a corrupt size before it is used to allocate.
            if (size < 0 || size > data.capacity() - 4) {
                // The frame can never fit into the read buffer - drop the connection
                data.clear();
                cleanUpAndNotify(sock);
                return;
            }

            if(data.remaining() < size) { //Save and go
                // Stepping back over the size lets the next call read this header again.
                data.position(data.position() - 4);
                break; //Break out of the loop
            }

            ByteBuffer dataSlice = ByteBuffer.allocate(size);

            // Narrowing the limit makes put copy exactly size bytes; restoring it keeps the later
            // frames.
            int currLimit = data.limit();
            data.limit(data.position() + size);
            dataSlice.put(data);
            data.limit(currLimit);
            _regMap.get(sock).processData(new APIParser(dataSlice));

        }

        // Moves unread bytes to the front and leaves the buffer in write mode for the next
        // sock.read.
        data.compact();

    }

    /**
     * Used by call in asynchronous mode, while sendBuffer is locked.
     */
    @Override
    protected abstract void asyncWriteToChannel(SocketChannel sock, ByteBuffer writeBuffer);

    /**
     * Called by cleanUpAndNotify for a channel whose callback is not linked up.
     */
    @Override
    public abstract void onClose(SocketChannel sock);





    @Override
    protected void registerPort(int port, UnhandledDataInterface udi) {

    }

    /**
     * Called on the selector thread right after accept, with the id from the counter.
     */
    @Override
    public abstract void onNewConnection(int id, SocketChannel sock);

    /**
     * Does nothing here; run drives accepting.
     */
    @Override
    public void listen() {

    }

    @Override
    public abstract boolean register(int id, UnhandledDataInterface udi);

    /**
     * Receives any throwable that escapes run.
     */
    @Override
    public abstract void onPanicException(Throwable ex);


}
