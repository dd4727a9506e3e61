/*
 * Performs the network exchange at the end of an OkHttp interceptor chain, so it never calls
 * proceed. It writes the request headers and any body through the chain's Exchange, then reads the
 * response headers and attaches the request, protocol, timestamps and a response body. It casts
 * the chain to RealInterceptorChain and needs an exchange and connection already set on it. The
 * Exchange calls follow a fixed order: headers, then the body or noRequestBody, then
 * finishRequest, then response headers and body.
 */
package app.net.interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.Exchange;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.http.HttpMethod;
import okhttp3.internal.http.RealInterceptorChain;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.IOException;
import java.net.ProtocolException;

public final class BridgeInterceptor implements Interceptor {
    /**
     * When true, a 101 response gets an empty body instead of the exchange's response stream.
     */
    public final boolean forWebSocket;

    public BridgeInterceptor(boolean forWebSocket) {
        this.forWebSocket = forWebSocket;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        RealInterceptorChain chain2 = (RealInterceptorChain) chain;
        Exchange codec = chain2.exchange();
        RealConnection connection = (RealConnection) chain2.connection();
        Request request = chain2.request();
        // Taken before the headers are written, so it marks when sending began; the receive time
        // is taken only after the response headers are read.
        long sentRequestMillis = System.currentTimeMillis();

        // The exchange reports requestHeadersStart/requestHeadersEnd itself.
        codec.writeRequestHeaders(request);

        Response.Builder responseBuilder = null;
        if (HttpMethod.permitsRequestBody(request.method()) && request.body() != null) {
            // With Expect: 100-continue the headers are flushed and the interim answer is read
            // first; readResponseHeaders(true) yields null on 100 Continue, so a null builder
            // still means the body is sent.
            if ("100-continue".equalsIgnoreCase(request.header("Expect"))) {
                codec.flushRequest();
                codec.responseHeadersStart();
                responseBuilder = codec.readResponseHeaders(true);
            }

            if (responseBuilder == null) {
                // The exchange reports requestBodyStart here and requestBodyEnd when the sink closes.
                CountingSink requestBodyOut =
                        new CountingSink(codec.createRequestBody(request, false));
                BufferedSink bufferedRequestBody = Okio.buffer(requestBodyOut);

                request.body().writeTo(bufferedRequestBody);
                bufferedRequestBody.close();
            } else {
                // The server gave a final response before any body was sent. A non-multiplexed
                // connection would be left mid-request, so it is barred from further exchanges.
                codec.noRequestBody();
                if (!connection.isMultiplexed()) {
                    codec.noNewExchangesOnConnection();
                }
            }
        } else {
            codec.noRequestBody();
        }

        codec.finishRequest();

        if (responseBuilder == null) {
            codec.responseHeadersStart();
            responseBuilder = codec.readResponseHeaders(false);
        }

        responseBuilder.request(request);
        responseBuilder.protocol(connection.protocol());
        responseBuilder.sentRequestAtMillis(sentRequestMillis);
        responseBuilder.receivedResponseAtMillis(System.currentTimeMillis());

        Response response = responseBuilder.build();
        codec.responseHeadersEnd(response);

        Response.Builder responseBuilder2;
        int code = response.code();
        // A WebSocket upgrade keeps the connection's streams for the socket, so the response gets
        // a zero-length body rather than one that reads from the exchange.
        if (forWebSocket && code == 101) {
            responseBuilder2 = response.newBuilder();
            responseBuilder2.body(ResponseBody.create(null, new byte[0]));
            response = responseBuilder2.build();
        } else {
            responseBuilder2 = response.newBuilder();
            responseBuilder2.body(codec.openResponseBody(response));
            response = responseBuilder2.build();
        }

        if ("close".equalsIgnoreCase(response.request().header("Connection"))
                || "close".equalsIgnoreCase(response.header("Connection"))) {
            codec.noNewExchangesOnConnection();
        }

        // 204 and 205 responses may not carry a body, so a positive declared length is rejected,
        // while 0 and -1 (unknown) pass.
        if ((code == 204 || code == 205) && response.body().contentLength() > 0) {
            throw new ProtocolException(
                    "HTTP " + code + " had non-zero Content-Length: " + response.body().contentLength());
        }

        return response;
    }

    /**
     * Forwards writes to the request-body sink and adds each byteCount only after the delegate
     * returns, so a throwing write is not counted; writes of 3 and then 5 bytes leave 8.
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
