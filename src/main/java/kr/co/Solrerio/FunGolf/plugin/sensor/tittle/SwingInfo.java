/*
 * Turns two sensor packets and a club code into one set of swing and ball-flight values.
 * parsingPacket first checks the length of the swing information packet and the simulator result
 * packet. It then decodes each packet into a private holder (SwingInfoData, SimulResultData), and
 * SwingTxtCalc combines the decoded values with per-club tables to derive launch angle, launch
 * direction, ball speed and spins. Results reach the outer fields only after both decodes succeed;
 * ball speed is converted to meters per second and swing distance to meters using the unit codes
 * from the swing packet. The getters, toString and toStringForUnity then expose the stored values,
 * and TittleCalcTest drives parsingPacket with fixed byte arrays and logs the result.
 */
package kr.co.Solrerio.FunGolf.plugin.sensor.tittle;

import java.util.Locale;

import kr.co.Solrerio.FunGolf.plugin.common.EtcHelper;
import kr.co.Solrerio.FunGolf.plugin.util.ConversionUtil;
import kr.co.Solrerio.FunGolf.plugin.util.FLog;
import kr.pe.syyeop.android.util.SyStringUtil;

/**
 * Holds the result of one decoded swing. Every result field is overwritten together by
 * parsingPacket, so a failed parse leaves the values of the previous successful parse in place.
 */
public class SwingInfo {

    // Swing_txt_data calculation static value
    private static final double BSV[] = {0, 1.48, 1.47, 1.47, 1.46, 1.45, 1.42, 1.39, 1.37, 1.35, 1.28, 1.23, 1.21, 1.19, 1.09, 1.70};
    /**
     * Each table here, including BSV, holds 16 entries indexed directly by the club code, so
     * SwingTxtCalc only works for codes 0 to 15; any other code throws
     * ArrayIndexOutOfBoundsException. SHS is used as a divisor, and entry 15 gets separate
     * branches in the launch angle, back spin and side spin formulas.
     */
    private static final double SHS[] = {0, 94.0, 90.0, 88.0, 85.0, 80.0, 79.0, 78.0, 76.0, 74.0, 72.0, 70.0, 69.0, 65.0, 60.0, 2.5};
    private static final double SBS[] = {0, 2600.0, 2700.0, 4500.0, 4600.0, 4800.0, 5000.0, 5900.0, 6600.0, 7500.0, 7600.0, 8400.0, 8900.0, 9300.0, 10000.0, 20.0};
    private static final double SLA[] = {0, 13.2, 11.2, 12.1, 12.7, 14.3, 14.8, 17.1, 19.0, 20.8, 23.9, 25.6, 28.1, 32.2, 37.8, 1.5};
    private static final double AA[] = {0, 3.0, 0, -1.8, -3.0, -1.7, -1.9, -2.3, -2.4, -3.1, -3.2, -2.8, -3.0, -3.0, -3.0, 0};

    private byte _swingType;
    /**
     * The constructor sets this to 1 and so does every successful parsingPacket; toString renders
     * it through the distance-unit helper, and toStringForUnity writes the raw number.
     */
    private byte _unit;
    public byte getSwingType(){return _swingType;}

    private float _attckAngle;
    public float getAttckAngle() {return _attckAngle;}

    //@return unit=meter
    private float _carryDistance;
    public float getCarryDistance() {return _carryDistance;}

    private float _clubAngleFace;
    public float getClubAngleFace() {return _clubAngleFace;}

    private float _tempo;
    public float getTemp() {return _tempo;}

    /**
     * Copied unchanged from the swing packet, so unlike _ballSpeed it stays in the packet's speed
     * unit (code 3 or 4) and is not converted to meters per second.
     */
    private float _clubHeadSpeed;
    public float getClubHeadSpeed() {return _clubHeadSpeed;}

    //@return unit=meter/sec
    private double _ballSpeed;
    public double getBallSpeed() {return _ballSpeed;}

    private double _backSpin;
    public double getBackSpin() {return _backSpin;}

    private double _sideSpin;
    public double getSideSpin() {return _sideSpin;}

    /**
     * Clamped by SwingTxtCalc to the range 0 to 80.
     */
    private double _launchAngle;
    public double getLaunchAngle() {return _launchAngle;}

    private double _launchDirection;
    public double getLaunchDirection() {return _launchDirection;}

    private float _clubAnglePath;
    public float getClubAnglePath() {return _clubAnglePath;}

    private float  _backSwingDirection;
    public float getBackSwingDirection() {return _backSwingDirection;}

    private float  _backSwingTopAngle;
    public float getBackSwingTopAngle() {return _backSwingTopAngle;}

    private double _impactSwingDirection;
    public double getImpactSwingDirection() {return _impactSwingDirection;}

    public byte getUnit()
    {
        return _unit;
    }
    public SwingInfo()
    {
        // -1 marks an object on which no parse has succeeded yet; parsingPacket replaces it with
        // the swing type byte from the packet.
        this._swingType = -1;
        this._unit = 1;
    }

    private void __3_2_Swing_Information_Packet_____________________________________________________________(){}

