/*
 * Process-wide manager for the link to an Inbirdie sensor over Bluetooth serial. start() checks
 * the adapter, then selectDevice() looks for paired devices with the exact name "Inbirdie". If
 * none are found, it asks for a scan, and the scan result comes back through onFinishScanDevice
 * into selectDevice() again. Once connected, incoming bytes are sent to the shared packet parser,
 * and each parsed packet is fanned out to the data listeners. The optional packet and log lists
 * record traffic for later inspection.
 */
package kr.co.Solrerio.FunGolf.plugin.sensor.inbirdie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kr.co.Solrerio.FunGolf.plugin.common.EtcHelper;
import kr.co.Solrerio.FunGolf.plugin.sensor.inbirdie.bluetooth.BluetoothSerial;
import kr.co.Solrerio.FunGolf.plugin.sensor.inbirdie.bluetooth.BluetoothSerialListener;
import kr.co.Solrerio.FunGolf.plugin.util.ConversionUtil;
import kr.co.Solrerio.FunGolf.plugin.util.FLog;

public class InbirdieManager {
    private static final String TAG = "InbirdieManager";

    private static final String COMPATIBLE_DEVICE_NAME = "Inbirdie";
    /**
     * Standard Bluetooth Serial Port Profile UUID, passed to the serial layer before paired
     * devices are queried.
     */
    private static final String UUID_SPP = "00001101-0000-1000-8000-00805F9B34FB";

    /**
     * The singleton holds a Context, so callers should pass the application context to init rather
     * than an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile InbirdieManager s_manager = null;

    private final Context _appContext;
    private BluetoothSerial _bluetoothSerial;
    private InbirdieConntectionListener _olConnectionListener;
    private InbirdieOriginalDataTransferListener _olOriginalDataTransfertListener;
    /**
     * A HashSet, so registering the same listener twice keeps a single entry; notification order
     * is unspecified.
     */
    private Set<InbirdieDataTransferListener> _olDataTransfertListenerSet = new HashSet<>();

    private boolean _optSavePacket = false;
    private boolean _optSaveLog = false;
    /**
     * Holds both sent packets (from send) and parsed received packets, in the order they were
     * added.
     */
    private List<InbirdiePacket> _packetList = new ArrayList<>();
    private List<LogLine> _logListForOriginal = new ArrayList<>();

    /**
     * Always replaces any existing instance, building a new BluetoothSerial; listeners and saved
     * lists on the old instance are not carried over.
     */
    public static void init(Context appContext) {
        synchronized (InbirdieManager.class) {
            s_manager = new InbirdieManager(appContext);
        }
    }

    /**
     * Lazy double-checked creation for when init was never called; the volatile field makes the
     * published instance visible to other threads.
     */
    public static InbirdieManager getInstance() {
        if (s_manager == null) {
            synchronized (InbirdieManager.class) {
                if (s_manager == null) {
                    Context context = EtcHelper.getAppContext();

                    s_manager = new InbirdieManager(context);
                }
            }
        }

        return s_manager;
    }

    private InbirdieManager(Context context) {
        _appContext = context;
        // _olBluetoothSerial is a field initializer, and those run before the constructor body, so
        // a non-null listener is passed here.
        _bluetoothSerial = new BluetoothSerial(context, _olBluetoothSerial);
    }

    /**
     * Turning saving off discards what was collected; turning it on only captures packets from
     * then on.
     */
    public void setOptSavePacket(boolean param) {
        _optSavePacket = param;
        if (!_optSavePacket) {
            _packetList.clear();
        }
    }

    public void setOptLogPacket(boolean param) {
        _optSaveLog = param;
        if (!_optSaveLog) {
            _logListForOriginal.clear();
        }
    }

    public int getPacketListSize() {
        return _packetList.size();
    }

    /**
     * Returns null and logs, rather than throwing, for an index outside 0..size-1.
     */
    public InbirdiePacket getPacket(int index) {
        InbirdiePacket packet = null;

        if (index >= 0 && index < _packetList.size()) {
            packet = _packetList.get(index);
        } else {
            Log.d(TAG, "invalid index:" + index + ", list size:" + _packetList.size());
        }

        return packet;
    }

