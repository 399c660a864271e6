/*
 * Runs one command exchange with a sensor over BLE. setParam checks the fixed-size tx packets and,
 * from each packet's first byte, works out which event codes must come back and allocates a reply
 * buffer for each. start picks a total timeout and sends packet 0 through the listener. Each later
 * packet goes out either after a short delay, when no reply is expected, or once addRecvPacket has
 * collected every expected reply for the current packet. A background timer started with the first
 * packet reports TIMEOUT, and every outcome reaches didFinishRequest through a Handler post in
 * didFinishAfterDelay; subclasses read _rxPackets in willFinishWithSuccessResult.
 */
package kr.co.Solrerio.FunGolf.plugin.sensor.tittle.request;

import android.os.AsyncTask;
import android.os.Handler;

import kr.co.Solrerio.FunGolf.plugin.common.EtcHelper;
import kr.co.Solrerio.FunGolf.plugin.sensor.tittle.TTC;
import kr.co.Solrerio.FunGolf.plugin.util.FLog;
import kr.pe.syyeop.android.util.core.SySimpleUtil;

public class Request {

    public interface RequestListener {
        boolean sendPacket(byte[] txPacket);
        void didFinishRequest(Request request);
    }

    public interface RESULT_CODE {

        short UNKNOWN = (short) 0xF01;
        short SUCCESS = (short) 0;
        short UNKNOWN_PACKET = (short) 0x01;
        short ILLEAGAL_PACKET_LENGTH = (short) 0x02;
        short WRONG_CHCECKSUM = (short) 0x03;
        short IMPROPER_STATUS = (short) 0x04;
        short NO_FIRMWARE = (short) 0x05;
        short LOW_BATTERY = (short) 0x06;
        short NOT_SUPPORTED_COMMAND = (short) 0x10;
        short ILLEAGAL_DATA = (short) 0x11;
        short NO_SAVED_INFORMATION = (short) 0x20;
        short FULL_MEMORY = (short) 0x21;
        short ILLEAGAL_MEMORY_READING = (short) 0x30;
        short ILLEAGAL_MEMORY_WRITING = (short) 0x31;

        short TIMEOUT = (short) 0xF02;
        short INVALID_PARAM = (short) 0xF03;
        short SEND_PACKET = (short) 0xF04;
    }

    private short _reqId;
    /**
     * Stays -1 until the first packet is sent. start rejects the request unless it is still -1, so
     * a started request cannot be started again.
     */
    private int _currTxPacketIndex;
    /**
     * -1 means no override. It is set by setTotalTimeout (only for values of at least 100) and
     * forced for the club-set command in start.
     */
    private int _customTimeout;
    /**
     * Milliseconds the background timer sleeps before reporting TIMEOUT; it covers the whole
     * request, not each packet.
     */
    private int _reqTotalTimeout;
    /**
     * Every row is exactly PACKET_SIZE bytes, and byte 0 is the command code that setInitRxPackets
     * switches on.
     */
    protected byte[][] _txPackets;
    /**
     * _rxPackets[i][j] holds the reply to tx packet i that matched _responseEvents[i][j]; the rows
     * are preallocated at PACKET_SIZE and filled by copying.
     */
    protected byte[][][] _rxPackets;
    /**
     * Expected event codes for each tx packet. An entry is overwritten with -1 once its reply has
     * been stored.
     */
    private byte[][] _responseEvents;
    private RequestListener _listener;
    private AsyncTask<Void, Void, Void> _timeoutTask;
    private int _resultCode;

    /**
     * Hook checked after every expected reply for a non-final tx packet has arrived. Returning
     * false stops the next packet from being sent, which leaves the request waiting for the timer.
     */
    protected boolean didRecvPacket() {
        return true;
    }
    /**
     * Runs from the posted finish runnable just before the listener hears of success. In
     * debuggable builds it logs the seconds elapsed since construction, for example 1250 ms logs
     * 1.25.
     */
    protected void willFinishWithSuccessResult() {
        if (EtcHelper.debuggable()) {
            double diffTime = (double)(System.currentTimeMillis() - _startTime) / 1000;
            FLog.d("request time:" + diffTime);
        }
    }

    /**
     * Milliseconds between packets that expect no reply, and before the success callback is
     * posted.
     */
    private static final int DEFAULT_DELAY = 30;

