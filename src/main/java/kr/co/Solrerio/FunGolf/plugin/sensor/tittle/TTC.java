/*
 * Defines the byte codes of a BLE sensor protocol (command, event and result codes) together with
 * club, unit, swing-step and swing-type enumerations, request IDs, timing constants and a per-club
 * set of swing detection thresholds. Helper turns these codes into display strings and back,
 * checks whether a byte is a known code, and builds three-part descriptions of command and event
 * codes for logging. Every value is a compile-time constant in an interface, so the helper methods
 * can use them directly as switch case labels. Packet names and echo result names are shown only
 * when EtcHelper.debuggable() returns true; otherwise they are blanked or reduced to the bare
 * number.
 */
package kr.co.Solrerio.FunGolf.plugin.sensor.tittle;

import java.util.Locale;

import kr.co.Solrerio.FunGolf.plugin.common.EtcHelper;
import kr.pe.syyeop.android.util.core.SySimpleUtil;

/**
 * Interface fields are implicitly public static final and nested types implicitly public static,
 * so each constant here is shared program-wide; primitive and String constants are inlined into
 * the classes that use them, so changing a value means recompiling those classes too.
 */
public interface TTC
{
	String TITTLE_BLE_DEVICE_NAME = "tittle";

	// BLE 패킷 정의
	interface BLE_PACKET
	{
		int PACKET_SIZE = 20;
		/**
		 * Dotted version text; comparing it as plain strings would order "1.10.0" before "1.4.1",
		 * so the numeric parts must be compared one by one.
		 */
		String FIRM_MIN_VER = "1.4.1";

		/**
		 * Command codes run without gaps from 0x00 to 0x1C, and toStringWithPacketCmdCode has one
		 * case for each of these 29 codes. Values must stay distinct: they are case labels in one
		 * switch, and a duplicate stops compilation.
		 */
		interface CMD
		{
			byte ECHO = 0x00;
			byte DISTANCE = 0x01;
			byte CLUB_INFO = 0x02;
			byte ENTER_DFU = 0x03;
			byte MISSED_CALL = 0x04;
			byte MISSED_MESSAGE = 0x05;
			byte CALL_INFO = 0x06;
			byte FIND_DEVICE = 0x07;
			byte CLUB_SETTING = 0x08;
			byte RESET = 0x09;
			byte STATE_SYNC = 0x0a;
			byte EFFICIENCY_PARAM = 0x0b;
			byte GET_CLUB = 0x0c;
			byte TIME_SYNC = 0x0d;
			byte REQ_DISPLAY_SEQUENCE = 0x0e;
			byte REQ_DISPLAY_TIME = 0x0f;
			byte ADDRESS_DETECT_PARAM = 0x10;
			byte GREEN_INFO = 0x11;
			byte FW_VER = 0x12;
			byte CALIBRATION_START = 0x13;
			byte SWING_ANALYZE_DATA_REQUEST = 0x14;
			byte RAW_DATA = 0x15;
			byte SWING_CALIBRATION = 0x16;
			byte SYSTEM_SETTING = 0x17;
			byte SET_CLUB = 0x18;                     // 클럽 선택
			byte SIMULATOR_RESULT_REQUEST = 0x19;
			byte SENSOR_DATA = 0x1A;
			byte IMPACT_RAW_DATA = 0x1B;
			byte SET_CLUB_HANDER = 0x1C;

		}

		/**
		 * Event codes are numbered separately from CMD, so one byte means different things in each
		 * table, e.g. 0x01 is DISTANCE as a command but CLUB_INFO as an event; decode with the
		 * helper matching the table. UNKNOWN (0xFF, which is -1 as a byte) has no case in
		 * toStringWithPacketEventCode, so that method returns null for it.
		 */
		interface EVENT
		{
			byte UNKNOWN = (byte) 0xFF;

			byte ECHO = 0x00;
			byte CLUB_INFO = 0x01;
			byte SWING_INFO = 0x02;
			byte CALL_REFUSE = 0x03;
			byte STATE = 0x04;
			byte DISTANCE = 0x05;
			byte FW_VER = 0x06;
			byte SWING_ANALYZE = 0x07;
			byte RAW_DATA = 0x08;
			byte SIMULATOR_RESULT = 0x09;
			byte SIMULATOR_RAW_DATA = 0x0A;
			byte SWING_ABOART = 0x0b;
			byte IMPACT_RAW_DATA = 0x0c;
		}

		/**
		 * Result codes form four sparse groups (0x00–0x06, 0x10–0x11, 0x20–0x21, 0x30–0x31); any
		 * byte between them, such as 0x07, reaches the default branch of toEchoPacketResultString.
		 */
		interface RESULT_CODE
		{
			byte SUCCESS = 0x00;
			byte UNKNOWN_PACKET = 0x01;
			byte ILLEAGAL_PACKET_LENGTH = 0x02;
			byte WRONG_CHCECKSUM = 0x03;
			byte IMPROPER_STATUS = 0x04;
			byte NO_FIRMWARE = 0x05;
			byte LOW_BATTERY = 0x06;
			byte NOT_SUPPORTED_COMMAND = 0x10;
			byte ILLEAGAL_DATA = 0x11;
			byte NO_SAVED_INFORMATION = 0x20;
			byte FULL_MEMORY = 0x21;
			byte ILLEAGAL_MEMORY_READING = 0x30;
			byte ILLEAGAL_MEMORY_WRITING = 0x31;
		};

	}

	/**
	 * Stateless static helpers; none keeps fields, so calls can be made in any order.
	 */
	class Helper
	{

