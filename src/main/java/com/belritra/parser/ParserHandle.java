/*
 * Wraps a native parser created from a recognition context and a parser type, and checks the
 * creation status before the handle reaches NativeHandle; release frees the parser with
 * sp_parser_free.
 */
package com.belritra.parser;

import com.belritra.recognition.Native;
import com.belritra.recognition.NativeHandle;
import com.belritra.recognition.RecognitionContext;

public final class ParserHandle extends NativeHandle {
    public ParserHandle(RecognitionContext context, int parserType) {
        super(createParser(context, parserType));
    }

    private static long createParser(RecognitionContext context, int parserType) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        // The one-element array is an out parameter that the native call writes its status into.
        // It starts at zero.
        long[] statusFlag = new long[1];
        statusFlag[0] = 0;
        long handle = Native.sp_parser_new_with_context(context.getHandle(), parserType, statusFlag);
        long flag = statusFlag[0];
        // A zero handle or any status other than success rejects creation, and the status text
        // from native becomes the exception message.
        if ((handle == 0) || (flag != Native.SC_RECOGNITION_CONTEXT_STATUS_SUCCESS_get())) {
            throw new IllegalArgumentException(Native.sc_context_status_flag_get_message((int) flag));
        }
        return handle;
    }

    @Override
    protected void release(long handle) {
        Native.sp_parser_free(handle);
    }

}
