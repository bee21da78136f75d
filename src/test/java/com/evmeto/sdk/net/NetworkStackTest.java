/*
 * Tests the network layer end to end against a MockWebServer on a loopback port. Services are
 * built from RoomApi through ServiceGenerator: the URL comes from the host parameter, and auth
 * goes into the URL, the headers or the form as auth_position says. The tests also cover
 * unwrapping of the code envelope and its errors, the server clock sync with its retry, response
 * caching by a policy string, cache keys of form bodies, and the limits of the shared OkHttp
 * client. Each test enqueues its responses first, then subscribes a Result and waits on it, and
 * reads the recorded requests in the order they were sent.
 */
package com.evmeto.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evmeto.sdk.net.annotations.Code;
import com.evmeto.sdk.net.cache.CacheUtil;
import com.evmeto.sdk.net.cache.NoCacheException;
import com.evmeto.sdk.net.callback.APISubscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class NetworkStackTest {
    /**
     * Bound from the JSON array under data; its field names match the response keys rid and
     * room_name.
     */
    public static class Room {
        public int rid;
        public String room_name;
    }

    interface RoomApi {
        /**
         * The host and auth_position queries steer the call and are not sent, as the first test
         * checks; Code names the JSON field that holds the envelope's status.
         */
        @FormUrlEncoded
        @POST("api/sdk/userLive/cateList")
        @Code("code")
        Observable<List<Room>> rooms(@Query("host") String host, @Query("auth_position") String authPosition,
                                     @Field("offset") int offset);

        /**
         * The _cache_policy query carries a policy string such as
         * _cache_policy;expireTime=60000;cacheType=2;, which decides whether the cache answers.
         */
        @GET("/data")
        Observable<String> data(@Query("host") String host, @Query("_cache_policy") String cachePolicy);
    }

    private MockWebServer web;
    private String host;

    /** What an APISubscriber received. */
    static class Result<T> extends APISubscriber<T> {
        /**
         * The latch counts one outcome: either onNext or onError releases await.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T value;
        int code;
        String msg;
        Throwable error;

        @Override
        public void onNext(T t) {
            value = t;
            done.countDown();
        }

        @Override
        protected void onError(int code, String msg, Throwable t) {
            this.code = code;
            this.msg = msg;
            this.error = t;
            done.countDown();
        }

        /**
         * Polls up to 100 rounds of 50 ms, idling the main looper each time so any delivery queued
         * there runs, then idles once more. It returns even if nothing arrived, which leaves
         * value, code and error unset.
         */
        Result<T> await() throws InterruptedException {
            for (int i = 0; i < 100 && done.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                done.await(50, TimeUnit.MILLISECONDS);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestNet.init(RuntimeEnvironment.getApplication());
        web = new MockWebServer();
        // Port 0 lets the system pick a free port, and host is built from it for each call's host
        // parameter.
        web.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        host = "http://127.0.0.1:" + web.getPort();
    }

    @After
    public void tearDown() throws Exception {
        web.shutdown();
    }

    @Test
    public void callsTheHostFromTheHostParameterWithAuthInTheUrlAndUnwrapsTheEnvelope() throws Exception {
        web.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":[{\"rid\":5,\"room_name\":\"r5\"}]}"));
        Result<List<Room>> result = new Result<>();
        // In URL position, the request is expected to carry third_id, uid and sign in the query,
        // with host and auth_position removed, the TestNet user agent, and a body of only
        // offset=20.
        ServiceGenerator.createService(RoomApi.class).rooms(host, NetConstants.AUTH_POSITION_URL_KEY, 20).subscribe(result);

        assertEquals(5, result.await().value.get(0).rid);
        RecordedRequest request = web.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/sdk/userLive/cateList", request.getRequestUrl().encodedPath());
        assertEquals("third-3", request.getRequestUrl().queryParameter("third_id"));
        assertEquals("uid-9", request.getRequestUrl().queryParameter("uid"));
        assertNotNull(request.getRequestUrl().queryParameter("sign"));
        assertNull(request.getRequestUrl().queryParameter("host"));
        assertNull(request.getRequestUrl().queryParameter("auth_position"));
        assertEquals(TestNet.USER_AGENT, request.getHeader("User-Agent"));
        assertEquals("offset=20", request.getBody().readUtf8());
    }

    @Test
    public void putsAuthInHeadersOrFormAndNoneWithoutAPosition() throws Exception {
        // One response per call, since each of the three calls below makes one request.
        for (int i = 0; i < 3; i++) {
            web.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":[]}"));
        }
        RoomApi api = ServiceGenerator.createService(RoomApi.class);
        api.rooms(host, NetConstants.AUTH_POSITION_HEADER_KEY, 1).subscribe(new Result<>());
        RecordedRequest header = web.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("uid-9", header.getHeader("uid"));
        assertNull(header.getRequestUrl().queryParameter("uid"));

        api.rooms(host, NetConstants.AUTH_POSITION_FORM_KEY, 2).subscribe(new Result<>());
        String form = web.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        // In form position the auth fields follow the declared offset field in the body.
        assertTrue(form, form.startsWith("offset=2&third_id=third-3&uid=uid-9"));

        // With a null position, uid appears neither in the query nor in the headers.
        api.rooms(host, null, 3).subscribe(new Result<>());
        RecordedRequest none = web.takeRequest(5, TimeUnit.SECONDS);
        assertNull(none.getRequestUrl().queryParameter("uid"));
        assertNull(none.getHeader("uid"));
    }

    @Test
    public void reportsEnvelopeAndHttpErrorsWithTheirCodes() throws Exception {
        // Envelope code 7 reaches onError with the envelope's msg, and the 503 after it reaches
        // onError with the HTTP status as its code.
        web.enqueue(new MockResponse().setBody("{\"code\":7,\"msg\":\"no such room\",\"data\":null}"));
        web.enqueue(new MockResponse().setResponseCode(503).setBody("down"));
        RoomApi api = ServiceGenerator.createService(RoomApi.class);

        Result<List<Room>> envelope = new Result<>();
        api.rooms(host, NetConstants.AUTH_POSITION_URL_KEY, 0).subscribe(envelope);
        envelope.await();
        assertEquals(7, envelope.code);
        assertEquals("no such room", envelope.msg);

        Result<List<Room>> http = new Result<>();
        api.rooms(host, NetConstants.AUTH_POSITION_URL_KEY, 0).subscribe(http);
        assertEquals(503, http.await().code);
    }

    @Test
    public void syncsTheServerClockRetryingADroppedConnection() throws Exception {
        // The server clock is set 1000 s ahead, so a synced value cannot be confused with the
        // local clock. The first response drops the connection, so only a retry reaches the second
        // one, whose data adds a .4 fraction to the whole seconds.
        long serverSeconds = System.currentTimeMillis() / 1000 + 1000;
        web.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        web.enqueue(new MockResponse().setBody("{\"error\":0,\"msg\":\"ok\",\"data\":\"" + serverSeconds + ".4\"}"));
        DYHostAPI.videoServiceHost = host;
        CountDownLatch synced = new CountDownLatch(1);
        DYNetTime.syncServerTime(synced::countDown);

        assertTrue(synced.await(10, TimeUnit.SECONDS));
        // getServerTime is compared in seconds: with serverSeconds at 2000, any value from 2000 to
        // 2002 passes.
        assertTrue(Math.abs(DYNetTime.getServerTime() - (serverSeconds + 1)) <= 1);
        // The first recorded request is the dropped attempt, and the second is the retry whose
        // path is checked.
        web.takeRequest();
        assertEquals("/lapi/authority/timestamp", web.takeRequest().getRequestUrl().encodedPath());
    }

    @Test
    public void servesCacheFirstFromTheCacheAndFailsCacheOnlyWithoutOne() throws Exception {
        web.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"error\":0,\"data\":\"fresh\"}"));
        RoomApi api = ServiceGenerator.createService(RoomApi.class);
        // The policy the test treats as cache first, with a 60000 expiry.
        String cacheFirst = "_cache_policy;expireTime=60000;cacheType=2;";

        assertEquals("fresh", new Result<String>() {{ api.data(host, cacheFirst).subscribe(this); }}.await().value);
        assertEquals("fresh", new Result<String>() {{ api.data(host, cacheFirst).subscribe(this); }}.await().value);
        // Only one response is enqueued, and a request count of one shows the second call was
        // served from the cache.
        assertEquals(1, web.getRequestCount());

        Result<String> cacheOnly = new Result<>();
        // A cache-only policy for a path never fetched must fail with NoCacheException and send no
        // request.
        ServiceGenerator.createService(RoomApi.class).data(host + "/other", "_cache_policy;expireTime=60000;cacheType=4;")
                .subscribe(cacheOnly);
        assertTrue(cacheOnly.await().error instanceof NoCacheException);
        assertFalse(web.getRequestCount() > 1);
    }

    @Test
    public void keysRepeatedFormFieldsWithDifferentValuesApart() {
        Request first = new Request.Builder().url(host + "/data")
                .post(new FormBody.Builder().add("a", "1").add("a", "23").build()).build();
        Request second = new Request.Builder().url(host + "/data")
                .post(new FormBody.Builder().add("a", "12").add("a", "3").build()).build();
        // Joining the values would give a=123 for both bodies, so the keys must keep each field
        // apart.
        assertFalse(CacheUtil.getCacheKey(first, null).equals(CacheUtil.getCacheKey(second, null)));
    }

    @Test
    public void aServiceWithItsOwnTimeoutsLeavesTheSharedClientsConcurrency() {
        ServiceGenerator.createServiceWithTimeouts(RoomApi.class, 3000, 3000, 3000);
        // 8 differs from OkHttp's default of 64, so building a service with its own timeouts must
        // leave the base client's dispatcher as it was.
        assertEquals(8, OkHttpClientProvider.INSTANCE.getBaseClient().dispatcher().getMaxRequests());
    }
}
