/*
 * Checks the Inbirdie Bluetooth link end to end under Robolectric. InbirdieManager is started with
 * a listener that records connection events as short tags, and InbirdieDevice pushes bytes into
 * the app's RFCOMM socket and reads what the app wrote. Received packets reach _packets as hex
 * through the data listener added in setUp, so frames are compared as hex text. The manager is a
 * shared instance, so tearDown stops it and waits for status 0 before the next case. Packet
 * building and validation are also checked directly on InbirdiePacket.
 */
package kr.co.Solrerio.FunGolf.plugin.sensor.inbirdie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static kr.co.Solrerio.FunGolf.Hosts.hex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.Solrerio.FunGolf.Hosts;
import kr.co.Solrerio.FunGolf.plugin.util.ConversionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.InbirdieDevice;

/** The Inbirdie link through InbirdieManager and BluetoothSerial, to the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InbirdieManagerTest {
	/**
	 * Synchronized lists, because events arrive while the test thread is polling them.
	 */
	private final List<String> _events = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> _packets = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Each callback adds one tag, so a case can assert the exact order of events, e.g.
	 * "connected:Inbirdie/00:11:22:33:44:55".
	 */
	private final InbirdieManager.InbirdieConntectionListener _connection = new InbirdieManager.InbirdieConntectionListener() {
		public void alreadyConnectedOtherDevice() { _events.add("already"); }
		public void notFoundConnectableDevice() { _events.add("notFound"); }
		public void foundScanServeralDeviceList(List<BluetoothDevice> deviceList) { _events.add("several:" + deviceList.size()); }
		public void willScanDevice() { _events.add("scan"); }
		public void onConnectingBluetoothDevice(LogLine log) { _events.add("connecting"); }
		public void onBluetoothNotSupported() { _events.add("notSupported"); }
		public void onBluetoothDisabled() { _events.add("disabled"); }
		public void onBluetoothDeviceDisconnected(LogLine log) { _events.add("disconnected"); }
		public void onBluetoothDeviceConnected(String deviceName, String deviceAddress, LogLine log) {
			_events.add("connected:" + deviceName + "/" + deviceAddress);
		}
	};

	@Before
	public void setUp() {
		Hosts.startBase();
		// The listener goes on the shared instance, and each packet is stored as continuous hex,
		// the form the assertions use.
		InbirdieManager.getInstance().addDataTransferListener(new InbirdieManager.InbirdieDataTransferListener() {
			public void didReceivedPacket(InbirdiePacket packet) {
				_packets.add(ConversionUtil.hexStringFromBytes(packet.getBytePacket(), false));
			}
			public void onBluetoothSerialWrite(String line) {
			}
		});
	}

	@After
	public void tearDown() {
		InbirdieManager.getInstance().stop();
		// Waits for status 0 so the next case starts from a stopped link.
		Hosts.waitFor(() -> InbirdieManager.getInstance().getStatus() == 0);
	}

	private InbirdieDevice connect() {
		final InbirdieDevice device = InbirdieDevice.pair("Inbirdie", "00:11:22:33:44:55");
		// Two paired devices, only one named Inbirdie; connect expects the manager to pick that
		// one without scanning.
		InbirdieDevice.pair("Speaker", "00:11:22:33:44:66");
		assertTrue(InbirdieManager.getInstance().start(_connection));
		// Status 2 with exactly two events marks a finished connect, and those events must be
		// connecting and then connected.
		assertTrue(Hosts.waitFor(() -> InbirdieManager.getInstance().getStatus() == 2 && _events.size() == 2));
		assertEquals(List.of("connecting", "connected:Inbirdie/00:11:22:33:44:55"), _events);
		return device;
	}

	@Test
	public void splitAndBackToBackFramesEachArriveOnce() throws Exception {
		final InbirdieDevice device = connect();
		device.send(hex("02300096"));
		// Three writes carry three 8-byte frames: the first is split across the first two writes,
		// the second sits whole in the middle of a write, and the third is split across the last
		// two.
		device.send(hex("01f45303" + "0233000000073403" + "02100000"));
		device.send(hex("00001003"));
		assertTrue(Hosts.waitFor(() -> _packets.size() >= 3));
		Thread.sleep(100);
		// After three packets the test sleeps and lets pending work run, so a duplicate delivery
		// would show up in the list.
		Hosts.waitFor(() -> true);
		assertEquals(List.of("0230009601f45303", "0233000000073403", "0210000000001003"), _packets);
	}

	@Test
	public void badChecksumIsDroppedAndTheNextFrameArrives() throws Exception {
		final InbirdieDevice device = connect();
		// Two frames that differ only in their seventh byte; the first fails its checksum and is
		// dropped, and the second is delivered.
		device.send(hex("0212000000011403" + "0212000000011303"));
		assertTrue(Hosts.waitFor(() -> _packets.size() >= 1));
		assertEquals(List.of("0212000000011303"), _packets);
	}

	@Test
	public void receivedPacketIsValidOnlyWithItsChecksumAndCommand() {
		assertTrue(new InbirdiePacket(hex("0212000000011303")).isValid());
		assertFalse(new InbirdiePacket(hex("0212000000011403")).isValid());
		// Besides the checksum case, a frame with 7f as its second byte is also rejected.
		assertFalse(new InbirdiePacket(hex("027f000000017e03")).isValid());
	}

	@Test
	public void changedSendPacketsGoOutAsFreshlyBuiltOnes() {
		// Each pair builds a packet, changes its parameters by index through the setters, and
		// compares its bytes with a packet built directly from the new values, so getBytePacket
		// must reflect later changes.
		final InbirdiePacket score = new InbirdiePacket((byte) 50, 1, 2.5f);
		score.setDataParamInt(0, (short) 3);
		score.setDataParamFloat(1, 1.5f);
		assertArrayEquals(new InbirdiePacket((byte) 50, 3, 1.5f).getBytePacket(), score.getBytePacket());
		final InbirdiePacket center = new InbirdiePacket((byte) 81, 1.5f);
		center.setDataParamFloat(0, -2.25f);
		assertArrayEquals(new InbirdiePacket((byte) 81, -2.25f).getBytePacket(), center.getBytePacket());
		final InbirdiePacket distance = new InbirdiePacket((byte) 32, 2);
		distance.setDataParamInt(0, (short) 5);
		assertArrayEquals(new InbirdiePacket((byte) 32, 5).getBytePacket(), distance.getBytePacket());
	}

	@Test
	public void crlfGoesOutAsItsOwnWriteAfterTheData() throws Exception {
		final InbirdieDevice device = connect();
		// true asks for CRLF after the data; the device must end up with the 8 data bytes followed
		// by 0d 0a, 10 bytes in all.
		InbirdieManager.getInstance().send(hex("0210000000001003"), true);
		assertTrue(Hosts.waitFor(() -> {
			try {
				return device.received().length == 10;
			} catch (Exception e) {
				// received() throws while no connected link socket exists, so the poll counts that
				// as not yet.
				return false;
			}
		}));
		assertArrayEquals(hex("02100000000010030d0a"), device.received());
	}

	@Test
	public void noPairedInbirdieEndsInNotFoundAfterTheScan() {
		InbirdieDevice.pair("Speaker", "00:11:22:33:44:66");
		// Only a device not named Inbirdie is paired, so start still returns true but reports a
		// scan instead of connecting.
		assertTrue(InbirdieManager.getInstance().start(_connection));
		assertEquals(List.of("scan"), _events);
		// A second start scans again; only that scan is still listened to.
		assertTrue(InbirdieManager.getInstance().start(_connection));
		assertEquals(List.of("scan", "scan"), _events);
		// Drops the first scan tag, leaving only the events that follow the second start.
		_events.remove(0);
		// The radio reports the end of discovery with nothing new found.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Hosts.waitFor(() -> _events.size() == 2);
		// Only one notFound follows, from the scan that is still being listened to.
		assertEquals(List.of("scan", "notFound"), _events);
	}
}
