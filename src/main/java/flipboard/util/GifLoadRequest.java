package flipboard.util;

import com.bumptech.glide.request.Request;

/**
 * Only cancellation is tracked; the other Request operations throw if called.
 */
public class GifLoadRequest implements Request {
    private boolean cancelled;

    GifLoadRequest() {
    }

    @Override
    public void c() {
        // c and i both just mark the request cancelled, and g reports that flag.
        cancelled = true;
    }

    @Override
    public void i() {
        cancelled = true;
    }

    @Override
    public boolean a(Request request) {
        // Equivalence is identity-based through equals, so only the same instance matches.
        return this.equals(request);
    }

    @Override
    public boolean g() {
        return cancelled;
    }

    @Override
    public void a() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void b() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean d() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean e() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean f() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean h() {
        throw new RuntimeException("Not implemented");
    }
}
