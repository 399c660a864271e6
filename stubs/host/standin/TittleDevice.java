// Stand-in for a Tittle sensor (the device is not rebuilt here). It runs on Robolectric's Bluetooth
// LE and GATT shadows: a peer with a name and an address that advertises to the phone's LE scans
// while it is not connected, offers the UART-style GATT service (RX written by the phone, TX
// notified by the device), and answers each request from what the request says and the state it
// keeps (club, modes, battery level, swing step), in the packet layouts of PacketHelper, TTC and the
// request classes. A swing goes out when its caller gives one, with the simulator result that the
// device then answers for it, and its club when the link comes up and when it is put on or taken
// off. It can go out of range (the link drops, connects wait) and come back. It keeps every packet
// the phone writes.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.Solrerio.FunGolf.plugin.sensor.tittle.TittleService;

public class TittleDevice {
	private static final long ADVERTISING_INTERVAL_MS = 100;

	private final BluetoothDevice _device;
	private final Handler _main = new Handler(Looper.getMainLooper());
	private final List<byte[]> _received = new ArrayList<>();
	private BluetoothGatt _gatt;
	private BluetoothGattCallback _phone;
	private BluetoothGattCharacteristic _tx;
	private boolean _connected = false;
	private boolean _notifying = false;
	private boolean _away = false;
	/** The phone's connect made while away, answered when back. */
	private BluetoothGatt _pending;

	private byte _club;
	private byte _simulatorMode = 0;
	private byte _swingMode = 0;
	private byte _batteryLevel = 100;
	private byte _swingStep = 0;
	private byte[] _simulatorResult = null;

	/** A device with this name and address, holding this club, that starts advertising. */
	public TittleDevice(String name, String address, int club) {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		_device = adapter.getRemoteDevice(address);
		_club = (byte) club;
		shadowOf(_device).setName(name);
		shadowOf(_device).setGattConnectionInterceptor(this::accept);
		_main.post(new Runnable() {
			@Override
			public void run() {
				if (!_connected && !_away) {
					for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
						scan.onLeScan(_device, -60, new byte[0]);
					}
				}
				_main.postDelayed(this, ADVERTISING_INTERVAL_MS);
			}
		});
	}

	public void setBatteryLevel(int level) {
		_batteryLevel = (byte) level;
	}

	public void setSwingStep(int step) {
		_swingStep = (byte) step;
	}

	public int club() {
		return _club;
	}

	public int simulatorMode() {
		return _simulatorMode;
	}

	public int swingMode() {
		return _swingMode;
	}

	/** Every packet the phone has written, oldest first. */
	public List<byte[]> received() {
		return new ArrayList<>(_received);
	}

	/** Sends a swing (the 17 data bytes of a SWING_INFO event) and keeps its simulator result (17
	 * data bytes) for the phone's next request. */
	public void swing(byte[] swingData, byte[] simulatorResultData) {
		_simulatorResult = simulatorResultData;
		notifyPhone(frame((byte) 0x02, swingData));
	}

	/** The user puts the sensor on this club, or takes it off (0): it tells the phone. */
	public void putOn(int club) {
		_club = (byte) club;
		notifyPhone(frame((byte) 0x01, _club));
	}

	/** Out of range: the link drops, and connects wait until back(). */
	public void away() {
		_away = true;
		_main.post(() -> {
			if (_connected) {
				shadowOf(_gatt).notifyDisconnection(_device.getAddress());
			}
		});
	}

	/** Back in range: a connect the phone is still making goes through. */
	public void back() {
		_away = false;
		if (_pending != null && !shadowOf(_pending).isClosed()) {
			accept(_pending);
		}
		_pending = null;
	}

	/** Sends any bytes on TX, as the device would notify them. */
	public void notifyPhone(byte[] packet) {
		_main.post(() -> {
			if (_connected && _notifying) {
				_tx.setValue(packet);
				_phone.onCharacteristicChanged(_gatt, _tx);
			}
		});
	}

	/** [event][length][data][checksum], the checksum being the XOR of the bytes before it. */
	public static byte[] frame(byte event, byte... data) {
		final byte[] ret = new byte[data.length + 3];
		ret[0] = event;
		ret[1] = (byte) data.length;
		System.arraycopy(data, 0, ret, 2, data.length);
		for (int i = 0; i < ret.length - 1; i++) {
			ret[ret.length - 1] ^= ret[i];
		}
		return ret;
	}

	/** The phone opened a GATT connection to this device: offer the service and connect. */
	private void accept(BluetoothGatt gatt) {
		if (_away) {
			_pending = gatt;
			return;
		}
		_gatt = gatt;
		_phone = shadowOf(gatt).getGattCallback();
		final BluetoothGattService uart = new BluetoothGattService(TittleService.UART_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(TittleService.RX_CHAR_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		_tx = new BluetoothGattCharacteristic(TittleService.TX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		_tx.addDescriptor(new BluetoothGattDescriptor(TittleService.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
		uart.addCharacteristic(rx);
		uart.addCharacteristic(_tx);
		shadowOf(gatt).addDiscoverableService(uart);
		shadowOf(gatt).allowCharacteristicNotification(_tx);
		shadowOf(gatt).setGattCallback(new Radio());
		_main.post(() -> shadowOf(gatt).notifyConnection(_device.getAddress()));
	}

	/** Carries the link's events to the phone's callback, and what the phone writes to the device. */
	private class Radio extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			_connected = (newState == BluetoothProfile.STATE_CONNECTED);
			_notifying &= _connected;
			_phone.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			_phone.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			_notifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
			_phone.onDescriptorWrite(gatt, descriptor, status);
			// the link is up: the sensor reports the club it is on
			notifyPhone(frame((byte) 0x01, _club));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			final byte[] packet = characteristic.getValue().clone();
			_received.add(packet);
			_phone.onCharacteristicWrite(gatt, characteristic, status);
			answer(packet);
		}
	}

	private void echo(byte cmd) {
		notifyPhone(frame((byte) 0x00, cmd, (byte) 0x00));
	}

	private void answer(byte[] packet) {
		final byte cmd = packet[0];
		switch (cmd) {
			case 0x17: // system setting: simulator mode, swing mode
				_simulatorMode = packet[4];
				_swingMode = packet[5];
				echo(cmd);
				break;
			case 0x07: // find device
			case 0x09: // reset
			case 0x0d: // time sync
				echo(cmd);
				break;
			case 0x18: // set club
				_club = packet[2];
				echo(cmd);
				notifyPhone(frame((byte) 0x01, _club));
				break;
			case 0x0c: // get club
				notifyPhone(frame((byte) 0x01, _club));
				break;
			case 0x0a: // state sync (units): the state event carries the battery level
				notifyPhone(frame((byte) 0x04, _batteryLevel));
				break;
			case 0x19: // simulator result of the last swing
				if (_simulatorResult != null) {
					notifyPhone(frame((byte) 0x09, _simulatorResult));
					_simulatorResult = null;
				}
				break;
			case 0x1a: // sensor data: accelerometer and gyroscope at rest, then the swing step
				final byte[] data = new byte[16];
				data[12] = _swingStep;
				notifyPhone(frame((byte) 0x0a, data));
				break;
			default: // nothing to answer
				break;
		}
	}
}
