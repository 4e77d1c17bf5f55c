// Stand-in for the host program's API: the host that loads this driver is not available here.
package c5277_interfaces.interfaces;

import c5277_interfaces.Packet;

import java.util.HashMap;

// A bus with its parameters
public abstract class Interface
{
    private final HashMap<Integer, String> params;

    protected Interface(HashMap<Integer, String> l_params)
    {
        params = l_params;
    }

    public HashMap<Integer, String> get_params()
    {
        return params;
    }

    // Sends a frame and gives the reply, l_expected_size bytes long when the exchange went well
    public abstract Packet communicate(Packet l_request, int l_expected_size, boolean l_option);
}
