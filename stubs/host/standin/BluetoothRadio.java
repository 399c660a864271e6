// Stand-in for the phone's Bluetooth radio (the device is not rebuilt here): the part of Android's
// Bluetooth stack that Robolectric's adapter leaves out. Run between the host's steps, it
// broadcasts ACTION_STATE_CHANGED when the adapter is turned off or on, answers a discovery that
// the app started with ACTION_FOUND for each device in range and then ACTION_DISCOVERY_FINISHED,
// and, through its shadow of BluetoothDevice (set in robolectric.properties), gives each RFCOMM
// connect a socket of its own, where Robolectric hands every caller one static socket.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class BluetoothRadio {
	private final Context _context;
	private final BluetoothAdapter _adapter = BluetoothAdapter.getDefaultAdapter();
	private final List<BluetoothDevice> _inRange = new ArrayList<>();
	private int _state;

	public BluetoothRadio(Context context) {
		_context = context;
		_state = _adapter.getState();
	}

	/** A device that the next discoveries find. */
	public void inRange(BluetoothDevice device) {
		_inRange.add(device);
	}

	/** Does what the radio has to do since the last call. */
	public void tick() {
		final int state = _adapter.getState();
		if (state != _state) {
			final int turning = (state == BluetoothAdapter.STATE_ON) ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF;
			stateChanged(_state, turning);
			stateChanged(turning, state);
			_state = state;
		}
		if (_adapter.isDiscovering()) {
			for (BluetoothDevice device : _inRange) {
				_context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
			}
			_adapter.cancelDiscovery();
			_context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		}
	}

	/** A device whose every RFCOMM connect gets a socket of its own. */
	@Implements(BluetoothDevice.class)
	public static class ShadowDevice extends ShadowBluetoothDevice {
		/** The sockets of each device address, the newest last. */
		private static final Map<String, List<BluetoothSocket>> SOCKETS = new HashMap<>();

		@RealObject
		private BluetoothDevice _device;

		@Implementation
		@Override
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
			final BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			synchronized (SOCKETS) {
				SOCKETS.computeIfAbsent(_device.getAddress(), a -> new ArrayList<>()).add(socket);
			}
			return socket;
		}

		/** The socket of the device's current link: the newest connected one, or null. */
		public static BluetoothSocket link(BluetoothDevice device) {
			synchronized (SOCKETS) {
				final List<BluetoothSocket> sockets = SOCKETS.getOrDefault(device.getAddress(), new ArrayList<>());
				for (int i = sockets.size() - 1; i >= 0; i--) {
					if (sockets.get(i).isConnected()) {
						return sockets.get(i);
					}
				}
				return null;
			}
		}
	}

	private void stateChanged(int previous, int state) {
		_context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous).putExtra(BluetoothAdapter.EXTRA_STATE, state));
	}
}
