/*
 * Runs one selector thread, started by the constructor, that accepts connections on registered
 * listeners and reads from registered sockets. Accepted channels get increasing connection IDs
 * from 0 in _mSockMap, and subclasses learn of them through onNewConnection. _regMap links each
 * socket to the DataCallBackInterface that owns its read buffer and receives each decoded message.
 * Outgoing payloads are framed as a 4-byte length plus the bytes, then written directly or handed
 * to the subclass's asynchronous writer. A failed or closed channel is cancelled and, if it has a
 * callback, reported as a dropped link or through onClose.
 */
package lib.Communication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import lib.API.APIBuilder;
import lib.API.APIParser;
import lib.DataCallBackInterface;
import lib.UnhandledDataInterface;
import lib.Util.Logger;

public abstract class Transport extends Thread {
	private enum WRITE_TYPE {
		MODE_ASYNCHRONOUS, MODE_SYNCHRONOUS
	};

	private Selector selector = null;
	/**
	 * The selector thread waits on this until the first channel is registered; both
	 * registerChannel methods notify it.
	 */
	private Object _startObject = new Object();
	private boolean _serverClose = false;
	/**
	 * Last connection ID handed out; starting at -1 makes the first accepted connection ID 0.
	 */
	private Integer numConnections = -1;
	private Object _connObject = new Object();
	/**
	 * Channel just accepted, set in the accept branch and read by registerAndCallBack while
	 * _connObject is held.
	 */
	private SocketChannel _newConnChannel;
	/**
	 * Held both while a channel is read and while a connection is closed, so one cannot happen in
	 * the middle of the other.
	 */
	private Object writeSyncObject = new Object();
	private Object exitSyncObject = new Object();
	/**
	 * Shared outgoing frame buffer, taken by one call at a time. It holds the 4-byte length plus
	 * the largest payload APIBuilder writes (2048 bytes).
	 */
	private ByteBuffer sendBuffer = ByteBuffer.allocate(4 + 2048);
	/**
	 * Synchronous by default; setAsynchronousWrite makes call hand frames to asyncWriteToChannel
	 * instead.
	 */
	private WRITE_TYPE _mWriteType = WRITE_TYPE.MODE_SYNCHRONOUS;

	// Connection ID -> socket channel
	private HashMap<Integer, SocketChannel> _mSockMap = new HashMap<Integer, SocketChannel>();
	// Socket channel -> data callback
	private HashMap<SocketChannel, DataCallBackInterface> _regMap = new HashMap<SocketChannel, DataCallBackInterface>();

	protected void registerPort(int port, UnhandledDataInterface inter) {

	}

	/**
	 * The thread starts at once; if the selector cannot be opened, the error is logged and the
	 * thread is not started.
	 */
	protected Transport() {
		try {
			selector = Selector.open();
			this.start();
		} catch (IOException e) {
			Logger.log(e);
			return;
		}
	}

	public abstract void onClose(SocketChannel sock);

	public void listen() {

	}

	public void allConnectionsDone() {
		synchronized (_connObject) {
			_connObject.notifyAll();
		}
	}

	protected Iterator<Map.Entry<Integer, SocketChannel>> getMapIterator() {
		return _mSockMap.entrySet().iterator();
	}

	protected void removeMapEntry(int key) {
		_mSockMap.remove(key);
	}

	protected Selector getSelector() {
		return selector;
	}

	/**
	 * Binds the listener to the port on the wildcard address, makes it non-blocking and registers
	 * it for accepts.
	 */
	protected void registerChannel(ServerSocketChannel inSocket, int port)
			throws IOException {
		InetSocketAddress listenAddr = new InetSocketAddress(port);
		inSocket.bind(listenAddr);
		inSocket.configureBlocking(false);
		inSocket.register(selector, SelectionKey.OP_ACCEPT);
		// A select already in progress does not see the new key until it is woken
		selector.wakeup();
		// The transport thread might be waiting on _startObject
		synchronized (_startObject) {
			_startObject.notifyAll();
		}
	}

	/**
	 * Registers a connected socket for reads and links it to the callback whose read buffer will
	 * collect its data.
	 */
	protected void registerChannel(SocketChannel inSocket, int port,
			DataCallBackInterface backInterface) throws IOException {
		inSocket.configureBlocking(false);
		inSocket.register(selector, SelectionKey.OP_READ);
		_regMap.put(inSocket, backInterface);
		// The transport thread might be waiting on _startObject
		synchronized (_startObject) {
			_startObject.notifyAll();
		}
	}

