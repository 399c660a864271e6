/*
 * Builds and decodes the fixed 8-byte frames exchanged with an Inbirdie sensor, with a direction
 * flag deciding whether a command code is looked up in the send or the receive tables. Send
 * constructors store one or two parameters, then makePacket range-checks them, lays them into data
 * bytes 2..5 and sets byte 6 to the XOR checksum of bytes 1..5. If a check fails or the command is
 * not one the constructor handles, the frame stays null and the packet stays invalid. The receive
 * constructor keeps the raw array, decodes its parameters with parsingDataField and marks it valid
 * only if the length, command and checksum all agree. Setters patch a built frame and redo the
 * checksum, getters read an int or a hundredths float as getDataParamType says, and description
 * renders a log text.
 */
package kr.co.Solrerio.FunGolf.plugin.sensor.inbirdie;

import android.util.Log;

import kr.co.Solrerio.FunGolf.plugin.util.ConversionUtil;
import kr.co.Solrerio.FunGolf.plugin.util.FLog;

public class InbirdiePacket {
	private static final String TAG = "InbirdiePacket";

	/**
	 * Written to byte 1 of every built frame; whether it is matched against IPC.CMD.SEND or
	 * IPC.CMD.RECV depends on _sr.
	 */
	private byte _cmd;
	/**
	 * Set once by each constructor; every lookup table (validity, data layout, parameter types,
	 * labels) branches on it first, so a code is only ever matched against the table of its own
	 * direction.
	 */
	private IPC.SR _sr;
	/**
	 * The whole frame. Send packets get it from makePacket, which leaves it null on rejection;
	 * received packets keep the caller's array itself.
	 */
	private byte[] _packet;
	/**
	 * Decoded or outgoing values; floats are held as hundredths, so 1.5 is 150.
	 */
	private short _dataParam1 = 0;
	private short _dataParam2 = 0;
	/**
	 * False until makePacket accepts the parameters or the receive constructor's checks pass; a
	 * send command that no constructor builds leaves it false.
	 */
	private boolean _isValid = false;

	// Layout of the data field (packet bytes 2..5)
	private interface DATA_TYPE {
		/**
		 * Also the result of each lookup below for a command missing from its table, which makes
		 * parsing and the setters skip the one-byte paths.
		 */
		int NONE = 0;
		int ONE_BYTE = 1; 		// one signed byte
		int ONE_UBYTE = 2;     	// one byte read as unsigned
		int ONE_FLOAT = 3;		// one 2-byte value in hundredths
		int ONE_INT = 4;     	// one 2-byte integer
		int UINT_AND_FLOAT = 5; // 2-byte integer + 2-byte value in hundredths
		int TWO_FLOAT = 6;     	// two 2-byte values in hundredths
	}

	/**
	 * XOR of every byte from startIndex to endIndex inclusive, so 0x01, 0x02, 0x04 give 0x07. A
	 * null array, an index out of range or a one-byte range (startIndex equal to endIndex) gives 0
	 * instead. Frames use it on bytes 1..5 and store the result in byte 6.
	 */
	public static byte checksum(byte[] byteArray, int startIndex, int endIndex) {
		byte ret = 0;

		if (byteArray == null || startIndex < 0 || endIndex < 0 || startIndex >= byteArray.length || endIndex >= byteArray.length || startIndex >= endIndex) {
			return ret;
		}

		// Negative bytes widen to int with their high bits set, but only the low 8 bits survive
		// the cast below, so the result equals a plain byte-wise XOR.
		int chksum = byteArray[startIndex];
		for (int i=(startIndex +1); i<=endIndex; i++) {
			chksum ^= byteArray[i];
		}

		// Changes int (4bytes) to byte (1byte)
		chksum &= 0x0ff;
		ret = (byte)chksum;

		return ret;
	}

	/**
	 * Only CHECK_READY and CHECK_SLEEP_MODE are built here, as both carry no data; any other code
	 * leaves _packet null and the packet invalid.
	 */
	public InbirdiePacket(byte cmd) { // for Send
		_sr = IPC.SR.Send;
		_cmd = cmd;
		if (_cmd == IPC.CMD.SEND.CHECK_READY || _cmd == IPC.CMD.SEND.CHECK_SLEEP_MODE) {
			this.makePacket();
		}
	}

	/**
	 * Handles the four commands whose single value sits in one data byte. param1 is cast to short
	 * before makePacket range-checks it, so 65537 becomes 1 and can pass the check. Other codes
	 * leave _packet null.
	 */
	public InbirdiePacket(byte cmd, int param1) { // for Send
		_sr = IPC.SR.Send;
		_cmd = cmd;

		switch (_cmd) {
			case IPC.CMD.SEND.CHANGE_MODE:
			case IPC.CMD.SEND.SEND_TARGET_DISTANCE:
			case IPC.CMD.SEND.SEND_GREEN_SPEED:
			case IPC.CMD.SEND.SEND_SPEED_OFFSET: {
				_dataParam1 = (short)param1;
				this.makePacket();
			} break;
		}
	}

