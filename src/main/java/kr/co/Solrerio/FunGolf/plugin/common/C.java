/*
 * Shared constants: a preference name, permission request codes, Bluetooth status bytes and sensor
 * type names. Also a helper that turns a Bluetooth status into readable text.
 */
package kr.co.Solrerio.FunGolf.plugin.common;

public interface C {

    // preference name
    String PN_PERMISSION = "App.Permission";

    interface PERM_REQ {
        int EXTERNAL_STORAGE = 177;
        int BLUETOOTH = 178;
    }

    interface BT_STATUS {
        byte ENABLED = 0;
        byte NOT_SUPPORT = -1;
        byte NOT_SUPPORT_BLE = -2;
        byte DISABLED = -3;
    }

    interface SENSOR_TYPE {
        String TITTLE = "Tittle";
        String INBIRDIE = "InBirdie";
    }

    class Helper {
        /**
         * Maps each of the four BT_STATUS values to a fixed label. Any other byte yields
         * "Unknown(n)"; for example, -5 gives "Unknown(-5)".
         */
        public static String toStringWithBluetoothStatus(final byte btStatus) {
            String ret;
            switch (btStatus) {
                case BT_STATUS.ENABLED:
                    ret = "Enabled BT";
                    break;
                case BT_STATUS.DISABLED:
                    ret = "Disabled BT";
                    break;
                case BT_STATUS.NOT_SUPPORT_BLE:
                    ret = "Not support BLE";
                    break;
                case BT_STATUS.NOT_SUPPORT:
                    ret = "Not support BT";
                    break;
                default:
                    ret = "Unknown(" + btStatus + ")";
            }
            return ret;
        }
    }
}
