package kr.co.Solrerio.FunGolf.plugin.sensor.tittle;

import java.util.Locale;

import kr.co.Solrerio.FunGolf.plugin.util.ConversionUtil;
import kr.co.Solrerio.FunGolf.plugin.util.FLog;
import kr.pe.syyeop.android.util.SyStringUtil;

/**타이틀리스트 스마트스위치(tittle touch customer) 장비에 전송할 패킷 생성 클래스
 * */
public class PacketHelper {
	
	/**
	 * Success is 0 and every failure code is negative, so a caller can test the result against
	 * zero instead of matching each code.
	 */
	public interface VALID_RESULT {
		/**알수 없는 패킷 에러(unknown error)*/
		public final static byte UNKNOWN = -1;
		/**패킷 성공(valid packet)*/
		public final static byte VALID = 0;
		/**패킷이 비어 있음(packet is empty)*/
		public final static byte INVALID_PACKET_EMPTY = -2;
		/**잘못된 패킷 사이즈(invalid packet size)*/
		public final static byte INVALID_PACKET_SIZE = -3;
		/**알수 없는 이벤트 코드(unknown event code)*/
		public final static byte INVALID_UNKNOWN_EVENT_CODE = -4;
		/**잘못된 데이터 인자 길이(invalid param length)*/
		public final static byte INVALID_PARAM_LEN = -5;
		/**잘못된 체크썸(invalid checksum)*/
		public final static byte INVALID_CHECKSUM = -6;
	}
	/**출력용 16진수 문자 얻기*/
	public static String getHexValues(final byte[] values) {
	    // Output has no zero padding and ends with a colon: {0x0A, (byte)0xF0, 0x00} gives
	    // "a:f0:0:". Null or empty input gives "".
	    String hex = "";

	    if (values != null && values.length > 0) {
	        for (byte b : values) {
				if (b == 0) {
					hex += "0:";
				} else if (b < 0) {
					// Masking keeps the low 8 bits. (byte)0xF0 is -16, which toHexString alone
					// would print as "fffffff0".
					hex += Integer.toHexString((int)b & 0x000000ff) +":";
				} else {
					hex += Integer.toHexString((int)b) +":";
				}
	        }
	    }

	    return hex;
	}
	
	
	/**인덱스 0부터 checkSumIndex 앞까지의 바이트를 XOR 하여 체크썸 계산
	 * @param values : packet data
	 * @param checkSumIndex : 체크썸이 위치할 인덱스(계산 대상 바이트 수)
	 * @return 계산된 체크썸
	 * */
	public static byte checkSum(byte[] values, int checkSumIndex) {
		// XOR of the bytes before checkSumIndex. Index 0 yields 0x00, and checkSumIndex must not
		// exceed values.length. For a zero-parameter packet {0x07, 0x00} the result is 0x07, which
		// is why such packets carry their event code as checksum.
		byte ret = 0x00;
		
		for (int i = 0; i < checkSumIndex; ++i) {
			ret = (byte) (ret^values[i]);
		}
		return ret;
	}
	
	/**소스 패킷을 기반으로 커스텀 패킷 생성 메서드
	 * @param srcPacket : 소스 패킷(최소(3), 최대(19) 길이)
	 * @return null  소스패킷이 null이거나 길이가 맞지 않는 경우, 기타 : 정상 패킷
	 * */
	public static byte[] createTxPacketCustom(final byte[] srcPacket) {
		byte[] ret = null;
		// Lengths 3 to 19 keep the checksum at index srcPacket.length inside the 20-byte buffer.
		// The source's own param length byte is not checked; the checksum always goes right after
		// the copied bytes, and the rest stays zero.
		do {
			// check source pakcet
			if (srcPacket == null || srcPacket.length < 3 || srcPacket.length > 19) {
				FLog.v("invalid source packet");
				break;
			}
			
			// 20 bytes의 버퍼 패킷 생성(최대 길이 20bytes, 소스 패킷 바로 뒤 1바이트가 체크썸임)
			ret = new byte[20];
			// copy source pakcet data
			System.arraycopy(srcPacket, 0, ret, 0, srcPacket.length);
			// 체크썸 처리(소스 패킷 바로 뒤 인덱스가 체크썸임)
			ret[srcPacket.length] = checkSum(ret, srcPacket.length);
		} while(false);
		
		return ret;
	}
	