	/**
	 * param1 becomes hundredths before the command is checked, so 1.234 gives 123 and -1.234 gives
	 * -124 because of floor; only SEND_CENTER_OFFSET goes on to build a frame.
	 */
	public InbirdiePacket(byte cmd, float param1) { // for Send
		_sr = IPC.SR.Send;
		_cmd = cmd;

		_dataParam1 = this.toSignedIntegerWithFloat(param1);
		if (_cmd == IPC.CMD.SEND.SEND_CENTER_OFFSET) {
			this.makePacket();
		}
	}

	/**
	 * The int keeps its low 16 bits and the float becomes hundredths; only SEND_COUNT_AND_SCORE
	 * builds, with the int at offset 2 and the float at offset 4.
	 */
	public InbirdiePacket(byte cmd, int param1, float param2) { // for Send
		_sr = IPC.SR.Send;
		_cmd = cmd;
		_dataParam1 = (short)param1;
		_dataParam2 = this.toSignedIntegerWithFloat(param2);

		if (_cmd == IPC.CMD.SEND.SEND_COUNT_AND_SCORE) {
			this.makePacket();
		}
	}

	/**
	 * packet[1] is read before any check, so the array must be non-null with at least two bytes. A
	 * length other than 8 leaves both parameters at 0. It is valid with 8 bytes, a known command
	 * and the checksum of bytes 1..5 in byte 6.
	 */
	public InbirdiePacket(byte[] packet) { // for Recv
		_sr = IPC.SR.Recv;
		_cmd = packet[1];
		_packet = packet;
		// Parameters are decoded before validity is known, so getters on a frame that fails the
		// checks below still return whatever was decoded, or 0 for a wrong length.
		this.parsingDataField();
		// The length test comes first, so packet[6] is never read from a shorter array;
		// isValidCommand uses the receive table because _sr is already Recv.
		_isValid = packet.length == IPC.PACKET.SIZE && this.isValidCommand() && InbirdiePacket.checksum(packet, 1, 5) == packet[6];
	}

	public boolean isValid() {
		return _isValid;
	}

	public int getCommand() {
		return _cmd;
	}

	/**
	 * Returns the internal array itself, so writes by the caller change this packet; null for a
	 * send packet that makePacket rejected.
	 */
	public byte[] getBytePacket() {
		return _packet;
	}

	/**
	 * Number of values each command carries in its own direction; codes not listed give 0.
	 */
	public int getDataParamCount(){
		int ret = 0;

		if (_sr == IPC.SR.Recv) {
			switch (_cmd) {
				case IPC.CMD.RECV.DEVICE_READY: ret = 0; break;
				case IPC.CMD.RECV.CHANGE_MODE:
				case IPC.CMD.RECV.SEND_SLEEP_MODE_STATUS:
				case IPC.CMD.RECV.TARGET_DISTANCE:
				case IPC.CMD.RECV.GREEN_SPEED: ret = 1; break;
				case IPC.CMD.RECV.SEND_SPEED_AND_DISTANCE:
				case IPC.CMD.RECV.SEND_DISTANCE:
				case IPC.CMD.RECV.SEND_ANGLE_AND_SCORE: ret = 2; break;
				case IPC.CMD.RECV.BALL_READY:
				case IPC.CMD.RECV.SEND_COUNT:
				case IPC.CMD.RECV.SENSOR_TEST:
				case IPC.CMD.RECV.SPEED_OFFSET:
				case IPC.CMD.RECV.CENTER_OFFSET: ret = 1; break;
			}
		} else if (_sr == IPC.SR.Send){
			switch (_cmd) {
				case IPC.CMD.SEND.CHECK_READY:
				case IPC.CMD.SEND.CHECK_SLEEP_MODE: ret = 0; break;

				case IPC.CMD.SEND.CHANGE_MODE:
				case IPC.CMD.SEND.SEND_TARGET_DISTANCE:
				case IPC.CMD.SEND.SEND_GREEN_SPEED:
				case IPC.CMD.SEND.SEND_CENTER_OFFSET:
				case IPC.CMD.SEND.SEND_SPEED_OFFSET: ret = 1; break;

				case IPC.CMD.SEND.SEND_COUNT_AND_SCORE: ret = 2; break;
			}
		}

		return ret;
	}