    /**
     * Decoded fields of the swing information packet, kept in the packet's own units and scaled by
     * the resolutions noted below. Decoding fills the fields in packet order and stops at the
     * first invalid code, so a false return can leave the earlier fields filled.
     */
    private class SwingInfoData
    {
        /**
         * distance info - unit code
         */
        byte _sidDistanceUnit;

        /**
         * distance info - swing distance<br>
         * unit code에 의해서 단위가 정해진다.<br>
         * resolution:0.01
         */
        float _sidSwingDistance;

        /**
         * speed info - unit code(3:MPH, 4:KPH)
         */
        byte _sidSpeedUnit;

        /**
         * speed info - ClubHeadSpeed<br>
         * unit code에 의해서 단위가 정해진다.<br>
         * resolution:0.01
         */
        float _sidHeadSpeed;

        /**
         * Tempo<br>
         * resolution:0.1
         */
        float _sidTempo;

        /**
         * direction of club path(-:5, +:6)
         */
        byte _sidClubPathDir;

        /**
         * Direction slide
         */
        float _sidClubPath;

        /**
         * Direction of face angle(-:5, +:6)
         */
        byte _sidFaceAngleDir;

        /**
         * Direction slide
         */
        float _sidFaceAngle;

        /**
         * Copied from the packet without any range check.
         */
        byte _sidSwingType;

        float _sidSensorSpeed;

        /**
         * Signed byte; parsingModified accepts only 0 to 100, while parsingRefUlike stores any
         * value.
         */
        byte _sidClubReleaseRate;