	/**타이틀 리스트 장비에 전송할 에코 패킷(0x00) 생성 메서드
	 * @param event : 에코 이벤트 코드 값
	 * @param resultCode : 결과 코드 값
	 * @return checkSum이 포함된 20바이트의 버퍼 패킷을 생성한다.(Param Length = 2 , Event Code = 0x00 , checkSum = )
	 * */
    public static byte[] createTxPacketEcho(final byte event, final byte resultCode) {
    	// Every builder returns a fixed 20-byte buffer with the checksum at index 2 + param
    	// length. Bytes after it stay zero from array creation.
    	byte[] ret = new byte[20];
    	
        ret[0x00] = 0x00; 	// Event Code
        ret[0x01] = 0x02;	// Param Length
        ret[0x02] = event;			// param data(echo event code)
        ret[0x03] = resultCode;		// param data(result code)
        // For event 0x0A and result 0x00 the checksum is 0x00^0x02^0x0A^0x00 = 0x08.
        ret[0x04] = checkSum(ret, 0x04);
        
        return ret;
    }	

    /**타이틀 리스트 디바이스 스캔을 위해 전송할 패킷(0x07) 생성 메서드
     * @return checkSum이 포함된 20바이트의 버퍼 패킷을 생성한다.(Param Length = 0x00 , Event Code = 0x07 , checkSum = 0x07)
     * */
    public static byte[] createTxPacketFindDevice() {
    	byte[] ret = new byte[20];
    	
        ret[0x00] = 0x07;	// Event Code
        ret[0x01] = 0x00;
        ret[0x02] = checkSum(ret, 0x02);
        
        return ret;
    }
    
    /**타이틀 리스트 장비 즉시 리셋하기 위해 전송할 패킷(0x09) 생성 메서드
     * @return checkSum이 포함된 20바이트의 버퍼 패킷을 생성한다.(Param Length = 0x00 , Event Code = 0x09 , checkSum = 0x09)
     * */
    public static byte[] createTxPacketReset() {
    	byte[] ret = new byte[20];
    	
        ret[0x00] = 0x09;	// Event Code
        ret[0x01] = 0x00;
        ret[0x02] = checkSum(ret, 0x02);
        
        return ret;
    }
    
    /**타이틀 리스트 장비 유닛 설정하기 위해 전송할 패킷(0x0A) 생성 메서드
    * @return checkSum이 포함된 20바이트의 버퍼 패킷을 생성한다.(Param Length = 3 , Event Code = 0x0A , checkSum = )
    * */
   public static byte[] createTxPacketSetUnit(final byte distanceUnit, final byte speedUnit) {
	   byte[] ret = new byte[20];
   	
       ret[0x00] = 0x0A; // Event Code
       // Three parameter bytes: distanceUnit, speedUnit and the reserved zero. This puts the
       // checksum at 2 + 3 = 5.
       ret[0x01] = 0x03;	// Param Length
       ret[0x02] = distanceUnit;
       ret[0x03] = speedUnit;
       ret[0x04] = 0x00;	// reserved
       ret[0x05] = checkSum(ret, 0x05);
       
       return ret;
   }
   
   /**타이틀 리스트 클럽을 요청하기 위해 전송할 패킷(0x0C) 생성 메서드
   * @return checkSum이 포함된 20바이트의 버퍼 패킷을 생성한다.(Param Length = 0x00 , Event Code = 0x0C , checkSum = 0x0C)
   * */
   public static byte[] createTxPacketReqCurrClubType() {
	   byte[] ret = new byte[20];
   	
       ret[0x00] = 0x0C;	// Event Code
       ret[0x01] = 0x00;
       ret[0x02] = checkSum(ret, 0x02);
       
       return ret;
   }
   