    public int getLogLineCount() {
        return _logListForOriginal.size();
    }

    public LogLine getLogLine(int index) {
        LogLine line = null;

        if (index >= 0 && index < _logListForOriginal.size()) {
            line = _logListForOriginal.get(index);
        } else {
            Log.d(TAG, "invalid index:" + index + ", list size:" + _logListForOriginal.size());
        }

        return line;
    }

    public void resetSavedList() {
        _packetList.clear();
        _logListForOriginal.clear();
    }

    public void setConntectionListener(InbirdieConntectionListener listener) {
        _olConnectionListener = listener;
    }

    public void setOriginalDataTransferListener(InbirdieOriginalDataTransferListener listener) {
        _olOriginalDataTransfertListener = listener;
    }

    public void addDataTransferListener(InbirdieDataTransferListener listener) {
        if (listener != null) {
            _olDataTransfertListenerSet.add(listener);
        }
    }

    public void removeDataTransferListener(InbirdieDataTransferListener listener) {
        if (listener != null) {
            _olDataTransfertListenerSet.remove(listener);
        }
    }

    /**
     * The listener is stored even when null. Returns false after a synchronous not-supported or
     * disabled callback. True means only that device selection has begun, not that a connection
     * exists.
     */
    public boolean start(InbirdieConntectionListener listener) {
        boolean started = false;

        _olConnectionListener = listener;

        if (!_bluetoothSerial.isBluetoothSupported()) {
            if (_olConnectionListener != null) {
                _olConnectionListener.onBluetoothNotSupported();
            }
        } else if (!_bluetoothSerial.isBluetoothEnabled()) {
            if (_olConnectionListener != null) {
                _olConnectionListener.onBluetoothDisabled();
            }
        } else {
            selectDevice(null);
            started = true;
        }

        return started;
    }

    public void stop() {
        _bluetoothSerial.stop();
    }

    public int getStatus() {
        return _bluetoothSerial.getState();
    }

    /**
     * Refuses while any device is connected. True means a connect attempt was issued, and its
     * outcome arrives later through the connection callbacks.
     */
    public boolean connectDevice(BluetoothDevice btDevice) {
        boolean connecting;

        if (_bluetoothSerial.isConnected()) {
            if (_olConnectionListener != null) {
                _olConnectionListener.alreadyConnectedOtherDevice();
            }

            connecting = false;
        } else {
            _bluetoothSerial.connect(btDevice);

            connecting = true;
        }

        return connecting;
    }

    public String getConnectedDeviceName() {
        return _bluetoothSerial.getConnectedDeviceName();
    }

    public void enableBluetooth(Activity activity, int requestCode) {
        _bluetoothSerial.enableBluetooth(activity, requestCode);
    }

    /**
     * Checks run in order: validity, null bytes, then an exact 8-byte length. A packet is recorded
     * before the write, so the list shows it even if the write itself later fails.
     */
    public boolean send(InbirdiePacket packet) {
        boolean sent = false;
        byte[] bytePacket = packet.getBytePacket();

        if (!packet.isValid()) {
            Log.d(TAG, "invalid packet:" + packet.description());
        } else if (bytePacket == null) {
            Log.d(TAG, "packet is empty");
        } else if (bytePacket.length != IPC.PACKET.SIZE) {
            Log.d(TAG, "invalid packet size:" + bytePacket.length);
        } else {
            sent = true;
            if (_optSavePacket) {
                _packetList.add(packet);
            }

            send(bytePacket);
        }

        return sent;
    }

    public void send(byte[] message) {
        _bluetoothSerial.write(message);
    }

    public void send(byte[] message, boolean crlf) {
        _bluetoothSerial.write(message, crlf);
    }

    public void send(String message, boolean crlf) {
        _bluetoothSerial.write(message, crlf);
    }

