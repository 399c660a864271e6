/*
 * Constants for the serial protocol spoken with the sensor. A packet is a fixed 8-byte frame: a
 * start marker, a command code, four data bytes, a CRC byte and an end marker. The command sets
 * for the two directions overlap in value but are kept apart. The smaller interfaces hold the
 * coded values that go in the data bytes.
 */
package kr.co.Solrerio.FunGolf.plugin.sensor.inbirdie;

public interface IPC {
    enum SR {
        Recv,
        Send
    }

    /**
     * Frame layout by byte offset; STX_VALUE and ETX_VALUE are the bytes expected at offsets 0 and
     * 7.
     */
    interface PACKET {
        int SIZE = 8;
        int INDEX_STX = 0;
        int INDEX_CMD = 1;
        /**
         * The data bytes run from DATA3 at offset 2 down to DATA0 at offset 5.
         */
        int INDEX_DATA3 = 2;
        int INDEX_DATA2 = 3;
        int INDEX_DATA1 = 4;
        int INDEX_DATA0 = 5;
        int INDEX_CRC = 6;
        int INDEX_ETX = 7;

        int STX_VALUE = 0x2;
        int ETX_VALUE = 0x3;

    }

    interface CMD {
        interface RECV {
            int DEVICE_READY = 0x10;
            int CHANGE_MODE = 0x11;
            int BALL_READY = 0x12;
            int SEND_SLEEP_MODE_STATUS = 0x13;
            int SEND_SPEED_AND_DISTANCE = 0x30;
            int SEND_DISTANCE = 0x31;
            int SEND_ANGLE_AND_SCORE = 0x32;
            int SEND_COUNT = 0x33;
            int SENSOR_TEST = 0x40;
            int TARGET_DISTANCE = 0x20;
            int GREEN_SPEED = 0x21;
            int SPEED_OFFSET = 0x50;
            int CENTER_OFFSET = 0x51;
        }

        /**
         * These are typed as byte so they can be stored straight into a frame's byte array without
         * a cast.
         */
        interface SEND {
            byte CHECK_READY = 0x10;
            byte CHANGE_MODE = 0x11;
            byte CHECK_SLEEP_MODE = 0x13;
            byte SEND_TARGET_DISTANCE = 0x20;
            byte SEND_GREEN_SPEED = 0x21;
            byte SEND_COUNT_AND_SCORE = 0x32;
            byte SEND_SPEED_OFFSET = 0x50;
            byte SEND_CENTER_OFFSET = 0x51;
        }
    }

    interface DATA_TYPE {
        int NONE = 0;
        int BYTE = 1;
        int UBYTE = 2;
        int INT = 3;
        int UINT = 4;
        int FLOAT = 5;
    }

    interface CHANGE_MODE {
        int NORMAL = 0;
        int SENSOR_TEST = 1;
        int SLEEP = 2;
    }

    interface BALL {
        int OUT = 0;
        int DETECT = 1;
    }

    interface SLEEP {
        int OFF = 0;
        int ON = 1;
    }

    interface TARGET_DISTANCE {
        int FREE = 0;
        int METER_1_2 = 1;
        int METER_2 = 2;
        int METER_3 = 3;
        /**
         * Values are sequential codes, not meter counts: METER_5 is sent as 4.
         */
        int METER_5 = 4;
        int METER_10 = 5;
        int METER_20 = 6;
    }

    interface GREEN_SPEED {
        int SLOW = 0;
        int NORMAL = 1;
        int FAST = 2;
    }

    interface SPEED_OFFSET {
        /**
         * Inclusive bounds for a speed offset value, 10 to 250.
         */
        short MIN = 10;
        short MAX = 250;
    }
}
