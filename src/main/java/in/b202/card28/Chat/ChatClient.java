/*
 * A worker thread sends or receives one whole audio file over UDP with a server, one request at a
 * time. sendAudioData and receiveAudioData store a mode, file path and port under syncObject and
 * wake run, which carries out the request and then clears the mode. A send announces CHAT_SENDER,
 * waits for a CHAT_READY reply, sends the file length as 8 bytes, then sends the file in chunks of
 * at most CHAT_BUFSIZE bytes. A receive announces CHAT_RECEIVER, reads the 8-byte length, writes
 * incoming datagrams to the file until that many bytes have arrived, then passes the path to the
 * callback. Only the callback constructor opens a socket and starts the thread.
 */
package in.b202.card28.Chat;

import android.util.Log;

import in.b202.card28.Interfaces.AudioReceive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import lib.Constants.AppProtocolConstants;
import lib.Util.ByteUtils;

public class ChatClient extends Thread {
    /**
     * Opened once by the callback constructor and reused for every request; a send connects it and
     * disconnects it again on every exit.
     */
    private DatagramSocket _mSocket;
    private AudioReceive _mCallBack;
    private String _mServerAddress;
    private int _serverPort;
    private String _mAudioFile;
    /**
     * Guards the mode, file path and port shared between request callers and the run thread.
     */
    private final Object syncObject = new Object();
    private boolean shutdown = false;
    /**
     * Null means idle; the request methods set it, and run clears it after each request.
     */
    private CHAT_MODE _mChatMode;

    private enum CHAT_MODE {
        SENDER,
        RECEIVER
    }

    /**
     * If the socket cannot be opened, the error is printed and the field stays null. The thread
     * starts last, so every field is set before run can read it.
     */
    public ChatClient(AudioReceive callback, String addr) {
        _mServerAddress = addr;

        try {
            _mSocket = new DatagramSocket();
        } catch (IOException e) {
            e.printStackTrace();
        }

        _mCallBack = callback;

        start();
    }

    /**
     * Sets only the address and port; no socket, callback or thread is created.
     */
    public ChatClient(String addr, int port) {
        _mServerAddress = addr;
        _serverPort = port;
    }