	/**
	 * Tells the getters how to read a value: getDateParamInt accepts the four single-value types
	 * and getDateParamFloat only UINT_AND_FLOAT. This table is separate from dataFieldType.
	 * Received two-value commands answer UINT_AND_FLOAT for every index, so both values come out
	 * as floats. RECV.SEND_COUNT answers ONE_FLOAT, so its count is read as a plain signed int,
	 * and CENTER_OFFSET answers UINT_AND_FLOAT at index 0, so it reads as a float. Elsewhere an
	 * index other than 0 gives NONE.
	 */
	public int getDataParamType(int index) {
		int ret = DATA_TYPE.NONE;
		if (_sr == IPC.SR.Recv) {
			switch (_cmd) {
				case IPC.CMD.RECV.DEVICE_READY: ret = DATA_TYPE.NONE; break;
				case IPC.CMD.RECV.CHANGE_MODE:
				case IPC.CMD.RECV.BALL_READY:
				case IPC.CMD.RECV.SEND_SLEEP_MODE_STATUS:
				case IPC.CMD.RECV.TARGET_DISTANCE:
				case IPC.CMD.RECV.GREEN_SPEED:
					if (index == 0) {
						ret = DATA_TYPE.ONE_BYTE;
					}
					break;

				case IPC.CMD.RECV.SEND_SPEED_AND_DISTANCE:
				case IPC.CMD.RECV.SEND_DISTANCE:
				case IPC.CMD.RECV.SEND_ANGLE_AND_SCORE:
					ret = DATA_TYPE.UINT_AND_FLOAT;
					break;

				case IPC.CMD.RECV.SEND_COUNT:
					if (index == 0) {
						ret = DATA_TYPE.ONE_FLOAT;
					}
					break;

				case IPC.CMD.RECV.SENSOR_TEST:
				case IPC.CMD.RECV.SPEED_OFFSET:
					if (index == 0) {
						ret = DATA_TYPE.ONE_UBYTE;
					}
					break;

				case IPC.CMD.RECV.CENTER_OFFSET:
					if (index == 0) {
						ret = DATA_TYPE.UINT_AND_FLOAT;
					}
					break;
			}
		} else {
			switch (_cmd) {
				case IPC.CMD.SEND.CHECK_READY:
				case IPC.CMD.SEND.CHECK_SLEEP_MODE: ret = DATA_TYPE.NONE; break;

				case IPC.CMD.SEND.CHANGE_MODE:
				case IPC.CMD.SEND.SEND_TARGET_DISTANCE:
				case IPC.CMD.SEND.SEND_GREEN_SPEED:
					if (index == 0) {
						ret = DATA_TYPE.ONE_BYTE;
					}
					break;

				// Index 0 makes getDateParamInt read the count through
				// ConversionUtil.toUnsignedShort; every other index, not just 1, gives a float.
				case IPC.CMD.SEND.SEND_COUNT_AND_SCORE: {
					if (index == 0) {
						ret = DATA_TYPE.ONE_INT;
					} else {
						ret = DATA_TYPE.UINT_AND_FLOAT;
					}
				} break;

				case IPC.CMD.SEND.SEND_SPEED_OFFSET:
					if (index == 0) {
						ret = DATA_TYPE.ONE_UBYTE;
					}
					break;

				case IPC.CMD.SEND.SEND_CENTER_OFFSET:
					if (index == 0) {
						ret = DATA_TYPE.UINT_AND_FLOAT;
					}
					break;
			}
		}

		return ret;
	}

	/**
	 * Only index 0 is accepted. The value is written into _packet where makePacket puts it (the
	 * last data byte for one-byte parameters, else offset 2), so _packet must already exist. The
	 * checksum is made again.
	 */
	public void setDataParamInt(int index, short param) {
		if (index < 0 || index > 0) {
			Log.d(TAG, "invalid index:" + index);
			return;
		}

		int packetIndex;
		if (index == 0) {
			packetIndex = 2;
			_dataParam1 = param;
		} else {
			packetIndex = 4;
			_dataParam2 = param;
		}
		int fieldType = this.dataFieldType();
		// One-byte types keep only the low 8 bits, in byte 5, so 300 is stored in the frame as 44
		// while _dataParam1 keeps 300.
		if (fieldType == DATA_TYPE.ONE_BYTE || fieldType == DATA_TYPE.ONE_UBYTE) {
			_packet[5] = (byte)param;
		} else {
			ConversionUtil.insertValueAtBytes(_packet, param, packetIndex);
		}
		_packet[6] = InbirdiePacket.checksum(_packet, 1, 5);
	}

	/**
	 * Index 0 writes at offset 2 (at 4 for a single value, as makePacket does) and index 1 at
	 * offset 4. The value is stored in hundredths, so 1.5 becomes 150. _packet must not be null.
	 * The checksum is made again.
	 */
	public void setDataParamFloat(int index, float param) {
		if (index < 0 || index > 1) {
			Log.d(TAG, "invalid index:" + index);
			return;
		}
		// Same hundredths conversion as the constructors, so 0.019 becomes 1, not 2, because floor
		// drops the fraction.
		short newParam = this.toSignedIntegerWithFloat(param);

		int packetIndex;
		if (index == 0) {
			packetIndex = (this.dataFieldType() == DATA_TYPE.ONE_FLOAT) ? 4 : 2;
			_dataParam1 = newParam;
		} else {
			packetIndex = 4;
			_dataParam2 = newParam;
		}
		ConversionUtil.insertValueAtBytes(_packet, newParam, packetIndex);
		_packet[6] = InbirdiePacket.checksum(_packet, 1, 5);
	}

