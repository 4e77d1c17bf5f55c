package root.requests;

// Active forward energy (kWh) per phase since reset, for tariff l_tariff = 1..4
public class GetTotal extends Request
{
    public GetTotal(int l_tariff)
    {
        super(12, 4, 1000.f, 0x05, 0x60, l_tariff);
    }

    public float get_total_a()
    {
        return values[0];
    }

    public float get_total_b()
    {
        return values[1];
    }

    public float get_total_c()
    {
        return values[2];
    }
}