   /**타이틀 리스트 장비 시간 동기화를 위해 전송할 패킷(0x0D) 생성 메서드
   * @return checkSum이 포함된 20바이트의 버퍼 패킷을 생성한다.(Param Length = 4 , Event Code = 0x0D , checkSum = )
   * */
   public static byte[] createTxPacketTimeSynch(final byte hour, final byte min, final byte sec, final boolean reset) {
	   byte[] ret = new byte[20];
       	
       ret[0x00] = 0x0D; // Event Code
       ret[0x01] = 0x04;	// 파라미터(hour, min, sec, reset)
       ret[0x02] = hour;	// 시간
       ret[0x03] = min;	// 분
       ret[0x04] = sec;   // 초
       ret[0x05] = (byte) (reset == true ? 0x01 : 0x00);	// false(0x00) : 스윙데이터 초기화 안함, true(0x01) : 스윙데이터 초기화
       // Four parameter bytes put the checksum at 2 + 4 = 6.
       ret[0x06] = checkSum(ret, 0x06);
       
       return ret;
   }
   
   
   /**타이틀 리스트 펌웨어 버전을 요청하기 위해 전송할 패킷(0x12) 생성 메서드
   * @return checkSum이 포함된 20바이트의 버퍼 패킷을 생성한다.(Param Length = 0x00 , Event Code = 0x12 , checkSum = 0x12)
   * */
   public static byte[] createTxPacketReqFirmwareVer() {
	   byte[] ret = new byte[20];
   	
       ret[0x00] = 0x12;	// Event Code
       ret[0x01] = 0x00;
       ret[0x02] = checkSum(ret, 0x02);
       
       return ret;
   }
   
   /**타이틀 스마트 스위치 모드(시뮬레이터, 스윙분석) 변경 요청패킷(0x17) 생성 메서드
   * @return checkSum이 포함된 20바이트의 버퍼 패킷을 생성한다.
   * */
   public static byte[] createTxPacketChangeMode(final byte simulatorMode, final byte swingMode) {
	   byte[] ret = new byte[20];
   	
       ret[0x00] = 0x17;	// Event Code
       // 0x10 = 16 parameter bytes occupy indexes 2 to 17, with the checksum at 2 + 16 = 0x12.
       ret[0x01] = 0x10;		// param length
       ret[0x02] = 0x00;		// 시뮬레이터 모델링 인덱스	xx.tgz에서 해당 파일 참고(1바이트로 파일 인덱스 다루는 것과 다르게 2바이트로 다루기 때문에 주의) 
       ret[0x03] = 0x00;		// 참고)파일명이 00000002.dcm 이면 인덱스 숫자는 2가 됨
       
       //////////////////////////////////////////////////////////// 시뮬레이터 설정값 (시작) ///////////////////////////////////////////////////////////////
       int idx = 0x04;			// 인덱스값 참조
       // 시뮬레이터 이동모드 (0x00:2D 온코스, 0x01:2D 오프코스, 0x02:3D 온코스)
       ret[idx++] = simulatorMode;
       // 시뮬레이터 사영모드(0x00:난사영, 0x01:포물선, 0x02:높은 포물선, 0x03:낮은 포물선) 
       ret[idx++] = swingMode;	
       // 시뮬레이터 추가설정값(0x00이면 기본값임)
       ret[idx++] = 0x00;		// 클럽 미식별 처리(클럽 타입 미식별시 7번 아이언 적용)
       ret[idx++] = 0x00;		// 회전 분석 피팅 설정(0x00:피팅 off, 0x01:피팅 on) : 현재는 피팅처리 안함
       
       // The eight writes starting at index 4 end at index 11. Indexes 12 to 17 are never written
       // and stay zero, and the checksum index is fixed rather than taken from idx.
       ret[idx++] = 0x00;		// 시뮬레이터 예약된 변수
       ret[idx++] = 0x00;		//
       ret[idx++] = 0x00;		//
       ret[idx++] = 0x00;		//
       ///////////////////////////////////////////////////////////// 시뮬레이터 설정값(끝) ///////////////////////////////////////////////////////////////
       
       // checksum : event code(1) + param length(1) + param data(16) 다음 인덱스
       ret[0x12] = checkSum(ret, 0x12);
       
       return ret;
   }
   
