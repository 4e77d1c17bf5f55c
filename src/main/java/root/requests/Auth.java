package root.requests;

import java.util.Arrays;

// Opens the channel at access level 1 (the user's)
public class Auth extends Request
{
    public Auth(byte[] l_password)
    {
        super(1, 1, 1.f, 0x01, 0x01);
        body = Arrays.copyOf(body, 2 + l_password.length);
        System.arraycopy(l_password, 0, body, 2, l_password.length);
    }
}