		/**
		 * Accepts only METER (1) and YARD (2); a speed unit such as KMH (4) returns false because
		 * the two unit tables use disjoint values.
		 */
		public static boolean checkDistanceUnitCode(byte distanceUnitCode)
		{
			boolean ret = false;
			switch (distanceUnitCode)
			{
				case DISTANCE_UNIT.METER:
				case DISTANCE_UNIT.YARD:
					ret = true;
					break;
				default:
					ret = false;
					break;
			}
			return ret;
		}

		/**
		 * Accepts only MPH (3) and KMH (4), so a distance unit code such as METER (1) is rejected.
		 */
		public static boolean checkSpeedUnitCode(byte speedUnitCode)
		{
			boolean ret = false;
			switch (speedUnitCode)
			{
				case SPEED_UNIT.MPH:
				case SPEED_UNIT.KMH:
					ret = true;
					break;
				default:
					ret = false;
					break;
			}
			return ret;
		}


		/**
		 * 스윙스텝 유효 체크
		 *
		 * @param swingStep the Swing step code
		 * @return boolean value of it
		 **/
		public static boolean checkSwingStep(byte swingStep)
		{
			boolean ret = false;
			// Only WAIT, READY and SWING (0 to 2) pass; SWING_STEP.UNKNOWN (0xFF) and every other
			// byte return false.
			switch (swingStep)
			{
				case TTC.SWING_STEP.WAIT:
				case TTC.SWING_STEP.READY:
				case TTC.SWING_STEP.SWING:
					ret = true;
					break;
				default:
					break;
			}
			return ret;
		}


		/**
		 * 클럽코드 유효 체크
		 *
		 * @param cludCode the club code
		 * @return boolean value of it
		 **/
		public static boolean checkClubCode(byte cludCode, boolean includeNoneType)
		{
			boolean ret = false;
			// UNKNOWN (-1) is always rejected and NONE (0) is accepted only when includeNoneType
			// is true, so checkClubCode(0, false) is false but checkClubCode(0, true) is true.
			// Codes 1 to 15 are accepted either way, and anything else, such as 16, is rejected.
			switch (cludCode)
			{
				case CLUB.CODE.UNKNOWN:
					break;
				case CLUB.CODE.NONE:
					if (includeNoneType)
					{
						ret = true;
					}
					break;
				case CLUB.CODE.DRIVER:
				case CLUB.CODE.WOOD3:
				case CLUB.CODE.WOOD5:
				case CLUB.CODE.WOOD7:
				case CLUB.CODE.IRON4:
				case CLUB.CODE.IRON5:
				case CLUB.CODE.IRON6:
				case CLUB.CODE.IRON7:
				case CLUB.CODE.IRON8:
				case CLUB.CODE.IRON9:
				case CLUB.CODE.PW:
				case CLUB.CODE.GW:
				case CLUB.CODE.SW:
				case CLUB.CODE.LW:
				case CLUB.CODE.PT:
					ret = true;
					break;
				default:
					break;
			}
			return ret;
		}

		/**
		 * 클럽 타입 문자열로부터 클럽코드를 얻는다.
		 *
		 * @param clubeTypeString the club type String
		 * @return The club code, {@link CLUB.CODE#UNKNOWN} if not matched
		 */
		public static byte clubCodeFromClubTypeString(String clubeTypeString)
		{
			byte ret = CLUB.CODE.UNKNOWN;
			// Returns UNKNOWN before any equals call whenever SySimpleUtil reports the text empty.
			if (SySimpleUtil.isEmpty(clubeTypeString))
			{
				return ret;
			}

			// Matching is exact and case-sensitive, unlike toSwingTypeCode: "driver" or "Driver "
			// yields UNKNOWN. The text "Unknown" is not listed, so it also yields UNKNOWN, which
			// keeps the round trip with clubTypeStringFromClubCode consistent for codes -1 to 15.
			if (clubeTypeString.equals(CLUB.STRING.DRIVER))
				ret = CLUB.CODE.DRIVER;
			else if (clubeTypeString.equals(CLUB.STRING.WOOD3))
				ret = CLUB.CODE.WOOD3;
			else if (clubeTypeString.equals(CLUB.STRING.WOOD5))
				ret = CLUB.CODE.WOOD5;
			else if (clubeTypeString.equals(CLUB.STRING.WOOD7))
				ret = CLUB.CODE.WOOD7;
			else if (clubeTypeString.equals(CLUB.STRING.IRON4))
				ret = CLUB.CODE.IRON4;
			else if (clubeTypeString.equals(CLUB.STRING.IRON5))
				ret = CLUB.CODE.IRON5;
			else if (clubeTypeString.equals(CLUB.STRING.IRON6))
				ret = CLUB.CODE.IRON6;
			else if (clubeTypeString.equals(CLUB.STRING.IRON7))
				ret = CLUB.CODE.IRON7;
			else if (clubeTypeString.equals(CLUB.STRING.IRON8))
				ret = CLUB.CODE.IRON8;
			else if (clubeTypeString.equals(CLUB.STRING.IRON9))
				ret = CLUB.CODE.IRON9;
			else if (clubeTypeString.equals(CLUB.STRING.PW))
				ret = CLUB.CODE.PW;
			else if (clubeTypeString.equals(CLUB.STRING.GW))
				ret = CLUB.CODE.GW;
			else if (clubeTypeString.equals(CLUB.STRING.SW))
				ret = CLUB.CODE.SW;
			else if (clubeTypeString.equals(CLUB.STRING.LW))
				ret = CLUB.CODE.LW;
			else if (clubeTypeString.equals(CLUB.STRING.PT))
				ret = CLUB.CODE.PT;
			else if (clubeTypeString.equals(CLUB.STRING.NONE))
				ret = CLUB.CODE.NONE;
			return ret;
		}

