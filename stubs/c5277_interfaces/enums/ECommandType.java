// Stand-in for the host program's API: the host that loads this driver is not available here.
package c5277_interfaces.enums;

public enum ECommandType
{
}