	/**
	 * For the one-byte types and ONE_FLOAT the stored short is returned as it is, so a stored -5
	 * gives -5; ONE_INT goes through ConversionUtil.toUnsignedShort. A bad index or any other type
	 * logs and gives 0.
	 */
	public int getDateParamInt(int paramIndex) {
		int ret = 0;
		if (paramIndex < 0 || paramIndex > 1) {
			Log.d(TAG, "invalid param index:" + paramIndex);
			return ret;
		}

		int dataType = this.getDataParamType(paramIndex);
		short target;
		if (paramIndex == 0) {
			target = _dataParam1;
		} else {
			target = _dataParam2;
		}

		switch (dataType) {
			case DATA_TYPE.ONE_BYTE:
			case DATA_TYPE.ONE_UBYTE:
			case DATA_TYPE.ONE_FLOAT: ret = target; break;
			case DATA_TYPE.ONE_INT: {
				ret = ConversionUtil.toUnsignedShort(target);
			} break;
			default: Log.d(TAG, "invalid data type:" + dataType); break;
		}

		return ret;
	}

	/**
	 * Divides the stored hundredths by 100, so 150 gives 1.5 and -124 gives -1.24; any type other
	 * than UINT_AND_FLOAT, or a bad index, logs and gives 0.
	 */
	public float getDateParamFloat(int paramIndex) {
		float ret = 0f;
		if (paramIndex < 0 || paramIndex > 1) {
			Log.d(TAG, "invalid param index:" + paramIndex);
			return ret;
		}

		int dataType = this.getDataParamType(paramIndex);
		short target;
		if (paramIndex == 0) {
			target = _dataParam1;
		} else {
			target = _dataParam2;
		}

		switch (dataType) {
			case DATA_TYPE.UINT_AND_FLOAT: {
				ret = toFloatWithSignedInteger(target);
			} break;
			default: Log.d(TAG, "invalid data type:" + dataType); break;
		}

		return ret;
	}

	/**
	 * Any direction other than Send is labelled from the receive table.
	 */
	public String commandString() {
		return _sr == IPC.SR.Send ? this.sendCommandString() : this.recvCommandString();
	}

	/**
	 * Checks _cmd against the table of its own direction; the receive constructor uses the result
	 * for _isValid.
	 */
	private boolean isValidCommand() {
		boolean isValid = false;
		if (_sr == IPC.SR.Send) {
			switch (_cmd) {
				case IPC.CMD.SEND.CHECK_READY:
				case IPC.CMD.SEND.CHECK_SLEEP_MODE:
				case IPC.CMD.SEND.CHANGE_MODE:
				case IPC.CMD.SEND.SEND_TARGET_DISTANCE:
				case IPC.CMD.SEND.SEND_GREEN_SPEED:
				case IPC.CMD.SEND.SEND_COUNT_AND_SCORE:
                case IPC.CMD.SEND.SEND_SPEED_OFFSET:
                case IPC.CMD.SEND.SEND_CENTER_OFFSET: {
					isValid = true;
				} break;
			}
		} else if(_sr == IPC.SR.Recv){
			switch (_cmd) {
				case IPC.CMD.RECV.DEVICE_READY:
				case IPC.CMD.RECV.SEND_SLEEP_MODE_STATUS:
				case IPC.CMD.RECV.CHANGE_MODE:
				case IPC.CMD.RECV.TARGET_DISTANCE:
				case IPC.CMD.RECV.GREEN_SPEED:
				case IPC.CMD.RECV.BALL_READY:
				case IPC.CMD.RECV.SEND_SPEED_AND_DISTANCE:
				case IPC.CMD.RECV.SEND_DISTANCE:
				case IPC.CMD.RECV.SEND_ANGLE_AND_SCORE:
				case IPC.CMD.RECV.SEND_COUNT:
				case IPC.CMD.RECV.SPEED_OFFSET:
				case IPC.CMD.RECV.CENTER_OFFSET:
				case IPC.CMD.RECV.SENSOR_TEST: {
					isValid = true;
				} break;
			}
		}

		return isValid;
	}

	/**
	 * Fills the parameters from the data bytes by the layout from dataFieldType. Both are zeroed
	 * first, so an empty, wrong-length or unknown-command frame leaves them at 0. Byte order of
	 * two-byte values is whatever ConversionUtil.bytesToShort uses.
	 */
	private void parsingDataField() {
		_dataParam1 = 0;
		_dataParam2 = 0;

		if (_packet == null || _packet.length == 0) {
			FLog.d(TAG, "packet is empty");
			return;
		} else if (_packet.length != IPC.PACKET.SIZE) {
			FLog.d(TAG, "packet size is invalid:" + _packet.length);
			return;
		}

		int dataFieldType = this.dataFieldType();
		if (dataFieldType == DATA_TYPE.ONE_BYTE) {
			// A signed byte sign-extends, so 0xFF here gives -1; ONE_UBYTE below goes through
			// ConversionUtil.toUnsignedByte instead.
			_dataParam1 = _packet[5];
		} else if (dataFieldType == DATA_TYPE.ONE_UBYTE){
			_dataParam1 = ConversionUtil.toUnsignedByte(_packet[5]);
		} else if (dataFieldType == DATA_TYPE.ONE_FLOAT || dataFieldType == DATA_TYPE.ONE_INT){
			// A single two-byte value sits in the last two data bytes, offsets 4 and 5, where
			// makePacket writes SEND_CENTER_OFFSET.
			_dataParam1 = ConversionUtil.bytesToShort(_packet, 4);
		} else if (dataFieldType == DATA_TYPE.UINT_AND_FLOAT || dataFieldType == DATA_TYPE.TWO_FLOAT){
			_dataParam1 = ConversionUtil.bytesToShort(_packet, 2);
			_dataParam2 = ConversionUtil.bytesToShort(_packet, 4);
		}
	}

