/*
 * Polls a three-phase electricity meter over a bus interface and reports power, voltage, current,
 * frequency and accumulated energy. init reads the bus address, hex password, transformer ratios
 * and inter-packet delay, so it must run before inquire. inquire sends a connection test, then
 * authentication, then a fixed chain of requests, each passed through communicate. The measures
 * map is filled only if every request in the chain succeeds. communicate frames each request with
 * the address byte and a CRC, sends it through the interface, checks the reply's length, address
 * and CRC before letting the request parse it, then waits the configured delay.
 */
package root;

import c5277_interfaces.DeviceInfo;
import c5277_interfaces.LogHandler;
import c5277_interfaces.Packet;
import c5277_interfaces.Utils;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EMeasureType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.events.Event;
import c5277_interfaces.instances.DeviceInstance;
import c5277_interfaces.instances.Instance;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;

import root.requests.Auth;
import root.requests.GetCurrent;
import root.requests.GetFrequency;
import root.requests.GetPower;
import root.requests.GetTotal;
import root.requests.GetVoltage;
import root.requests.Request;
import root.requests.TestConnection;

// <editor-fold defaultstate="collapsed" desc="Описание">
/*
 * Опрос электросчетчика Mercury 230.
 * 
 * Измерения:
 * * мощности P, Q, S (общая и по фазам 1, 2, 3)
 * * напряжение и сила тока по фазам 1, 2, 3
 * * частота сети
 * * накопленная энергия по запросам GetTotal 1..4 (сумма фаз и каждая фаза)
 */ 
// </editor-fold>
public class x0012x0001_incotex_mercury230 extends DeviceInstance 
{
    //Адрес прибора на шине
    private Integer addr = null;
    
    //Пароль
    private byte[] password = null;
    
    //Коэффициент трансформации напряжения
    private float vtr = 1.f;
                
    //Коэффициент трансформации тока
    private float ctr = 1.f;
    
    //Пауза (мсек) после каждого обмена с прибором
    private long via_packets_delay = 0;
    
    public x0012x0001_incotex_mercury230(LogHandler l_log, long l_time_delta)
    {
        // The log handler and time delta go to the base class unchanged, and the version string is
        // fixed here.
        super(l_log, l_time_delta);
        
        version = "0.1.0";
    }
    
    @Override
    public EProcResult init(Instance l_parent_gateway, Interface l_iface, HashMap<Integer, String> l_params) 
    {
        // Address and password problems set FAULT, but parsing continues so every bad parameter
        // gets logged in one pass.
        EProcResult result = EProcResult.OK;
        
        iface = l_iface;
        params = l_params;
        
        try
        {
            // The bus address comes from the interface parameters, not from the instance
            // parameters. A missing or non-numeric value throws and gives FAULT. The 0..255 range
            // matters because communicate sends the address as a single byte.
            addr = Integer.parseInt(l_iface.get_params().get(EParamType.BUS_ADDR.get_id()));
            if((addr < 0)||(addr > 255)) result = EProcResult.FAULT;
        }
        catch(Exception ex)
        {
            log(ELogType.ERR, ex);
            result = EProcResult.FAULT;
        }
        
        try
        {
            String tmp = l_params.get(EParamType.PASSWORD.get_id());
            // A missing or empty password sets FAULT, yet execution still reaches the hex parse
            // below. If that parse throws, the catch produces the same FAULT.
            if((null == tmp)||(tmp.isEmpty())) 
            {
                log(ELogType.ERR, "Incorrect password");
                
                result = EProcResult.FAULT;
            }
            
            // The password is configured as hex text and turned into the raw bytes that the Auth
            // request carries.
            password = Utils.parseHexBinary(tmp);
        }
        catch(Exception ex)
        {
            log(ELogType.ERR, "Incorrect password");
            
            result = EProcResult.FAULT;
        }                
        
        try
        {        
            // The transformer ratios are optional. A missing or unparsable value is silently
            // ignored and the default of 1 is kept, without affecting the result.
            vtr = Float.parseFloat(l_params.get(EParamType.VOLTAGE_TRANS_RATIO.get_id()));
        }
        catch(Exception e){}
        
        try
        {        
            ctr = Float.parseFloat(l_params.get(EParamType.CURRENT_TRANS_RATIO.get_id()));
        }
        catch(Exception e){}
        
        try
        {
            // The pause is read from the interface parameters in milliseconds. On failure it stays
            // 0, which disables the sleep in communicate.
            via_packets_delay = Integer.parseInt(l_iface.get_params().get(EParamType.VIA_PACKETS_DELAY.get_id()));
        }
        catch(Exception e){}
        
        return result;
    }

