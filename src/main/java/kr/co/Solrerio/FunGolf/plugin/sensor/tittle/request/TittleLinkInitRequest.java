/*
 * Sends two packets as one request: a mode change to auto simulator mode with swing waiting, then
 * a query for the current club. On success it checks the echo of the mode change and then the
 * club-info reply, in that order. The club code and the success flag are set only if every check
 * passes, and the first failing check is logged and ends the checks.
 */
package kr.co.Solrerio.FunGolf.plugin.sensor.tittle.request;

import java.util.Locale;

import kr.co.Solrerio.FunGolf.plugin.sensor.tittle.PacketHelper;
import kr.co.Solrerio.FunGolf.plugin.sensor.tittle.TTC;
import kr.co.Solrerio.FunGolf.plugin.util.FLog;

public class TittleLinkInitRequest extends Request {

    /**
     * True only when the mode-change echo reports success and the club reply carries a recognised
     * club code.
     */
    boolean _isInitSuccess;
    /**
     * Stays 0 unless the club reply is read; an unrecognised code sets it to
     * TTC.CLUB.CODE.UNKNOWN.
     */
    byte _club;

    public TittleLinkInitRequest() {
        super();

        _isInitSuccess = false;
        _club = 0;

        // This timeout replaces the packet-count default that start would otherwise compute.
        setTotalTimeout(TTC.T.INIT_REQUEST_TIMEOUT);
    }

    /**
     * Uses the multi-packet setParam, which needs at least two packets and receives exactly two
     * here.
     */
    public boolean setParam(RequestListener listener) {
        byte[][] requestPackets = {
                PacketHelper.createTxPacketChangeMode(TTC.SIMULATOR_MODE.AUTO, TTC.SWING_MODE.WAIT),
                PacketHelper.createTxPacketReqCurrClubType()
        };
        return setParam(TTC.REQUEST_ID.INIT, requestPackets, listener);
    }

    @Override
    protected void willFinishWithSuccessResult() {
        super.willFinishWithSuccessResult();

        String requestType = "[mode change]";
        do {
            // In this reply, byte 0 is the event code, byte 2 the echoed command and byte 3 the
            // device's result code.
            byte[] modeResultPacket = _rxPackets[0][0];
            if (modeResultPacket == null || modeResultPacket.length == 0) {
                FLog.i(requestType + "result packet is empty");
                break;
            }

            byte eventCode = modeResultPacket[0];
            if (eventCode != TTC.BLE_PACKET.EVENT.ECHO) {
                FLog.i(String.format(Locale.US, requestType + "invalid event code:%02x", eventCode));
                break;
            }

            byte cmdCode = modeResultPacket[2];
            if (cmdCode != TTC.BLE_PACKET.CMD.SYSTEM_SETTING) {
                FLog.i(String.format(Locale.US, requestType + "invalid echo cmd code:%02x", cmdCode));
                break;
            }

            byte result = modeResultPacket[3];
            if (result != TTC.BLE_PACKET.RESULT_CODE.SUCCESS) {
                // The device's result byte is labelled with this request's RESULT_CODE table.
                FLog.i(requestType + "mode change fail:" + toStringWithResultCode(result));
                break;
            }

            // The label changes so that later logs name the club step.
            requestType = "[get club]";
            byte[] clubInfoResultPacket = _rxPackets[1][0];
            if (clubInfoResultPacket == null || clubInfoResultPacket.length == 0) {
                FLog.i(requestType + "result packet is empty");
                break;
            }

            eventCode = clubInfoResultPacket[0];
            if (eventCode != TTC.BLE_PACKET.EVENT.CLUB_INFO) {
                FLog.i(String.format(Locale.US, requestType + "invalid event code:%02x", eventCode));
                break;
            }

            // Byte 2 of the club-info reply holds the club code.
            byte clubCode = clubInfoResultPacket[2];
            String clubCodeString = TTC.Helper.clubTypeStringFromClubCode(clubCode);

            // The string lookup serves as the validity check: an UNKNOWN string marks a code the
            // helper does not recognise.
            if (clubCodeString.equals(TTC.CLUB.STRING.UNKNOWN)) {
                _club = TTC.CLUB.CODE.UNKNOWN;
                FLog.i(String.format(Locale.US, requestType + "invalid club code:%02x(%s)", clubCode, clubCodeString));
                break;
            }

            _club = clubCode;
            _isInitSuccess = true;
        } while (false);
    }

    public byte getResultClub() {
        return _club;
    }
    public boolean isInitSuccess() {
        return _isInitSuccess;
    }
}