        @Override
        public String toString() {
            // Debug dump, logged by parsingPacket only when EtcHelper.debuggable() returns true.
            StringBuilder sb = new StringBuilder();
            sb.append(String.format(Locale.US, "distance unit:%s(%d)\n", TTC.Helper.toDistanceUnitString(_sidDistanceUnit), _sidDistanceUnit));
            sb.append(String.format(Locale.US, "swing distance:%.2f\n", _sidSwingDistance));
            sb.append(String.format(Locale.US, "speed unit:%s(%d)\n", TTC.Helper.toSpeedUnitString(_sidSpeedUnit), _sidSpeedUnit));
            sb.append(String.format(Locale.US, "head speed:%.2f\n", _sidHeadSpeed));
            sb.append(String.format(Locale.US, "tempo:%.1f\n", _sidTempo));
            sb.append(String.format(Locale.US, "club path dir:%s(%d)\n", (_sidClubPathDir == 5) ? "" : "", _sidClubPathDir));
            sb.append(String.format(Locale.US, "club path:%.1f\n", _sidClubPath));
            sb.append(String.format(Locale.US, "face angle dir:%s(%d)\n", (_sidFaceAngleDir == 5) ? "" : "", _sidFaceAngleDir));
            sb.append(String.format(Locale.US, "face angle:%.1f\n", _sidFaceAngle));
            sb.append(String.format(Locale.US, "swing type:%s(%d)\n", TTC.Helper.toSwingTypeString(_sidSwingType), _sidSwingType));
            sb.append(String.format(Locale.US, "sensor speed:%.2f\n", _sidSensorSpeed));
            sb.append("club releat ration:").append(_sidClubReleaseRate).append("\n");

            return sb.toString();
        }
        /**
         * Delegates to parsingModified, so this is the decoder that parsingPacket actually runs.
         */
        boolean parsing(final byte[] packet)
        {
            return parsingModified(packet);
        }
        /**
         * Reads fixed offsets after checkPacket: unit code at 2, distance at 3-4, speed unit at 5,
         * head speed at 6-7, tempo at 8, path direction at 9, path at 10-11, face direction at 12,
         * face at 13-14, swing type at 15, sensor speed at 16-17, release rate at 18. The packet
         * therefore needs at least 19 bytes. The do/while(false) lets each failed check break to
         * the single return of false.
         */
        boolean parsingModified(final byte[] packet)
        {
            boolean ret = false;

            do
            {
                if(!checkPacket(packet))
                {
                    FLog.i("swing info packet is invalid");
                    break;
                }
                // Bytes 0 and 1 are the header; byte 1 is the length that checkPacket tests.
                int index = 2;

                _sidDistanceUnit = packet[index++];
                if(!TTC.Helper.checkDistanceUnitCode(_sidDistanceUnit))
                {
                    FLog.i("invalid distance unit code:"+_sidDistanceUnit);
                    break;
                }

                // Two bytes are combined by ConversionUtil and read as unsigned, then scaled by
                // 0.01: a raw value of 300 becomes 3.00 in the unit named by the distance code.
                int sidSwingDistance = ConversionUtil.toUnsignedShort(ConversionUtil.bytesToShort(packet, index));

                index+=2;
                _sidSwingDistance = (float)sidSwingDistance * 0.01f;

                _sidSpeedUnit = packet[index++];
                if(!TTC.Helper.checkSpeedUnitCode(_sidSpeedUnit))
                {
                    FLog.i("invalid speed unit code:"+_sidSpeedUnit);
                    break;
                }

                int sidHeadSpeed = ConversionUtil.toUnsignedShort(ConversionUtil.bytesToShort(packet, index));
                index+=2;
                _sidHeadSpeed = (float)sidHeadSpeed * 0.01f;

                // Unsigned byte at resolution 0.1, so raw 25 gives a tempo of 2.5 and the range is
                // 0.0 to 25.5.
                short sidTempo = ConversionUtil.toUnsignedByte(packet[index++]);
                _sidTempo = (float)sidTempo * 0.1f;

                // Only codes 5 and 6 pass; the path magnitude below is unsigned, and calcPA later
                // negates it when the code is 5.
                _sidClubPathDir = packet[index++];
                if(_sidClubPathDir != 5 && _sidClubPathDir != 6)
                {
                    FLog.i("invalid club path dir:"+_sidClubPathDir);
                    break;
                }
                int sidClubPath = ConversionUtil.toUnsignedShort(ConversionUtil.bytesToShort(packet, index));
                index+=2;
                // Raw 123 gives 12.3; the sign comes from the direction code, and SwingTxtCalc
                // clamps the result to ±15.
                _sidClubPath = (float)sidClubPath * 0.1f;

                _sidFaceAngleDir = packet[index++];
                if(_sidFaceAngleDir != 5 && _sidFaceAngleDir != 6)
                {
                    FLog.i("invalid face angle dir:"+_sidFaceAngleDir);
                    break;
                }
                // Same unsigned, 0.1-resolution encoding as the club path, with its sign held by
                // _sidFaceAngleDir.
                int sidFaceAngle = ConversionUtil.toUnsignedShort(ConversionUtil.bytesToShort(packet, index));
                index+=2;
                _sidFaceAngle = (float)sidFaceAngle * 0.1f;
                
                _sidSwingType = packet[index++];

                int sensorSpeed = ConversionUtil.toUnsignedShort(ConversionUtil.bytesToShort(packet, index));
                index+=2;
                _sidSensorSpeed = (float)sensorSpeed * 0.01f;

                // Stored as a signed byte, so raw values 0x80 to 0xFF read as negative and fail
                // the 0 to 100 check below.
                byte clubReleaseRate = packet[index++];
                _sidClubReleaseRate = clubReleaseRate;

                // 클럽 릴리스 비율(0~100%)
                if(_sidClubReleaseRate < 0 || _sidClubReleaseRate > 100)
                {
                    FLog.i("invalid club release rate:"+_sidClubReleaseRate);
                    break;
                }

                // Reached only when every check above passed, so true means that all fields were
                // filled.
                ret = true;

            }while(false);

            return ret;
        }
        /**
         * Same layout and unit and direction checks as parsingModified, but multi-byte values are
         * built from signed Java bytes, high byte first (0x01, 0x2C gives 256 + 44 = 300, then
         * 3.00). Tempo is also read signed, and the release rate is not range-checked.
         */
        public boolean parsingRefUlike(final byte[] packet)
        {
            boolean ret = false;

            do
            {
                if(!checkPacket(packet))
                {
                    FLog.i("swing info packet is invalid");
                    break;
                }
                int index = 2;

                _sidDistanceUnit = packet[index++];
                if(!TTC.Helper.checkDistanceUnitCode(_sidDistanceUnit))
                {
                    FLog.i("invalid distance unit code:"+_sidDistanceUnit);
                    break;
                }
                int sidSwingDistance = packet[index]*256 + packet[index+1];
                index+=2;
                _sidSwingDistance =  (float)sidSwingDistance * 0.01f;

                _sidSpeedUnit = packet[index++];
                if(!TTC.Helper.checkSpeedUnitCode(_sidSpeedUnit))
                {
                    FLog.i("invalid speed unit code:"+_sidSpeedUnit);
                    break;
                }
                int sidHeadSpeed = packet[index]*256 + packet[index+1];
                index+=2;
                _sidHeadSpeed = (float)sidHeadSpeed * 0.01f;

                byte sidTempo = packet[index++];
                _sidTempo = (float)sidTempo * 0.1f;

                _sidClubPathDir = packet[index++];
                if(_sidClubPathDir != 5 && _sidClubPathDir != 6)
                {
                    FLog.i("invalid club path dir:"+_sidClubPathDir);
                    break;
                }
                int sidClubPath = packet[index]*256 + packet[index+1];
                index+=2;
                _sidClubPath = (float)sidClubPath * 0.1f;

                _sidFaceAngleDir = packet[index++];
                if(_sidFaceAngleDir != 5 && _sidFaceAngleDir != 6)
                {
                    FLog.i("invalid face angle dir:"+_sidFaceAngleDir);
                    break;
                }
                int sidFaceAngle = packet[index]*256 + packet[index+1];
                index+=2;
                _sidFaceAngle = (float)sidFaceAngle * 0.1f;

                _sidSwingType = packet[index++];

                int sensorSpeed = packet[index]*256 + packet[index+1];
                index+=2;
                _sidSensorSpeed = (float)sensorSpeed * 0.01f;

                byte clubReleaseRate = packet[index++];
                _sidClubReleaseRate = clubReleaseRate;

                ret = true;

            }while(false);

            return ret;
        }
        /**
         * Accepts a packet only if it has at least 3 bytes and at least byte[1] + 3 bytes. For
         * example, byte[1] = 16 requires 19 bytes. Only this declared length is tested; the fixed
         * offsets read by the decoders are not compared with it.
         */
        private boolean checkPacket(final byte[] packet)
        {
            boolean ret = false;

            do
            {
                if(packet == null)
                {
                    FLog.i("packet is null");
                    break;
                }

                if(packet.length < 3)
                {
                    FLog.i("packet size is small:"+packet.length);
                    break;
                }

                // packet[1] is a signed byte, so the declared length is read as -128 to 127 before
                // 3 is added.
                int minPacketLen = packet[1]+3;
                if(packet.length < minPacketLen)
                {
                    FLog.i("packet size is invalid:"+packet.length);
                    break;
                }

                ret = true;

            }while(false);

            return ret;
        }
    }

