package lib;

import java.nio.ByteBuffer;

import lib.API.APIParser;

/**
 * Hooks the transport layer calls for parsed data, read buffers, errors and drops.
 */
public interface DataCallBackInterface {
	
	//Call back data received
	public abstract void processData(APIParser detail);
	
	//Call back to fill buffers
	public abstract ByteBuffer getReadBuffer();
	
	//Call back for exceptions
	public abstract void onPanicException(Throwable e);
	
	/**
	 * Lets the transport ask whether the link counts as live.
	 */
	public abstract boolean isLinkedUp();
	
	public void droppedConnection();
}
