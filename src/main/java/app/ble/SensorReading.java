package app.ble;

/** One decoded advertisement frame; null where the frame carries no value. The contact state is not kept: nothing reads it. */
public final class SensorReading {
    public final Double temperature;
    public final Double humidity;
    public final String motion;
    public final Integer voltage;
    public final Integer xMg;
    public final Integer yMg;
    public final Integer zMg;

    public SensorReading(String contact, Double temperature, Double humidity, String motion,
                         Integer voltage, Integer xMg, Integer yMg, Integer zMg) {
        this.temperature = temperature;
        this.humidity = humidity;
        this.motion = motion;
        this.voltage = voltage;
        this.xMg = xMg;
        this.yMg = yMg;
        this.zMg = zMg;
    }
}
