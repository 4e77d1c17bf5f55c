// Stand-in for the host program's API: the host that loads this driver is not available here.
package c5277_interfaces;

import c5277_interfaces.enums.EProcResult;

public class Packet
{
    private final byte[] data;
    private final EProcResult result;

    public Packet(byte[] l_data)
    {
        this(l_data, EProcResult.OK);
    }

    // A failed exchange carries its result
    public Packet(byte[] l_data, EProcResult l_result)
    {
        data = l_data;
        result = l_result;
    }

    public byte[] get_data()
    {
        return data;
    }

    public EProcResult get_result()
    {
        return result;
    }
}