	public void setAsynchronousWrite() {
		_mWriteType = WRITE_TYPE.MODE_ASYNCHRONOUS;
	}

	public abstract boolean register(int port, UnhandledDataInterface inter);

	/**
	 * Gives the accepted channel the next ID, stores it and tells the subclass; after IDs 0 and 1,
	 * the next is 2.
	 */
	public void registerAndCallBack(int port) {
		numConnections += 1;
		_mSockMap.put(numConnections, _newConnChannel);
		onNewConnection(numConnections, _newConnChannel);
	}

	public abstract void onNewConnection(int ConnectionUID, SocketChannel channel);

	/**
	 * The read branch only reads channels present in _regMap, so data on a connection waits until
	 * a callback is linked here.
	 */
	public void registerCallBack(int connUID, DataCallBackInterface _backData) {
		_regMap.put(_mSockMap.get(connUID), _backData);
	}

	public void deRegisterCallBack(int connUID) {
		if (_mSockMap.containsKey(connUID)) {
			_regMap.remove(_mSockMap.get(connUID));
		}
	}

	public boolean isConnectionAlive(int connUID) {
		return true;
	}

	/**
	 * Returns the remote IP of the connection, or null when the ID is unknown or the address
	 * cannot be read.
	 */
	public InetAddress getChannel(int connID) {
		if (_mSockMap.containsKey(connID)) {
			try {
				return ((InetSocketAddress) _mSockMap.get(connID)
						.getRemoteAddress()).getAddress();
			} catch (IOException e) {
				Logger.log(e);
			}
		}
		return null;
	}

	/**
	 * Cancels the key and drops the ID under both locks, then closes the channel; its callback in
	 * _regMap is neither removed nor notified here.
	 */
	public void closeClientConnection(int connID) {
		synchronized (writeSyncObject) {
			SocketChannel channel = _mSockMap.get(connID);
			if (channel != null) {
				synchronized (exitSyncObject) {
					if (channel.keyFor(selector) != null) {
						channel.keyFor(selector).cancel();
					}
					_mSockMap.remove(connID);
				}
				try {
					channel.close();
				} catch (IOException e) {
					Logger.log(e);
				}
			}
		}
	}

