package lib.Communication;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

import lib.API.APIBuilder;
import lib.DataCallBackInterface;
import lib.UnhandledDataInterface;
import lib.Util.Logger;

public class ClientSession extends Transport {

	private boolean _mServerStop = false;

	private SocketChannel _clientSocket;

	private ConnectClient connectClient;
	private Object syncObject = new Object();

	// Connection status
	private boolean connectionStatus = false;

	@Override
	protected void asyncWriteToChannel(SocketChannel _dstChannel,
			ByteBuffer sendBuffer) {
		// Async writes go to the ConnectClient thread instead of being written on the caller's
		// thread.
		connectClient.sendAsynchronousMessage(_dstChannel, sendBuffer);
	}

	@Override
	public boolean register(int port, UnhandledDataInterface inter) {
		return false;
	}

	@Override
	public void onPanicException(Throwable ex) {
		if (connectClient != null) {
			connectClient.onPanicException(ex);
		}
	}

	/**
	 * Connect and return connection status
	 */
	public boolean connect(String server, int port, DataCallBackInterface inter) {
		// The connect attempt runs on ConnectClient, and this thread blocks on its monitor. The
		// result is whatever onConnectSuccess or onConnectFailure last stored. The attempt starts
		// under the monitor, so its notify cannot come before this thread waits.
		connectClient = new ConnectClient(this);
		synchronized (connectClient) {
			connectClient.connect(server, port, inter);
			try {
				connectClient.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return connectionStatus;
	}

	private void onConnectSuccess(DataCallBackInterface _mBackInterface) {
		// connect() is woken before the socket is registered with the selector, so reads can start
		// slightly after connect() returns.
		synchronized (connectClient) {
			connectionStatus = true;
			connectClient.notifyAll();
		}
		try {
			registerChannel(
					_clientSocket,
					((InetSocketAddress) _clientSocket.getLocalAddress())
							.getPort(), _mBackInterface);
		} catch (IOException e) {
			Logger.log(e);
		}
	}

	private void onConnectFailure() {
		synchronized (connectClient) {
			connectionStatus = false;
			connectClient.notifyAll();
		}
	}

	@Override
	public void onNewConnection(int connectionUID, SocketChannel newChannel) {

	}

	public void call(APIBuilder inParser) {
		// Calls made before a successful connect, or after a failed one, are dropped without
		// notice.
		if (connectionStatus) {
			call(inParser, _clientSocket);
		}
	}

	@Override
	public void onClose(SocketChannel channel) {

	}

	private class ConnectClient extends Thread {
		private SocketChannel _dstChannel;
		private String _serverAddr;
		private int _serverPort;
		private LinkedList<ByteBuffer> sendMessages = new LinkedList<ByteBuffer>();
		private DataCallBackInterface _mBackInterface;
		private ClientSession _mCallBack;

		public ConnectClient(ClientSession _callBack) {
			_mCallBack = _callBack;
		}

		public void connect(String _serverAddr, int _serverPort,
				DataCallBackInterface _mBackInterface) {
			this._serverAddr = _serverAddr;
			this._serverPort = _serverPort;
			this._mBackInterface = _mBackInterface;
			this.start();
		}

		public void onPanicException(Throwable ex) {
			_mBackInterface.onPanicException(ex);
		}

		public void sendAsynchronousMessage(SocketChannel _dstChannel,
				ByteBuffer _sendBuffer) {
			// Each frame is queued as a copy, since the caller refills its buffer for the next
			// message; the thread writes them in order.
			synchronized (syncObject) {
				this._dstChannel = _dstChannel;
				ByteBuffer frame = _sendBuffer.duplicate();
				((Buffer) frame).flip();
				sendMessages.add(ByteBuffer.allocate(frame.remaining()).put(frame));
				syncObject.notifyAll();
			}
		}

		public void run() {
			try {
				InetSocketAddress socketAddr = new InetSocketAddress(
						_serverAddr, _serverPort);
				// This is a blocking open; the channel is only made non-blocking when
				// onConnectSuccess registers it.
				_clientSocket = SocketChannel.open(socketAddr);
				_mCallBack.onConnectSuccess(_mBackInterface);
				connectionStatus = true;
			} catch (IOException e) {
				_mCallBack.onConnectFailure();
				return;
			}
			synchronized (connectClient) {
				connectClient.notifyAll();
			}
			if (!connectionStatus) {
				// We failed to connect. Just exit
				return;
			}
			// Writes the queued messages in order, waiting while none is queued. An interrupt ends
			// the loop.
			while (!_mServerStop) {
				synchronized (syncObject) {
					try {
						while (sendMessages.isEmpty()) {
							syncObject.wait();
						}
					} catch (InterruptedException e) {
						System.out.println("Client thread interrupted. Exiting");
						return;
					}
					writeToChannel(_dstChannel, sendMessages.poll());
				}
			}
		}
	}
}
