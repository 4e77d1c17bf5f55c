/*
 * Sends the body 0x00 alone; the one-byte reply is a status, and zero means OK.
 */
package root.requests;

public class TestConnection extends Request
{
    public TestConnection()
    {
        super(1, 1, 1.f, 0x00);
    }
}
