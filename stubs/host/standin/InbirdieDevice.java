// Stand-in for an Inbirdie sensor (the device is not rebuilt here). It runs on Robolectric's
// Bluetooth shadows: a Bluetooth device with the given name and address, paired or only in range,
// that feeds the bytes its caller gives it into the SPP socket of the app's current link to it, and
// keeps what the app writes.
// It holds no frames of its own.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashSet;
import java.util.Set;

public class InbirdieDevice {
	private final BluetoothDevice _device;
	private final ByteArrayOutputStream _received = new ByteArrayOutputStream();

	private InbirdieDevice(BluetoothDevice device) {
		_device = device;
	}

	/** A device with this name and address in range of the phone, not paired. */
	public static InbirdieDevice nearby(String name, String address) {
		final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		return new InbirdieDevice(device);
	}

	/** Pairs a device with this name and address with the phone's adapter. */
	public static InbirdieDevice pair(String name, String address) {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		final BluetoothDevice device = nearby(name, address).device();
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		final Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		return new InbirdieDevice(device);
	}

	public BluetoothDevice device() {
		return _device;
	}

	/** The socket of the phone's current link to this device. */
	private BluetoothSocket socket() throws IOException {
		final BluetoothSocket socket = BluetoothRadio.ShadowDevice.link(_device);
		if (socket == null) {
			throw new IOException("no link to " + _device.getAddress());
		}
		return socket;
	}

	/** Sends these bytes to the phone, as one write of the device. */
	public void send(byte[] bytes) throws IOException {
		final PipedOutputStream out = shadowOf(socket()).getInputStreamFeeder();
		out.write(bytes);
		out.flush();
	}

	/** Everything the phone has written to this device so far. */
	public byte[] received() throws IOException {
		final PipedInputStream in = shadowOf(socket()).getOutputStreamSink();
		while (in.available() > 0) {
			_received.write(in.read());
		}
		return _received.toByteArray();
	}
}
