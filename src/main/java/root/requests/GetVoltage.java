/*
 * Reads the three phase voltages: three 3-byte values, each divided by 100 and multiplied by
 * l_ratio; for example, raw 23010 with ratio 2 gives 460.2.
 */
package root.requests;

public class GetVoltage extends Request
{
    public GetVoltage(float l_ratio)
    {
        super(9, 3, 100.f, 0x08, 0x16, 0x11);
        ratio = l_ratio;
    }

    public float get_voltage_a()
    {
        return values[0];
    }

    public float get_voltage_b()
    {
        return values[1];
    }

    public float get_voltage_c()
    {
        return values[2];
    }
}