		/**
		 * 클럽코드를 클럽 타입 문자열로 변환한다.
		 *
		 * @param code the club code
		 * @return The club type String
		 */
		public static String clubTypeStringFromClubCode(byte code)
		{
			// Starts from "Unknown", which UNKNOWN (-1) and any byte above 15 keep because the
			// default branch leaves it unchanged; each code 0 to 15 maps to the CLUB.STRING entry
			// that clubCodeFromClubTypeString turns back into the same code.
			String ret = CLUB.STRING.UNKNOWN;
			switch (code)
			{
				case CLUB.CODE.NONE:
					ret = CLUB.STRING.NONE;
					break;
				case CLUB.CODE.DRIVER:
					ret = CLUB.STRING.DRIVER;
					break;
				case CLUB.CODE.WOOD3:
					ret = CLUB.STRING.WOOD3;
					break;
				case CLUB.CODE.WOOD5:
					ret = CLUB.STRING.WOOD5;
					break;
				case CLUB.CODE.WOOD7:
					ret = CLUB.STRING.WOOD7;
					break;
				case CLUB.CODE.IRON4:
					ret = CLUB.STRING.IRON4;
					break;
				case CLUB.CODE.IRON5:
					ret = CLUB.STRING.IRON5;
					break;
				case CLUB.CODE.IRON6:
					ret = CLUB.STRING.IRON6;
					break;
				case CLUB.CODE.IRON7:
					ret = CLUB.STRING.IRON7;
					break;
				case CLUB.CODE.IRON8:
					ret = CLUB.STRING.IRON8;
					break;
				case CLUB.CODE.IRON9:
					ret = CLUB.STRING.IRON9;
					break;
				case CLUB.CODE.PW:
					ret = CLUB.STRING.PW;
					break;
				case CLUB.CODE.GW:
					ret = CLUB.STRING.GW;
					break;
				case CLUB.CODE.SW:
					ret = CLUB.STRING.SW;
					break;
				case CLUB.CODE.LW:
					ret = CLUB.STRING.LW;
					break;
				case CLUB.CODE.PT:
					ret = CLUB.STRING.PT;
					break;
				default:
					break;
			}
			return ret;
		}

		/**
		 * 클럽코드로 부터 SwingDetectOffset를 얻는다.
		 *
		 * @param clubCode the club code
		 * @return The swing detect offset
		 **/
		public static SwingDetectOffset swingDetectOffsetForClub(byte clubCode)
		{
			// Every branch builds a new object, so the result is never null and callers can change
			// its public fields without affecting later calls. Woods and irons 1 to 10 get (-150,
			// 100, 0.0, 1000, 2200), wedges 11 to 14 get (-40, 25, 1.3, 1000, 2200), and the
			// putter (15) gets (-15, 10, 0.7, 1000, 2200).
			SwingDetectOffset ret = null;
			switch (clubCode)
			{
				// UNKNOWN, NONE and unmatched codes use the no-argument constructor, whose field
				// initialisers give the same values as the wedge branch.
				case CLUB.CODE.UNKNOWN:
					ret = new SwingDetectOffset();
					break;
				case CLUB.CODE.DRIVER:
				case CLUB.CODE.WOOD3:
				case CLUB.CODE.WOOD5:
				case CLUB.CODE.WOOD7:
				case CLUB.CODE.IRON4:
				case CLUB.CODE.IRON5:
				case CLUB.CODE.IRON6:
				case CLUB.CODE.IRON7:
				case CLUB.CODE.IRON8:
				case CLUB.CODE.IRON9:
					ret = new SwingDetectOffset(-150, 100, 0.0f, 1000, 2200);
					break;
				case CLUB.CODE.PW:
				case CLUB.CODE.GW:
				case CLUB.CODE.SW:
				case CLUB.CODE.LW:
					ret = new SwingDetectOffset(-40, 25, 1.3f, 1000, 2200);
					break;
				case CLUB.CODE.PT:
					ret = new SwingDetectOffset(-15, 10, 0.7f, 1000, 2200);
					break;
				default:
					ret = new SwingDetectOffset();
					break;
			}
			return ret;
		}

		/**
		 * 거리단위코드를 거리단위 문자열로 변환한다.
		 *
		 * @param code the distale unit code
		 * @return The distance unit String
		 **/
		public static String toDistanceUnitString(byte code)
		{
			// Unrecognised codes return an empty string, not null, so callers can concatenate the
			// result without a null check.
			String ret = "";
			switch (code)
			{
				case DISTANCE_UNIT.METER:
					ret = "Meter";
					break;
				case DISTANCE_UNIT.YARD:
					ret = "Yard";
					break;
				default:
					break;
			}
			return ret;
		}

		/**
		 * 속도 단위코드를 속도 단위 문자열로 변환한다.
		 *
		 * @param code the speed unit code
		 * @return The speed unit String
		 **/
		public static String toSpeedUnitString(byte code)
		{
			// As with distance units, any code other than 3 or 4 yields an empty string.
			String ret = "";
			switch (code)
			{
				case SPEED_UNIT.MPH:
					ret = "mile/h";
					break;
				case SPEED_UNIT.KMH:
					ret = "km/h";
					break;
				default:
					break;
			}
			return ret;
		}