   /**타이틀 스마트 스위치에 기본 Club offset 패킷(0x18) 생성 메서드
   * @param clubType : 클럽 타입 코드
   * @return checkSum이 포함된 20바이트의 버퍼 패킷을 생성한다. 알 수 없는 클럽이면 null
   * */
   public static byte[] createTxPacketChangeClubType(final byte clubType) {
	   byte[] ret = null;
       	
	   do {
		   // not found club from code
		   String clubTypString = TTC.Helper.clubTypeStringFromClubCode(clubType);
		   // Only the exact string "Unknown" rejects a code. In that case the method returns null,
		   // so callers must handle null.
		   if (clubTypString.equals("Unknown")) {
			   FLog.w(String.format(Locale.US, "invalid club(code:%02x, typeString:%s)", clubType, clubTypString));
			   break;
		   }
		   
		   ret = new byte[20];
	       ret[0x00] = 0x18;	// Event Code
	       // Ten parameter bytes: club at 2, backswing speed at 3-4, backswing diff at 5-6,
	       // minimum speed at 7, address angle min at 8-9 and max at 10-11.
	       ret[0x01] = 0x0A;		// param length (0x0A)
	       // 시뮬레이터용 클럽타입코드
	       ret[0x02] = clubType;
	       
	       TTC.SwingDetectOffset offset = TTC.Helper.swingDetectOffsetForClub(clubType);
	       // 백스윙 감지 속도 1.2bytes
	       ConversionUtil.insertValueAtBytes(ret, offset.backswingSpeed, 3);
	       // 업스윙 처리 범위값 (업스윙(0x00FF - (클럽별 Value) ~ 0x00FF))
	       ConversionUtil.insertValueAtBytes(ret, (short)offset.backswingDiff, 5);
	       // 임팩트 이후 모션 감지 속도값(float 값으로 변환해야 함)(참고)단위 : rad/s(1 rad = 1/3.14), 32767 = 1.0 TT단위
	       ret[0x07] = (byte) (offset.minimumSpeed * 10);
	       // 초기 어드레스 기울기 값 최소값(0œ ~ 360° -> 0x0000 ~ 0xFFFF)
	       ConversionUtil.insertValueAtBytes(ret, offset.addressAngMin, 8);
	       // 초기 어드레스 기울기 값 최대값
	       ConversionUtil.insertValueAtBytes(ret, offset.addressAngMax, 10);
	       
	       // The checksum at 2 + 10 = 12 covers every field above, so all fields must be written
	       // before it is computed.
	       ret[0x0C] = checkSum(ret, 0x0C);
	       
	       FLog.d("[clubOffset]club:" + TTC.Helper.clubTypeStringFromClubCode(clubType)
	       		  + ", bkSpeed:" + offset.backswingSpeed
	       		  + ", bkDiff:" + offset.backswingDiff
	       		  + ", minSpeed:" + offset.minimumSpeed
	       		  + ", addAngMin:" + offset.addressAngMin
	       		  + ", addAngMax:" + offset.addressAngMax
	       		  );
	       
	       FLog.d(SyStringUtil.toStringFromByteArray(ret, true));
	       FLog.d(SyStringUtil.toStringFromByteArray(ret, false));
	   } while(false);
       
       return ret;
   }
   
