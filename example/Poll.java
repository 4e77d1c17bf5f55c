// The start: does the host program's part for one poll of the driver on the meter stand-in.
// java -cp target/classes Poll example/poll.properties
import c5277_interfaces.enums.EMeasureType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;

import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import meter.Mercury230;
import root.x0012x0001_incotex_mercury230;

public class Poll
{
    public static void main(String[] l_args) throws Exception
    {
        Properties props = new Properties();
        try(FileReader reader = new FileReader(l_args[0]))
        {
            props.load(reader);
        }
        HashMap<Integer, Object> measures = new HashMap<>();
        EProcResult[] results = poll(props, new Mercury230(params(props, EParamType.BUS_ADDR, EParamType.VIA_PACKETS_DELAY), props), measures);
        System.out.println("init: " + results[0]);
        if(null != results[1]) System.out.println("inquire: " + results[1]);
        // A key is the channel shifted left by 24 bits, OR'd with the type id, so the TreeMap
        // sorts by channel first. For example, channel 1 VOLTAGE (id 4) is 0x01000004 and prints
        // as "1 VOLTAGE 460.2".
        for(Map.Entry<Integer, Object> measure : new TreeMap<>(measures).entrySet())
        {
            int type = measure.getKey() & 0xFFFFFF;
            // get() throws NoSuchElementException when no EMeasureType has that id.
            String name = Arrays.stream(EMeasureType.values()).filter(t -> t.get_id() == type).findFirst().get().name();
            System.out.println((measure.getKey() >>> 24) + " " + name + " " + measure.getValue());
        }
        // A null inquire result, meaning init failed, also differs from OK, so a failed init exits
        // with 1 too.
        if((EProcResult.OK != results[0])||(EProcResult.OK != results[1])) System.exit(1);
    }

    // The parameters named by l_types, keyed by their ids
    static HashMap<Integer, String> params(Properties l_props, EParamType... l_types)
    {
        HashMap<Integer, String> result = new HashMap<>();
        for(EParamType type : l_types)
        {
            // A parameter missing from the properties is left out of the map, not stored as null;
            // present values stay raw strings.
            if(l_props.containsKey(type.name())) result.put(type.get_id(), l_props.getProperty(type.name()));
        }
        return result;
    }

    // init, then inquire when init gave OK; gives both results, inquire's null when it did not run
    static EProcResult[] poll(Properties l_props, Interface l_iface, HashMap<Integer, Object> l_measures)
    {
        // Log lines from the driver go to stderr as "type: text".
        x0012x0001_incotex_mercury230 driver = new x0012x0001_incotex_mercury230((l_type, l_text) -> System.err.println(l_type + ": " + l_text), 0);
        EProcResult init = driver.init(null, l_iface, params(l_props, EParamType.PASSWORD, EParamType.VOLTAGE_TRANS_RATIO, EParamType.CURRENT_TRANS_RATIO));
        // The events map is made fresh and thrown away; only l_measures is filled for the caller.
        EProcResult inquire = (EProcResult.OK == init) ? driver.inquire(l_measures, new HashMap<>()) : null;
        return new EProcResult[]{init, inquire};
    }
}