		/**
		 * 스윙 스텝 값을 String 로 변환한다.
		 *
		 * @param code the swing step code
		 * @return The swing step String
		 **/
		public static String toSwingStepString(byte code)
		{
			// Unlike the unit converters, unknown codes produce text showing the signed decimal
			// value, e.g. SWING_STEP.UNKNOWN (0xFF) gives "Unknown(decimal:-1)" because a byte is
			// signed when concatenated.
			String ret = null;
			switch (code)
			{
				case SWING_STEP.WAIT:
					ret = "Wait";
					break;
				case SWING_STEP.READY:
					ret = "Ready";
					break;
				case SWING_STEP.SWING:
					ret = "Swing";
					break;
				default:
					ret = "Unknown(decimal:" + code + ")";
					break;
			}
			return ret;
		}

		/**
		 * 스윙 타입 코드 <br/>
		 * {@link TTC#SWING_TYPE}
		 *
		 * @param code swing type code
		 * @return 스윙타입 Fade / Draw
		 */
		public static String toSwingTypeString(byte code)
		{
			// There is no default branch, so UNKNOWN and any code above 14 return the empty
			// starting value. Seven codes map to "Fade", seven to "Draw" and STRAIGHT alone to
			// "Straight"; the first six codes are grouped by their Push or Pull prefix rather than
			// their suffix, so PUSH_DRAW (1) gives "Fade" and PULL_FADE (5) gives "Draw".
			String ret = "";
			switch (code)
			{
				case SWING_TYPE.PUSH:
				case SWING_TYPE.PUSH_DRAW:
				case SWING_TYPE.PUSH_FADE:
				case SWING_TYPE.FADE:
				case SWING_TYPE.SLICE:
				case SWING_TYPE.PULL_HOOK_FADE:
				case SWING_TYPE.PUSH_SLICE:
					ret = "Fade";
					break;
				case SWING_TYPE.PULL:
				case SWING_TYPE.PULL_DRAW:
				case SWING_TYPE.PULL_FADE:
				case SWING_TYPE.PULL_HOOK_DRAW:
				case SWING_TYPE.PUSH_SLICE1:
				case SWING_TYPE.DRAW:
				case SWING_TYPE.HOOK:
					ret = "Draw";
					break;
				case SWING_TYPE.STRAIGHT:
					ret = "Straight";
					break;
			}

			return ret;
		}

		/**
		 * 스윙 타입 Description 반환
		 *
		 * @param code swing type code
		 * @return 스윙 구질을 설명하는 String
		 */
		public static String toSwingTypeDescString(byte code)
		{
			// Each text here is matched by toSwingTypeCode, so any code 0 to 14 survives a round
			// trip through both methods; UNKNOWN and out-of-range codes keep "Unknown", which
			// toSwingTypeCode maps back to UNKNOWN.
			String ret = "Unknown";
			switch (code)
			{
				case SWING_TYPE.PUSH:
					ret = "Push";
					break;
				case SWING_TYPE.PUSH_DRAW:
					ret = "Push Draw";
					break;
				case SWING_TYPE.PUSH_FADE:
					ret = "Push Fade";
					break;
				case SWING_TYPE.PULL:
					ret = "Pull";
					break;
				case SWING_TYPE.PULL_DRAW:
					ret = "Pull Draw";
					break;
				case SWING_TYPE.PULL_FADE:
					ret = "Pull Fade";
					break;
				case SWING_TYPE.DRAW:
					ret = "Draw";
					break;
				case SWING_TYPE.FADE:
					ret = "Fade";
					break;
				case SWING_TYPE.STRAIGHT:
					ret = "Straight";
					break;
				case SWING_TYPE.HOOK:
					ret = "Hook";
					break;
				case SWING_TYPE.SLICE:
					ret = "Slice";
					break;
				case SWING_TYPE.PULL_HOOK_FADE:
					ret = "Pull Hook Fade";
					break;
				case SWING_TYPE.PUSH_SLICE:
					ret = "Push Slice";
					break;
				case SWING_TYPE.PULL_HOOK_DRAW:
					ret = "Pull Hook Draw";
					break;
				case SWING_TYPE.PUSH_SLICE1:
					ret = "Slice1";
					break;
				case SWING_TYPE.UNKNOWN:
					break;
			}

			return ret;
		}

		/**
		 * 스윙 구질 Description 으로 부터 스윙구질 코드를 얻는다.
		 *
		 * @param strSwingTypeDesc the swing type description
		 * @return The swing type code, {@link SWING_TYPE#UNKNOWN} if not matched
		 */
		public static byte toSwingTypeCode(String strSwingTypeDesc)
		{
			byte ret = SWING_TYPE.UNKNOWN;
			if (SySimpleUtil.isEmpty(strSwingTypeDesc))
			{
				return ret;
			}

			// Comparison ignores case but not spacing: "push draw" gives PUSH_DRAW, while
			// "PushDraw" or "Push  Draw" falls through to UNKNOWN.
			if (strSwingTypeDesc.equalsIgnoreCase("Push"))
				ret = SWING_TYPE.PUSH;
			else if (strSwingTypeDesc.equalsIgnoreCase("Push Draw"))
				ret = SWING_TYPE.PUSH_DRAW;
			else if (strSwingTypeDesc.equalsIgnoreCase("Push Fade"))
				ret = SWING_TYPE.PUSH_FADE;
			else if (strSwingTypeDesc.equalsIgnoreCase("Pull"))
				ret = SWING_TYPE.PULL;
			else if (strSwingTypeDesc.equalsIgnoreCase("Pull Draw"))
				ret = SWING_TYPE.PULL_DRAW;
			else if (strSwingTypeDesc.equalsIgnoreCase("Pull Fade"))
				ret = SWING_TYPE.PULL_FADE;
			else if (strSwingTypeDesc.equalsIgnoreCase("Draw"))
				ret = SWING_TYPE.DRAW;
			else if (strSwingTypeDesc.equalsIgnoreCase("Fade"))
				ret = SWING_TYPE.FADE;
			else if (strSwingTypeDesc.equalsIgnoreCase("Straight"))
				ret = SWING_TYPE.STRAIGHT;
			else if (strSwingTypeDesc.equalsIgnoreCase("Hook"))
				ret = SWING_TYPE.HOOK;
			else if (strSwingTypeDesc.equalsIgnoreCase("Slice"))
				ret = SWING_TYPE.SLICE;
			else if (strSwingTypeDesc.equalsIgnoreCase("Pull Hook Fade"))
				ret = SWING_TYPE.PULL_HOOK_FADE;
			else if (strSwingTypeDesc.equalsIgnoreCase("Push Slice"))
				ret = SWING_TYPE.PUSH_SLICE;
			else if (strSwingTypeDesc.equalsIgnoreCase("Pull Hook Draw"))
				ret = SWING_TYPE.PULL_HOOK_DRAW;
			else if (strSwingTypeDesc.equalsIgnoreCase("Slice1"))
				ret = SWING_TYPE.PUSH_SLICE1;
			return ret;
		}


