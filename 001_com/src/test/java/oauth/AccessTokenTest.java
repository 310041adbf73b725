package oauth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessTokenTest {

    @Test
    public void theExpiryHandedOnInTheBundleIsKept() {
        AccessToken token = AccessToken.fromJson("{\"access_token\":\"t\",\"expires_in\":7200}");

        AccessToken restored = AccessToken.fromBundle(AccessToken.toBundle(token));

        assertEquals(token.getExpiresAt(), restored.getExpiresAt());
    }
}
