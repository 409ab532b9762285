/*
 * Runs a bidirectional CollectionGrpc stream inside one process. An in-line AsyncService answers
 * each EventMessage with an EventResponse that carries code 0 and that event's uuid. The client
 * stub sends two events, closes its side, and then checks that both uuids came back in send order.
 * The server and the channel both use directExecutor, and the latch bounds the wait for the end of
 * the call.
 */
package Events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

public class CollectionGrpcTest {

    @Test
    public void collectEventStreamAnswersEachEventWithItsUuid() throws Exception {
        // This is the server half: the observer it returns gets the client's messages, and
        // responses carries answers back to the client.
        CollectionGrpc.AsyncService service = new CollectionGrpc.AsyncService() {
            @Override
            public StreamObserver<Magpie.EventMessage> collectEventStream(StreamObserver<Magpie.EventResponse> responses) {
                return new StreamObserver<Magpie.EventMessage>() {
                    @Override
                    public void onNext(Magpie.EventMessage message) {
                        responses.onNext(Magpie.EventResponse.newBuilder().setCode(0).setResult(
                                Magpie.EventResult.newBuilder().setEventUuid(message.getEvent().getEventUuid())).build());
                    }

                    // The server ignores errors. A failed call reaches the client as onError,
                    // which also counts the latch down, so the test then fails on the list check
                    // instead of hanging.
                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onCompleted() {
                        // Closing the response side ends the call and fires the client's
                        // onCompleted, and that releases the latch.
                        responses.onCompleted();
                    }
                };
            }
        };
        Server server = InProcessServerBuilder.forName("collection").directExecutor()
                .addService(CollectionGrpc.bindService(service)).build().start();
        ManagedChannel channel = InProcessChannelBuilder.forName("collection").directExecutor().build();
        // A copy-on-write list, so the callback thread and the test thread can both touch it.
        List<String> answered = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        try {
            StreamObserver<Magpie.EventMessage> requests = CollectionGrpc.newStub(channel).collectEventStream(
                    new StreamObserver<Magpie.EventResponse>() {
                        @Override
                        public void onNext(Magpie.EventResponse value) {
                            answered.add(value.getResult().getEventUuid());
                        }

                        @Override
                        public void onError(Throwable t) {
                            done.countDown();
                        }

                        @Override
                        public void onCompleted() {
                            done.countDown();
                        }
                    });
            for (String uuid : new String[]{"uuid-1", "uuid-2"}) {
                requests.onNext(Magpie.EventMessage.newBuilder().setEvent(
                        Magpie.Event.newBuilder().setEventUuid(uuid).setEventName("level_end").putEventParams("level", "3")).build());
            }
            requests.onCompleted();
            // False means neither onCompleted nor onError arrived within ten seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // List.of keeps order, so this also checks that the answers match the order of
            // sending.
            assertEquals(List.of("uuid-1", "uuid-2"), answered);
        } finally {
            // Shutting down in finally frees the in-process name collection even when an assertion
            // fails.
            channel.shutdownNow();
            server.shutdownNow();
        }
    }
}
