/*
 * Glide Request whose only state is a cancelled flag. clear and pause set the flag, isCleared
 * reports it, and isEquivalentTo compares by equals. Every other method throws RuntimeException.
 */
package flipboard.util;

import com.bumptech.glide.request.Request;

public class GifLoadRequest implements Request {
    private boolean cancelled;

    /**
     * Package-private, so only code in flipboard.util can create one.
     */
    GifLoadRequest() {
    }

    @Override
    public void clear() {
        // clear and pause both just mark the request cancelled, and isCleared reports that flag.
        cancelled = true;
    }

    @Override
    public void pause() {
        cancelled = true;
    }

    @Override
    public boolean isEquivalentTo(Request request) {
        // equals is not overridden here, so two requests are equivalent only when they are the
        // same instance.
        return this.equals(request);
    }

    @Override
    public boolean isCleared() {
        return cancelled;
    }

    @Override
    public void begin() {
        throw new RuntimeException("Not implemented");
    }

    public void recycle() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean isRunning() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean isComplete() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean isAnyResourceSet() {
        throw new RuntimeException("Not implemented");
    }

    public boolean isFailed() {
        throw new RuntimeException("Not implemented");
    }
}
