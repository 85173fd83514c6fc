/*
 * Decodes one received message. The constructor turns the filled buffer to read mode and takes its
 * first int as the command. Each getter then reads the next field from the current position, so
 * fields must be read in the order they were written. A string is an int byte length followed by
 * the bytes in the protocol encoding. A list is an int count followed by that many elements, and
 * rows are a count of string lists.
 */
package lib.API;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import lib.Constants.AppProtocolConstants;

public class APIParser {
	private ByteBuffer _mBuffer;
	private int _mCommand;
	private boolean _mExtractedCommand = false;

	public APIParser(ByteBuffer inBuffer) {
		((Buffer) inBuffer).flip();
		_mBuffer = inBuffer;
		_mCommand = parseCommand();
	}

	private int parseCommand() {
		if (_mExtractedCommand) {
			return -1;
		} else {
			_mExtractedCommand = true;
			return _mBuffer.getInt();
		}
	}

	public int getCommand() {
		return _mCommand;
	}

	public int getInt() {
		return _mBuffer.getInt();
	}

	public String getString() {
		int len = _mBuffer.getInt();
		// A negative length, or one longer than what is left, throws BufferUnderflowException
		// before any array is allocated.
		if (len < 0 || len > _mBuffer.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] strArr = new byte[len];
		_mBuffer.get(strArr);
		try {
			return new String(strArr, AppProtocolConstants.COMM_ENCODING);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public Boolean getBoolean() {
		// Any byte other than 1 reads as false.
		return (_mBuffer.get() == 1);
	}

	public ArrayList<String> getStringList() {
		ArrayList<String> retval = new ArrayList<String>();
		int count = _mBuffer.getInt();
		for (int i = 0; i < count; i++) {
			retval.add(getString());
		}
		return retval;
	}

	public ArrayList<ArrayList<String>> getRowsOfStrings() {
		ArrayList<ArrayList<String>> retval = new ArrayList<ArrayList<String>>();
		int count = _mBuffer.getInt();
		for (int i = 0; i < count; i++) {
			retval.add(getStringList());
		}
		return retval;
	}

	public ArrayList<Integer> getIntegerList() {
		ArrayList<Integer> retval = new ArrayList<Integer>();
		int count = _mBuffer.getInt();
		for (int i = 0; i < count; i++) {
			retval.add(getInt());
		}
		return retval;
	}
}
