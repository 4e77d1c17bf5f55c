/*
 * Reads the frequency: one 3-byte value divided by 100, with no ratio applied.
 */
package root.requests;

public class GetFrequency extends Request
{
    public GetFrequency()
    {
        super(3, 3, 100.f, 0x08, 0x11, 0x40);
    }

    public float get_frequency()
    {
        return values[0];
    }
}
