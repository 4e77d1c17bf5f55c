package root.requests;

// A request to the meter: its body after the bus address, the reply's data size and the decoding of that reply
public abstract class Request
{
    protected byte[] body;

    // Data bytes of the reply, and of each value in it; a one-byte reply is a status
    private final int expected_size;
    private final int value_size;

    // Raw units per unit of a value, and the transformation ratio applied to it
    private final float divisor;
    protected float ratio = 1.f;

    protected float[] values = null;
    private boolean ok = false;

    protected Request(int l_expected_size, int l_value_size, float l_divisor, int... l_body)
    {
        expected_size = l_expected_size;
        value_size = l_value_size;
        divisor = l_divisor;
        body = new byte[l_body.length];
        for(int i = 0; i < l_body.length; i++) body[i] = (byte)l_body[i];
    }

    public byte[] gen_data()
    {
        return body;
    }

    public int get_expected_size()
    {
        return expected_size;
    }

    public boolean is_ok()
    {
        return ok;
    }

    // l_offset points at the reply's address byte
    public void parse_data(byte[] l_data, int l_offset)
    {
        int p = l_offset + 1;
        if(1 == expected_size)
        {
            ok = (0 == l_data[p]);
            return;
        }
        values = new float[expected_size / value_size];
        for(int i = 0; i < values.length; i++, p += value_size)
        {
            // 3 bytes: the top two bits are direction flags; 4 bytes: words swapped
            long raw = (3 == value_size)
                ? ((l_data[p] & 0x3F) << 16) | ((l_data[p + 2] & 0xFF) << 8) | (l_data[p + 1] & 0xFF)
                : ((long)(l_data[p + 1] & 0xFF) << 24) | ((l_data[p] & 0xFF) << 16) | ((l_data[p + 3] & 0xFF) << 8) | (l_data[p + 2] & 0xFF);
            values[i] = raw / divisor * ratio;
        }
        ok = true;
    }
}
