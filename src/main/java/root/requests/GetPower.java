/*
 * Reads one kind of power as four 3-byte values divided by 100, with no ratio: values[0] for
 * get_power, then phases a, b, c.
 */
package root.requests;

// l_type: 0 P (W), 1 Q (var), 2 S (VA)
public class GetPower extends Request
{
    public GetPower(int l_type)
    {
        super(12, 3, 100.f, 0x08, 0x16, 4 * l_type);
    }

    public float get_power()
    {
        return values[0];
    }

    public float get_power_a()
    {
        return values[1];
    }

    public float get_power_b()
    {
        return values[2];
    }

    public float get_power_c()
    {
        return values[3];
    }
}
