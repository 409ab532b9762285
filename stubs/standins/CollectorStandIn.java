// Stand-in for the Magpie event collector at stream-service.example:443 (a server that can't be
// had here): a gRPC server over TLS that keeps every event it receives and answers each one.
package standins;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import Events.CollectionGrpc;
import Events.Magpie;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.TlsServerCredentials;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.stub.StreamObserver;

/**
 * Implements CollectEventStream: each EventMessage is kept and answered with code 0 and the event's
 * uuid. A call is refused as UNAUTHENTICATED unless x-app-sign is the SHA-256 of the secret, the
 * x-app-session and the x-app-key, for the key and secret the server was started with.
 */
public class CollectorStandIn extends CollectionGrpc.CollectionImplBase implements AutoCloseable {
    public static final String HOST = "stream-service.example";
    public static final int PORT = 443;
    private static final Metadata.Key<String> APP_KEY = Metadata.Key.of("x-app-key", Metadata.ASCII_STRING_MARSHALLER);
    private static final Metadata.Key<String> APP_SESSION = Metadata.Key.of("x-app-session", Metadata.ASCII_STRING_MARSHALLER);
    private static final Metadata.Key<String> APP_SIGN = Metadata.Key.of("x-app-sign", Metadata.ASCII_STRING_MARSHALLER);

    private final List<Magpie.Event> mEvents = new CopyOnWriteArrayList<>();
    private final Server mServer;

    public CollectorStandIn(String appKey, String appSecret) throws IOException, GeneralSecurityException {
        mServer = OkHttpServerBuilder.forPort(new InetSocketAddress(InetAddress.getByName(HOST), PORT),
                        TlsServerCredentials.newBuilder().keyManager(StandInTls.keyManagers()).build())
                .addService(ServerInterceptors.intercept(this, new SignatureCheck(appKey, appSecret)))
                .build()
                .start();
    }

    /** The events received so far, in the order they came. */
    public List<Magpie.Event> events() {
        return mEvents;
    }

    @Override
    public StreamObserver<Magpie.EventMessage> collectEventStream(StreamObserver<Magpie.EventResponse> responses) {
        return new StreamObserver<Magpie.EventMessage>() {
            @Override
            public void onNext(Magpie.EventMessage message) {
                Magpie.Event event = message.getEvent();
                mEvents.add(event);
                responses.onNext(Magpie.EventResponse.newBuilder()
                        .setCode(0)
                        .setMessage("received")
                        .setResult(Magpie.EventResult.newBuilder().setEventUuid(event.getEventUuid()))
                        .build());
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onCompleted() {
                responses.onCompleted();
            }
        };
    }

    @Override
    public void close() throws InterruptedException {
        mServer.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
    }

    private static final class SignatureCheck implements ServerInterceptor {
        private final String mAppKey;
        private final String mAppSecret;

        SignatureCheck(String appKey, String appSecret) {
            mAppKey = appKey;
            mAppSecret = appSecret;
        }

        @Override
        public <Q, A> ServerCall.Listener<Q> interceptCall(ServerCall<Q, A> call, Metadata headers, ServerCallHandler<Q, A> next) {
            String session = headers.get(APP_SESSION);
            String sign = headers.get(APP_SIGN);
            if (!mAppKey.equals(headers.get(APP_KEY)) || session == null || !sha256(mAppSecret + session + mAppKey).equals(sign)) {
                call.close(Status.UNAUTHENTICATED.withDescription("bad app key or signature"), new Metadata());
                return new ServerCall.Listener<Q>() {
                };
            }
            return next.startCall(call, headers);
        }

        private static String sha256(String text) {
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                    hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
                }
                return hex.toString();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
