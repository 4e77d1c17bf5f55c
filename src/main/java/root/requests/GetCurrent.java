/*
 * Reads the three phase currents: a 9-byte reply of three 3-byte values, each divided by 1000 and
 * multiplied by l_ratio.
 */
package root.requests;

public class GetCurrent extends Request
{
    public GetCurrent(float l_ratio)
    {
        super(9, 3, 1000.f, 0x08, 0x16, 0x21);
        ratio = l_ratio;
    }

    public float get_current_a()
    {
        return values[0];
    }

    public float get_current_b()
    {
        return values[1];
    }

    public float get_current_c()
    {
        return values[2];
    }
}
