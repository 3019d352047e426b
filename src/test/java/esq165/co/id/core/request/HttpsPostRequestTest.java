/*
 * Checks against the stub server that post returns the response body for a known https path. It
 * also checks that post returns null for a non-200 answer, an unreachable host or a plain http
 * URL.
 */
package esq165.co.id.core.request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Every caller reads a null answer as "the request failed". */
@RunWith(RobolectricTestRunner.class)
public class HttpsPostRequestTest {

    @Test
    public void answersTheBodyOrNullOnAnyFailure() {
        StubServer.ensureStarted();
        HttpsPostRequest request = HttpsPostRequest.getInstance();
        // The form body is URL-encoded, so @ is sent as %40.
        assertNotNull(request.post("https://portal.example/user/request", "email=demo%40example.com"));
        assertNull(request.post("https://portal.example/no/such/path", "a=1"));     // not 200
        assertNull(request.post("https://unknown-host.invalid/user/login", "a=1")); // no connection
        assertNull(request.post("http://portal.example/user/request", "a=1"));      // not https
    }
}