    // scanDeviceSet == null: look at paired devices first, and request a scan if none is compatible
    private void selectDevice(Set<BluetoothDevice> scanDeviceSet) {
        // setup() runs only on the paired-device pass. The later scan pass reuses that
        // configuration, because scans are requested only from this pass.
        Set<BluetoothDevice> deviceSet;
        if (scanDeviceSet == null) {
            _bluetoothSerial.setup(UUID_SPP);

            deviceSet = _bluetoothSerial.getPairedDevices();
            FLog.d(TAG, "paired:" + deviceSet.size());
        } else {
            deviceSet = scanDeviceSet;
        }

        List<BluetoothDevice> compatibleDeviceList = new ArrayList<>();

        // A null or empty set just yields zero compatible devices.
        if (deviceSet != null && deviceSet.size() > 0) {
            for (BluetoothDevice btDevice : deviceSet) {
                String btDeviceName = btDevice.getName();

                // The match is exact and case-sensitive; devices whose name is null are skipped.
                if (btDeviceName != null && btDeviceName.equals(COMPATIBLE_DEVICE_NAME)) {
                    compatibleDeviceList.add(btDevice);
                }
            }
        }

        int deviceCount = compatibleDeviceList.size();
        // With no match, the paired pass asks for a scan whose result re-enters here, while the
        // scan pass reports not found. So each start() triggers at most one scan.
        if (deviceCount == 0) {
            if (scanDeviceSet == null) {
                if (_olConnectionListener != null) {
                    _olConnectionListener.willScanDevice();
                }

                _bluetoothSerial.requestScan(_appContext);
            } else {
                if (_olConnectionListener != null) {
                    _olConnectionListener.notFoundConnectableDevice();
                }
            }
        } else {
            // Example: two paired "Inbirdie" devices are handed to the listener, which is expected
            // to pick one and call connectDevice().
            if (deviceCount > 1) {
                if (_olConnectionListener != null) {
                    _olConnectionListener.foundScanServeralDeviceList(compatibleDeviceList);
                }
            } else {
                // With exactly one match, it connects without asking the listener.
                _bluetoothSerial.connect(compatibleDeviceList.get(0));
            }
        }
    }

