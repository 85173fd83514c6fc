/*
 * Maps each listening port to an UnhandledDataInterface handler on top of the selector transport.
 * register binds a non-blocking listener on the port and records the handler. It returns false for
 * a port already taken or when binding fails. New and closed connections go to the handler of the
 * local port the channel was accepted on, and a panic is passed to every registered handler.
 * Writes go straight to the channel even when asynchronous mode is set.
 */
package lib.Communication;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lib.UnhandledDataInterface;
import lib.Util.Logger;

public class ServerSession extends Transport {

	private HashMap<Integer, UnhandledDataInterface> _mConnInterface = new HashMap<Integer, UnhandledDataInterface>();

	@Override
	public void onClose(SocketChannel channel) {
		int port;
		try {
			port = ((InetSocketAddress) channel.getLocalAddress()).getPort();
		} catch (IOException e) {
			Logger.log(e);
			return;
		}
		// A channel whose local port has no handler is left in the connection map.
		if (!_mConnInterface.containsKey(port)) {
			return;
		}
		UnhandledDataInterface _mVal = _mConnInterface.get(port);
		// Finds the connection ID by channel identity, tells the handler to drop that ID, and
		// removes the entry; only the first match is handled.
		Iterator<Map.Entry<Integer, SocketChannel>> iter = getMapIterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, SocketChannel> temp = iter.next();
			if (temp.getValue() == channel) {
				if (_mVal != null) {
					_mVal.deleteConnection(temp.getKey());
				}
				removeMapEntry(temp.getKey());
				break;
			}
		}
	}

	@Override
	public void onNewConnection(int connectionId, SocketChannel _newConnChannel) {
		int port;
		try {
			port = ((InetSocketAddress) _newConnChannel.getLocalAddress()).getPort();
		} catch (IOException e) {
			Logger.log(e);
			return;
		}
		if (!_mConnInterface.containsKey(port)) {
			return;
		}
		UnhandledDataInterface _mVal = _mConnInterface.get(port);
		_mVal.newConnection(connectionId, port);
	}
	
	@Override
	protected void asyncWriteToChannel(SocketChannel _dstChannel,
			ByteBuffer sendBuffer) {
		writeToChannel(_dstChannel, sendBuffer);
	}

	@Override
	public void onPanicException(Throwable ex) {
		Iterator<Integer> iface = _mConnInterface.keySet().iterator();
		while (iface.hasNext()) {
			UnhandledDataInterface _mInt = _mConnInterface.get(iface.next());
			_mInt.onPanicException(ex);
		}
	}

	@Override
	public boolean register(int port, UnhandledDataInterface inter) {
		if (_mConnInterface.containsKey(port)) {
			return false;
		}
		// The handler is stored only after the bind succeeds, so a port that failed can be
		// registered again.
		try {
			registerChannel(ServerSocketChannel.open(), port);
			_mConnInterface.put(port, inter);
		} catch (IOException e) {
			Logger.log(e);
			return false;
		}
		return true;
	}
}