   /**타이틀 스마트 스위치에 기본 Club offset 패킷(0x18) 생성 메서드
   * @param clubType : 클럽 타입 코드
   * @param backswingSpeed : 백스윙 감지 속도 1.2bytes
   * @param backswingDiff : 업스윙 처리 범위값 (업스윙(0x00FF - (클럽별 Value) ~ 0x00FF))
   * @param minimumSpeed : 참고)단위 : rad/s(1 rad = 1/3.14), 32767 = 1.0 TT단위
   * @param addressAngMin : 초기 어드레스 기울기 값 최소값(0œ ~ 360° -> 0x0000 ~ 0xFFFF)
   * @param addressAngMax : 초기 어드레스 기울기 값 최대값
   * @return checkSum이 포함된 20바이트의 버퍼 패킷을 생성한다.(Param Length = 0x0A, Event Code = 0x18 , checkSum = ) 알 수 없는 클럽이면 null
   * */
   public static byte[] createTxPacketChangeClubType(final byte clubType, short backswingSpeed, int backswingDiff
		                                             , float minimumSpeed , short addressAngMin
		                                             , short addressAngMax
		                                             ) {
       // Builds the same packet as the overload above, but with values from the caller and no
       // range check. Only the club code is validated.
       byte[] ret = null;
       do {
		   // not found club from code
		   String clubTypString = TTC.Helper.clubTypeStringFromClubCode(clubType);
		   if (clubTypString.equals("Unknown")) {
			   FLog.w(String.format(Locale.US, "invalid club(code:%02x, typeString:%s)", clubType, clubTypString));
			   break;
		   }
       
		   ret = new byte[20];
	       ret[0x00] = 0x18;	// Event Code
	       // backswingDiff keeps only its low 16 bits, so 70000 becomes 4464. minimumSpeed is
	       // multiplied by 10, truncated toward zero and narrowed to one byte: 2.57 gives 25, and
	       // 13.0 gives 130, which wraps to -126.
	       ret[0x01] = 0x0A;		// param length 
	       // 시뮬레이터용 클럽타입코드
	       ret[0x02] = clubType;
	       
	       // 백스윙 감지 속도 1.2bytes
	       ConversionUtil.insertValueAtBytes(ret, backswingSpeed, 3);	       
	       // 업스윙 처리 범위값 (업스윙(0x00FF - (클럽별 Value) ~ 0x00FF))
	       ConversionUtil.insertValueAtBytes(ret, (short)backswingDiff, 5);
	       // 임팩트 이후 모션 감지 속도값(float 값으로 변환해야 함)(참고)단위 : rad/s(1 rad = 1/3.14), 32767 = 1.0 TT단위
	       ret[0x07] = (byte) (minimumSpeed * 10);	   
	       // 초기 어드레스 기울기 값 최소값(0œ ~ 360° -> 0x0000 ~ 0xFFFF)
	       ConversionUtil.insertValueAtBytes(ret, addressAngMin, 8);
	       // 초기 어드레스 기울기 값 최대값
	       ConversionUtil.insertValueAtBytes(ret, addressAngMax, 10);
	       
	       ret[0x0C] = checkSum(ret, 0x0C);
	       
	       FLog.d("[clubOffset]club:" + TTC.Helper.clubTypeStringFromClubCode(clubType)
		       		  + ", bkSpeed:" + backswingSpeed
		       		  + ", bkDiff:" + backswingDiff
		       		  + ", minSpeed:" + minimumSpeed
		       		  + ", addAngMin:" + addressAngMin
		       		  + ", addAngMax:" + addressAngMax
		       		  );
	       
	       FLog.d(SyStringUtil.toStringFromByteArray(ret, true));
	       FLog.d(SyStringUtil.toStringFromByteArray(ret, false));
       } while (false);
       
       return ret;
   }
   
   /**타이틀 스마트 스위치에 스윙 분석 결과만 가져오기 위한 패킷(0x19) 생성 메서드
    * @return checkSum이 포함된 20바이트의 버퍼 패킷을 생성한다.(Param Length = 0x00, Event Code = 0x19 , checkSum = 0x19)
    * */
    public static byte[] createTxPacketRequestSimulatorResult() {
 	   byte[] ret = new byte[20];
    	
        ret[0x00] = 0x19;	// Event Code
        ret[0x01] = 0x00;
        ret[0x02] = checkSum(ret, 0x02);
        
        return ret;
    }
    
    /**타이틀 스마트 스위치에 센서 데이터를 요청하기 위한 패킷(0x1A) 생성 메서드
     * @return checkSum이 포함된 20바이트의 버퍼 패킷을 생성한다.(Param Length = 0x00, Event Code = 0x1A , checkSum = 0x1A)
     * */
     public static byte[] createTxPacketRequestSensorData() {
  	   byte[] ret = new byte[20];
     	
         ret[0x00] = 0x1A;	// Event Code
         ret[0x01] = 0x00;
         ret[0x02] = checkSum(ret, 0x02);
         
         return ret;
     }
     
