// Stand-in for the host program's API: the host that loads this driver is not available here.
package c5277_interfaces;

import c5277_interfaces.enums.ELogType;

public interface LogHandler
{
    void log(ELogType l_type, String l_text);
}