    /**
     * Set in the constructor rather than in start, so the logged time includes any setup done
     * before start.
     */
    private long _startTime;

    public Request() {
        _reqId = TTC.REQUEST_ID.UNKNOWN;
        _currTxPacketIndex = -1;
        _customTimeout = -1;
        _reqTotalTimeout = TTC.T.REQUEST_ONE_TX_TIMEOUT;
        _resultCode = RESULT_CODE.SUCCESS;

        _startTime = System.currentTimeMillis();
    }

    /**
     * The request id is the first byte of the packet, widened to short. A null or empty array
     * leaves UNKNOWN, which start later rejects.
     */
    public boolean setParam(byte[] txPackets, RequestListener listener) {
        short cmdReqId = TTC.REQUEST_ID.UNKNOWN;
        if (txPackets != null  &&  txPackets.length > 0) {
            cmdReqId = txPackets[0];
        }

        return setParam(cmdReqId, txPackets, listener);
    }

    /**
     * Wraps the packet as a one-row array only when it is exactly PACKET_SIZE long; any other
     * packet passes null on, so validation fails.
     */
    public boolean setParam(short reqId, byte[] txPackets, RequestListener listener) {
        byte[][] packet = null;
        if (txPackets != null  &&  txPackets.length == TTC.BLE_PACKET.PACKET_SIZE) {
            packet = new byte[1][TTC.BLE_PACKET.PACKET_SIZE];
            System.arraycopy(txPackets, 0, packet[0], 0, txPackets.length);
        }

        return setParam(reqId, false, packet, listener);
    }

    /**
     * Multi-packet form; the private overload rejects a single-row array here.
     */
    public boolean setParam(short reqId, byte[][] txPackets, RequestListener listener) {
        return setParam(reqId, true, txPackets, listener);
    }

    /**
     * Any failed check returns false before a field is assigned, so a rejected call leaves an
     * earlier valid configuration in place.
     */
    private boolean setParam(short reqId, boolean isMultiPacket, byte[][] txPackets, RequestListener listener) {
        boolean ret = false;

        do {
            if (txPackets == null) {
                FLog.w("tx packet is empty(null)");
                break;
            }

            if (txPackets.length == 0) {
                FLog.w("tx packet is empty(len:0)");
                break;
            }

            if (isMultiPacket  &&  txPackets.length == 1) {
                FLog.w("multi tx packet is invalid(len:1)");
                break;
            }

            for (int i = 0; i < txPackets.length; ++i) {
                byte[] packet = txPackets[i];
                if (packet == null  ||  packet.length != TTC.BLE_PACKET.PACKET_SIZE) {
                    FLog.w("invalid tx packet(index:" + i + ")");
                    return ret;
                }
            }

            _reqId = reqId;
            _txPackets = txPackets;
            _listener = listener;

            // Rebuilds the expected events and reply buffers for the new packets, so they always
            // match _txPackets in length.
            setInitRxPackets();

            ret = true;
        } while (false);

        return ret;
    }

    boolean isOneTxPacket() {
        return getTxPacketCount() == 1;
    }

    public short getRequestId() {
        return _reqId;
    }
    int getTxPacketCount() {
        return null == _txPackets ? 0 : _txPackets.length;
    }
    /**
     * Counts all expected replies. For example, tx packets [SET_CLUB, GET_CLUB] expect 2 + 1 = 3.
     */
    int getRxPacketTotalCount() {
        int ret = 0;
        if (null != _rxPackets  &&
                0 != _rxPackets.length) {

            for (byte[][] packets : _rxPackets) {
                if (null == packets  ||
                        0 == packets.length) {
                    // packet is null or empty
                    continue;
                }

                ret += packets.length;
            }
        }

        return ret;
    }

    public int getResultCode() {
        return _resultCode;
    }
    String getResultCodeString() {
        return toStringWithResultCode(_resultCode);
    }

    /**
     * Values under 100 are only logged, and the earlier custom value or the computed default is
     * kept.
     */
    public void setTotalTimeout(int newTime) {
        if (newTime < 100) {
            FLog.i("small request timeout");
        } else {
            _customTimeout = newTime;
        }
    }