    private void __3_9_Simulator_Result_Packet_____________________________________________________________(){}

    /**
     * Decoded simulator result packet. Six one-byte values follow the two header bytes, at offsets
     * 2 through 7, so at least 8 bytes must be present.
     */
    private class SimulResultData
    {
        /**
         * 01h : impact swing<br>
         * 00h : miss swing
         */
        byte _srdImpactDetect;

        /**
         * back swing time<br>
         * resolution:0.01
         */
        float _srdTBT;

        /**
         * forward swing time<br>
         * resolution:0.01
         */
        float _srdTDT;

        /**
         * back swing angle
         */
        float _srdBSA;

        /**
         * back swing top angle<br>
         * 1.7*Value<br>
         * resolution:1.7
         */
        float _srdBSTA;

        /**
         * attach angle<br>
         * 0~255
         */
        float _srdATA;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format(Locale.US, "impact detect:%s(%d)\n", ((_srdImpactDetect == 0x00) ? "miss swing" : "impact swing"), _srdImpactDetect));
            sb.append(String.format(Locale.US, "", _srdTBT));
            sb.append(String.format(Locale.US, "", _srdTDT));
            sb.append(String.format(Locale.US, "", _srdBSA));
            sb.append(String.format(Locale.US, "BSTA:%f\n", _srdBSTA));
            sb.append(String.format(Locale.US, "", _srdATA));
            return sb.toString();
        }

        boolean parsing(final byte[] packet)
        {
            return parsingModified(packet);
        }
        /**
         * Reads each value as an unsigned byte and applies its resolution. For example, a back
         * swing time byte of 150 gives 1.50, and a back swing top angle byte of 100 gives 100 ×
         * 1.7 = 170.0, up to 255 × 1.7 = 433.5.
         */
        boolean parsingModified(final byte[] packet)
        {
            boolean ret = false;

            do
            {
                if(!checkPacket(packet))
                {
                    FLog.i("simulator result packet is invalid");
                    break;
                }

                int index = 2;

                _srdImpactDetect = packet[index++];

                // Only 0 and 1 pass; a miss swing (0) still parses successfully and flows into the
                // calculation like an impact.
                if(_srdImpactDetect != 1 && _srdImpactDetect != 0)
                {
                    FLog.i("invalid impact detect:"+_srdImpactDetect);
                    break;
                }

                short sBackswingTime = ConversionUtil.toUnsignedByte(packet[index++]);
                _srdTBT = (float)((float)sBackswingTime * 0.01f);
                short sDownswingTime = ConversionUtil.toUnsignedByte(packet[index++]);
                _srdTDT = (float)((float)sDownswingTime * 0.01f);

                short sBackswingAngle = ConversionUtil.toUnsignedByte(packet[index++]);
                _srdBSA = (float)((float)sBackswingAngle * 1.0f);
                
                short sBackswingTopAngle = ConversionUtil.toUnsignedByte(packet[index++]);
                _srdBSTA = (float)((float)sBackswingTopAngle * 1.7f);
                short sAttackAngle = ConversionUtil.toUnsignedByte(packet[index++]);
                _srdATA = (float)((float)sAttackAngle * 1.0f);

                ret = true;

            }while(false);

            return ret;
        }

        /**
         * 각 값을 부호 있는 byte로 읽는다.
         * @param packet simulator result packet
         * @return 성공 여부
         */
        public boolean parsingRefUlike(final byte[] packet)
        {
            boolean ret = false;

            do
            {
                if(!checkPacket(packet))
                {
                    FLog.i("simulator result packet is invalid");
                    break;
                }

                _srdImpactDetect = packet[2];

                if(_srdImpactDetect != 1 && _srdImpactDetect != 0)
                {
                    FLog.i("invalid impact detect:"+_srdImpactDetect);
                    break;
                }

                // Signed bytes: a raw 0xC8 reads as -56 and gives a back swing time of -0.56,
                // where parsingModified would give 2.00.
                _srdTBT = (float)packet[3] * 0.01f;
                _srdTDT = (float)packet[4] * 0.01f;
                _srdBSA = packet[5];
                _srdBSTA = 1.7f * packet[6];
                _srdATA = packet[7];

                ret = true;

            }while(false);

            return ret;
        }
        /**
         * Same length rule as SwingInfoData.checkPacket: at least 3 bytes and at least byte[1] +
         * 3.
         */
        private boolean checkPacket(final byte[] packet)
        {
            boolean ret = false;

            do
            {
                if(packet == null)
                {
                    FLog.i("packet is null");
                    break;
                }

                if(packet.length < 3)
                {
                    FLog.i("packet size is small:"+packet.length);
                    break;
                }

                int minPacketLen = packet[1]+3;
                if(packet.length < minPacketLen)
                {
                    FLog.i("packet size is invalid:"+packet.length);
                    break;
                }

                ret = true;

            }while(false);

            return ret;
        }
    }

    private void __Swing_txt_calculation_____________________________________________________________(){}

    /**
     * Swing txt 데이터 계산
     */
    private class SwingTxtCalc
    {
        /**
         * The club code byte widened to int and used as the index into every static table, so a
         * negative code throws.
         */
        private int stcN;	//클럽종류
        private float stcHS;	//클럽헤드 스피드
        private float stcTP;	//템포
        private float stcPA;	//클럽 패스 방향
        private float stcFA;	//공 맞는 클럽면 방향
        private float stcSensorS;	//Sensor Speed
        private float stcDistance;	// 클럽 스윙 길이
        private float stcTBT;	//백스윙 시간
        private float stcTDT;	//다운스윙 시간
        private float stcBSA;	//백스윙 각도
        private float stcBSTA;	//백스윙 탑 각도
        private float stcATA;	//공에 임팩트한 순간의 클럽 앵글

        /**
         * Copies head speed, tempo, sensor speed and swing distance unchanged in the packet's
         * units. Club path and face angle are signed and clamped by calcPA and calcFA, and the
         * simulator values are copied as decoded. The getters below read only these fields and the
         * static tables, so they can be called in any order.
         */
        SwingTxtCalc(byte clubeCode, SwingInfoData swingData, SimulResultData simulData)
        {
            stcN = clubeCode;
            stcHS = swingData._sidHeadSpeed;
            stcTP = swingData._sidTempo;
            stcPA = calcPA(swingData._sidClubPathDir, swingData._sidClubPath);
            stcFA = calcFA(swingData._sidFaceAngleDir, swingData._sidFaceAngle);
            stcSensorS = swingData._sidSensorSpeed;
            stcDistance = swingData._sidSwingDistance;

            stcTBT = simulData._srdTBT;
            stcTDT = simulData._srdTDT;
            stcBSA = simulData._srdBSA;
            stcBSTA = simulData._srdBSTA;
            stcATA = simulData._srdATA;
        }

        /**
         * Turns the unsigned path magnitude into a signed angle: code 5 negates it, and any other
         * code (6 after validation) keeps it positive. The result is clamped to ±15; for example,
         * code 5 with 12.3 gives -12.3, and code 6 with 20.0 gives 15.0.
         */
        private float calcPA(byte clubePathDir, float clubPath)
        {
            if(clubePathDir == 5)
            {
                clubPath *= (-1.0);
            }

            if(clubPath < -15.0)
                clubPath = (float) -15.0;
            else if(clubPath > 15.0)
                clubPath = (float) 15.0;

            return clubPath;
        }
        /**
         * Same sign and clamp rule as calcPA, applied to the face angle: code 5 with 20.0 gives
         * -15.0.
         */
        private float calcFA(byte faceAngleDir, float faceAngle)
        {
            if(faceAngleDir == 5)
            {
                faceAngle *= (-1.0);
            }

            if(faceAngle < -15.0)
                faceAngle = (float) -15.0;
            else if(faceAngle > 15.0)
                faceAngle = (float) 15.0;

            return faceAngle;
        }

        /**
         * Starts from the club's SLA value and moves it by 10% of SLA scaled by head speed over
         * SHS. For clubs other than 15, it subtracts when head speed exceeds SHS and adds when it
         * is below. For example, club 1 at head speed 100 gives 13.2 − (100/94) × 13.2 × 0.1 ≈
         * 11.80. Club 15 always adds.
         */
        private double getLaunchAngle()
        {
            double la = 0.0;

            if(stcN == 15) {
                la = (double) (SLA[stcN] + (((double) stcHS / SHS[stcN])
                        * SLA[stcN] * 0.10));
            }else {
                // If head speed equals SHS exactly, neither branch runs and la stays 0.0, so the
                // returned angle is 0.
                if (stcHS > SHS[stcN]) {
                    la = (double) (SLA[stcN]
                            - (((double) stcHS / SHS[stcN]) * SLA[stcN] * 0.10));

                } else if (stcHS < SHS[stcN]) {
                    la = (double) (SLA[stcN]
                            + (((double) stcHS / SHS[stcN]) * SLA[stcN] * 0.10));
                }
            }
            // la_ran is fixed at 0.0, so the sum equals la before the clamp to 0 to 80.
            double la_ran = 0.0;	//la 랜덤값
            double la_sum = la + la_ran;
            if (la_sum < 0.0){
                la_sum = 0.0;
            }else if (la_sum > 80.0){
                la_sum = 80.0;
            }
            return la_sum;
        }

        /**
         * Mixes the signed path and face angles, weighting the path more at head speeds of 40 or
         * more and the face more below 40. For example, with PA = 10 and FA = -5, head speed 50
         * gives (7 − 1.5) × 0.32 = 1.76, and head speed 30 gives (3 − 3.5) × 1.6 = -0.8. The
         * result is clamped to ±15.
         */
        private double getLaunchDirection()
        {
            //-----------------------------------------------------------------//
            //헤드 스피드 40 이상, 미만 으로 나눠서 가중치 적용
            //-----------------------------------------------------------------//
            double ld;
            if(stcHS >= 40.0){	//40 이상일때
                ld = (double) ((stcPA * 0.7 + stcFA * 0.3) * 0.32);
            }else{	//40 미만
                ld = (double) ((stcPA * 0.3 + stcFA * 0.7) * 1.6);
            }
            if(ld < -15.0){
                ld = -15.0;
            }else if(ld > 15.0){
                ld = 15.0;
            }

            return ld;
        }

        /**
         * Multiplies head speed by the club's BSV factor while still in the packet's speed unit;
         * club 1 at 100 gives 148. The 0 to 250 clamp therefore applies before parsingPacket
         * converts the value to meters per second.
         */
        private double getBallSpeed()
        {
            double bs = BSV[stcN] * stcHS;
            double bs_ran = 0.0;	//bs 랜덤값
            double bs_sum = bs + bs_ran;
            if(bs_sum < 0.0){
                bs_sum = 0.0;
            }else if(bs_sum > 250.0){
                bs_sum = 250.0;
            }

            return bs_sum;
        }

        /**
         * Head Speed 비율로 계산
         */
        private double getBackSpin()
        {
            // For clubs other than 15, back spin scales SBS by head speed over SHS: club 1 at 100
            // gives 100/94 × 2600 ≈ 2766. Club 15 returns its table value regardless of speed. The
            // result is clamped to -1000 to 12000.
            double bsp;
            if(stcN==15) {
                bsp = SBS[stcN];
            }else{
                bsp = ((double) stcHS / SHS[stcN]  * SBS[stcN]);
            }
            if(bsp < -1000.0){
                bsp = -1000.0;
            }else if(bsp > 12000.0){
                bsp = 12000.0;
            }

            return bsp;
        }

        private double getSideSpin()
        {
            //-----------------------------------------------------------------//
            //헤드 스피드 40 미만일때는 F.A와 C.PATH의 각도차이에 비례하게 설정한다.
            //40 이상일때에는 C.PATH와 비례하게 변경한다.
            //-----------------------------------------------------------------//
            double ssp;
            // Club 15 and head speeds below 40 use the face-minus-path difference scaled by head
            // speed over SHS. Otherwise the path alone is multiplied by 200: club 1 at 100 with PA
            // = 5 gives 5 × 200 × 100/94 ≈ 1064. The result is clamped to ±6000.
            if(this.stcN == 15 || this.stcHS < 40){
                ssp = (double) ((stcFA - stcPA) * stcHS / SHS[stcN]);
            }else{
                ssp = (double) (stcPA * 200.0 * stcHS / SHS[stcN]);
            }

            if (ssp < -6000.0){
                ssp = -6000.0;
            }else if (ssp > 6000.0){
                ssp = 6000.0;
            }

            return ssp;
        }

        private double getImpactSwingDirection()
        {
            // Half of the clamped path angle, so it always lies within ±7.5.
            double isd = (double) (stcPA * 0.5);
            return isd;
        }

        private float getAttckAngle()
        {
            // Looked up from the AA table by club code alone, so the attack angle depends on the
            // club, not on the measured stcATA.
            float aa = (float) AA[stcN];
            return aa;
        }
    }	// end of SwingTxtCalc class

    /**
     * Same length rule as the inner checks; running it here rejects either bad packet before any
     * decoding starts.
     */
    private boolean checkPacket(final byte[] packet)
    {
        boolean ret = false;

        do
        {
            if(packet == null)
            {
                FLog.i("packet is null");
                break;
            }

            if(packet.length < 3)
            {
                FLog.i("packet size is small:"+packet.length);
                break;
            }

            int minPacketLen = packet[1]+3;
            if(packet.length < minPacketLen)
            {
                FLog.i("packet size is invalid:"+packet.length);
                break;
            }

            ret = true;

        }while(false);

        return ret;
    }

    /*
	 * @input	swingClubCode	스윙정보 사용 클럽 정보
	 *			swingInfoPacket 센서 스윙정보 패킷
	 *			simulatorResultPacket 스윙분석 패킷정보
	 * @return	bool type
	 */
    public boolean parsingPacket(final byte swingClubCode, final byte[] swingInfoPacket, final byte[] simulatorResultPacket)
    {

        // Order: check both packet lengths, decode the swing packet, decode the simulator packet,
        // then compute and store the results. Any failure breaks out before the stores below, so
        // false leaves every result field unchanged.
        boolean ret = false;

        do
        {
            if(!checkPacket(swingInfoPacket))
            {
                FLog.i("swing info packet is invalid");
                break;
            }

            if(!checkPacket(simulatorResultPacket))
            {
                FLog.i("simulator result packet is invalid");
                break;
            }

            /**@스윙정보 */
            SwingInfoData swingInfoData = new SwingInfoData();

            if(!swingInfoData.parsing(swingInfoPacket))
            {
                FLog.i("fail to parsing swing info packet");
                break;
            }
            // The hex and decimal dumps and the decoded fields are logged only in debuggable
            // builds.
            if(EtcHelper.debuggable())
            {
                FLog.d(SyStringUtil.toStringFromByteArray(swingInfoPacket, true));	//HEX
                FLog.d(SyStringUtil.toStringFromByteArray(swingInfoPacket, false));	//DEC
                FLog.d(swingInfoData.toString());
            }

            /**@스윙 분석 정보 */
            SimulResultData simulatorResultData = new SimulResultData();
            if(!simulatorResultData.parsing(simulatorResultPacket))
            {
                FLog.i("fail to parsing simulator result packet");
                break;
            }
            if(EtcHelper.debuggable())
            {
                FLog.d(SyStringUtil.toStringFromByteArray(simulatorResultPacket, true));	//HEX
                FLog.d(SyStringUtil.toStringFromByteArray(simulatorResultPacket, false));	//DEC
                FLog.d(simulatorResultData.toString());
            }

            /**@스윙정보 데이터 계산 */
            SwingTxtCalc calc = new SwingTxtCalc(swingClubCode, swingInfoData, simulatorResultData);

            // Every result field is assigned in this one block, after both decodes have succeeded.
            _attckAngle =			calc.getAttckAngle();
            _backSpin =				calc.getBackSpin();
            _backSwingDirection = 	0;//획득되는 값 없음
            _backSwingTopAngle =	calc.stcBSTA;//스윙 분석 패킷 데이터 그대로 사용
            // Uses the swing packet's speed unit, because ball speed is still in that unit when
            // getBallSpeed returns it.
            _ballSpeed =			conversionSpeedUnitToMeterPerSec(swingInfoData._sidSpeedUnit, calc.getBallSpeed());
            // The distance is converted with the swing packet's distance code, so the stored carry
            // distance is in meters.
            _carryDistance = 		conversionDistanceUnitToMeter(swingInfoData._sidDistanceUnit, calc.stcDistance);
            _clubAngleFace = 		calc.stcFA;
            _clubAnglePath = 	    calc.stcPA;
            // Left in the packet's speed unit; only ball speed is converted.
            _clubHeadSpeed = 		calc.stcHS;//스윙정보 패킷 데이터 그대로 사용
            _impactSwingDirection = calc.getImpactSwingDirection();
            _launchAngle = 			calc.getLaunchAngle();
            _launchDirection =		calc.getLaunchDirection();
            _sideSpin =				calc.getSideSpin();
            _swingType =			swingInfoData._sidSwingType;//스윙정보 패킷 데이터 그대로 사용
            // Fixed at 1, because carry distance has just been converted to meters, and
            // conversionDistanceUnitToMeter treats code 1 as a value already in meters.
            _unit =					1;
            _tempo =				calc.stcTP;//스윙정보 패킷 데이터 그대로 사용


            ret = true;

        }while(false);

        return ret;
    }

    /**
     * 속도값을 meter/sec 단위로 변환<br>
     * speedUnit : 03 : Mile/h, 04 : Km/h
     * @param speedUnit
     * @param speed
     * @return double
     */
    private double conversionSpeedUnitToMeterPerSec(byte speedUnit, double speed)
    {
        // Code 4 divides km/h by 3.6, so 100 gives 27.78 m/s. Code 3 uses 1609.344 m per mile, so
        // 100 gives 44.704 m/s. Any other code logs a warning and returns 0.0.
        double ret = 0.0;

        if(speedUnit == 4)
        {
            ret = (double)(speed * 1000.0 / 3600.0);
        }
        else if(speedUnit == 3)
        {
            ret = (double)(speed * 1609.344 / 3600.0);
        }
        else
        {
            FLog.w("Unknown speed unit:"+speedUnit);
        }

        return ret;
    }

    //@return	float		meter
    /**
     * 비거리를 meter 단위로 변환<br>
     * distanceUnit : 01 : 그대로 사용, 02 : yard
     * @param distanceUnit
     * @param distance
     * @return	float
     */
    private float conversionDistanceUnitToMeter(byte distanceUnit, float distance)
    {
        // Code 1 returns the value unchanged; code 2 treats it as yards, so 100 gives 91.44 m. Any
        // other code logs a warning and returns 0.
        float ret = 0;

        if(distanceUnit == 1)
        {
            ret = distance;
        }
        else if(distanceUnit == 2)
        {
            ret = (distance * 0.9144f);//meter
        }
        else
        {
            FLog.w("Unknown distance unit:"+distanceUnit);
        }

        return ret;
    }

    @Override
    public String toString()
    {
        // Readable dump with labels. The spin, ball speed, launch and impact direction values are
        // appended as raw doubles with full precision, while the others use fixed decimals.
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.US, "AttckAngle:%.2f\n", _attckAngle));
        sb.append("BackSpin:").append(_backSpin).append("\n");
        sb.append(String.format(Locale.US, "BackSwingDirection:%.1f\n", _backSwingDirection));	//사용하지 않음
        sb.append(String.format(Locale.US, "BackSwingTopAngle:%.1f\n", _backSwingTopAngle));	//백스윙에서 헤드 끝이 최고점으로 올라간 각도
        sb.append("BallSpeed:").append(_ballSpeed).append("(meter/sec)\n");
        sb.append(String.format(Locale.US, "CarryDistance:%.2f(meter)\n", _carryDistance));
        sb.append(String.format(Locale.US, "ClubAngleFace:%.1f\n", _clubAngleFace));	//공을 치는 순간의 클럽 면의 각도
        sb.append(String.format(Locale.US, "ClubAnglePath:%.1f\n", _clubAnglePath));	//공을 친 경우 클럽 헤드의 진행 방향
        sb.append(String.format(Locale.US, "ClubHeadSpeed:%.2f\n", _clubHeadSpeed));	//스윙속도.
        sb.append("ImpactSwingDirection:").append(_impactSwingDirection).append("\n");
        sb.append("LaunchAngle:").append(_launchAngle).append("\n");			//공의 발사각
        sb.append("LaunchDirection:").append(_launchDirection).append("\n");	//공의 방향
        sb.append("SideSpin:").append(_sideSpin).append("\n");		//커브를 이루는 사이드 방향의 스핀값.
        sb.append("SwingType:").append(TTC.Helper.toSwingTypeString(_swingType)).append("\n");
        sb.append("Unit:").append(TTC.Helper.toDistanceUnitString(_unit)).append("\n");
        sb.append(String.format(Locale.US, "Tempo:%.1f\n", _tempo));
        return sb.toString();
    }

    /**
     * Writes the 16 result values as unlabeled comma-separated text in a fixed order, from attack
     * angle to tempo, with a trailing comma after tempo. Swing type is written as its name and
     * unit as a number. Since fields are identified only by position, adding or reordering one
     * shifts every later field.
     */
    public String toStringForUnity()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.US, "%.2f,", _attckAngle)).append(_backSpin).append(",");
        sb.append(String.format(Locale.US, "%.1f,", _backSwingDirection)).append(String.format(Locale.US, "%.1f,", _backSwingTopAngle)).append(_ballSpeed).append(",");
        sb.append(String.format(Locale.US, "%.2f,", _carryDistance)).append(String.format(Locale.US, "%.1f,", _clubAngleFace)).append(String.format(Locale.US, "%.1f,", _clubAnglePath))
                .append(String.format(Locale.US, "%.2f,", _clubHeadSpeed)).append(_impactSwingDirection).append(",");
        sb.append(_launchAngle).append(",").append(_launchDirection).append(",").append(_sideSpin).append(",")
                .append(TTC.Helper.toSwingTypeString(_swingType)).append(",").append(_unit).append(",").append(String.format(Locale.US, "%.1f,", _tempo));

        return sb.toString();
    }

    /**
     * Runs parsingPacket on fixed club codes and byte arrays and logs the decoded result through
     * FLog.t.
     */
    public static class TittleCalcTest
    {
        public static void goTest()
        {
            // The loop and switch simply call the five tests once each, in the order listed.
            for(int i = 0; i < 5; ++i)
            {
                switch(i)
                {
                    case 0:testDriver1(); break;
                    case 1:testDriver2(); break;
                    case 2:testGw1(); break;
                    case 3:testGw2(); break;
                    case 4:testPw1(); break;
                    default:break;
                }
            }
        }

        public static void testDriver1()
        {
            FLog.t("////testDriver1/////////////////////////////////////////////");

            // Club codes here index the static tables directly, so they must stay within 0 to 15.
            byte clubCode = 1;
            byte swingPacket[] = 	{

            };
            byte simResultPacket[] = {

            };

            parsing(clubCode, swingPacket, simResultPacket);
        }
        public static void testDriver2()
        {
            FLog.t("////testDriver2/////////////////////////////////////////////");

            byte clubCode = 1;
            byte swingPacket[] = 	{

            };
            byte simResultPacket[] = {

            };

            parsing(clubCode, swingPacket, simResultPacket);
        }

        public static void testGw1()
        {
            FLog.t("////testGw1/////////////////////////////////////////////");
            byte clubCode = 12;
            byte swingPacket[] = 	{
            };
            byte simResultPacket[] = {

            };

            parsing(clubCode, swingPacket, simResultPacket);
        }
        public static void testGw2()
        {
            FLog.t("////testGw2/////////////////////////////////////////////");
            byte clubCode = 12;
            byte swingPacket[] = 	{

            };
            byte simResultPacket[] = {

            };

            parsing(clubCode, swingPacket, simResultPacket);
        }

        public static void testPw1()
        {
            FLog.t("////testPw1/////////////////////////////////////////////");
            byte clubCode = 11;
            byte swingPacket[] = 	{
            };
            byte simResultPacket[] = {

            };

            parsing(clubCode, swingPacket, simResultPacket);
        }

        /**
         * Uses a new SwingInfo for each call, so results never carry over between tests. It logs
         * only when parsingPacket succeeds; arrays shorter than 3 bytes fail the length check and
         * produce only the failure log.
         */
        private static void parsing(byte clubCode, byte swingPacket[], byte simResultPacket[])
        {
            SwingInfo info = new SwingInfo();
            if(info.parsingPacket(clubCode, swingPacket, simResultPacket))
            {
                FLog.t(info.toString());
            }
        }
    }
}
