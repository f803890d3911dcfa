// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

/** Answers one request of a route. */
@FunctionalInterface
public interface Handler {
    StubResponse handle(StubRequest request) throws Exception;
}
