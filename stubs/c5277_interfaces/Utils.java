// Stand-in for the host program's API: the host that loads this driver is not available here.
package c5277_interfaces;

import java.util.HexFormat;

public class Utils
{
    // CRC-16/MODBUS of l_length bytes from l_offset, as {high, low}
    public static byte[] CRC16(byte[] l_data, int l_offset, int l_length)
    {
        int crc = 0xFFFF;
        for(int i = l_offset; i < l_offset + l_length; i++)
        {
            crc ^= l_data[i] & 0xFF;
            for(int bit = 0; bit < 8; bit++) crc = (0 != (crc & 1)) ? ((crc >>> 1) ^ 0xA001) : (crc >>> 1);
        }
        return new byte[]{(byte)(crc >> 8), (byte)crc};
    }

    public static byte[] parseHexBinary(String l_hex)
    {
        return HexFormat.of().parseHex(l_hex);
    }
}