    @Override
    public void run() {
        while (!shutdown) {

            // run holds this lock for the whole transfer, since wait releases it only while idle,
            // so a request call blocks until the current transfer ends.
            synchronized (syncObject) {
                try {
                    // Waits until a request sets a mode; a request made before this wait is kept
                    // and run at once.
                    while (_mChatMode == null)
                        syncObject.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt goes back to the top of the loop and waits again.
                    continue;
                }

                FileInputStream inputStream;

                int totalBytesRead = 0;

                switch (_mChatMode) {
                    case SENDER:
                        try {
                            // Connecting limits the socket to the server's address and port for
                            // this send.
                            _mSocket.connect(InetAddress.getByName(_mServerAddress), _serverPort);
                            File inputFile = new File(_mAudioFile);

                            long totalBytes = inputFile.length();
                            // Announces this client as the sender of a recording.
                            byte[] modeBytes = ByteUtils.longToBytes(AppProtocolConstants.CHAT_SENDER);
                            DatagramPacket modePacket = new DatagramPacket(modeBytes, modeBytes.length);
                            modePacket.setAddress(InetAddress.getByName(_mServerAddress));
                            modePacket.setPort(_serverPort);
                            _mSocket.send(modePacket);
                            // The reply is read into the same 8-byte array that held the
                            // announcement, overwriting it.
                            DatagramPacket ack = new DatagramPacket(modeBytes, modeBytes.length);
                            // If no reply comes within the timeout, receive throws an IOException,
                            // which the catch below handles by disconnecting.
                            _mSocket.setSoTimeout(AppProtocolConstants.CLIENT_SIDE_SENDER_TIMEOUT);
                            _mSocket.receive(ack);
                            // The server acknowledges with CHAT_READY; anything else ends this send
                            if (ByteUtils.bytesToLong(ack.getData()) != AppProtocolConstants.CHAT_READY) {
                                _mSocket.disconnect();
                                break;
                            }

                            // The header is the file length measured before sending. For example,
                            // with a 1024-byte CHAT_BUFSIZE, a 2500-byte file goes as chunks of
                            // 1024, 1024 and 452 bytes.
                            byte[] numTimes = ByteUtils.longToBytes(totalBytes);
                            DatagramPacket packet = new DatagramPacket(numTimes, numTimes.length);
                            _mSocket.send(packet);
                            inputStream = new FileInputStream(inputFile);
                            totalBytesRead = 0;
                            int bytesRead = 0;
                            byte[] data = new byte[AppProtocolConstants.CHAT_BUFSIZE];
                            while ((bytesRead = inputStream.read(data)) != -1) {
                                // Stops once the announced length has been sent, even if the file
                                // has grown since it was measured. An empty file has length 0, and
                                // its first read already returns -1.
                                if (totalBytesRead >= totalBytes)
                                    break;
                                DatagramPacket dataPacket = new DatagramPacket(data, bytesRead);
                                _mSocket.send(dataPacket);
                                totalBytesRead += bytesRead;
                            }
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            _mSocket.disconnect();
                            break;
                        }
                        _mSocket.disconnect();
                        break;
                    case RECEIVER:
                        // Announces this client as a receiver; each data packet is read into a
                        // CHAT_BUFSIZE buffer, so longer datagrams are cut.
                        byte[] modeBytes = ByteUtils.longToBytes(AppProtocolConstants.CHAT_RECEIVER);
                        DatagramPacket modePacket = new DatagramPacket(modeBytes, modeBytes.length);
                        // An unknown host ends this request before anything is sent.
                        try {
                            modePacket.setAddress(InetAddress.getByName(_mServerAddress));
                            modePacket.setPort(_serverPort);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                            break;
                        }

                        try {
                            _mSocket.send(modePacket);
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }

                        // Eight bytes, the size of the length header.
                        byte[] numberOfBytes = new byte[8];
                        DatagramPacket packet = new DatagramPacket(numberOfBytes, numberOfBytes.length);
                        byte[] data = new byte[AppProtocolConstants.CHAT_BUFSIZE];
                        DatagramPacket dataPacket = new DatagramPacket(data, data.length);

                        try {
                            Log.i("Receive", "Waiting to receive");
                            // Waits at most 10 seconds for the length header and for each data
                            // packet, so a lost datagram ends the transfer.
                            _mSocket.setSoTimeout(AppProtocolConstants.CLIENT_SIDE_RECEIVER_TIMEOUT);
                            _mSocket.receive(packet);
                            _mSocket.setSoTimeout(AppProtocolConstants.CLIENT_SIDE_RECEIVER_TIMEOUT);
                            // The header is decoded back to the byte count that the sender
                            // announced.
                            long totalBytes = ByteUtils.bytesToLong(packet.getData());
                            Log.i("Receive", String.valueOf(totalBytes));
                            totalBytesRead = 0;
                            int bytesRead = 0;
                            // Creates or overwrites the target file before any data is read.
                            FileOutputStream outputStream = new FileOutputStream(_mAudioFile);
                            // Ends when the announced byte count is reached; a lost datagram
                            // times out, since getLength never returns -1.
                            while (true) {
                                _mSocket.receive(dataPacket);
                                Log.i("Receive", ".");
                                bytesRead = dataPacket.getLength();
                                // The bytes are written before the count is checked, so the last
                                // datagram is kept in full even if it goes past the announced
                                // length.
                                outputStream.write(dataPacket.getData(), 0, bytesRead);
                                if (bytesRead == -1)
                                    break;
                                totalBytesRead += bytesRead;
                                if (totalBytesRead >= totalBytes)
                                    break;
                            }
                            Log.i("Receive", "Got " + totalBytesRead + " bytes");
                            outputStream.flush();
                            outputStream.close();
                            // Runs on this worker thread, after the file has been flushed and
                            // closed.
                            _mCallBack.onCompletion(_mAudioFile);
                        } catch (IOException e) {
                            // A timeout or other error ends the request without calling the
                            // callback, and the partly written file is left as it is.
                            e.printStackTrace();
                        }
                        break;
                }
                // The request is done; the next wait is for a new one.
                _mChatMode = null;
            }
        }
    }

    /**
     * A second request made before run picks up the first one overwrites its mode, file and port.
     */
    public void sendAudioData(String audioFile, int port) {
        synchronized (syncObject) {
            _mChatMode = CHAT_MODE.SENDER;
            _mAudioFile = audioFile;
            _serverPort = port;
            syncObject.notifyAll();
        }
    }

    /**
     * The path names where the received bytes are written, and the callback later gets the same
     * path.
     */
    public void receiveAudioData(String audioFile, int port) {
        synchronized (syncObject) {
            _mChatMode = CHAT_MODE.RECEIVER;
            _mAudioFile = audioFile;
            _serverPort = port;
            syncObject.notifyAll();
        }
    }
}