	/**
	 * Physical layout of data bytes 2..5 per command and direction, which parsingDataField and
	 * both setters use to find the bytes; unknown codes give NONE.
	 */
	public int dataFieldType() {
		int ret = DATA_TYPE.NONE;
		if (_sr == IPC.SR.Recv) {
			switch (_cmd) {
				case IPC.CMD.RECV.DEVICE_READY: ret = DATA_TYPE.NONE; break;
				case IPC.CMD.RECV.CHANGE_MODE:
                case IPC.CMD.RECV.BALL_READY:
                case IPC.CMD.RECV.SEND_SLEEP_MODE_STATUS:
                case IPC.CMD.RECV.TARGET_DISTANCE:
                case IPC.CMD.RECV.GREEN_SPEED:
					ret = DATA_TYPE.ONE_BYTE;
					break;

				case IPC.CMD.RECV.SEND_SPEED_AND_DISTANCE:
				case IPC.CMD.RECV.SEND_DISTANCE:
				case IPC.CMD.RECV.SEND_ANGLE_AND_SCORE:
					// Two-value receive frames hold two hundredths values, at offsets 2 and 4.
					ret = DATA_TYPE.TWO_FLOAT;
					break;

				case IPC.CMD.RECV.SEND_COUNT:
					ret = DATA_TYPE.ONE_INT;
					break;

				case IPC.CMD.RECV.SENSOR_TEST:
				case IPC.CMD.RECV.SPEED_OFFSET:
					ret = DATA_TYPE.ONE_UBYTE;
					break;

				case IPC.CMD.RECV.CENTER_OFFSET:
					ret = DATA_TYPE.ONE_FLOAT;
					break;
			}
		} else if (_sr == IPC.SR.Send) {
			switch (_cmd) {
				case IPC.CMD.SEND.CHECK_READY:
				case IPC.CMD.SEND.CHECK_SLEEP_MODE:
					ret = DATA_TYPE.NONE;
					break;

				case IPC.CMD.SEND.CHANGE_MODE:
				case IPC.CMD.SEND.SEND_TARGET_DISTANCE:
				case IPC.CMD.SEND.SEND_GREEN_SPEED:
					ret = DATA_TYPE.ONE_BYTE;
					break;

				case IPC.CMD.SEND.SEND_COUNT_AND_SCORE: {
					ret = DATA_TYPE.UINT_AND_FLOAT;
				} break;
				case IPC.CMD.SEND.SEND_SPEED_OFFSET: {
					ret = DATA_TYPE.ONE_UBYTE;
				} break;
				case IPC.CMD.SEND.SEND_CENTER_OFFSET:
					ret = DATA_TYPE.ONE_FLOAT;
					break;
			}
		}

		return ret;
	}

