package kr.co.Solrerio.FunGolf.plugin.sensor.inbirdie.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Holds one SPP (RFCOMM) link to a device, always as the client. The socket connects and reads on
 * a worker thread; everything is reported to BluetoothSerial's Handler: STATE_CHANGE on each
 * change, DEVICE_INFO before STATE_CONNECTED, READ with exactly the bytes read, WRITE with the
 * bytes written.
 */
public class SPPService {
    private static final String TAG = "SPPService";

    private final Handler mHandler;
    private final UUID mUuid;
    private volatile int mState = BluetoothSerial.STATE_DISCONNECTED;
    // The worker of the current link; null while disconnected.
    private LinkThread mLink;

    public SPPService(Handler handler, String uuid) {
        mHandler = handler;
        mUuid = UUID.fromString(uuid);
    }

    public int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(BluetoothSerial.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /** This side only connects as a client, so there is nothing to listen for. */
    public void start() {
    }

    /** Drops any earlier link, then connects to the device in the background. */
    public synchronized void connect(BluetoothDevice device) {
        cancelLink();
        mLink = new LinkThread(device);
        setState(BluetoothSerial.STATE_CONNECTING);
        mLink.start();
    }

    public void write(byte[] data) {
        final LinkThread link;
        synchronized (this) {
            if (mState != BluetoothSerial.STATE_CONNECTED || data == null) {
                return;
            }
            link = mLink;
        }
        link.write(data);
    }

    public synchronized void stop() {
        cancelLink();
        if (mState != BluetoothSerial.STATE_DISCONNECTED) {
            setState(BluetoothSerial.STATE_DISCONNECTED);
        }
    }

    private void cancelLink() {
        if (mLink != null) {
            mLink.close();
            mLink = null;
        }
    }

    /** The link failed or was lost: reported only if it is still the current one. */
    private synchronized void linkEnded(LinkThread link) {
        if (mLink == link) {
            mLink = null;
            setState(BluetoothSerial.STATE_DISCONNECTED);
        }
    }

    private class LinkThread extends Thread {
        private final BluetoothDevice mDevice;
        private volatile BluetoothSocket mSocket;
        private OutputStream mOut;

        LinkThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            final InputStream in;
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(mUuid);
                final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    // Discovery slows a connection down.
                    adapter.cancelDiscovery();
                }
                mSocket.connect();
                in = mSocket.getInputStream();
                mOut = mSocket.getOutputStream();
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "connect failed", e);
                close();
                linkEnded(this);
                return;
            }
            synchronized (SPPService.this) {
                if (mLink != this) {
                    close();
                    return;
                }
                final Message msg = mHandler.obtainMessage(BluetoothSerial.MESSAGE_DEVICE_INFO);
                final Bundle bundle = new Bundle();
                bundle.putString(BluetoothSerial.KEY_DEVICE_NAME, mDevice.getName());
                bundle.putString(BluetoothSerial.KEY_DEVICE_ADDRESS, mDevice.getAddress());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                setState(BluetoothSerial.STATE_CONNECTED);
            }
            final byte[] buffer = new byte[1024];
            try {
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    synchronized (SPPService.this) {
                        if (mLink != this) {
                            return;
                        }
                        if (n > 0) {
                            mHandler.obtainMessage(BluetoothSerial.MESSAGE_READ, n, -1, Arrays.copyOf(buffer, n)).sendToTarget();
                        }
                    }
                }
            } catch (IOException e) {
                Log.i(TAG, "link lost: " + e.getMessage());
            }
            close();
            linkEnded(this);
        }

        synchronized void write(byte[] data) {
            try {
                mOut.write(data);
                mOut.flush();
                mHandler.obtainMessage(BluetoothSerial.MESSAGE_WRITE, -1, -1, data).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
                close();
                linkEnded(this);
            }
        }

        /** Closing the socket ends a blocked connect or read; the interrupt ends a read that the
         * close alone does not wake. */
        void close() {
            interrupt();
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "close failed", e);
            }
        }
    }
}
