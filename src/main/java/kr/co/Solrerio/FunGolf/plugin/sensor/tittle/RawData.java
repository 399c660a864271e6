package kr.co.Solrerio.FunGolf.plugin.sensor.tittle;

import kr.co.Solrerio.FunGolf.plugin.util.ConversionUtil;
import kr.co.Solrerio.FunGolf.plugin.util.FLog;

/**
 * Holds one decoded sensor packet. Only the constructor writes the fields.
 */
public class RawData {
	
	private short _accX;
	private short _accY;
	private short _accZ;
	
	private short _gyroX;
	private short _gyroY;
	private short _gyroZ;
	
	private byte _swingStep;	// 스윙 진행중에 나타나는 변화값(null(0xFF), 셋업7(0xFE), 어드레스(0x01), 백스윙(0x02), 다운스윙(0x03), 임팩트(0x04), 포스트(0x05), 피니쉬(0x06))
	
	public RawData(final byte[] packet) {
		_accX = 0x0;
		_accY = 0x0;
		_accZ = 0x0;
		
		_gyroX = 0x0;
		_gyroY = 0x0;
		_gyroZ = 0x0;
		
		// -1 is 0xFF, the "null" step named in the field comment. It stays when the length is
		// wrong or the step byte is rejected.
		_swingStep = -1;
		
		// Only exactly 19 bytes are parsed. The values are two bytes each at indexes 2 to 13 and
		// the step is at 14; bytes 0, 1 and 15 to 18 are not read.
		do {
			// check packet
			if (packet == null || packet.length != 19) {
				FLog.w("invalid raw packet");
				break;
			}
			
			// accX(패킷 인덱스)
			_accX = ConversionUtil.bytesToShort(packet, 2);
			// accY
			_accY = ConversionUtil.bytesToShort(packet, 4);
			// accZ
			_accZ = ConversionUtil.bytesToShort(packet, 6);
			
			// gyroX
			_gyroX = ConversionUtil.bytesToShort(packet, 8);
			// gyroY
			_gyroY = ConversionUtil.bytesToShort(packet, 10);
			// gyroZ
			_gyroZ = ConversionUtil.bytesToShort(packet, 12);
			
			// swingState 
			if (TTC.Helper.checkSwingStep(packet[14])) {
				_swingStep = packet[14];
			}
		} while (false);	// do{}while(false)은 if문 안에 코드를 한번만 실행하기 위해 add한 반복문임. break가 있을 경우 while(false)에서 빠져나옴. return 안에 있을경우 함수끝으로 빠져나옴
	}
	
	
	/**
	 * <pre>
	 * - 로우 패킷 데이터의 유효성 검사 여부 반환
	 * </pre>
	 * @return : 유효한 스윙 단계 값이면 true
	 */
	public boolean isValid() {
		// Only the step is checked. A 19-byte packet with a rejected step still holds its parsed
		// sensor values.
		return TTC.Helper.checkSwingStep(_swingStep);
	}


	public short getAccX() {
		return _accX;
	}
	public short getAccY() {
		return _accY;
	}
	public short getAccZ() {
		return _accZ;
	}
	public short getGyroX() {
		return _gyroX;
	}
	public short getGyroY() {
		return _gyroY;
	}
	public short getGyroZ() {
		return _gyroZ;
	}
	public byte getSwingStep() {
		return _swingStep;
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("accX:").append(_accX);
		sb.append(", accY:").append(_accY);
		sb.append(", accZ:").append(_accZ);
		sb.append(", gyroX:").append(_gyroX);
		sb.append(", gyroY:").append(_gyroY);
		sb.append(", gyroZ:").append(_gyroZ);
		sb.append(", swing step:").append(TTC.Helper.toSwingStepString(_swingStep));
		
		return sb.toString();
	}
}
