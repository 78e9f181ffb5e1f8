/*
 * Exercises GsonConverterFactory through a real Retrofit service whose OkHttp client never opens a
 * connection. An interceptor records the serialized request and returns a canned 200 JSON reply.
 * One test checks that a Point is written as JSON with its content type and that the reply is read
 * back into a Point. The other checks that content after the JSON value fails with JsonIOException
 * even with a lenient Gson.
 */
package network.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Under Robolectric, because Retrofit picks its platform from android.os.Build. */
@RunWith(RobolectricTestRunner.class)
public class GsonConverterFactoryTest {

    /**
     * Gson reads and writes the two fields by reflection, in declared order, name then x.
     */
    static final class Point {
        String name;
        int x;

        Point(String name, int x) {
            this.name = name;
            this.x = x;
        }
    }

    interface PointService {
        @POST("points")
        Call<Point> send(@Body Point point);
    }

    /** A Retrofit on {@code gson} whose client answers every call with {@code json} and keeps the request body. */
    private static PointService service(Gson gson, String json, AtomicReference<String> sent) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Buffer body = new Buffer();
                    // The body is written into a buffer to capture the exact bytes the converter
                    // produced, prefixed by the content type it declared.
                    chain.request().body().writeTo(body);
                    sent.set(chain.request().body().contentType() + " " + body.readUtf8());
                    return new Response.Builder()
                            .request(chain.request())
                            .protocol(Protocol.HTTP_1_1)
                            .code(200)
                            .message("OK")
                            .body(ResponseBody.create(MediaType.get("application/json"), json))
                            .build();
                })
                .build();
        // Retrofit requires the base URL to end in a slash, as this one does.
        return new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(PointService.class);
    }

    @Test
    public void writesTheRequestAndReadsTheResponseAsJson() throws IOException {
        AtomicReference<String> sent = new AtomicReference<>();
        Point answer = service(new Gson(), "{\"name\":\"B\",\"x\":7}", sent).send(new Point("A", 3)).execute().body();

        // Expected send: content type with the UTF-8 charset, then compact JSON
        // {"name":"A","x":3}.
        assertEquals("application/json; charset=UTF-8 {\"name\":\"A\",\"x\":3}", sent.get());
        assertEquals("B", answer.name);
        assertEquals(7, answer.x);
    }

    @Test
    public void contentAfterTheValueIsRefusedEvenWhenLenient() throws IOException {
        Gson lenient = new GsonBuilder().setLenient().create();
        try {
            // The exception comes from converting the reply body; fail is reached only if the
            // trailing {} is accepted.
            service(lenient, "{\"name\":\"B\",\"x\":7} {}", new AtomicReference<>()).send(new Point("A", 3)).execute();
            fail();
        } catch (JsonIOException e) {
            // Checking the message ties the failure to unread trailing content rather than to some
            // other JSON error.
            assertTrue(e.getMessage().contains("not fully consumed"));
        }
    }
}