    /**
     * A rejected start is still reported to the listener asynchronously, as INVALID_PARAM.
     */
    public void start() {
        if (_reqId == TTC.REQUEST_ID.UNKNOWN) {
            didFinishAfterDelay(RESULT_CODE.INVALID_PARAM, "request id is unknown");
        } else if (_txPackets == null
                ||  _responseEvents == null
                ||  _rxPackets == null) {
            didFinishAfterDelay(RESULT_CODE.INVALID_PARAM, "packet is null");
        } else if (_currTxPacketIndex != -1) {
            didFinishAfterDelay(RESULT_CODE.INVALID_PARAM, "curr tx packet index is invalid");
        } else {

            // The club set request always gets 3500 ms, overriding setTotalTimeout.
            if (_reqId == TTC.BLE_PACKET.CMD.SET_CLUB) {
                _customTimeout = TTC.T.REQUEST_TIMEOUT_FOR_CLUB_SET;
            }
            // With no custom timeout, the timeout scales with whichever count is larger, tx
            // packets or expected replies. For example, 2 tx packets expecting 3 replies give 3 *
            // REQUEST_ONE_TX_TIMEOUT.
            if (_customTimeout > 0) {
                _reqTotalTimeout = _customTimeout;
            } else {
                int txCount = getTxPacketCount();
                int rxCount = getRxPacketTotalCount();

                int packetCountMax;
                if (txCount > rxCount) {
                    packetCountMax = txCount;
                } else {
                    packetCountMax = rxCount;
                }

                _reqTotalTimeout = 0 == packetCountMax ?
                        TTC.T.REQUEST_ONE_TX_TIMEOUT : packetCountMax * TTC.T.REQUEST_ONE_TX_TIMEOUT;
            }

            // Starting from -1 makes sendNextPacket send index 0.
            _currTxPacketIndex = -1;
            sendNextPacket();
        }
    }

    /**
     * Cancels the timer and drops the listener. Runnables already posted still run, but they can
     * no longer notify anyone or send packets.
     */
    public void stop() {
        if (null != _timeoutTask) {
            _timeoutTask.cancel(true);
            _timeoutTask = null;
        }

        _listener = null;
    }

    private void didFinishAfterDelay(final int reusltCode, final String log) {
        didFinishAfterDelay(reusltCode, log, 10);
    }

