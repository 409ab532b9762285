/*
 * Defines the client and server plumbing for the gRPC service Events.Collection, which has four
 * calls. GetSignature, GetSignatureStream and CollectEvent are unary, while CollectEventStream is
 * bidirectional streaming. Each call's MethodDescriptor is built lazily once and cached in a
 * volatile static field. Client stubs, the server binding and the service descriptor all fetch
 * descriptors through the same getters, so they agree on names, call types and protobuf-lite
 * marshallers. Clients get an async, blocking or future stub from a Channel; servers subclass
 * CollectionImplBase, whose binding routes each incoming call by an integer method id to the
 * matching AsyncService method.
 */
package Events;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;

public final class CollectionGrpc {

  private CollectionGrpc() {}

  /**
   * The descriptor getters repeat the literal "Events.Collection" instead of using this constant.
   * gRPC's ServiceDescriptor checks that each method's service part matches this name, so renaming
   * the service means changing every occurrence together.
   */
  public static final String SERVICE_NAME = "Events.Collection";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<Magpie.SignatureRequest,
      Magpie.SignatureResponse> getGetSignatureMethod;

  /**
   * Double-checked locking. The first read skips the lock once the descriptor exists. The second
   * read, inside the lock on CollectionGrpc.class, stops two threads that both saw null from
   * building separate descriptor objects. Because the field is volatile, a thread that sees it
   * non-null also sees the fully built descriptor.
   */
  public static io.grpc.MethodDescriptor<Magpie.SignatureRequest,
      Magpie.SignatureResponse> getGetSignatureMethod() {
    // The local copy means the volatile field is read once on the fast path, and the value
    // returned is the same one that was checked.
    io.grpc.MethodDescriptor<Magpie.SignatureRequest, Magpie.SignatureResponse> getGetSignatureMethod;
    if ((getGetSignatureMethod = CollectionGrpc.getGetSignatureMethod) == null) {
      synchronized (CollectionGrpc.class) {
        if ((getGetSignatureMethod = CollectionGrpc.getGetSignatureMethod) == null) {
          // generateFullMethodName joins the two parts with a slash, giving
          // "Events.Collection/GetSignature". The default instances serve only as parsers for the
          // marshallers. setSampledToLocalTracing(true) lets calls of this method be recorded by
          // local tracing.
          CollectionGrpc.getGetSignatureMethod = getGetSignatureMethod = 
              io.grpc.MethodDescriptor.<Magpie.SignatureRequest, Magpie.SignatureResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(MethodDescriptor.generateFullMethodName(
                  "Events.Collection", "GetSignature"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Magpie.SignatureRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Magpie.SignatureResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getGetSignatureMethod;
  }

  private static volatile io.grpc.MethodDescriptor<Magpie.SignatureRequest,
      Magpie.SignatureResponse> getGetSignatureStreamMethod;

  /**
   * Whatever its name suggests, this descriptor is declared UNARY with the same request and
   * response types as GetSignature. Every stub and the server binding therefore treat it as one
   * request answered by one response; only the method name sent on the wire differs.
   */
  public static io.grpc.MethodDescriptor<Magpie.SignatureRequest,
      Magpie.SignatureResponse> getGetSignatureStreamMethod() {
    io.grpc.MethodDescriptor<Magpie.SignatureRequest, Magpie.SignatureResponse> getGetSignatureStreamMethod;
    if ((getGetSignatureStreamMethod = CollectionGrpc.getGetSignatureStreamMethod) == null) {
      synchronized (CollectionGrpc.class) {
        if ((getGetSignatureStreamMethod = CollectionGrpc.getGetSignatureStreamMethod) == null) {
          CollectionGrpc.getGetSignatureStreamMethod = getGetSignatureStreamMethod = 
              io.grpc.MethodDescriptor.<Magpie.SignatureRequest, Magpie.SignatureResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(MethodDescriptor.generateFullMethodName(
                  "Events.Collection", "GetSignatureStream"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Magpie.SignatureRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Magpie.SignatureResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getGetSignatureStreamMethod;
  }

  private static volatile io.grpc.MethodDescriptor<Magpie.EventMessage,
      Magpie.EventResponse> getCollectEventMethod;

  /**
   * Same lazy pattern, for the unary CollectEvent call that carries an EventMessage and is
   * answered with an EventResponse.
   */
  public static io.grpc.MethodDescriptor<Magpie.EventMessage,
      Magpie.EventResponse> getCollectEventMethod() {
    io.grpc.MethodDescriptor<Magpie.EventMessage, Magpie.EventResponse> getCollectEventMethod;
    if ((getCollectEventMethod = CollectionGrpc.getCollectEventMethod) == null) {
      synchronized (CollectionGrpc.class) {
        if ((getCollectEventMethod = CollectionGrpc.getCollectEventMethod) == null) {
          CollectionGrpc.getCollectEventMethod = getCollectEventMethod = 
              io.grpc.MethodDescriptor.<Magpie.EventMessage, Magpie.EventResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(MethodDescriptor.generateFullMethodName(
                  "Events.Collection", "CollectEvent"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Magpie.EventMessage.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Magpie.EventResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getCollectEventMethod;
  }

  private static volatile io.grpc.MethodDescriptor<Magpie.EventMessage,
      Magpie.EventResponse> getCollectEventStreamMethod;

  public static io.grpc.MethodDescriptor<Magpie.EventMessage,
      Magpie.EventResponse> getCollectEventStreamMethod() {
    io.grpc.MethodDescriptor<Magpie.EventMessage, Magpie.EventResponse> getCollectEventStreamMethod;
    if ((getCollectEventStreamMethod = CollectionGrpc.getCollectEventStreamMethod) == null) {
      synchronized (CollectionGrpc.class) {
        if ((getCollectEventStreamMethod = CollectionGrpc.getCollectEventStreamMethod) == null) {
          // BIDI_STREAMING is the only non-unary type in this service. That is why the blocking
          // and future stubs have no collectEventStream method, and why bindService wraps this
          // handler with asyncBidiStreamingCall instead of asyncUnaryCall.
          CollectionGrpc.getCollectEventStreamMethod = getCollectEventStreamMethod = 
              io.grpc.MethodDescriptor.<Magpie.EventMessage, Magpie.EventResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(MethodDescriptor.generateFullMethodName(
                  "Events.Collection", "CollectEventStream"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Magpie.EventMessage.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Magpie.EventResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getCollectEventStreamMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static CollectionStub newStub(io.grpc.Channel channel) {
    // The anonymous StubFactory lets AbstractStub create the stub with default CallOptions. The
    // private constructor is reached only through these factories and through build.
    return CollectionStub.newStub(new AbstractStub.StubFactory<CollectionStub>() {
      @Override
      public CollectionStub newStub(Channel channel, CallOptions callOptions) {
        return new CollectionStub(channel, callOptions);
      }
    }, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static CollectionBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern as newStub, yielding a stub whose calls wait on the calling thread.
    return CollectionBlockingStub.newStub(new AbstractStub.StubFactory<CollectionBlockingStub>() {
      @Override
      public CollectionBlockingStub newStub(Channel channel, CallOptions callOptions) {
        return new CollectionBlockingStub(channel, callOptions);
      }
    }, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static CollectionFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern, yielding a stub whose unary calls return a ListenableFuture.
    return CollectionFutureStub.newStub(new AbstractStub.StubFactory<CollectionFutureStub>() {
      @Override
      public CollectionFutureStub newStub(Channel channel, CallOptions callOptions) {
        return new CollectionFutureStub(channel, callOptions);
      }
    }, channel);
  }

  /**
   * Server-side contract. Each default method answers the call with an UNIMPLEMENTED status
   * through the response observer, so an implementation may override only the calls it supports.
   */
  public interface AsyncService {

    default void getSignature(Magpie.SignatureRequest request,
                              io.grpc.stub.StreamObserver<Magpie.SignatureResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(getGetSignatureMethod(), responseObserver);
    }

    default void getSignatureStream(Magpie.SignatureRequest request,
                                    io.grpc.stub.StreamObserver<Magpie.SignatureResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(getGetSignatureStreamMethod(), responseObserver);
    }

    default void collectEvent(Magpie.EventMessage request,
                              io.grpc.stub.StreamObserver<Magpie.EventResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(getCollectEventMethod(), responseObserver);
    }

    /**
     * For the bidirectional call, the implementation returns the observer that will receive the
     * client's EventMessages. The default fails the call with UNIMPLEMENTED and returns an
     * observer that ignores incoming messages.
     */
    default io.grpc.stub.StreamObserver<Magpie.EventMessage> collectEventStream(
        io.grpc.stub.StreamObserver<Magpie.EventResponse> responseObserver) {
      return ServerCalls.asyncUnimplementedStreamingCall(getCollectEventStreamMethod(), responseObserver);
    }
  }

  /**
   * Subclass this to serve the service. bindService is final, so binding always goes through the
   * static bindService with this instance as the target.
   */
  public static abstract class CollectionImplBase implements io.grpc.BindableService, AsyncService {

    @Override public final io.grpc.ServerServiceDefinition bindService() {
      return CollectionGrpc.bindService(this);
    }
  }

  /**
   * Every call returns at once and delivers its result or error to the supplied StreamObserver.
   * Each call opens a fresh ClientCall on the channel with the stub's current CallOptions.
   */
  public static final class CollectionStub extends io.grpc.stub.AbstractAsyncStub<CollectionStub> {
    private CollectionStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this when a caller asks for a copy with changed options, such as a
     * deadline. It creates a new stub carrying the new CallOptions and leaves the original
     * unchanged.
     */
    @Override
    protected CollectionStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CollectionStub(channel, callOptions);
    }

    public void getSignature(Magpie.SignatureRequest request,
                             io.grpc.stub.StreamObserver<Magpie.SignatureResponse> responseObserver) {
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetSignatureMethod(), getCallOptions()), request, responseObserver);
    }

    public void getSignatureStream(Magpie.SignatureRequest request,
                                   io.grpc.stub.StreamObserver<Magpie.SignatureResponse> responseObserver) {
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetSignatureStreamMethod(), getCallOptions()), request, responseObserver);
    }

    public void collectEvent(Magpie.EventMessage request,
                             io.grpc.stub.StreamObserver<Magpie.EventResponse> responseObserver) {
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCollectEventMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Returns the observer the caller uses to send EventMessages; responses arrive on
     * responseObserver. The caller must finish the call by calling onCompleted or onError on the
     * returned observer.
     */
    public io.grpc.stub.StreamObserver<Magpie.EventMessage> collectEventStream(
        io.grpc.stub.StreamObserver<Magpie.EventResponse> responseObserver) {
      return ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getCollectEventStreamMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * Each method blocks the calling thread until the single response arrives, and throws
   * StatusRuntimeException on a non-OK status. There is no collectEventStream here because a
   * bidirectional call cannot be made in this blocking request-response form.
   */
  public static final class CollectionBlockingStub extends io.grpc.stub.AbstractBlockingStub<CollectionBlockingStub> {
    private CollectionBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected CollectionBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CollectionBlockingStub(channel, callOptions);
    }

    public Magpie.SignatureResponse getSignature(Magpie.SignatureRequest request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), getGetSignatureMethod(), getCallOptions(), request);
    }

    public Magpie.SignatureResponse getSignatureStream(Magpie.SignatureRequest request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), getGetSignatureStreamMethod(), getCallOptions(), request);
    }

    public Magpie.EventResponse collectEvent(Magpie.EventMessage request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), getCollectEventMethod(), getCallOptions(), request);
    }
  }

  /**
   * Unary calls return a ListenableFuture that completes with the response, or fails with the
   * call's error status. The bidirectional call is available only through the async stub.
   */
  public static final class CollectionFutureStub extends io.grpc.stub.AbstractFutureStub<CollectionFutureStub> {
    private CollectionFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected CollectionFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new CollectionFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<Magpie.SignatureResponse> getSignature(
        Magpie.SignatureRequest request) {
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetSignatureMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Magpie.SignatureResponse> getSignatureStream(
        Magpie.SignatureRequest request) {
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetSignatureStreamMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Magpie.EventResponse> collectEvent(
        Magpie.EventMessage request) {
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(getCollectEventMethod(), getCallOptions()), request);
    }
  }

  /**
   * MethodHandlers uses these ids to choose the service method. They must stay distinct. Ids 0 to
   * 2 are handled by the unary invoke and id 3 by the streaming invoke, matching the wrappers
   * bindService chooses.
   */
  private static final int METHODID_GET_SIGNATURE = 0;
  private static final int METHODID_GET_SIGNATURE_STREAM = 1;
  private static final int METHODID_COLLECT_EVENT = 2;
  private static final int METHODID_COLLECT_EVENT_STREAM = 3;

  /**
   * One instance serves each method binding. It implements all four ServerCalls handler
   * interfaces, so the same class can be wrapped by whichever ServerCalls factory the call type
   * needs, and methodId picks the target. The unchecked casts hold because bindService pairs each
   * id with a descriptor of the same request and response types.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Only the three unary ids reach this switch; for example, id 1 dispatches to
      // getSignatureStream. An AssertionError here means an id was bound with a unary wrapper
      // without a matching case.
      switch (methodId) {
        case METHODID_GET_SIGNATURE:
          serviceImpl.getSignature((Magpie.SignatureRequest) request,
              (io.grpc.stub.StreamObserver<Magpie.SignatureResponse>) responseObserver);
          break;
        case METHODID_GET_SIGNATURE_STREAM:
          serviceImpl.getSignatureStream((Magpie.SignatureRequest) request,
              (io.grpc.stub.StreamObserver<Magpie.SignatureResponse>) responseObserver);
          break;
        case METHODID_COLLECT_EVENT:
          serviceImpl.collectEvent((Magpie.EventMessage) request,
              (io.grpc.stub.StreamObserver<Magpie.EventResponse>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    @Override
    @SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Only id 3 is bound through asyncBidiStreamingCall, so it is the only case here. The
      // observer returned by the service becomes the sink for the client's messages.
      switch (methodId) {
        case METHODID_COLLECT_EVENT_STREAM:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.collectEventStream(
              (io.grpc.stub.StreamObserver<Magpie.EventResponse>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Pairs each descriptor with a handler holding the matching id. The wrapper (asyncUnaryCall or
   * asyncBidiStreamingCall) must agree with the descriptor's type and with the invoke overload
   * that handles that id; otherwise a call ends in AssertionError.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getGetSignatureMethod(),
          ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Magpie.SignatureRequest,
              Magpie.SignatureResponse>(
                service, METHODID_GET_SIGNATURE)))
        .addMethod(
          getGetSignatureStreamMethod(),
          ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Magpie.SignatureRequest,
              Magpie.SignatureResponse>(
                service, METHODID_GET_SIGNATURE_STREAM)))
        .addMethod(
          getCollectEventMethod(),
          ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Magpie.EventMessage,
              Magpie.EventResponse>(
                service, METHODID_COLLECT_EVENT)))
        .addMethod(
          getCollectEventStreamMethod(),
          ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              Magpie.EventMessage,
              Magpie.EventResponse>(
                service, METHODID_COLLECT_EVENT_STREAM)))
        .build();
  }

  /**
   * Built lazily and cached the same way as the method descriptors, guarded by the same class
   * lock.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Reading the volatile field into a local means the fast path reads it once and returns the
    // very value it checked.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (CollectionGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Lists all four descriptors under SERVICE_NAME. The same getters feed bindService, so
          // the server definition and this descriptor share the same descriptor objects.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getGetSignatureMethod())
              .addMethod(getGetSignatureStreamMethod())
              .addMethod(getCollectEventMethod())
              .addMethod(getCollectEventStreamMethod())
              .build();
        }
      }
    }
    return result;
  }
}
