/*
 * Inspects every HTTP response passing through OkHttp: when the body is plain or gzip-encoded
 * text, it is read in full, decoded, parsed as JSON and any payload is posted to the default
 * EventBus. The original response is always returned unchanged, because the body is buffered
 * inside its source and only clones of that buffer are consumed.
 */
package com.obbevel.mygold.utils;

import com.google.gson.Gson;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

import events.ChatNoticeEvent;
import org.greenrobot.eventbus.EventBus;

public final class ResponseInterceptor implements Interceptor {

  public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

  /**
   * Samples at most 16 code points from the first 64 bytes; a non-whitespace control character
   * marks the body as binary, and a multi-byte character cut off by the 64-byte limit raises
   * EOFException, also giving false.
   */
  public static boolean isReadableText(Buffer buffer) {
    try {
      Buffer prefix = new Buffer();
      long byteCount = buffer.size() < 64 ? buffer.size() : 64;
      buffer.copyTo(prefix, 0, byteCount);
      for (int i = 0; i < 16; i++) {
        if (prefix.exhausted()) {
          break;
        }
        int codePoint = prefix.readUtf8CodePoint();
        if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
          return false;
        }
      }
      return true;
    } catch (EOFException e) {
      return false;
    }
  }

  /**
   * True only for encodings other than identity and gzip; such bodies are passed through without
   * inspection.
   */
  public final boolean bodyEncoded(Headers headers) {
    String contentEncoding = headers.get("Content-Encoding");
    return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity") && !contentEncoding.equalsIgnoreCase("gzip");
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    request.body();
    Response response;
    try {
      response = chain.proceed(request);
      ResponseBody responseBody = response.body();
      // May be -1 when the length is unknown; only an exact 0 skips parsing below.
      long contentLength = responseBody.contentLength();
      Headers responseHeader = response.headers();
      if (!HttpHeaders.hasBody(response) || bodyEncoded(response.headers())) {
        // ignore
        return response;
      } else {
        BufferedSource source = responseBody.source();
        // Pulls the whole body into the source's buffer, so it can be read here and still reach
        // the caller intact.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();
        if ("gzip".equalsIgnoreCase(responseHeader.get("Content-Encoding"))) {
          long gzippedLength = buffer.size();
          GzipSource gzippedResponseBody = null;
          try {
            // Decompresses a clone so the source's buffer keeps the original gzipped bytes; buffer
            // then holds the plain text.
            gzippedResponseBody = new GzipSource(buffer.clone());
            buffer = new Buffer();
            buffer.writeAll(gzippedResponseBody);
          } finally {
            if (gzippedResponseBody != null) {
              gzippedResponseBody.close();
            }

          }
        }
        Charset charset = UTF8_CHARSET;
        MediaType type = responseBody.contentType();
        if (type != null) {
          // Uses the charset from Content-Type, falling back to UTF-8.
          charset = type.charset(charset);
        }
        if (!isReadableText(buffer)) {
          return response;
        } else {
          if (contentLength != 0) {
            String bodyJson = buffer.clone().readString(charset);
            Gson gson = new Gson();
            try {
              // Malformed JSON is swallowed, and a missing payload field leaves nothing to post.
              ResponseBean responseBean = gson.fromJson(bodyJson, ResponseBean.class);
              if (responseBean.payload != null) {
                EventBus.getDefault().post(responseBean.payload);
              }
            } catch (Exception e) {
            }
          }
          return response;
        }
      }
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Gson maps only the payload field from the response JSON; all other fields are ignored.
   */
  public static class ResponseBean {
    public ChatNoticeEvent payload;
  }

}