     /**타이틀 스마트 스위치에 스윙시 잡는 손(오른손or왼손) 처리하기 위한 패킷(0x1C) 생성 메서드
      * @param clubHander, 오른손 잡이일 경우(0x01), 왼손 잡이일 경우(0x03)
      * @return checkSum이 포함된 20바이트의 버퍼 패킷을 생성한다.(Param Length = 0x01, Event Code = 0x1C, checkSum = )
      * */
      public static byte[] createTxPacketRequestSetClubHander(final byte clubHander) {
   	   byte[] ret = new byte[20];
      	
          ret[0x00] = 0x1C;	// Event Code
          ret[0x01] = 0x01;
          ret[0x02] = clubHander;	// 클럽 쥐는 손(01:오른손잡이, 03:왼손잡이)
          // Right hand 0x01 gives checksum 0x1C^0x01^0x01 = 0x1C. Left hand 0x03 gives 0x1E.
          ret[0x03] = checkSum(ret, 0x03);
          
          return ret;
      }
     
     
    /**수신 패킷의 크기, 이벤트 코드, Param Length, 체크썸 유효성 검사
     * @param values : 검사할 수신 패킷
     * @return VALID_RESULT에 정의된 결과 코드(VALID : 유효한 패킷, 음수 : 유효하지 않은 패킷)
     * */
    public static byte checkValidationForRecvPacket(final byte[] values) {
    	byte ret = VALID_RESULT.UNKNOWN;	// 유효하지 않은 기본설정
    	
    	// The order matters because each check relies on the previous one. Indexes 0 and 1 are
    	// read only after at least 3 bytes are proven. The checksum loop runs only after the size
    	// for paramLen is confirmed.
    	do {
    		// null or size 0
        	if (values == null || values.length == 0) {
            	FLog.w("packet size is zero");
            	ret = VALID_RESULT.INVALID_PACKET_EMPTY;
            	break;
            }
        	
        	// check packet size
        	if (values.length < 3) {
        		FLog.w("packet size is invalid size(3 or more)");
        		ret = VALID_RESULT.INVALID_PACKET_SIZE;
        		break;
        	}
        	
        	// check event code(unknown)
        	byte eventCode = values[0];
        	// The lookup must give exactly three strings: display index, title, and the minimum
        	// param length as decimal text.
        	String strs[] = TTC.Helper.toStringWithPacketEventCode(eventCode);
        	if (strs == null || strs.length != 3) {
        		FLog.w(String.format(Locale.US, "invalid unknown event code(hex:%02x, decimal:%d)", eventCode, eventCode));
        		ret = VALID_RESULT.INVALID_UNKNOWN_EVENT_CODE;
        		break;
        	}
        	
        	String packetDescIndex = strs[0];
        	String packetDescTitle = strs[1];
        	int validParamMinLen = Integer.parseInt(strs[2]);
        	
        	// check param length
        	byte paramLen = values[1];
        	// paramLen is a signed byte, so 0x80 to 0xFF read as -128 to -1. The table value is a
        	// minimum only, and larger lengths pass.
        	if (paramLen < validParamMinLen) {
        		FLog.w(String.format(Locale.US, "[%s %s]invalid param length(recv:%d, valid min size:%d)", packetDescIndex, packetDescTitle, paramLen, validParamMinLen));
        		ret = VALID_RESULT.INVALID_PARAM_LEN;
        		break;
        	}
        	
        	// check packet total size
        	int checksumIndex = paramLen + 2; 				// event code(1), param length(1) + data len(n)
        	if (values.length < checksumIndex + 1) {		// checksum(1)
        		FLog.w(String.format(Locale.US, "[%s %s]packet size is invalid size(recv:%d, valid:%d)", packetDescIndex, packetDescTitle, values.length, checksumIndex + 1));
        		ret = VALID_RESULT.INVALID_PACKET_SIZE;
        		break;
        	}
        	
        	// check checksum
        	byte clacChecksum = checkSum(values, checksumIndex);
        	if (values[checksumIndex] != clacChecksum) {
        		FLog.w(String.format(Locale.US, "[%s %s]invalid checksum(recv:0x%02x, calc:0x%02x)", packetDescIndex, packetDescTitle, values[checksumIndex], clacChecksum));
        		ret = VALID_RESULT.INVALID_CHECKSUM;
        		break;
        	}
        	
        	ret = VALID_RESULT.VALID;
    	} while (false); 
    	
    	
    	return ret;
    }
    	
}
