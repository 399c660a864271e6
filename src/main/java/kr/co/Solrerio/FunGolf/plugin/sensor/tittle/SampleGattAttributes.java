package kr.co.Solrerio.FunGolf.plugin.sensor.tittle;

import java.util.UUID;

/**
 * Alternate characteristics that TittleSensor also accepts: STATE carries device packets like
 * TittleService.TX_CHAR_UUID, EVENT is only logged like TittleService.RX_CHAR_UUID.
 */
public class SampleGattAttributes {
	public static final UUID UNKNOWN_SMARTMARKER_STATE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID UNKNOWN_SMARTMARKER_EVENT = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
}