    @Override
    public EProcResult inquire(HashMap<Integer, Object> l_measures, HashMap<Integer, Event> l_events) 
    {        
        // INVALID_DATA survives to the return only when connection and authentication succeed but
        // a later request fails.
        EProcResult result = EProcResult.INVALID_DATA;
                
        try
        {
            boolean is_ok = true;
                
            GetPower gpp = null, gpq = null, gps = null;
            GetVoltage gv = null;
            GetCurrent gc = null;
            GetFrequency gf = null;
            GetTotal gt1 = null, gt2 = null, gt3 = null, gt4 = null;
            
            // A failed connection test gives BAD_CONNECTION and skips authentication. A failed
            // authentication gives REJECTED and sends no measurement requests.
            TestConnection tc_request = new TestConnection();
            communicate(tc_request);
            
            if(tc_request.is_ok())
            {
                Auth a_request = new Auth(password);
                communicate(a_request);

                if(a_request.is_ok())
                {
                    if(is_ok)
                    {
                        // Each request is sent only while every earlier one succeeded, so the
                        // first failure stops all further bus traffic. The argument 0, 1 or 2
                        // selects the P, Q or S power set, going by where the results are stored
                        // below.
                        gpp = new GetPower(0);
                        communicate(gpp);
                        is_ok &= gpp.is_ok();
                    }
					
                    if(is_ok)
                    {
                        gpq = new GetPower(1);
                        communicate(gpq);
                        is_ok &= gpq.is_ok();
                    }
					
                    if(is_ok)
                    {
                        gps = new GetPower(2);
                        communicate(gps);
                        is_ok &= gps.is_ok();
                    }
					
                    if(is_ok)
                    {
                        // The voltage and current requests receive the transformer ratios read in
                        // init.
                        gv = new GetVoltage(vtr);
                        communicate(gv);
                        is_ok &= gv.is_ok();
                    }
					
                    if(is_ok)
                    {
                        gc = new GetCurrent(ctr); 
                        communicate(gc);
                        is_ok &= gc.is_ok();
                    }
					
                    if(is_ok)
                    {
                        gf = new GetFrequency();
                        communicate(gf);
                        is_ok &= gf.is_ok();
                    }
                    
                    if(is_ok)
                    {
                        // GetTotal is called with selectors 1 to 4, and each result fills its own
                        // block of four channels below.
                        gt1 = new GetTotal(1);
                        communicate(gt1);
                        is_ok &= gt1.is_ok();
                    }
                    
                    if(is_ok)
                    {
                        gt2 = new GetTotal(2);
                        communicate(gt2);
                        is_ok &= gt2.is_ok();
                    }
                    
                    if(is_ok)
                    {
                        gt3 = new GetTotal(3);
                        communicate(gt3);
                        is_ok &= gt3.is_ok();
                    }
                    
                    if(is_ok)
                    {
                        gt4 = new GetTotal(4);
                        communicate(gt4);
                        is_ok &= gt4.is_ok();
                    }
					
                    if(is_ok)
                    {						
                        // Each key puts a channel number in the top byte, ORed with the measure
                        // type id. Channel 0 is the whole-meter value and channels 1 to 3 are
                        // phases A to C. For example, phase B reactive power is stored under
                        // 0x02000000 | POWER_Q id.
                        l_measures.put(0 | EMeasureType.POWER_P.get_id(), gpp.get_power());
                        l_measures.put(0x01000000 | EMeasureType.POWER_P.get_id(), gpp.get_power_a());
                        l_measures.put(0x02000000 | EMeasureType.POWER_P.get_id(), gpp.get_power_b());
                        l_measures.put(0x03000000 | EMeasureType.POWER_P.get_id(), gpp.get_power_c());
	
                        l_measures.put(0 | EMeasureType.POWER_Q.get_id(), gpq.get_power());
                        l_measures.put(0x01000000 | EMeasureType.POWER_Q.get_id(), gpq.get_power_a());
                        l_measures.put(0x02000000 | EMeasureType.POWER_Q.get_id(), gpq.get_power_b());
                        l_measures.put(0x03000000 | EMeasureType.POWER_Q.get_id(), gpq.get_power_c());
	
                        l_measures.put(0 | EMeasureType.POWER_S.get_id(), gps.get_power());
                        l_measures.put(0x01000000 | EMeasureType.POWER_S.get_id(), gps.get_power_a());
                        l_measures.put(0x02000000 | EMeasureType.POWER_S.get_id(), gps.get_power_b());
                        l_measures.put(0x03000000 | EMeasureType.POWER_S.get_id(), gps.get_power_c());
	
                        // Voltage and current have per-phase entries only, with no channel 0 key.
                        l_measures.put(0x01000000 | EMeasureType.VOLTAGE.get_id(), gv.get_voltage_a());
                        l_measures.put(0x02000000 | EMeasureType.VOLTAGE.get_id(), gv.get_voltage_b());
                        l_measures.put(0x03000000 | EMeasureType.VOLTAGE.get_id(), gv.get_voltage_c());
	
                        l_measures.put(0x01000000 | EMeasureType.CURRENT.get_id(), gc.get_current_a());
                        l_measures.put(0x02000000 | EMeasureType.CURRENT.get_id(), gc.get_current_b());
                        l_measures.put(0x03000000 | EMeasureType.CURRENT.get_id(), gc.get_current_c());
	
                        l_measures.put(0 | EMeasureType.FREQUENCY.get_id(), gf.get_frequency());
                        
                        // The energy totals use channels 1 to 16, four per GetTotal request: the
                        // sum of the three phases first, then phases A, B and C. For example, gt3
                        // fills channels 9 to 12, with its sum under 0x09000000.
                        l_measures.put(0x01000000 | EMeasureType.POWER_TOTTAL.get_id(), gt1.get_total_a() + gt1.get_total_b() + gt1.get_total_c());
                        l_measures.put(0x02000000 | EMeasureType.POWER_TOTTAL.get_id(), gt1.get_total_a());
                        l_measures.put(0x03000000 | EMeasureType.POWER_TOTTAL.get_id(), gt1.get_total_b());
                        l_measures.put(0x04000000 | EMeasureType.POWER_TOTTAL.get_id(), gt1.get_total_c());
		
                        l_measures.put(0x05000000 | EMeasureType.POWER_TOTTAL.get_id(), gt2.get_total_a() + gt2.get_total_b() + gt2.get_total_c());
                        l_measures.put(0x06000000 | EMeasureType.POWER_TOTTAL.get_id(), gt2.get_total_a());
                        l_measures.put(0x07000000 | EMeasureType.POWER_TOTTAL.get_id(), gt2.get_total_b());
                        l_measures.put(0x08000000 | EMeasureType.POWER_TOTTAL.get_id(), gt2.get_total_c());
		
                        l_measures.put(0x09000000 | EMeasureType.POWER_TOTTAL.get_id(), gt3.get_total_a() + gt3.get_total_b() + gt3.get_total_c());
                        l_measures.put(0x0a000000 | EMeasureType.POWER_TOTTAL.get_id(), gt3.get_total_a());
                        l_measures.put(0x0b000000 | EMeasureType.POWER_TOTTAL.get_id(), gt3.get_total_b());
                        l_measures.put(0x0c000000 | EMeasureType.POWER_TOTTAL.get_id(), gt3.get_total_c());
		
                        l_measures.put(0x0d000000 | EMeasureType.POWER_TOTTAL.get_id(), gt4.get_total_a() + gt4.get_total_b() + gt4.get_total_c());
                        l_measures.put(0x0e000000 | EMeasureType.POWER_TOTTAL.get_id(), gt4.get_total_a());
                        l_measures.put(0x0f000000 | EMeasureType.POWER_TOTTAL.get_id(), gt4.get_total_b());
                        l_measures.put(0x10000000 | EMeasureType.POWER_TOTTAL.get_id(), gt4.get_total_c());
					
                        result = EProcResult.OK;
                    }

                }
                else result = EProcResult.REJECTED;
            }
            else result = EProcResult.BAD_CONNECTION;                       
        }
        catch(Exception ex)
        {
            // Any exception from communicate lands here and overrides whatever result was set so
            // far. This includes an interface error or an interrupted sleep.
            log(ELogType.ERR, ex);
        
            result = EProcResult.FAULT;
        }
                
        return result;
    }