	/**
	 * Builds the frame for a send command from the parameters already set. One-byte values go into
	 * byte 5 only after a range check, while two-byte values are written without one. On success
	 * byte 6 gets the XOR of bytes 1..5; on a failed check _packet is set to null and no frame is
	 * kept.
	 */
	private void makePacket() {
		//
		// Send packet: header(1), cmd(1), datasParameter(4), checkSum(1), footer(1)
		//
		byte[] sendPacket = new byte[IPC.PACKET.SIZE];
		sendPacket[IPC.PACKET.INDEX_STX] = IPC.PACKET.STX_VALUE;
		sendPacket[IPC.PACKET.INDEX_ETX] = IPC.PACKET.ETX_VALUE;
		sendPacket[1] = _cmd;		// Cmd
		Log.d(TAG, "cmd:" + this.sendCommandString());

		switch (_cmd) {
			case IPC.CMD.SEND.CHECK_READY:
			case IPC.CMD.SEND.CHECK_SLEEP_MODE: {
				// The data bytes stay zero here, so the checksum in byte 6 equals the command
				// byte.
				_isValid = true;
			} break;

			case IPC.CMD.SEND.CHANGE_MODE:
				// SLEEP is not accepted here; getChangeModeString labels it as not used for
				// sending.
				if(_dataParam1 == IPC.CHANGE_MODE.NORMAL || _dataParam1 == IPC.CHANGE_MODE.SENSOR_TEST){
                    sendPacket[5] = (byte)_dataParam1;
                    _isValid = true;
				}else {
                    Log.d(TAG, "invalid param:" + _dataParam1);
                }
				break;
			case IPC.CMD.SEND.SEND_TARGET_DISTANCE:
				// Bounds are inclusive: any value between the two constants passes, whether or not
				// it names a listed distance.
				if(_dataParam1 >= IPC.TARGET_DISTANCE.FREE && _dataParam1 <= IPC.TARGET_DISTANCE.METER_20){
                    sendPacket[5] = (byte)_dataParam1;
                    _isValid = true;
				}else {
                    Log.d(TAG, "invalid param:" + _dataParam1);
                }
				break;
			case IPC.CMD.SEND.SEND_GREEN_SPEED:
				if(_dataParam1 >= IPC.GREEN_SPEED.SLOW && _dataParam1 <= IPC.GREEN_SPEED.FAST){
					sendPacket[5] = (byte)_dataParam1;
					_isValid = true;
				}else {
					Log.d(TAG, "invalid param:" + _dataParam1);
				}
				break;
            case IPC.CMD.SEND.SEND_COUNT_AND_SCORE:
                // Count at offset 2 and hundredths score at offset 4 fill all four data bytes,
                // with no range check.
                ConversionUtil.insertValueAtBytes(sendPacket, _dataParam1, 2);
                ConversionUtil.insertValueAtBytes(sendPacket, _dataParam2, 4);
                _isValid = true;
				break;
            case IPC.CMD.SEND.SEND_SPEED_OFFSET:
            	if(_dataParam1 >= IPC.SPEED_OFFSET.MIN && _dataParam1 <= IPC.SPEED_OFFSET.MAX){
                    sendPacket[5] = (byte)_dataParam1;
                    _isValid = true;
				}else {
                    Log.d(TAG, "invalid param:" + _dataParam1);
                }
				break;
            case IPC.CMD.SEND.SEND_CENTER_OFFSET:
                // A single hundredths value in offsets 4..5, where parsingDataField reads
                // ONE_FLOAT.
                ConversionUtil.insertValueAtBytes(sendPacket, _dataParam1, 4);
                _isValid = true;
				break;
		}

		// _isValid only becomes true in the cases above, so any other command ends with a null
		// frame.
		if (_isValid) {
			sendPacket[6] = InbirdiePacket.checksum(sendPacket, 1, 5); // checksum
			_packet = sendPacket;
		} else {
			_packet = null;
		}
	}

	private void ___description____________________________________________() {
	}
	/**
	 * Labels for logs; codes missing from the table read "Unknown".
	 */
	private String recvCommandString() {
		String ret = "Unknown";
		switch (_cmd) {
			case IPC.CMD.RECV.DEVICE_READY: ret = "(Ack)Device Ready"; break;
			case IPC.CMD.RECV.CHANGE_MODE: ret = "(Ack)Change Mode"; break;
			case IPC.CMD.RECV.BALL_READY: ret = "Ball Ready"; break;
			case IPC.CMD.RECV.SEND_SLEEP_MODE_STATUS: ret = "(Ack)Send Sleep Mode Status"; break;
			case IPC.CMD.RECV.SEND_SPEED_AND_DISTANCE: ret = "Send Speed/Distance(Normal)"; break;
			case IPC.CMD.RECV.SEND_DISTANCE: ret = "Send Distance(Slow/Fast)"; break;
            case IPC.CMD.RECV.SEND_ANGLE_AND_SCORE: ret = "Send Angle/Score"; break;
			case IPC.CMD.RECV.SEND_COUNT: ret = "Send Count"; break;
            case IPC.CMD.RECV.SENSOR_TEST: ret = "Sensor Test"; break;
            case IPC.CMD.RECV.SPEED_OFFSET: ret = "(Ack)Speed Offset"; break;
            case IPC.CMD.RECV.CENTER_OFFSET: ret = "(Ack)Center Offset"; break;
			case IPC.CMD.RECV.TARGET_DISTANCE: ret = "(Ack)Target Distance"; break;
            case IPC.CMD.RECV.GREEN_SPEED: ret = "(Ack)Green Speed"; break;
		}

		return ret;
	}

	private String sendCommandString() {
		String ret = "Unknown";
		switch (_cmd) {
			case IPC.CMD.SEND.CHECK_READY: ret = "Check Ready"; break;
			case IPC.CMD.SEND.CHECK_SLEEP_MODE: ret = "Check Sleep Mode"; break;
			case IPC.CMD.SEND.CHANGE_MODE: ret = "Change Mode"; break;
			case IPC.CMD.SEND.SEND_COUNT_AND_SCORE: ret = "Send Count/Score"; break;
            case IPC.CMD.SEND.SEND_SPEED_OFFSET: ret = "Send Speed Offset"; break;
            case IPC.CMD.SEND.SEND_CENTER_OFFSET: ret = "Send Center Offset"; break;
			case IPC.CMD.SEND.SEND_GREEN_SPEED: ret = "Send Green Speed"; break;
			case IPC.CMD.SEND.SEND_TARGET_DISTANCE: ret = "Send Target Distance"; break;
		}

		return ret;
	}