    /**
     * Receives events from BluetoothSerial and turns them into log lines, parser control and
     * listener callbacks.
     */
    private final BluetoothSerialListener _olBluetoothSerial = new BluetoothSerialListener() {
        @Override
        public Context getContext() {
            return _appContext;
        }

        @Override
        public void onBluetoothNotSupported() {
            FLog.d(TAG, "onBluetoothNotSupported");
        }

        @Override
        public void onBluetoothDisabled() {
            FLog.d(TAG, "onBluetoothDisabled");
        }

        @Override
        public void onFinishScanDevice(Set<BluetoothDevice> scanDeviceSet) {
            FLog.d(TAG, "onFinishScanDevice:" + scanDeviceSet.size());
            selectDevice(scanDeviceSet);
        }

        @Override
        public void onConnectingBluetoothDevice() {
            FLog.d(TAG, "onConnectingBluetoothDevice");

            // A status log line is built for every event and passed to the listener, even when log
            // saving is off.
            LogLine log = new LogLine(LogLine.TAG_TYPE_STATUS, "connecting...");

            if (_optSaveLog) {
                _logListForOriginal.add(log);
            }

            if (_olConnectionListener != null) {
                _olConnectionListener.onConnectingBluetoothDevice(log);
            }
        }

        @Override
        public void onBluetoothDeviceDisconnected() {
            FLog.d(TAG, "onBluetoothDeviceDisconnected");

            LogLine log = new LogLine(LogLine.TAG_TYPE_STATUS, "disconnected...");

            if (_optSaveLog) {
                _logListForOriginal.add(log);
            }

            if (_olConnectionListener != null) {
                _olConnectionListener.onBluetoothDeviceDisconnected(log);
            }

            // The shared parser is stopped on disconnect and restarted with this manager's
            // listener on connect, so it only runs while a link is up.
            InbirdieRecvPacketParser.getInstance().stop();
        }

        @Override
        public void onBluetoothDeviceConnected(String name, String address) {
            FLog.d(TAG, "onBluetoothDeviceConnected(name:" + name + ", address:" + address + ")");
            LogLine log = new LogLine(LogLine.TAG_TYPE_STATUS, "connected...(name:" + name + ", address:[" + address + "])");

            if (_optSaveLog) {
                _logListForOriginal.add(log);
            }

            if (_olConnectionListener != null) {
                _olConnectionListener.onBluetoothDeviceConnected(name, address, log);
            }

            InbirdieRecvPacketParser.getInstance().start(_olRecvPacketParserListener);
        }

        @Override
        public void onBluetoothSerialRead(byte[] bufferRead) {
            // Null or empty reads are logged and go neither to the listeners nor to the parser.
            if (bufferRead == null || bufferRead.length == 0) {
                FLog.w(TAG, "bufferRead is empty");
            } else {
                // The hex text is built, and raw receive lines are saved, only while an
                // original-data listener is set.
                if (_olOriginalDataTransfertListener != null) {
                    String contents = ConversionUtil.hexStringFromBytes(bufferRead, false);
                    if (_optSaveLog) {
                        // consecutive received chunks are merged into the last receive log line
                        LogLine log = null;
                        if (_logListForOriginal.size() > 0) {
                            LogLine lastLog = _logListForOriginal.get(_logListForOriginal.size() - 1);
                            // Consecutive reads join into one receive line: chunks A then B give a
                            // single line "A B". A status line between them starts a new receive
                            // line.
                            if (lastLog.getTagType() == LogLine.TAG_TYPE_RECV) {
                                log = lastLog;
                                log.appendContents(" " + contents);
                            }
                        }

                        if (log == null) {
                            LogLine newLog = new LogLine(LogLine.TAG_TYPE_RECV, contents);
                            _logListForOriginal.add(newLog);
                        }
                    }

                    _olOriginalDataTransfertListener.onBluetoothSerialRead(contents);
                }

                // Raw bytes go to the parser whether or not any raw listener is registered.
                InbirdieRecvPacketParser.getInstance().appendSourcePacket(bufferRead);
            }
        }

        @Override
        public void onBluetoothSerialWrite(String message) {
            // Write notifications reach every registered data listener. Adding or removing
            // listeners from inside this callback would break the HashSet iteration.
            Iterator<InbirdieDataTransferListener> iterator = _olDataTransfertListenerSet.iterator();
            while (iterator.hasNext()) {
                InbirdieDataTransferListener listener = iterator.next();
                listener.onBluetoothSerialWrite(message);
            }
        }
    };

    /**
     * Called by the parser for each decoded packet; the packet is recorded when saving is on, then
     * delivered to every data listener.
     */
    private final InbirdieRecvPacketParser.InbirdieRecvPacketParserListener _olRecvPacketParserListener = new InbirdieRecvPacketParser.InbirdieRecvPacketParserListener() {
        @Override
        public void onParsingPacket(InbirdiePacket packetData) {
            if (_optSavePacket) {
                _packetList.add(packetData);
            }

            Iterator<InbirdieDataTransferListener> iterator = _olDataTransfertListenerSet.iterator();
            while (iterator.hasNext()) {
                InbirdieDataTransferListener listener = iterator.next();
                listener.didReceivedPacket(packetData);
            }
        }
    };

    /**
     * Connection-phase callbacks. The LogLine arguments are the same objects that may be stored in
     * the saved log list.
     */
    public interface InbirdieConntectionListener {
        void alreadyConnectedOtherDevice();

        void notFoundConnectableDevice();

        void foundScanServeralDeviceList(List<BluetoothDevice> deviceList);

        void willScanDevice();

        void onConnectingBluetoothDevice(LogLine log);

        void onBluetoothNotSupported();

        void onBluetoothDisabled();

        void onBluetoothDeviceDisconnected(LogLine log);

        void onBluetoothDeviceConnected(String deviceName, String deviceAddress, LogLine log);
    }

    /**
     * Receives raw incoming data as hex text, independent of packet parsing.
     */
    public interface InbirdieOriginalDataTransferListener {
        void onBluetoothSerialRead(String line);

        void onBluetoothSerialWrite(String line);
    }

    /**
     * Receives parsed packets and notifications of outgoing writes.
     */
    public interface InbirdieDataTransferListener {
        void didReceivedPacket(InbirdiePacket packet);

        void onBluetoothSerialWrite(String line);
    }
}