    @Override
    public EProcResult exec(ECommandType l_ect, int l_channel_num, byte[] l_param) 
    {
        // No commands are supported for any channel or parameter.
        return EProcResult.UNSUPPORTED;
    }

    @Override
    public EProcResult info(DeviceInfo l_info, boolean l_uid_addressing) 
    {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    
    //Послать запрос и получить результат    
    private void communicate(Request l_request) throws Exception 
    {
        //сформировать пакет с учетом адреса устройства
        byte[] request_data = l_request.gen_data();
        
        // The frame is one address byte, then the request payload, then a two-byte CRC. For
        // example, a 3-byte payload gives a 6-byte frame.
        byte[] data = new byte[1+request_data.length+2];
        
        // This uses the address set in init, so communicate relies on init having parsed it.
        data[0] = addr.byteValue();
        
        System.arraycopy(request_data, 0, data, 1, request_data.length);
        
        //вычислить CRC и вставить его в конец пакета
        byte[] crc = Utils.CRC16(data, 0, data.length - 2);
        // The CRC covers the address and payload. Element 1 of the CRC result is written before
        // element 0, and the reply check below compares in the same order.
        data[data.length - 2] = crc[1];
        data[data.length - 1] = crc[0];
        
        // The reply is expected to have the same framing: one address byte, the request's own
        // payload size, and two CRC bytes.
        int expected_size = 1 + l_request.get_expected_size() + 2;
        
        Packet resp_packet = iface.communicate(new Packet(data), expected_size, false);

        // If the interface result is not OK or the length differs, the request is not parsed and
        // no exception is raised. The caller learns of the failure only through the request's own
        // state.
        if((EProcResult.OK == resp_packet.get_result())&&(expected_size == resp_packet.get_data().length))
        {
            //проверить адрес и CRC
            if (addr == (resp_packet.get_data()[0] & 0xFF))
            {
                // The CRC is recomputed over the reply minus its last two bytes and must match
                // both trailing bytes before the data is trusted for parsing.
                crc = Utils.CRC16(resp_packet.get_data(), 0, resp_packet.get_data().length - 2);

                //данные разбираются только при совпадении CRC
                if ((crc[1] == resp_packet.get_data()[resp_packet.get_data().length - 2])&&
                    (crc[0] == resp_packet.get_data()[resp_packet.get_data().length - 1]))
                {
                    // The request receives the whole reply frame starting at offset 0, including
                    // the address byte, so its parser must skip that byte itself.
                    l_request.parse_data(resp_packet.get_data(), 0);
                }                
            }
        }
        
        // The pause follows every exchange, including rejected or unparsed replies. An
        // InterruptedException here propagates to inquire and turns into FAULT.
        if(0 != via_packets_delay) Thread.sleep(via_packets_delay); 
    }
}
