/*
 * Builds a request for the device's simulator result, then turns it into a SwingInfo. It keeps a
 * club code and its own copy of a swing-info packet received earlier. When the single expected
 * reply arrives, the stored packet, the reply and the club code are parsed together.
 */
package kr.co.Solrerio.FunGolf.plugin.sensor.tittle.request;

import kr.co.Solrerio.FunGolf.plugin.sensor.tittle.PacketHelper;
import kr.co.Solrerio.FunGolf.plugin.sensor.tittle.SwingInfo;
import kr.co.Solrerio.FunGolf.plugin.sensor.tittle.TTC;
import kr.co.Solrerio.FunGolf.plugin.util.FLog;

public class CalcSwingInfoRequest extends Request {
    private byte _swingClubCode;

    private byte[] _swingInfoPacket;
    private byte[] _simulatorResultPacket;

    private SwingInfo _swingInfoResult;

    /**
     * Returns false and configures nothing when the packet is null or empty, but the club code is
     * stored either way. The packet is copied into a new array, so later changes to the caller's
     * array do not affect parsing.
     */
    public boolean setParamForSwingInfo(byte clubCode, byte[] swingInfoPacket, RequestListener listener) {
        boolean ret = false;

        _swingClubCode = clubCode;

        if (null == swingInfoPacket  ||
                0 == swingInfoPacket.length) {
            FLog.i("swing info packet is null");
        } else {
            _swingInfoPacket = new byte[swingInfoPacket.length];
            System.arraycopy(swingInfoPacket, 0, _swingInfoPacket, 0, swingInfoPacket.length);

            byte[] requestPacket = PacketHelper.createTxPacketRequestSimulatorResult();
            ret = setParam(TTC.REQUEST_ID.READY_SWING_INFO, requestPacket, listener);
        }

        return ret;
    }

    @Override
    protected void willFinishWithSuccessResult() {
        super.willFinishWithSuccessResult();

        // The first expected reply to the only tx packet, filled in by addRecvPacket.
        _simulatorResultPacket = _rxPackets[0][0];

        SwingInfo swingInfo = new SwingInfo();
        // If parsing fails, the result field is left unset, so getSwingInfoResult returns null.
        if (swingInfo.parsingPacket(_swingClubCode, _swingInfoPacket, _simulatorResultPacket)) {
            _swingInfoResult = swingInfo;
        }
    }

    public SwingInfo getSwingInfoResult() {
        return _swingInfoResult;
    }
}