		/**
		 * Command Code으로 부터 String 정보를 만들어낸다.
		 *
		 * @param cmd The Command Code
		 * @return String 정보
		 */
		public static String[] toStringWithPacketCmdCode(byte cmd)
		{
			// Produces a fresh three-element array: a section label "2.N" where N is the command
			// code in decimal (0x1c gives "2.28"), a packet name, and a count held as decimal
			// text. Codes with no case, such as 0x1D, leave the result null, so callers must check
			// for null before indexing.
			String[] ret = null;
			switch (cmd)
			{
				// 0x00
				case BLE_PACKET.CMD.ECHO:
					ret = new String[]{"2.0", "Echo Packet", "2"};
					break;

				// 0x01
				case BLE_PACKET.CMD.DISTANCE:
					ret = new String[]{"2.1", "Distance Packet", "5"};
					break;

				// 0x02
				case BLE_PACKET.CMD.CLUB_INFO:
					ret = new String[]{"2.2", "Club Info Packet", "1"};
					break;

				// 0x03
				case BLE_PACKET.CMD.ENTER_DFU:
					ret = new String[]{"2.3", "Enter DFU Packet", "0"};
					break;

				// 0x04
				case BLE_PACKET.CMD.MISSED_CALL:
					ret = new String[]{"2.4", "Missed Call Packet", "1"};
					break;

				// 0x05
				case BLE_PACKET.CMD.MISSED_MESSAGE:
					ret = new String[]{"2.5", "Missed Message Packet", "1"};
					break;

				// 0x06
				case BLE_PACKET.CMD.CALL_INFO:
					ret = new String[]{"2.6", "Call Info Packet", "0"};
					break;

				// 0x07
				case BLE_PACKET.CMD.FIND_DEVICE:
					ret = new String[]{"2.7", "Find Device Packet", "0"};
					break;

				// 0x08
				case BLE_PACKET.CMD.CLUB_SETTING:
					ret = new String[]{"2.8", "Club Setting Info Packet", "16"};
					break;

				// 0x09
				case BLE_PACKET.CMD.RESET:
					ret = new String[]{"2.9", "Reset Device Packet", "0"};
					break;

				// 0x0a
				case BLE_PACKET.CMD.STATE_SYNC:
					ret = new String[]{"2.10", "State Sync Packet", "3"};
					break;

				// 0x0b
				case BLE_PACKET.CMD.EFFICIENCY_PARAM:
					ret = new String[]{"2.11", "Efficiency Parameter Packet", "7"};
					break;

				// 0x0c
				case BLE_PACKET.CMD.GET_CLUB:
					ret = new String[]{"2.12", "Club Info Request Packet", "0"};
					break;

				// 0x0d
				case BLE_PACKET.CMD.TIME_SYNC:
					ret = new String[]{"2.13", "Time Sync Packet", "4"};
					break;

				// 0x0e
				case BLE_PACKET.CMD.REQ_DISPLAY_SEQUENCE:
					ret = new String[]{"2.14", "Result Display Sequence Packet", "6"};
					break;

				// 0x0f
				case BLE_PACKET.CMD.REQ_DISPLAY_TIME:
					ret = new String[]{"2.15", "Result Display Time Packet", "1"};
					break;

				// 0x10
				case BLE_PACKET.CMD.ADDRESS_DETECT_PARAM:
					ret = new String[]{"2.16", "Address Detect Packet", "8"};
					break;

				// 0x11
				case BLE_PACKET.CMD.GREEN_INFO:
					ret = new String[]{"2.17", "Green Information Packet", "3"};
					break;

				// 0x12
				case BLE_PACKET.CMD.FW_VER:
					ret = new String[]{"2.18", "F/W Version Packet", "0"};
					break;

				// 0x13
				case BLE_PACKET.CMD.CALIBRATION_START:
					ret = new String[]{"2.19", "Calibration Packet", "0"};
					break;

				// 0x14
				case BLE_PACKET.CMD.SWING_ANALYZE_DATA_REQUEST: // 스윙 분석 데이터 전송을 요청하는 커맨드
					ret = new String[]{"2.20", "Swing Analyze Data Packet", "0"};
					break;

				// 0x15
				case BLE_PACKET.CMD.RAW_DATA:
					ret = new String[]{"2.21", "Raw Data Request Packet", "0"};
					break;

				// 0x16
				case BLE_PACKET.CMD.SWING_CALIBRATION:    // Swing Calibration 요청
					ret = new String[]{"2.22", "Swing Calibration Request Packet", "16"};
					break;

				// 0x17
				case BLE_PACKET.CMD.SYSTEM_SETTING:    // 시스템 전체적으로 설정하는 값들을 전달하는 패킷
					ret = new String[]{"2.23", "System Setting Packet", "16"};
					break;

				// 0x18
				case BLE_PACKET.CMD.SET_CLUB:          // 수동으로 클럽 선택하는 커맨드
					ret = new String[]{"2.24", "Manual Club Select Packet", "10"};
					break;

				// 0x19
				case BLE_PACKET.CMD.SIMULATOR_RESULT_REQUEST:
					ret = new String[]{"2.25", "Sensor Data Request Packet", "0"};
					break;

				// 0x1a
				case BLE_PACKET.CMD.SENSOR_DATA:
					ret = new String[]{"2.26", "Sensor Data Request Packet", "0"};
					break;

				// 0x1b
				case BLE_PACKET.CMD.IMPACT_RAW_DATA:
					ret = new String[]{"2.27", "Impact Raw Data Request Packet", "0"};
					break;

				// 0x1c
				case BLE_PACKET.CMD.SET_CLUB_HANDER:
					ret = new String[]{"2.28", "Left Handed Set Packet", "1"};
					break;
			}

			// The null check must come first, since writing ret[1] for an unmatched code would
			// throw NullPointerException. Blanking the name changes only this call's own array;
			// the label and count remain in release builds.
			if (ret != null && !EtcHelper.debuggable())
			{
				// 디버그 빌드가 아니면 패킷 이름을 숨긴다.
				ret[1] = "";
			}
			return ret;
		}

