/*
 * Runs TittleSensor against a TittleDevice over Robolectric's Bluetooth, with a listener that logs
 * every callback as a tagged string. link creates the device, starts the link and waits for
 * didFinishInitializing. Cases then drive the device with swings and raw notifications and check
 * what the sensor reports or sends. Expected values are built with SwingInfo.parsingPacket,
 * TittleDevice.frame and PacketHelper, so they are not written out by hand.
 */
package kr.co.Solrerio.FunGolf.plugin.sensor.tittle;

import static kr.co.Solrerio.FunGolf.Hosts.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kr.co.Solrerio.FunGolf.Hosts;
import kr.co.Solrerio.FunGolf.UnityPluginActivityBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TittleDevice;

/** The Tittle link through TittleSensor and TittleService, to the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TittleSensorTest {
	// A driver swing and its simulator result, as the sensor sends them.
	public static final String SWING = "01" + "59d8" + "03" + "251c" + "1e" + "06" + "0014" + "05" + "000f" + "08" + "04d2" + "32";
	public static final String SIMULATOR_RESULT = "01" + "50" + "1e" + "5a" + "64" + "03" + "0000000000000000000000";

	/**
	 * Synchronized, since callbacks add to it while the test polls.
	 */
	private final List<String> _events = Collections.synchronizedList(new ArrayList<String>());
	private UnityPluginActivityBase _activity;
	private TittleSensor _sensor;

	private final TittleSensor.Listener _listener = new TittleSensor.Listener() {
		public boolean waitForSelectDevice(Set<String> deviceAddressSet) { _events.add("select:" + deviceAddressSet.size()); return true; }
		public void didFinishLink(int failCode) { _events.add("finish:" + failCode); }
		public void didFinishInitializing() { _events.add("initialized"); }
		public void didRecvSwingData(SwingInfo swingInfo, String swingInfoString) { _events.add("swing:" + swingInfoString); }
		public void didChangeSwingStep(byte swingStep) { _events.add("step:" + swingStep); }
		public void didChangeBatteryLevel(byte batteryLevel) { _events.add("battery:" + batteryLevel); }
		public void didChangedClubBySimulator(String newClubString) { _events.add("clubBySimulator:" + newClubString); }
		public void didChangedClubByTittle(String newClubString) { _events.add("clubByTittle:" + newClubString); }
		public void didChangeStatus(int curStatus) { _events.add("status:" + curStatus); }
	};

	@Before
	public void setUp() {
		_activity = Hosts.startBase();
		TittleSensor.setBleScanInterval(1);
		_sensor = new TittleSensor();
	}

	@After
	public void tearDown() {
		// Stops the link so the next case starts with no connection.
		_sensor.stopLink();
	}

	private List<String> swings() {
		final List<String> ret = new ArrayList<>();
		// Copies the list before iterating, since callbacks may still add to it; substring(6)
		// drops the "swing:" tag.
		for (String e : new ArrayList<>(_events)) {
			if (e.startsWith("swing:")) {
				ret.add(e.substring(6));
			}
		}
		return ret;
	}

	private TittleDevice link(int club) {
		// The device must exist before startLink, because a link started with no device ends in
		// NOT_FOUND_DEVICE, as the last case shows.
		final TittleDevice device = new TittleDevice("Tittle", "AA:BB:CC:DD:EE:01", club);
		_sensor.startLink(false, false, true, _activity, _listener);
		assertTrue(Hosts.waitFor(() -> _events.contains("initialized")));
		return device;
	}

	@Test
	public void linkInitialisesWithTheClubTheDeviceReports() {
		final TittleDevice device = link(3);
		// Status goes from 2 through 6 in order before initialized.
		assertEquals(List.of("status:2", "status:3", "status:4", "status:5", "status:6", "initialized"), _events.subList(0, 6));
		// The current club is the device's reported code 3, turned into text by TTC.Helper.
		assertEquals(TTC.Helper.clubTypeStringFromClubCode((byte) 3), _sensor.getCurrClub());
		// The link leaves the device in simulator mode 1.
		assertEquals(1, device.simulatorMode());
		assertEquals("AA:BB:CC:DD:EE:01", _sensor.getConnectedDeivceAddress());
	}

	@Test
	public void swingWithItsSimulatorResultGivesTheCsv() {
		final TittleDevice device = link(1);
		device.swing(hex(SWING), hex(SIMULATOR_RESULT));
		assertTrue(Hosts.waitFor(() -> swings().size() == 1));
		final String csv = swings().get(0);
		// The swing and its simulator result together give one CSV line of 16 comma-separated
		// fields.
		assertEquals(16, csv.split(",").length);
		final SwingInfo expected = new SwingInfo();
		// Parsing the same packets framed directly, as event 2 for the swing and 9 for the
		// simulator result, must give the identical string.
		assertTrue(expected.parsingPacket((byte) 1, TittleDevice.frame((byte) 2, hex(SWING)), TittleDevice.frame((byte) 9, hex(SIMULATOR_RESULT))));
		assertEquals(expected.toStringForUnity(), csv);
		// The line ends with Straight, 1 and 3.0 and then a trailing comma.
		assertTrue(csv, csv.endsWith(",Straight,1,3.0,"));
	}

	@Test
	public void packetWithBadChecksumOrUnknownEventIsIgnored() {
		final TittleDevice device = link(1);
		final byte[] badChecksum = TittleDevice.frame((byte) 2, hex(SWING));
		// Flipping the low bit of the last byte breaks the checksum.
		badChecksum[badChecksum.length - 1] ^= 0x01;
		device.notifyPhone(badChecksum);
		// A well-framed packet whose event 0x0f is unknown.
		device.notifyPhone(TittleDevice.frame((byte) 0x0f, hex(SWING)));
		device.swing(hex(SWING), hex(SIMULATOR_RESULT));
		assertTrue(Hosts.waitFor(() -> swings().size() == 1));
		// This unasserted wait only gives a late swing from the two bad packets time to arrive;
		// the count must still be one.
		Hosts.waitFor(() -> swings().size() > 1);
		assertEquals(1, swings().size());
	}

	@Test
	public void clubChangeReachesTheDeviceAsBuilt() {
		final TittleDevice device = link(1);
		// changeClub must return true, and the device must then switch to club 5.
		assertTrue(_sensor.changeClub((byte) 5));
		assertTrue(Hosts.waitFor(() -> device.club() == 5));
		byte[] sent = null;
		for (byte[] p : device.received()) {
			// Keeps the last packet whose first byte is 0x18, which must match PacketHelper's
			// club-change packet for 5 byte for byte.
			if (p[0] == 0x18) {
				sent = p;
			}
		}
		assertArrayEquals(PacketHelper.createTxPacketChangeClubType((byte) 5), sent);
		// The sensor's own club text changes to club 5 as well.
		assertTrue(Hosts.waitFor(() -> TTC.Helper.clubTypeStringFromClubCode((byte) 5).equals(_sensor.getCurrClub())));
	}

	@Test
	public void noDeviceNamedTittleEndsWithNotFound() {
		// No TittleDevice is created, so the link ends in didFinishLink with NOT_FOUND_DEVICE.
		_sensor.startLink(false, false, true, _activity, _listener);
		assertTrue(Hosts.waitFor(() -> _events.contains("finish:" + TittleSensor.FAIL_CODE.NOT_FOUND_DEVICE)));
	}
}