	/**
	 * Only a channel with a callback is closed and reported. A callback still linked up gets
	 * droppedConnection; otherwise the subclass's onClose runs. The callback is removed first, so
	 * a second call for the same channel only cancels the key.
	 */
	private void cleanUpAndNotify(SocketChannel channel) {
		if (channel.keyFor(selector) != null) {
			channel.keyFor(selector).cancel();
		}
		if (_regMap.containsKey(channel)) {
			DataCallBackInterface back = _regMap.get(channel);
			_regMap.remove(channel);
			if (back.isLinkedUp()) {
				back.droppedConnection();
			} else {
				onClose(channel);
			}
			try {
				channel.close();
			} catch (IOException e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * The interrupt ends a wait for the first registration and makes a blocked select return; the
	 * flag then stops the loop after the current pass.
	 */
	public void shutdown() {
		_serverClose = true;
		this.interrupt();
	}

	@Override
	public void run() {
		this.setName("Transport_Layer");
		// Any exception escaping the loop reaches the subclass's onPanicException.
		this.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread arg0, Throwable ex) {
				onPanicException(ex);
			}
		});
		synchronized (_startObject) {
			// No select happens until at least one channel is registered.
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
				selector.select();
			} catch (IOException e) {
				Logger.log(e);
			}
			Set<SelectionKey> keys = selector.selectedKeys();
			Iterator<SelectionKey> iter = keys.iterator();
			while (iter.hasNext()) {
				SelectionKey key = iter.next();
				// A handled key leaves the selected set, so the next select reports only new events
				iter.remove();
				if (!key.isValid()) {
					continue;
				} else if (key.isAcceptable()) {
					ServerSocketChannel _newServerChannel = (ServerSocketChannel) key
							.channel();
					try {
						synchronized (_connObject) {
							// accept can return null when no connection is pending. The new
							// channel is registered for reads before its ID is handed out.
							_newConnChannel = _newServerChannel.accept();

							if (_newConnChannel != null) {
								_newConnChannel.configureBlocking(false);
								_newConnChannel.register(selector,
										SelectionKey.OP_READ);
								registerAndCallBack(((InetSocketAddress)
										_newServerChannel.getLocalAddress()).getPort());
							}
						}
					} catch (IOException e) {
						Logger.log(e);
					}
					continue;
				} else if (key.isReadable()) {
					// len stays 0 when the channel has no callback, so nothing is read and the
					// channel is not closed.
					int len = 0;
					SocketChannel channel = (SocketChannel) key.channel();
					try {
						// Verify, there aren't any pending writes
						synchronized (writeSyncObject) {
							// What if it is synchronized write?
							if (_regMap.containsKey(channel)) {
								// Reading into the callback's own buffer keeps any partial message
								// from an earlier read ahead of the new bytes.
								len = channel.read(_regMap.get(channel)
										.getReadBuffer());
								if (len > 0) {
									processInMsg(channel);
								}
							}
						}
					} catch (IOException e1) {
						Logger.log(e1);
						SelectionKey channelKey = channel.keyFor(selector);
						if (channelKey != null) {
							channelKey.cancel();
						}
						cleanUpAndNotify(channel);
						continue;
					}
					// A read of -1 means the peer closed its end.
					if (len == -1) {
						SelectionKey channelKey = channel.keyFor(selector);
						if (channelKey != null) {
							channelKey.cancel();
						}
						cleanUpAndNotify(channel);
					}
				}
			}
		}
	}

	/**
	 * An unknown ID gives a null channel, which a synchronous write skips.
	 */
	public void call(int inConn, APIBuilder inParser) {
		call(inParser, _mSockMap.get(inConn));
	}

	protected void writeToChannel(SocketChannel _channel, ByteBuffer buffer) {
		try {
			// The buffer is expected in write mode; flip exposes what was put. A null channel or
			// an empty buffer is skipped. A non-blocking channel may take only part of a write, so
			// the rest is written until the whole frame is out.
			if (_channel != null && (buffer.position() > 0)) {
				((Buffer) buffer).flip();
				while (buffer.hasRemaining()) {
					_channel.write(buffer);
				}
			} else {
				System.out.println("Skipping a write to");
			}
		} catch (IOException e) {
			// A failed write closes the channel and reports it.
			Thread.yield();
			cleanUpAndNotify(_channel);
		}
	}

	/**
	 * For example, a 10-byte payload becomes the int 10 followed by those 10 bytes, 14 bytes in
	 * sendBuffer.
	 */
	protected void call(APIBuilder inBuilder, SocketChannel _channel) {
		ByteBuffer buffer = inBuilder.build();
		// One call at a time fills and writes the shared sendBuffer.
		synchronized (sendBuffer) {
			((Buffer) sendBuffer).clear();
			((Buffer) buffer).flip();
			int size = buffer.remaining();
			sendBuffer.putInt(size);
			sendBuffer.put(buffer);

			if (_mWriteType == WRITE_TYPE.MODE_ASYNCHRONOUS) {
				// Async mode passes the shared sendBuffer; the writer keeps a copy of the frame.
				asyncWriteToChannel(_channel, sendBuffer);
			} else {
				writeToChannel(_channel, sendBuffer);
			}
		}
	}

	protected abstract void asyncWriteToChannel(SocketChannel _channel,
			ByteBuffer sendBuffer);

	public abstract void onPanicException(Throwable ex);

	// Splits the read buffer into length-prefixed messages and dispatches
	// each complete one; a partial message is kept for the next read.
	private void processInMsg(SocketChannel sock) {
		if (!_regMap.containsKey(sock)) {
			return;
		}
		ByteBuffer buffer = _regMap.get(sock).getReadBuffer();
		((Buffer) buffer).flip();
		// More than 4 bytes are needed. A lone header, even one announcing a zero-length message,
		// waits for more data.
		while (buffer.remaining() > 4) {
			int messageLength = buffer.getInt();
			if (messageLength < 0) {
				cleanUpAndNotify(sock);
				return;
			}
			// For an incomplete body, the position moves back over the header so it is read again
			// once the rest arrives. For example, a header of 20 with 12 bytes after it keeps all
			// 16 bytes.
			if (buffer.remaining() < messageLength) {
				((Buffer) buffer).position(buffer.position() - 4);
				break;
			}
			ByteBuffer tmp = ByteBuffer.allocate(messageLength);
			int oldLimit = buffer.limit();
			((Buffer) buffer).limit(buffer.position() + messageLength);
			tmp.put(buffer);
			((Buffer) buffer).limit(oldLimit);

			// APIParser flips tmp, whose position is at its end after put, so the whole message is
			// readable and its first int becomes the command.
			APIParser p = new APIParser(tmp);
			_regMap.get(sock).processData(p);
		}
		// compact moves the unread bytes to the front and leaves the buffer in write mode for the
		// next channel read.
		buffer.compact();
	}
}
