// Stand-in for the host program's API: the host that loads this driver is not available here.
package c5277_interfaces.enums;

public enum EMeasureType
{
    POWER_P, POWER_Q, POWER_S, VOLTAGE, CURRENT, FREQUENCY, POWER_TOTTAL;

    // Below 0x01000000: the driver puts the channel into the top byte of a measure's key
    public int get_id()
    {
        return ordinal() + 1;
    }
}
