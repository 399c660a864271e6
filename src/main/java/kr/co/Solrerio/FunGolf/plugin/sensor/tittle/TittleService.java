/*
 * Manages one GATT connection to the sensor for a client in the same process. initialize() looks
 * up the adapter and connect() opens a new connection, and the callback then broadcasts connected
 * (and starts service discovery), services discovered or DEVICE_DOES_NOT_SUPPORT_UART,
 * disconnected, and each notified value as ACTION_DATA_AVAILABLE with its UUID and bytes.
 * prepareConnection() finds TX in the UART service, so it needs services already discovered;
 * before that it reports DEVICE_DOES_NOT_SUPPORT_UART. Packets from setRxPacket() are written to
 * RX one at a time, only after the CCCD write succeeds. The queue and its two flags are shared by
 * callers and GATT callback threads under the service's lock, and close() resets all three.
 */
package kr.co.Solrerio.FunGolf.plugin.sensor.tittle;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kr.co.Solrerio.FunGolf.plugin.common.EtcHelper;
import kr.co.Solrerio.FunGolf.plugin.util.FLog;

/**
 * The GATT client of the Tittle sensor, bound by TittleSensor. The sensor offers a UART-style
 * service: the phone writes packets to RX and the sensor notifies its packets on TX. What happens
 * is broadcast with the nrfUART actions that TittleSensor listens for.
 */
public class TittleService extends Service {
	public static final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID FIRMWARE_REVISON_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static final String ACTION_GATT_CONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";
	public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";
	public static final String EXTRA_UUID = "com.nordicsemi.nrfUART.EXTRA_UUID";
	public static final String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";

	public class LocalBinder extends Binder {
		public TittleService getService() {
			return TittleService.this;
		}
	}

	/**
	 * Hands out the service object itself, so it works only for clients bound from the same
	 * process.
	 */
	private final IBinder _binder = new LocalBinder();
	private BluetoothAdapter _bluetoothAdapter;
	private BluetoothGatt _gatt;
	// Packets wait here until notifications are on, and while an earlier write is under way.
	private final List<byte[]> _rxQueue = new ArrayList<byte[]>();
	private boolean _notifying = false;
	private boolean _writing = false;

	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding closes the connection and drops any queued packets.
		close();
		return super.onUnbind(intent);
	}

	public boolean initialize() {
		if (_bluetoothAdapter == null) {
			// The adapter is looked up once and kept, so later calls return true without looking
			// it up again.
			_bluetoothAdapter = EtcHelper.getBluetoothAdapter(this);
		}
		return _bluetoothAdapter != null;
	}

	/** Opens a new GATT connection to the device; the outcome arrives as a broadcast. */
	public boolean connect(String address) {
		if (_bluetoothAdapter == null || address == null) {
			FLog.w("adapter not initialized or no address");
			return false;
		}
		// Closing first leaves at most one connection, and it drops packets queued for the
		// previous device.
		close();
		final BluetoothDevice device = _bluetoothAdapter.getRemoteDevice(address);
		synchronized (this) {
			// autoConnect is false, so this is a single direct attempt; connectGatt may return
			// null, which makes connect() return false.
			_gatt = device.connectGatt(this, false, _gattCallback);
		}
		// True only means the attempt started; success or failure arrives later through the
		// callback.
		return _gatt != null;
	}

	public synchronized void disconnect() {
		if (_gatt != null) {
			// _gatt stays set, so a later close() is still needed; the flags are reset when the
			// callback reports the disconnect.
			_gatt.disconnect();
		}
	}

	public synchronized void close() {
		if (_gatt != null) {
			_gatt.close();
			_gatt = null;
		}
		_rxQueue.clear();
		_notifying = false;
		_writing = false;
	}

	/** Turns notifications on for TX; packets written before that wait for it. */
	public synchronized void prepareConnection() {
		final BluetoothGattCharacteristic tx = characteristic(TX_CHAR_UUID);
		final BluetoothGattDescriptor cccd = (tx == null) ? null : tx.getDescriptor(CCCD_UUID);
		// Unsupported when TX, its CCCD, or local notification setup is missing; the descriptor is
		// written only after notification is enabled locally.
		if (cccd == null || !_gatt.setCharacteristicNotification(tx, true)) {
			sendBroadcast(new Intent(DEVICE_DOES_NOT_SUPPORT_UART));
			return;
		}
		cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		// The return value is not checked: _notifying becomes true only when onDescriptorWrite
		// reports success, so until then packets stay queued.
		_gatt.writeDescriptor(cccd);
	}

	public synchronized void setRxPacket(byte[] packet) {
		// Queued even with no connection or before notifications are on; such packets wait for
		// writeNext() or are dropped by close().
		_rxQueue.add(packet);
		writeNext();
	}

	private synchronized void writeNext() {
		if (_gatt == null || !_notifying || _writing || _rxQueue.isEmpty()) {
			return;
		}
		final BluetoothGattCharacteristic rx = characteristic(RX_CHAR_UUID);
		if (rx == null) {
			sendBroadcast(new Intent(DEVICE_DOES_NOT_SUPPORT_UART));
			return;
		}
		// The packet leaves the queue before the write. If writeCharacteristic refuses, that
		// packet is not retried, and the next one waits for another setRxPacket() or write
		// callback.
		rx.setValue(_rxQueue.remove(0));
		// Set first: the write may report back before writeCharacteristic returns.
		_writing = true;
		if (!_gatt.writeCharacteristic(rx)) {
			FLog.w("rx write failed");
			_writing = false;
		}
	}

	private BluetoothGattCharacteristic characteristic(UUID uuid) {
		final BluetoothGattService uart = (_gatt == null) ? null : _gatt.getService(UART_SERVICE_UUID);
		return (uart == null) ? null : uart.getCharacteristic(uuid);
	}

	private final BluetoothGattCallback _gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
				// Discovery starts right after the connected broadcast; its result arrives in
				// onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				synchronized (TittleService.this) {
					// The queue is kept, but writes stop until a new CCCD write succeeds on the
					// next connection.
					_notifying = false;
					_writing = false;
				}
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
			} else {
				FLog.w("service discovery failed:" + status);
				sendBroadcast(new Intent(DEVICE_DOES_NOT_SUPPORT_UART));
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Only a successful CCCD write turns writing on; a failed one leaves packets queued.
			if (status == BluetoothGatt.GATT_SUCCESS && CCCD_UUID.equals(descriptor.getUuid())) {
				synchronized (TittleService.this) {
					_notifying = true;
					writeNext();
				}
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			synchronized (TittleService.this) {
				// The status is ignored, so a failed write also frees the slot for the next
				// packet.
				_writing = false;
				writeNext();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
			// The value is read at callback time and sent along with the broadcast.
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			sendBroadcast(intent);
		}
	};
}
