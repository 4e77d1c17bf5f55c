// Stand-in for the host program's API: the host that loads this driver is not available here.
package c5277_interfaces.enums;

public enum EParamType
{
    BUS_ADDR, PASSWORD, VOLTAGE_TRANS_RATIO, CURRENT_TRANS_RATIO, VIA_PACKETS_DELAY;

    public int get_id()
    {
        return ordinal() + 1;
    }
}
