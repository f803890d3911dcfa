// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

/**
 * One area of the back-end's calls. Each implementation registers its paths with
 * {@link StubServer#route} / {@link StubServer#routePrefix}; StubServer lists them all in ROUTES.
 */
public interface Routes {
    void register(StubServer server);
}
