// A plain stand-in for the device: a bus with one Mercury 230 meter on it, answering each frame from the state in its properties.
package meter;

import c5277_interfaces.Packet;
import c5277_interfaces.Utils;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Properties;

public class Mercury230 extends Interface
{
    // meter.addr, meter.password (hex) and the readings meter.p, .q, .s, .u, .i (phases 1, 2, 3), .f and .t1 to .t4 (kWh of phases 1, 2, 3)
    private final Properties state;

    private boolean open = false;

    public Mercury230(HashMap<Integer, String> l_params, Properties l_state)
    {
        super(l_params);
        state = l_state;
    }

    @Override
    public Packet communicate(Packet l_request, int l_expected_size, boolean l_option)
    {
        byte[] frame = l_request.get_data();
        int size = frame.length - 2;
        byte[] crc = Utils.CRC16(frame, 0, size);
        // Silent on a frame for another address or with a wrong CRC
        if((size < 2)||((frame[0] & 0xFF) != Integer.parseInt(state.getProperty("meter.addr")))||(crc[1] != frame[size])||(crc[0] != frame[size + 1]))
        {
            return new Packet(new byte[0], EProcResult.BAD_CONNECTION);
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(frame[0]);
        int status = answer(HexFormat.of().formatHex(frame, 1, size), reply);
        if(status >= 0) reply.write(status);
        crc = Utils.CRC16(reply.toByteArray(), 0, reply.size());
        reply.write(crc[1]);
        reply.write(crc[0]);
        return new Packet(reply.toByteArray());
    }

    // Writes the reading that l_cmd asks for into l_reply and gives -1, or gives the status to answer with
    private int answer(String l_cmd, ByteArrayOutputStream l_reply)
    {
        if(l_cmd.equals("00")) return 0;
        if(l_cmd.startsWith("0101"))
        {
            open = l_cmd.equals("0101" + state.getProperty("meter.password", "").toLowerCase());
            return open ? 0 : 5;
        }
        String key = switch(l_cmd)
        {
            case "081600" -> "meter.p";
            case "081604" -> "meter.q";
            case "081608" -> "meter.s";
            case "081611" -> "meter.u";
            case "081621" -> "meter.i";
            case "081140" -> "meter.f";
            case "056001", "056002", "056003", "056004" -> "meter.t" + l_cmd.charAt(5);
            default -> null;
        };
        if(null == key) return 1;
        if(!open) return 5;
        String value = state.getProperty(key);
        if(null == value) return 1;
        char kind = key.charAt(6);
        double scale = ((kind == 'i')||(kind == 't')) ? 1000 : 100;
        // Byte order of a value, by byte number from the lowest
        int[] order = (kind == 't') ? new int[]{2, 3, 0, 1} : new int[]{2, 0, 1};
        double[] phases = Arrays.stream(value.split(",")).mapToDouble(Double::parseDouble).toArray();
        // Powers come with the sum of the phases first
        if("pqs".indexOf(kind) >= 0) put(l_reply, Arrays.stream(phases).sum() * scale, order);
        for(double phase : phases) put(l_reply, phase * scale, order);
        return -1;
    }

    private static void put(ByteArrayOutputStream l_reply, double l_raw, int[] l_order)
    {
        long raw = Math.round(l_raw);
        for(int b : l_order) l_reply.write((int)(raw >> (8 * b)));
    }
}
