import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import c5277_interfaces.Packet;
import c5277_interfaces.enums.EMeasureType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Properties;

import meter.Mercury230;
import org.junit.Test;

public class PollTest
{
    /**
     * JUnit makes a new instance for each test method, so this map starts empty in every test but
     * gathers measures across the polls within one test.
     */
    private final HashMap<Integer, Object> measures = new HashMap<>();

    private static Properties meter() throws Exception
    {
        Properties props = new Properties();
        // PASSWORD matches meter.password and BUS_ADDR matches meter.addr, so the unchanged props
        // authenticate and are answered.
        props.load(new StringReader("BUS_ADDR=200\nPASSWORD=313233343536\nVOLTAGE_TRANS_RATIO=2\nCURRENT_TRANS_RATIO=3\n"
            + "meter.addr=200\nmeter.password=313233343536\nmeter.p=1000.5,2000,3000\nmeter.q=100,200,300\nmeter.s=1100,2100,3100\n"
            + "meter.u=230.1,231,229.5\nmeter.i=5.125,6,7\nmeter.f=50.02\nmeter.t1=1,2,3\nmeter.t2=1234.567,2000,3000\nmeter.t3=1,2,3\nmeter.t4=1,2,3\n"));
        return props;
    }

    // init's and inquire's results; l_damage spoils the CRC of every reply
    private EProcResult[] poll(Properties l_props, boolean l_damage)
    {
        Mercury230 bus = new Mercury230(Poll.params(l_props, EParamType.BUS_ADDR, EParamType.VIA_PACKETS_DELAY), l_props)
        {
            @Override
            public Packet communicate(Packet l_request, int l_expected_size, boolean l_option)
            {
                Packet reply = super.communicate(l_request, l_expected_size, l_option);
                // Only the last byte, a CRC byte, is changed; an empty silent reply is left as it
                // is.
                if((l_damage)&&(0 < reply.get_data().length)) reply.get_data()[reply.get_data().length - 1] ^= 1;
                return reply;
            }
        };
        return Poll.poll(l_props, bus, measures);
    }

    private float measure(int l_channel, EMeasureType l_type)
    {
        // Unboxing throws NullPointerException when no measure has this key.
        return (Float)measures.get((l_channel << 24) | l_type.get_id());
    }

    @Test
    public void polls_every_reading() throws Exception
    {
        assertEquals(EProcResult.OK, poll(meter(), false)[1]);
        // 6000.5 is the sum 1000.5 + 2000 + 3000 on channel 0; the phases follow on channels 1 to
        // 3.
        assertEquals(6000.5f, measure(0, EMeasureType.POWER_P), 0.001f);
        assertEquals(1000.5f, measure(1, EMeasureType.POWER_P), 0.001f);
        assertEquals(600f, measure(0, EMeasureType.POWER_Q), 0.001f);
        assertEquals(2100f, measure(2, EMeasureType.POWER_S), 0.001f);
        // 230.1 times VOLTAGE_TRANS_RATIO 2.
        assertEquals(460.2f, measure(1, EMeasureType.VOLTAGE), 0.001f);
        // The third phase, 7, times CURRENT_TRANS_RATIO 3.
        assertEquals(21f, measure(3, EMeasureType.CURRENT), 0.001f);
        assertEquals(50.02f, measure(0, EMeasureType.FREQUENCY), 0.001f);
        // Channel 5 holds the sum of meter.t2's phases, 1234.567 + 2000 + 3000, and channel 6
        // holds its first phase.
        assertEquals(6234.567f, measure(5, EMeasureType.POWER_TOTTAL), 0.01f);
        assertEquals(1234.567f, measure(6, EMeasureType.POWER_TOTTAL), 0.001f);
    }

    @Test
    public void init_checks_its_parameters() throws Exception
    {
        Properties props = meter();
        props.remove("BUS_ADDR");
        assertEquals(EProcResult.FAULT, poll(props, false)[0]);
        // 256 fails too, one past the largest one-byte address.
        props.setProperty("BUS_ADDR", "256");
        assertEquals(EProcResult.FAULT, poll(props, false)[0]);
        props = meter();
        props.remove("PASSWORD");
        assertEquals(EProcResult.FAULT, poll(props, false)[0]);
        props.setProperty("PASSWORD", "");
        assertEquals(EProcResult.FAULT, poll(props, false)[0]);
        props = meter();
        props.remove("VOLTAGE_TRANS_RATIO");
        props.remove("CURRENT_TRANS_RATIO");
        // Without transformation ratios, init still gives OK.
        assertEquals(EProcResult.OK, poll(props, false)[0]);
    }

    @Test
    public void inquire_says_why_not() throws Exception
    {
        Properties props = meter();
        props.setProperty("BUS_ADDR", "201");
        assertEquals(EProcResult.BAD_CONNECTION, poll(props, false)[1]);
        assertEquals(EProcResult.BAD_CONNECTION, poll(meter(), true)[1]);
        props = meter();
        props.setProperty("PASSWORD", "313233343537");
        assertEquals(EProcResult.REJECTED, poll(props, false)[1]);
        props = meter();
        props.remove("meter.t4");
        assertEquals(EProcResult.INVALID_DATA, poll(props, false)[1]);
        // None of the four failed inquires left a measure behind.
        assertTrue(measures.isEmpty());
    }
}
