/*
 * Packs one outgoing protocol message into a buffer. The constructor writes the command as a
 * 4-byte int, each add appends a value chosen by its runtime type, and build returns the buffer. A
 * list becomes an int count followed by each element, written through add again, so nested lists
 * nest the same way.
 */
package lib.API;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import lib.Constants.AppProtocolConstants;
import lib.Util.Logger;
import lib.deck.Card;

public class APIBuilder {
    /**
     * A message longer than 2048 bytes throws BufferOverflowException on the put that crosses the
     * limit.
     */
    private ByteBuffer _mAPIBuffer = ByteBuffer.allocate(2048);

    public APIBuilder(int command) {
        _mAPIBuffer.putInt(command);
    }

    /**
     * The buffer comes back unflipped, with its position just past the last value written.
     */
    public ByteBuffer build() {
        return _mAPIBuffer;
    }

    private void addInt(Integer n) {
        _mAPIBuffer.putInt(n);
    }
	
	private void addBoolean(Boolean b) {
		_mAPIBuffer.put( b ? (byte)1 : 0);
	}

    /**
     * A string goes out as its byte-length int, then the encoded bytes; on an encoding error
     * nothing is written.
     */
    private void addString(String s) {
        try {
            byte[] nBuf = s.getBytes(AppProtocolConstants.COMM_ENCODING);
            _mAPIBuffer.putInt(nBuf.length);
            _mAPIBuffer.put(nBuf);
        } catch (UnsupportedEncodingException e) {
            Logger.log(e);
        }
    }

    /**
     * A value of any other type, null included, adds no bytes.
     */
    public APIBuilder add(Object obj) {
	    if(obj instanceof ArrayList){
		    addArrayList((ArrayList)obj);
	    }

	    if(obj instanceof Card){
		    addInt(((Card)obj).getCard());
	    }
		
        if(obj instanceof Integer){
            addInt((Integer)obj);
        }

        if(obj instanceof String){
            addString((String)obj);
        }
		
		if(obj instanceof Boolean){
			addBoolean((Boolean)obj);
		}
		
        return this;
    }

    private APIBuilder addArrayList(ArrayList<?> arr) {
        _mAPIBuffer.putInt(arr.size());
		
        for(int i=0;i<arr.size();i++){
            add(arr.get(i));
        }

        return this;
    }
}
