package kr.co.Solrerio.FunGolf.plugin.sensor.inbirdie.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import kr.pe.syyeop.android.util.core.SyAndroidUtil;

/**
 * This is the main Bluetooth Serial class. It provides several methods to
 * manage the Bluetooth communication.
 */
public class BluetoothSerial {

    // Message types sent from the SPPService Handler
    protected static final int MESSAGE_STATE_CHANGE = 1;
    protected static final int MESSAGE_READ = 2;
    protected static final int MESSAGE_WRITE = 3;
    protected static final int MESSAGE_DEVICE_INFO = 4;

    // Connection states
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    // Key names received from the SPPService Handler
    protected static final String KEY_DEVICE_NAME = "DEVICE_NAME";
    protected static final String KEY_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    private static final String TAG = "BluetoothSerial";

    // Line separator for the writeln method
    private static final byte[] CRLF = { 13, 10 };

    // Member object for the Bluetooth services
    private SPPService mService;

    private BroadcastReceiver _btScanReceiver;
    private Set<BluetoothDevice> _scanDeviceSet;

    // Name of the connected device
    private String mConnectedDeviceName;
    private String mConnectedDeviceAddress;

    private Set<BluetoothDevice> mPairedDevices;

    // The Handler that gets information back from the SPPService
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_STATE_CHANGE:

                // arg1 holds one of the STATE_ constants.
                switch (msg.arg1) {
                case STATE_CONNECTED:
                    mListener.onBluetoothDeviceConnected(mConnectedDeviceName, mConnectedDeviceAddress);
                    break;
                case STATE_CONNECTING:
                    mListener.onConnectingBluetoothDevice();
                    break;
                case STATE_DISCONNECTED:
                    mListener.onBluetoothDeviceDisconnected();
                    break;
                }
                break;

            case MESSAGE_WRITE:
                byte[] bufferWrite = (byte[]) msg.obj;
                // Written bytes are decoded with the platform default charset only for the
                // callback.
                String messageWrite = new String(bufferWrite);
                mListener.onBluetoothSerialWrite(messageWrite);
                break;

            case MESSAGE_READ:
                byte[] bufferRead = (byte[]) msg.obj;
                mListener.onBluetoothSerialRead(bufferRead);
                break;

