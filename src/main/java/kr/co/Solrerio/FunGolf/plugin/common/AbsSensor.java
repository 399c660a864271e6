/*
 * Base for sensor types: the constructor calls init(), which stores the subclass's
 * thisSensorType() result so that getSensorType() returns it afterwards.
 */
package kr.co.Solrerio.FunGolf.plugin.common;

public abstract class AbsSensor {
    private String _sensorType;

    public AbsSensor() {
        init();
    }

    protected void init() {
        _sensorType = thisSensorType();
    }

    public String getSensorType() {
        return _sensorType;
    }

    //////////////////////////////////////////// implementation area ////////////////////////////////////////////

    protected abstract String thisSensorType();
}