	/**
	 * Multi-line log text: the raw frame in hex, the command label and code, data bytes 2..5, both
	 * raw parameters, then a decoded line for the command. _packet must be non-null with at least
	 * 6 bytes, since System.arraycopy throws otherwise, and a rejected send packet has a null
	 * frame.
	 */
	public String description() {
		StringBuilder sb = new StringBuilder();
		sb.append(_sr == IPC.SR.Send ?"Send>" : "Recv>").append(ConversionUtil.hexStringFromBytes(_packet, true)).append("\n");
		sb.append("  Command:").append(this.commandString()).append("(").append(ConversionUtil.hexStringFromBytes(new byte[]{ _cmd }, false)).append(")").append("\n");

		byte[] dataPacket = new byte[4];
		System.arraycopy(_packet,2, dataPacket,0, 4);
		sb.append("  Data3~0:").append(ConversionUtil.hexStringFromBytes(dataPacket, false)).append("\n");
		sb.append("  DataParam1:").append(_dataParam1).append("\n");
		sb.append("  DataParam2:").append(_dataParam2).append("\n");

		if (_sr == IPC.SR.Recv) {
            switch (_cmd) {
                case IPC.CMD.RECV.DEVICE_READY: {
                    sb.append("  => Don't Care");
                } break;
                case IPC.CMD.RECV.CHANGE_MODE: {
                    sb.append("  => ").append(this.getChangeModeString(_dataParam1));
                } break;

                case IPC.CMD.RECV.BALL_READY: {
                    sb.append("  => ").append(this.getBallString(_dataParam1));
                } break;

                case IPC.CMD.RECV.SEND_SLEEP_MODE_STATUS: {
                    sb.append("  => ").append(this.getSleepStatusString(_dataParam1));
                } break;

                case IPC.CMD.RECV.SEND_SPEED_AND_DISTANCE: {
                    // Hundredths are decoded, so a speed of 1234 prints as 12.34.
                    sb.append("  => Speed:").append(this.toFloatWithSignedInteger(_dataParam1)).append("\n");
                    sb.append("  => Distance:").append(this.toFloatWithSignedInteger(_dataParam2));
                } break;

                case IPC.CMD.RECV.SEND_DISTANCE: {
                    sb.append("  => Slow:").append(this.toFloatWithSignedInteger(_dataParam1)).append("\n");
                    sb.append("  => Fast:").append(this.toFloatWithSignedInteger(_dataParam2));
                } break;

                case IPC.CMD.RECV.SEND_COUNT: {
                    // Printed raw as a signed short, unlike the send-side count below.
                    sb.append("  => Count:").append(_dataParam1);
                } break;

                case IPC.CMD.RECV.SENSOR_TEST: {
                    // sensor state as 8 bits, zero-padded
                    String str = Integer.toBinaryString(_dataParam1);
                    if (str.length() < 8) {
                        StringBuilder tempSb = new StringBuilder();
                        for (int i = 0, len = 8 - str.length(); i < len; i++) {
                            tempSb.append("0");
                        }
                        str = tempSb.append(str).toString();
                    } else if (str.length() > 8) {
                        int index = str.length() - 8;
                        str = str.substring(index);
                    }
                    sb.append("  => Sensor state:").append(str);
                } break;

                case IPC.CMD.RECV.SPEED_OFFSET: {
                    // Printed as the stored whole number followed by a percent sign.
                    sb.append("  => Speed offset:").append(_dataParam1).append("%");
                } break;
                case IPC.CMD.RECV.CENTER_OFFSET: {
                    sb.append("  => Center offset:").append(this.toFloatWithSignedInteger(_dataParam1));
                } break;
                case IPC.CMD.RECV.SEND_ANGLE_AND_SCORE: {
                    sb.append("  => Angle:").append(this.toFloatWithSignedInteger(_dataParam1)).append("\n");
                    sb.append("  => Score:").append(this.toFloatWithSignedInteger(_dataParam2));
                } break;
                case IPC.CMD.RECV.GREEN_SPEED:
                case IPC.CMD.RECV.TARGET_DISTANCE: {
                    sb.append("  => ");
                    // The inner switch picks the label for the shared case; the three one-byte
                    // send commands below use the same pattern.
                    switch (_cmd) {
                        case IPC.CMD.RECV.GREEN_SPEED: sb.append(this.getGreenSpeedString(_dataParam1)); break;
                        case IPC.CMD.RECV.TARGET_DISTANCE: sb.append(this.getTargetDistanceString(_dataParam1)); break;
                    }
                } break;
            }
        } else { // Send
            switch (_cmd) {
                case IPC.CMD.SEND.CHECK_READY:
                case IPC.CMD.SEND.CHECK_SLEEP_MODE: {
                    sb.append("  => Don't Care");
                } break;

                case IPC.CMD.SEND.CHANGE_MODE:
                case IPC.CMD.SEND.SEND_GREEN_SPEED:
                case IPC.CMD.SEND.SEND_TARGET_DISTANCE: {
                    sb.append("  => ");
                    switch (_cmd) {
                        case IPC.CMD.SEND.CHANGE_MODE: sb.append(this.getChangeModeString(_dataParam1)); break;
                        case IPC.CMD.SEND.SEND_GREEN_SPEED: sb.append(this.getGreenSpeedString(_dataParam1)); break;
                        case IPC.CMD.SEND.SEND_TARGET_DISTANCE: sb.append(this.getTargetDistanceString(_dataParam1)); break;
                    }
                } break;

                case IPC.CMD.SEND.SEND_SPEED_OFFSET: {
                    sb.append("  => Speed offset:").append(_dataParam1).append("%");
                } break;
                case IPC.CMD.SEND.SEND_CENTER_OFFSET: {
                    sb.append("  => Center offset:").append(this.toFloatWithSignedInteger(_dataParam1));
                } break;
                case IPC.CMD.SEND.SEND_COUNT_AND_SCORE: {
                    // The count is shown through ConversionUtil.toUnsignedShort, as
                    // getDateParamInt does for ONE_INT.
                    sb.append("  => Count:").append(ConversionUtil.toUnsignedShort(_dataParam1)).append("\n");
                    sb.append("  => Score:").append(this.toFloatWithSignedInteger(_dataParam2));
                } break;
            }
        }

		sb.append("\n");
		return sb.toString();
	}

