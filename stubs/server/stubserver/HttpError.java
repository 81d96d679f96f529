// Part of the backend server stand-in (stubs/server/stubserver, see StubServer).
package stubserver;

/** A failed call: the HTTP status and the {"error": n, "message": "..."} reply. */
final class HttpError extends Exception {
    final int status;
    final int error;

    HttpError(int status, int error, String message) {
        super(message);
        this.status = status;
        this.error = error;
    }

    static HttpError bad(String message) {
        return new HttpError(400, 1, message);
    }

    static HttpError notFound(String message) {
        return new HttpError(404, 404, message);
    }
}
