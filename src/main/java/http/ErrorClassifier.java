package http;

import kotlinx.coroutines.TimeoutCancellationException;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

public abstract class ErrorClassifier {
    // Maps cancellations, timeouts and other failures to distinct error codes.
    public static final int classifyError(Throwable error) {
        // Cancellation is tested first, so it wins over every other case.
        if (!(error instanceof CancellationException)) {
            if (!(error instanceof TimeoutException)) {
                if (!(error instanceof TimeoutCancellationException)) {
                    // Any other error splits on whether ThrowableChecks.isRetryable holds.
                    return ThrowableChecks.isRetryable(error) ? 1077989620 : -361435531;
                }
            }
            // Timeouts and TimeoutCancellationException share one code.
            return 215882387;
        }
        return 1668699439;
    }
}