		/**
		 * Event Code 으로 부터 String 정보를 만들어낸다.
		 *
		 * @param eventCode the event code
		 * @return String 정보
		 */
		public static String[] toStringWithPacketEventCode(byte eventCode)
		{
			// Same layout as the command version, with labels "3.N" for event code N in decimal,
			// e.g. 0x0b gives "3.11". EVENT.UNKNOWN and bytes above 0x0c return null.
			String[] ret = null;
			switch (eventCode)
			{
				case BLE_PACKET.EVENT.ECHO:
					ret = new String[]{"3.0", "Echo Packet", "2"};
					break;
				case BLE_PACKET.EVENT.CLUB_INFO:
					ret = new String[]{"3.1", "Club Info Packet", "1"};
					break;
				case BLE_PACKET.EVENT.SWING_INFO:
					ret = new String[]{"3.2", "Swing Info Packet", "17"};
					break;
				case BLE_PACKET.EVENT.CALL_REFUSE:
					ret = new String[]{"3.3", "Call Refuse Packet", "0"};
					break;
				case BLE_PACKET.EVENT.STATE:
					ret = new String[]{"3.4", "State Packet", "1"};
					break;
				case BLE_PACKET.EVENT.DISTANCE:
					ret = new String[]{"3.5", "Distance Request Packet", "1"};
					break;
				case BLE_PACKET.EVENT.FW_VER:
					ret = new String[]{"3.6", "F/W Version Information Packet", "3"};
					break;
				case BLE_PACKET.EVENT.SWING_ANALYZE:
					ret = new String[]{"3.7", "Swing Analyze Data Packet", "16"};
					break;
				case BLE_PACKET.EVENT.RAW_DATA:
					ret = new String[]{"3.8", "Raw Data Send Packet", "16"};
					break;
				case BLE_PACKET.EVENT.SIMULATOR_RESULT:
					ret = new String[]{"3.9", "Simulator Result Packet", "17"};
					break;
				case BLE_PACKET.EVENT.SIMULATOR_RAW_DATA:
					ret = new String[]{"3.10", "Simulator Raw Data Send Packet", "16"};
					break;
				case BLE_PACKET.EVENT.SWING_ABOART:
					ret = new String[]{"3.11", "Swing Aboart Packet", "1"};
					break;

				case BLE_PACKET.EVENT.IMPACT_RAW_DATA:
					// This entry reuses the name text of SIMULATOR_RAW_DATA, so in debug output
					// only the labels "3.12" and "3.10" tell the two events apart.
					ret = new String[]{"3.12", "Simulator Raw Data Send Packet", "16"};
					break;

			}

			if (ret != null && !EtcHelper.debuggable())
			{
				// 디버그 빌드가 아니면 패킷 이름을 숨긴다.
				ret[1] = "";
			}
			return ret;
		}

