package app.net.interceptor;

import httpclient.Interceptor;
import httpclient.Request;
import httpclient.Response2;
import util.MediaType2;
import connection.RealConnection;
import connection.StreamAllocation;
import io.Buffer;
import io.BufferedSink2;
import io.ForwardingSink;
import io.Okio;
import io.Sink;

import java.io.IOException;
import java.net.ProtocolException;

/**
 * Sends the request over the codec and reads the response itself; intercept never calls proceed,
 * so this interceptor has to be last in the chain.
 */
public final class BridgeInterceptor implements Interceptor {
    public final boolean forWebSocket;

    public BridgeInterceptor(boolean forWebSocket) {
        this.forWebSocket = forWebSocket;
    }

    @Override
    public Response2 intercept(Chain chain) throws IOException {
        RealInterceptorChain chain2 = (RealInterceptorChain) chain;
        HttpCodec codec = chain2.httpCodec();
        StreamAllocation streamAllocation = chain2.streamAllocation();
        RealConnection connection = (RealConnection) chain2.connection();
        Request request = chain2.request();
        // Taken before the headers are written, so sentRequestAtMillis covers the whole exchange.
        long sentRequestMillis = System.currentTimeMillis();

        chain2.eventListener().requestHeadersStart(chain2.call());
        codec.writeRequestHeaders(request);
        chain2.eventListener().requestHeadersEnd(chain2.call(), request);

        Response2.Builder responseBuilder = null;
        if (HttpMethod.permitsRequestBody(request.method()) && request.body() != null) {
            // With Expect: 100-continue the headers are flushed and the server answers first. A
            // non-null builder means a final response already arrived, and the body is never sent.
            if ("100-continue".equalsIgnoreCase(request.header("Expect"))) {
                codec.flushRequest();
                chain2.eventListener().responseHeadersStart(chain2.call());
                responseBuilder = codec.readResponseHeaders(true);
            }

            if (responseBuilder == null) {
                chain2.eventListener().requestBodyStart(chain2.call());
                long contentLength = request.body().contentLength();
                CountingSink requestBodyOut =
                        new CountingSink(codec.createRequestBody(request, contentLength));
                BufferedSink2 bufferedRequestBody = Okio.buffer(requestBodyOut);

                request.body().writeTo(bufferedRequestBody);
                bufferedRequestBody.close();
                chain2.eventListener().requestBodyEnd(chain2.call(), requestBodyOut.bytesWritten);
            } else if (!connection.isMultiplexed()) {
                streamAllocation.noNewStreams();
            }
        }

        codec.finishRequest();

        // Skipped when the 100-continue path has already read the final headers.
        if (responseBuilder == null) {
            chain2.eventListener().responseHeadersStart(chain2.call());
            responseBuilder = codec.readResponseHeaders(false);
        }

        responseBuilder.request(request);
        responseBuilder.protocol(streamAllocation.connection().protocol());
        responseBuilder.sentRequestAtMillis(sentRequestMillis);
        responseBuilder.receivedResponseAtMillis(System.currentTimeMillis());

        Response2 response = responseBuilder.build();
        chain2.eventListener().responseHeadersEnd(chain2.call(), response);

        Response2.Builder responseBuilder2;
        int code = response.code();
        // A WebSocket upgrade gets an empty body, so the codec's stream is left for the socket
        // rather than read as a body.
        if (forWebSocket && code == 101) {
            responseBuilder2 = response.newBuilder();
            responseBuilder2.body(MediaType2.emptyResponse);
            response = responseBuilder2.build();
        } else {
            responseBuilder2 = response.newBuilder();
            responseBuilder2.body(codec.openResponseBody(response));
            response = responseBuilder2.build();
        }

        // Connection: close from either side stops the connection being reused.
        if ("close".equalsIgnoreCase(response.request().header("Connection"))
                || "close".equalsIgnoreCase(response.header("Connection"))) {
            streamAllocation.noNewStreams();
        }

        // 204 and 205 carry no body. An unknown length of -1 passes; only a positive length fails.
        if ((code == 204 || code == 205) && response.body().contentLength() > 0) {
            throw new ProtocolException(
                    "HTTP " + code + " had non-zero Content-Length: " + response.body().contentLength());
        }

        return response;
    }

    /**
     * Counts body bytes for requestBodyEnd. The count is added after the delegate write returns,
     * so a write that throws is not counted.
     */
    public static final class CountingSink extends ForwardingSink {
        public long bytesWritten;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
        }
    }
}