    /**
     * The timer is cancelled first, so a TIMEOUT cannot follow an outcome already scheduled here.
     * The result code is stored, and the success hook run, only when the runnable executes after
     * delay ms. new Handler() needs a Looper on the calling thread.
     */
    private void didFinishAfterDelay(final int reusltCode, final String log, int delay) {
        if (null != _timeoutTask) {
            _timeoutTask.cancel(true);
            _timeoutTask = null;
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _resultCode = reusltCode;

                do {
                    if (reusltCode == RESULT_CODE.SUCCESS) {
                        willFinishWithSuccessResult();
                    }

                    if (!SySimpleUtil.isEmpty(log)) {
                        FLog.d("did finish:" + log);
                    }
                    FLog.d("did finish(request id:" + _reqId + ", result:" + getResultCodeString() + ")");

                    if (null != _listener) {
                        _listener.didFinishRequest(Request.this);
                    }
                } while (false);
            }
        }, delay);
    }

    /**
     * Sends the packet after the current index. It fails with SEND_PACKET if there is no next
     * packet, no listener, or sendPacket returns false.
     */
    private void sendNextPacket() {
        int nextIndex = _currTxPacketIndex + 1;
        do {
            if (nextIndex < 0  ||  nextIndex >= _txPackets.length) {
                FLog.i("next pacekt index is invalid(packet len:" + getTxPacketCount() + ", index:" + nextIndex + ")");
                didFinishAfterDelay(RESULT_CODE.SEND_PACKET, "fail to send packet(invalid next packet index:" + nextIndex + ")");

                break;
            }

            _currTxPacketIndex = nextIndex;
            if (null == _listener  ||
                    !_listener.sendPacket(_txPackets[_currTxPacketIndex])) {
                didFinishAfterDelay(RESULT_CODE.SEND_PACKET, "fail to send packet(next packet index:" + _currTxPacketIndex + ")");
                break;
            }

            // If a reply is expected, the method waits for addRecvPacket. If none is expected but
            // packets remain, it sends the next one after DEFAULT_DELAY. If neither holds, the
            // request succeeds.
            boolean hasRelativeRxPacket = _responseEvents[_currTxPacketIndex].length > 0;
            boolean hasNextPacket = _txPackets.length > _currTxPacketIndex + 1;
            if (hasRelativeRxPacket || hasNextPacket) {
                // The timer starts only with the first packet, so _reqTotalTimeout bounds the
                // whole exchange.
                if (_currTxPacketIndex == 0) {
                    _timeoutTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                // Exceptions are ignored. cancel(true) interrupts the sleep, and a
                                // cancelled AsyncTask calls onCancelled instead of onPostExecute.
                                Thread.sleep(_reqTotalTimeout);
                            } catch (Exception e) {
                            }
                            return null;
                        }

                        @Override
                        protected void onCancelled() {
                            _timeoutTask = null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            _timeoutTask = null;
                            if (!isCancelled()) {
                                didFinishAfterDelay(RESULT_CODE.TIMEOUT, "request timeout(index:" + _currTxPacketIndex + ")");
                            }
                        }
                    };

                    _timeoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                if (!hasRelativeRxPacket  &&  hasNextPacket) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendNextPacket();
                        }
                    }, DEFAULT_DELAY);
                }
            } else {
                didFinishAfterDelay(RESULT_CODE.SUCCESS, "", DEFAULT_DELAY);
            }
        } while (false);
    }

    /**
     * Checks the current packet's expected codes. Entries already received hold -1.
     */
    public boolean hasRelativeEvent(byte eventCode) {
        boolean ret = false;

        do {
            byte[] codes = _responseEvents[_currTxPacketIndex];
            if (codes == null  ||  codes.length == 0) {
                break;
            }

            for (int i = 0; i < codes.length; ++i) {
                if (eventCode == codes[i]) {
                    ret = true;
                    break;
                }
            }
        } while (false);

        return ret;
    }

    /**
     * Stores a reply whose first byte matches a still-awaited event of the current tx packet. For
     * SET_CLUB, {ECHO, CLUB_INFO} is expected. When ECHO arrives, two events remain, so slot 0 is
     * filled and marked -1. When CLUB_INFO arrives, one remains, so slot 1 is filled and the
     * request moves on or finishes.
     */
    public void addRecvPacket(byte[] values) {

        if (null == values  || 0 == values.length) {
            FLog.i("recv packet is empty");
            return;
        }

        byte eventCode = values[0];
        do {
            byte[] relativeEventCodes = _responseEvents[_currTxPacketIndex];

            int relativeEventIndex = -1;
            if (relativeEventCodes == null  ||  relativeEventCodes.length == 0) {
                FLog.v("has no relative event(tx packet index:" + _currTxPacketIndex + ", recv event(decimal):" + eventCode);
                break;
            }

            // Counts the events not yet received; if the incoming code is -1, nothing is counted
            // or matched.
            int remainEventCount = 0;
            for (int i = 0; i < relativeEventCodes.length; ++i) {

                if (eventCode == -1 || relativeEventCodes[i] == -1) {
                    // event already received
                    continue;
                }

                ++remainEventCount;
                if (relativeEventIndex == -1  &&  eventCode == relativeEventCodes[i]) {
                    relativeEventIndex = i;
                }
            }

            if (relativeEventIndex == -1) {
                FLog.v("has no relative event(tx packet index:" + _currTxPacketIndex + ", recv event(decimal):" + eventCode);
                break;
            }

            // Copies into the preallocated buffer, so a shorter reply leaves the trailing bytes at
            // zero.
            System.arraycopy(values, 0, _rxPackets[_currTxPacketIndex][relativeEventIndex], 0, values.length);
            relativeEventCodes[relativeEventIndex] = -1;

            if (remainEventCount == 1) {
                // Replies for the last tx packet finish the request with success; otherwise the
                // next packet is sent after DEFAULT_DELAY.
                if (_rxPackets.length == _currTxPacketIndex + 1) {
                    didFinishAfterDelay(RESULT_CODE.SUCCESS, "", DEFAULT_DELAY);
                } else {
                    if (didRecvPacket()) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendNextPacket();
                            }
                        }, DEFAULT_DELAY);
                    }
                }
            }
        } while (false);
    }

    /**
     * Maps each command byte to the events its reply must contain. Commands not listed expect no
     * reply, so they are followed by the next packet or by success.
     */
    private void setInitRxPackets() {
        int txPacketCount = getTxPacketCount();

        _rxPackets = new byte[txPacketCount][][];
        _responseEvents = new byte[txPacketCount][];

        for (int i = 0; i < _txPackets.length; i++) {
            byte cmd = _txPackets[i][0];
            byte[] events;
            switch (cmd) {
                case TTC.BLE_PACKET.CMD.FIND_DEVICE:
                case TTC.BLE_PACKET.CMD.RESET:
                case TTC.BLE_PACKET.CMD.TIME_SYNC:
                case TTC.BLE_PACKET.CMD.SYSTEM_SETTING:
                    events = new byte[] {TTC.BLE_PACKET.EVENT.ECHO};
                    break;

                case TTC.BLE_PACKET.CMD.STATE_SYNC:
                    events = new byte[] {TTC.BLE_PACKET.EVENT.STATE};
                    break;

                case TTC.BLE_PACKET.CMD.GET_CLUB:
                    events = new byte[] {TTC.BLE_PACKET.EVENT.CLUB_INFO};
                    break;

                case TTC.BLE_PACKET.CMD.FW_VER:
                    events = new byte[] {TTC.BLE_PACKET.EVENT.FW_VER};
                    break;

                case TTC.BLE_PACKET.CMD.SET_CLUB:
                    events = new byte[] {TTC.BLE_PACKET.EVENT.ECHO, TTC.BLE_PACKET.EVENT.CLUB_INFO};
                    break;

                case TTC.BLE_PACKET.CMD.SIMULATOR_RESULT_REQUEST:
                    events = new byte[] {TTC.BLE_PACKET.EVENT.SIMULATOR_RESULT};
                    break;

                case TTC.BLE_PACKET.CMD.SENSOR_DATA:
                    events = new byte[] {TTC.BLE_PACKET.EVENT.SIMULATOR_RAW_DATA};
                    break;

                default:
                    events = new byte[0];
                    break;
            }

            _responseEvents[i] = events;
            if (events.length > 0) {
                _rxPackets[i] = new byte[events.length][TTC.BLE_PACKET.PACKET_SIZE];
            } else {
                _rxPackets[i] = new byte[0][];
            }
        }
    }

    /**
     * Turns a code into a log label. Values not listed, including RESULT_CODE.UNKNOWN, give
     * "Unknown". It also accepts device result bytes widened to int.
     */
    public String toStringWithResultCode(int resultCode) {
        String ret;

        switch (resultCode) {
            case RESULT_CODE.SUCCESS:
                ret = "Success";
                break;

            case RESULT_CODE.UNKNOWN_PACKET:
                ret = "[Packet]Unknown packet";
                break;

            case RESULT_CODE.ILLEAGAL_PACKET_LENGTH:
                ret = "[Packet]Illegal packet length";
                break;

            case RESULT_CODE.WRONG_CHCECKSUM:
                ret = "[Packet]Wrong checksum";
                break;

            case RESULT_CODE.IMPROPER_STATUS:
                ret = "[Packet]Improper status";
                break;

            case RESULT_CODE.NO_FIRMWARE:
                ret = "[Packet]No firmware";
                break;

            case RESULT_CODE.LOW_BATTERY:
                ret = "[Packet]Low battery";
                break;

            case RESULT_CODE.NOT_SUPPORTED_COMMAND:
                ret = "[Packet]Not supported command";
                break;

            case RESULT_CODE.ILLEAGAL_DATA:
                ret = "[Packet]Illeagal data";
                break;

            case RESULT_CODE.NO_SAVED_INFORMATION:
                ret = "[Packet]No saved information";
                break;

            case RESULT_CODE.FULL_MEMORY:
                ret = "[Packet]Full memory";
                break;

            case RESULT_CODE.ILLEAGAL_MEMORY_READING:
                ret = "[Packet]Illeagal memory reading";
                break;

            case RESULT_CODE.ILLEAGAL_MEMORY_WRITING:
                ret = "[Packet]Illeagal memory writing";
                break;

            case RESULT_CODE.TIMEOUT:
                ret = "[Request]Timeout";
                break;

            case RESULT_CODE.INVALID_PARAM:
                ret = "[Request]Invalid param";
                break;

            case RESULT_CODE.SEND_PACKET:
                ret = "[Request]Send packet";
                break;

            default:
                ret = "Unknown";
                break;
        }

        return ret;
    }
}