		/**
		 * EchoPacket 결과코드에 대한 설명 메시지 <br/>
		 * {@link BLE_PACKET.RESULT_CODE}  참고
		 *
		 * @param resultCode the result code
		 * @return The describe message
		 */
		public static String toEchoPacketResultString(byte resultCode)
		{
			String ret = null;
			// In release builds the result is just the signed decimal of the byte, e.g. 0x30 gives
			// "48" and any byte of 0x80 or more prints as a negative number.
			if (!EtcHelper.debuggable())
			{
				// 디버그 빌드가 아니면 결과코드 숫자만 반환한다.
				ret = "" + resultCode;
			}
			else
			{
				switch (resultCode)
				{
					case BLE_PACKET.RESULT_CODE.SUCCESS:
						ret = "Echo Packet : RESULT_SUCCESS";
						break;
					case BLE_PACKET.RESULT_CODE.UNKNOWN_PACKET:
						ret = "Echo Packet : RESULT_UNKNOWN_PACKET";
						break;
					case BLE_PACKET.RESULT_CODE.ILLEAGAL_PACKET_LENGTH:
						ret = "Echo Packet : RESULT_ILLEAGAL_PACKET_LENGTH";
						break;
					case BLE_PACKET.RESULT_CODE.WRONG_CHCECKSUM:
						ret = "Echo Packet : RESULT_WRONG_CHCECKSUM";
						break;
					case BLE_PACKET.RESULT_CODE.IMPROPER_STATUS:
						ret = "Echo Packet : RESULT_IMPROPER_STATUS";
						break;
					case BLE_PACKET.RESULT_CODE.NO_FIRMWARE:
						ret = "Echo Packet : RESULT_NO_FIRMWARE";
						break;
					case BLE_PACKET.RESULT_CODE.LOW_BATTERY:
						ret = "Echo Packet : RESULT_LOW_BATTERY";
						break;
					case BLE_PACKET.RESULT_CODE.NOT_SUPPORTED_COMMAND:
						ret = "Echo Packet : RESULT_NOT_SUPPORTED_COMMAND";
						break;
					case BLE_PACKET.RESULT_CODE.ILLEAGAL_DATA:
						ret = "Echo Packet : RESULT_ILLEAGAL_DATA";
						break;
					case BLE_PACKET.RESULT_CODE.NO_SAVED_INFORMATION:
						ret = "Echo Packet : RESULT_NO_SAVED_INFORMATION";
						break;
					case BLE_PACKET.RESULT_CODE.FULL_MEMORY:
						ret = "Echo Packet : RESULT_FULL_MEMORY";
						break;
					case BLE_PACKET.RESULT_CODE.ILLEAGAL_MEMORY_READING:
						ret = "Echo Packet : RESULT_ILLEAGAL_MEMORY_READING";
						break;
					case BLE_PACKET.RESULT_CODE.ILLEAGAL_MEMORY_WRITING:
						ret = "Echo Packet : RESULT_ILLEAGAL_MEMORY_WRITING";
						break;
					default:
						ret = "Echo Packet : unknown result code";
						break;
				}
				// %02x prints a Byte argument as its unsigned two-digit hex while %d prints the
				// signed value, so WRONG_CHCECKSUM gives "Echo Packet : RESULT_WRONG_CHCECKSUM
				// (0x03=3)" and an unlisted 0xFF gives "Echo Packet : unknown result code
				// (0xff=-1)".
				ret = String.format(Locale.US, "%s (0x%02x=%d)", ret, resultCode, resultCode);
			}

			return ret;
		}
	}

	interface CLUB_HANDER
	{
		byte AUTO = 0;
		byte RIGHT = 1;
		byte LEFT = 2;
	}

	/**
	 * Distance units use 1 and 2 and speed units use 3 and 4, so the two ranges never overlap and
	 * each check helper rejects codes of the other kind.
	 */
	interface DISTANCE_UNIT
	{
		byte METER = 0x01;
		byte YARD = 0x02;
	}

	interface SPEED_UNIT
	{
		byte MPH = 0x03;
		byte KMH = 0x04;
	}

	interface SIMULATOR_MODE
	{
		byte NORMAL = 0x00;
		byte AUTO = 0x01;
		byte MANUAL = 0x02;
	}

	interface CLUB
	{
		interface CODE
		{
			/**
			 * -1 is the sentinel for an unmatched club; NONE (0) is a separate value that
			 * checkClubCode admits only on request.
			 */
			byte UNKNOWN = -1;
			byte NONE = 0;
			byte DRIVER = 1;
			byte WOOD3 = 2;
			byte WOOD5 = 3;
			byte WOOD7 = 4;
			byte IRON4 = 5;
			byte IRON5 = 6;
			byte IRON6 = 7;
			byte IRON7 = 8;
			byte IRON8 = 9;
			byte IRON9 = 10;
			byte PW = 11;
			byte GW = 12;
			byte SW = 13;
			byte LW = 14;
			byte PT = 15;

			/**
			 * Lists the 15 selectable clubs in code order, leaving out UNKNOWN and NONE, so
			 * ARRAY[i] equals i + 1 and index i names the same club as CLUB.STRING.ARRAY[i]; both
			 * arrays have to keep the same order when a club is added.
			 */
			byte[] ARRAY = {DRIVER, WOOD3, WOOD5, WOOD7, IRON4, IRON5, IRON6, IRON7, IRON8, IRON9, PW, GW, SW, LW, PT};
		}

		interface STRING
		{
			String UNKNOWN = "Unknown";
			String NONE = "None";
			String DRIVER = "Driver";
			String WOOD3 = "3-Wood";
			String WOOD5 = "5-Wood";
			String WOOD7 = "7-Wood";
			String IRON4 = "4-Iron";
			String IRON5 = "5-Iron";
			String IRON6 = "6-Iron";
			String IRON7 = "7-Iron";
			String IRON8 = "8-Iron";
			String IRON9 = "9-Iron";
			String PW = "PW";
			String GW = "GW";
			String SW = "SW";
			String LW = "LW";
			String PT = "PT";

			String[] ARRAY = {DRIVER, WOOD3, WOOD5, WOOD7, IRON4, IRON5, IRON6, IRON7, IRON8, IRON9, PW, GW, SW, LW, PT};
		}
	}

	interface SWING_STEP
	{
		/**
		 * UNKNOWN is stored as byte -1 and is not accepted by checkSwingStep.
		 */
		byte UNKNOWN = (byte) 0xFF;
		byte WAIT = 0x00;            // 기기 대기상태, 스윙 준비
		byte READY = 0x01;            // 스윙 가능
		byte SWING = 0x02;            // 스윙 진행중
	}