            case MESSAGE_DEVICE_INFO:
                // The connected callback reports whatever name and address this message last
                // stored, so this message must come before STATE_CONNECTED for the values to be
                // current.
                mConnectedDeviceName = msg.getData().getString(KEY_DEVICE_NAME);
                mConnectedDeviceAddress = msg.getData().getString(KEY_DEVICE_ADDRESS);
                break;

            }

        }
    };

    private BluetoothSerialListener mListener;
    private BluetoothAdapter mAdapter;

    /**
     * Creates the serial helper with the adapter of the given context.
     */
    public BluetoothSerial(Context mContext, BluetoothSerialListener mListener) {
        // mAdapter stays null on devices without Bluetooth. checkBluetooth reports that to the
        // listener.
        this.mAdapter = getAdapter(mContext);
        this.mListener = mListener;
    }

    public static BluetoothAdapter getAdapter(Context mContext) {
        BluetoothAdapter adapter = null;
        // On API 18 and later the adapter comes from BluetoothManager, which may be unavailable
        // and leave the adapter null.
        if (SyAndroidUtil.isApiLevel18OrLater()) {
            // Android 4.3 and later
            final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                adapter = bluetoothManager.getAdapter();
            }
        } else {
            // Pre Android 4.3
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        return adapter;
    }

    /**
     * Does nothing unless an adapter exists and is enabled. The paired set is a snapshot taken
     * here. The service is created only once, so a uuid passed in a later call is ignored.
     */
    public void setup(String uuid) {
        if (checkBluetooth()) {
            mPairedDevices = mAdapter.getBondedDevices();
            if (mService == null) {
                mService = new SPPService(mHandler, uuid);
            }
        }
    }

    public boolean isBluetoothSupported() {
        return (mAdapter != null);
    }

    public boolean isBluetoothEnabled() {
        // Requires an adapter, so check isBluetoothSupported first.
        return this.mAdapter.isEnabled();
    }

    // Take care. Starts an activity.
    public void enableBluetooth(Activity activity, int resultCode) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // resultCode is used as the request code of startActivityForResult.
        activity.startActivityForResult(intent, resultCode);
    }

    public boolean checkBluetooth() {

        boolean isOK = false;
        if (mAdapter == null) {
            mListener.onBluetoothNotSupported();
        } else if (!mAdapter.isEnabled()) {
            mListener.onBluetoothDisabled();
        } else {
            isOK = true;
        }

        return isOK;
    }

    /**
     * Requires an adapter. A running discovery is cancelled first, and an earlier scan's receiver
     * is unregistered. Bonded devices seed the result set, and one receiver handles both the found
     * and finished broadcasts.
     */
    public void requestScan(Context context) {
        // also cancels a running discovery
        this.stopScan();

        _scanDeviceSet = new HashSet<BluetoothDevice>();
        // 이미 페어링 된 디바이스를 시작부터 가지고 온다.
        _scanDeviceSet.addAll(mAdapter.getBondedDevices());

        _btScanReceiver = createScanReceiver();
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(_btScanReceiver, intentFilter);

        intentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(_btScanReceiver, intentFilter);

        // A discovery that does not start sends no finish broadcast, so the scan ends here, as
        // that broadcast would end it, with the bonded devices.
        if (!mAdapter.startDiscovery()) {
            _btScanReceiver.onReceive(context, new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
    }

    private void stopScan() {
        if (_btScanReceiver != null) {
            // The receiver is unregistered through the listener's context, so that must be the
            // context given to requestScan.
            Context context = mListener.getContext();
            context.unregisterReceiver(_btScanReceiver);
            _btScanReceiver = null;
        }

        if (mAdapter != null) {
            mAdapter.cancelDiscovery();
        }

        _scanDeviceSet = null;
    }

    // Start the service if it is not running
    public void start() {
        // The service is started only from the disconnected state.
        if (mService != null) {
            if (mService.getState() == STATE_DISCONNECTED) {
                mService.start();
            }
        }
    }

    public void connect(String address) {
        BluetoothDevice device = null;
        try {
            device = mAdapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Device not found!");
        }
        if (device != null) {
            connect(device);
        }
    }

    public void connect(BluetoothDevice device) {
        if (mService != null) {
            mService.connect(device);
        }
    }

    /** Write to the connected OutStream. */
    public void write(byte[] data) {
        // Check that we're actually connected before trying anything
        if (mService == null || mService.getState() != STATE_CONNECTED) {
            return;
        }

        mService.write(data);
    }

    /** Write to the connected OutStream. */
    public void write(byte[] data, boolean isCRLF) {
        // CRLF goes out as a separate write, and each write is dropped on its own if the
        // connection is gone.
        write(data);
        if (isCRLF) {
            write(CRLF);
        }
    }

    /** Write to the connected OutStream. */
    public void write(String data, boolean isCRLF) {
        // String data is encoded with the platform default charset.
        write(data.getBytes());
        if (isCRLF) {
            write(CRLF);
        }
    }

    /** Write to the connected OutStream. */
    public void write(String data) {
        write(data.getBytes());
    }

    /** Write to the connected OutStream. Add CRLF. */
    public void writeln(String data) {
        write(data.getBytes());
        write(CRLF);
    }

    /** Stop all Bluetooth Services */
    public void stop() {
        this.stopScan();

        if (mService != null) {
            mService.stop();
        }
    }

    /**
     * Return the current connection state.
     */
    public int getState() {
        // Reports disconnected until setup has created the service.
        return mService == null ? STATE_DISCONNECTED : mService.getState();
    }

    /**
     * Return true if connected to Bluetooth Device.
     */
    public boolean isConnected() {
        return (mService != null && mService.getState() == STATE_CONNECTED);
    }

    /** Return the name of the connected device */
    public String getConnectedDeviceName() {
        return mConnectedDeviceName;
    }

    /** Return the address of the connected device */
    public String getConnectedDeviceAddress() {
        return mConnectedDeviceAddress;
    }

    /** Get paired devices. */
    public Set<BluetoothDevice> getPairedDevices() {
        return mPairedDevices;
    }

    /** Get the names of the paired Bluetooth devices. */
    public String[] getPairedDevicesName() {
        // Returns null until setup has run with Bluetooth enabled.
        String[] pairedDevicesNames = null;
        if (mPairedDevices != null) {
            pairedDevicesNames = new String[mPairedDevices.size()];
            int i = 0;
            for (Iterator<BluetoothDevice> iterator = mPairedDevices.iterator(); iterator.hasNext();) {
                BluetoothDevice device = iterator.next();
                pairedDevicesNames[i++] = device.getName();
            }
        }

        return pairedDevicesNames;
    }

    /** Get the adresses of the paired Bluetooth devices */
    public String[] getPairedDevicesAddress() {
        String[] pairedDevicesAddresses = null;
        if (mPairedDevices != null) {
            pairedDevicesAddresses = new String[mPairedDevices.size()];
            int i = 0;
            for (Iterator<BluetoothDevice> iterator = mPairedDevices.iterator(); iterator.hasNext();) {
                BluetoothDevice device = iterator.next();
                pairedDevicesAddresses[i++] = device.getAddress();
            }
        }

        return pairedDevicesAddresses;
    }

    /** Get the name of the local Bluetooth adapter */
    public String getLocalAdapterName() {
        return mAdapter.getName();
    }

    private BroadcastReceiver createScanReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Bonded devices were already added when the scan started.
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        _scanDeviceSet.add(device);
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    if (mListener != null) {
                        // The set is delivered before stopScan clears the field, so the listener
                        // keeps its own reference.
                        mListener.onFinishScanDevice(_scanDeviceSet);
                    }
                    // 더 이상 스캔이 의미가 없으므로 종료한다.
                    stopScan();
                }
            }
        };
    }

}