	/**
	 * SLEEP is labelled by direction, because makePacket never accepts it for sending.
	 */
	private String getChangeModeString(int mode) {
		String ret;
		switch (mode) {
			case IPC.CHANGE_MODE.NORMAL: ret = "Normal Mode"; break;
			case IPC.CHANGE_MODE.SENSOR_TEST: ret = "Sensor Test Mode"; break;
			case IPC.CHANGE_MODE.SLEEP: {
				if (_sr == IPC.SR.Recv) {
					ret = "Sleep Mode";
				} else {
					ret = "Not used mode for Send(Other Device => Inbirdie)";
				}
			} break;
            default: ret = "Unknown:" + mode; break;
		}

		return ret;
	}

	private String getBallString(int ball) {
		String ret;
		switch (ball) {
			case IPC.BALL.OUT: ret = "Ball Out"; break;
			case IPC.BALL.DETECT:  ret = "Ball Detect"; break;
			default: ret = "Unknown:" + ball; break;
		}

		return ret;
	}

	private String getSleepStatusString(int sleepStatus) {
		String ret;
		switch (sleepStatus) {
			case IPC.SLEEP.OFF: ret = "Sleep off"; break;
			case IPC.SLEEP.ON:  ret = "Sleep on"; break;
			default: ret = "Unknown:" + sleepStatus; break;
		}

		return ret;
	}

	private String getGreenSpeedString(int speed) {
		String ret;
		switch (speed) {
			case IPC.GREEN_SPEED.SLOW: ret = "Slow"; break;
			case IPC.GREEN_SPEED.NORMAL: ret = "Normal"; break;
			case IPC.GREEN_SPEED.FAST: ret = "Fast"; break;
            default: ret = "Unknown:" + speed; break;
		}

		return ret;
	}

	/**
	 * Only the seven listed constants get a label; any other value shows as "Unknown" with its
	 * number.
	 */
	private String getTargetDistanceString(int distance) {
		String ret;
		switch (distance) {
			case IPC.TARGET_DISTANCE.FREE: ret = "Free"; break;
			case IPC.TARGET_DISTANCE.METER_1_2: ret = "1.2 M"; break;
			case IPC.TARGET_DISTANCE.METER_2: ret = "2.0 M"; break;
			case IPC.TARGET_DISTANCE.METER_3: ret = "3.0 M"; break;
			case IPC.TARGET_DISTANCE.METER_5: ret = "5.0 M"; break;
			case IPC.TARGET_DISTANCE.METER_10: ret = "10.0 M"; break;
			case IPC.TARGET_DISTANCE.METER_20: ret = "20.0 M"; break;
			default: ret = "Unknown:" + distance; break;
		}

		return ret;
	}

	private void ___etc____________________________________________() {
	}
	// float values travel as hundredths in a signed 2-byte integer
	private short toSignedIntegerWithFloat(float src) {
		// Math.floor rounds toward negative infinity, so -0.015 gives -2 rather than -1. The
		// result is narrowed through int to short, so 400.0 gives 40000 and then -25536.
		return (short)Math.floor(src *100);
	}

	/**
	 * Reverses the scale, so 123 gives 1.23; because of the floor step, inputs with more than two
	 * decimals do not come back unchanged.
	 */
	private float toFloatWithSignedInteger(int src) {
		return src /100f;
	}

	private void test() {
	}
}