	interface SWING_MODE
	{
		/**
		 * Uses the same values as SWING_STEP.WAIT and SWING_STEP.READY.
		 */
		byte WAIT = 0x00;
		byte READY = 0x01;
	}

	interface SWING_TYPE
	{
		/**
		 * Codes 0 to 14 are contiguous; UNKNOWN is byte -1, so a signed comparison such as code >=
		 * 0 separates it from real types.
		 */
		byte UNKNOWN = (byte) 0xFF; //  -1
		byte PUSH = 0x00; //  0
		byte PUSH_DRAW = 0x01; //  1
		byte PUSH_FADE = 0x02; //  2
		byte PULL = 0x03; //  3
		byte PULL_DRAW = 0x04;   //  4
		byte PULL_FADE = 0x05; //  5
		byte DRAW = 0x06;   //  6
		byte FADE = 0x07;   //  7
		byte STRAIGHT = 0x08; //  8
		byte HOOK = 0x09; //  9
		byte SLICE = 0x0a;	//  10
		byte PULL_HOOK_FADE = 0x0b;	//  11
		byte PUSH_SLICE = 0x0c;	//  12
		byte PULL_HOOK_DRAW = 0x0d;   // 13
		byte PUSH_SLICE1 = 0x0e;   //  14

	}

	interface REQUEST_ID
	{
		/**
		 * (short) 0xFFFF is -1 as a short; the real IDs start at 0x0100 (256).
		 */
		short UNKNOWN	= (short) 0xFFFF;
		short INIT = (short) 0x0100;
		short READY_SWING_INFO = (short) 0x0101;
		short REPEAT_TASK_BATTERY_CHECK = (short) 0x0102;
	}

	interface T
	{
		int DEFAULT_BLE_SCAN_INTERVAL = 2 * 1000; // Bluetooth 단말 스캔 기본 시간
		int DEFAULT_BLE_CONNECT_TIMEOUT = 20 * 1000; // BLE 단말 연결 대기 시간
		/**
		 * The two timeouts below are computed from this value, so changing it rescales both.
		 */
		int REQUEST_ONE_TX_TIMEOUT = 1 * 1000; // 패킷 1회전송 대기 시간
		/**
		 * 1000 * 3.5f is 3500.0f, adding 0.5f gives 3500.5f and the int cast truncates to 3500;
		 * the added 0.5f rounds to the nearest whole value for positive results, e.g. a base of
		 * 1001 gives 3503.5 + 0.5 = 3504.
		 */
		int REQUEST_TIMEOUT_FOR_CLUB_SET = (int) ((REQUEST_ONE_TX_TIMEOUT * 3.5f) + 0.5f); // 클럽 선택 대기시간
		/**
		 * With the base of 1000 this is 3000, shorter than the club-set wait of 3500.
		 */
		int INIT_REQUEST_TIMEOUT = REQUEST_ONE_TX_TIMEOUT * 3; // 초기화 요청 타임아웃
		int TITTLE_SERVICE_TIMER_INTERVAL = 200; // 서비스 타이머 처리 간격
		int REPEAT_TIME_SYNCH_INTERVAL = 5 * 1000; // Repeat 시간 동기화 메시지 전송 간격
		int REPEAT_BATTERY_CHECK_INTERVAL = 60 * 1000; // Repeat 배터리 상태 체크 간격
		int REPEAT_BATTERY_CHECK_FAIL_INTERVAL = 5 * 1000; // Repeat 배터리 상태 체크 실패시 재시도 간격
		int REPEAT_RAW_DATA_REQ_INTERVAL = 500;   // 센서 데이터 요청 간격
	}


	/**
	 * SwingDetectOffset
	 */
	class SwingDetectOffset
	{
		public static void test()
		{
		}

		/**
		 * Public mutable fields with no range checks; these initial values are what the
		 * no-argument constructor leaves in place.
		 */
		public short backswingSpeed = -40;
		public int backswingDiff = 25;
		public float minimumSpeed = 1.3f;
		public short addressAngMin = 1000;
		public short addressAngMax = 2200;

		/**
		 * Leaves each field at its initialiser, giving (-40, 25, 1.3, 1000, 2200).
		 */
		public SwingDetectOffset()
		{
		}

		/**
		 * Speed and both angle limits are narrowed to short by a cast, so values outside -32768 to
		 * 32767 wrap, e.g. 40000 becomes -25536; backswingDiff stays int, and nothing keeps
		 * addressAngMin at or below addressAngMax.
		 */
		public SwingDetectOffset(int a_backswingSpeed, int a_backswingDiff, float a_minimumSpeed, int a_addressAngMin, int a_addressAngMax)
		{
			backswingSpeed = (short) a_backswingSpeed;
			backswingDiff = a_backswingDiff;
			minimumSpeed = a_minimumSpeed;
			addressAngMin = (short) a_addressAngMin;
			addressAngMax = (short) a_addressAngMax;
		}

		@Override
		public String toString()
		{
			// Fields are printed in declaration order, comma-separated, e.g. the putter offsets
			// give "backswingSpeed:-15, backswingDiff:10, minimumSpeed:0.7, addressAngMin:1000,
			// addressAngMax:2200".
			StringBuilder builder = new StringBuilder();
			builder.append("backswingSpeed:").append(backswingSpeed).append(", ");
			builder.append("backswingDiff:").append(backswingDiff).append(", ");
			builder.append("minimumSpeed:").append(minimumSpeed).append(", ");
			builder.append("addressAngMin:").append(addressAngMin).append(", ");
			builder.append("addressAngMax:").append(addressAngMax);
			return builder.toString();
		}
	}
}
