/*
 * Callbacks for HTTP/2 stream events: header blocks, data read from a BufferedSource, and stream
 * resets. noOp accepts every event and discards data payloads.
 */
package http2;

import java.io.IOException;
import java.util.List;

import okhttp3.internal.http2.ErrorCode;

import okio.BufferedSource;

public interface FrameHandler{

   boolean              onHeaders(int pos, List sgRequest);

   boolean              onHeadersEnd(int pos, List sgRequest, boolean inFinished);

   boolean              onData(int pos, BufferedSource source, int byteCount, boolean inFinished)
                           throws IOException;
   
   void                 onRstStream(int pos, ErrorCode errorCode);

   FrameHandler         noOp = new FrameHandler() {

         public void onRstStream(int streamId, ErrorCode errorCode) { }

         public boolean onData(int i, BufferedSource source, int length, boolean inFinished)
             throws IOException {
            // Skipping consumes exactly the payload length, so the source moves past data that is
            // discarded rather than read.
            source.skip(length);
            return true;
         }

         public boolean onHeaders(int streamId, List request) {
            return true;
         }

         public boolean onHeadersEnd(int streamId, List request, boolean inFinished) {
            return true;
         }
   };
}
