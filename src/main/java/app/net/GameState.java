package app.net;

/**
 * Told how a ServerRequest ended; the library's caller implements it.
 */
public interface GameState
{
    /**
     * Called once the request has ended without a failure.
     */
    public void onSuccess(String message);

    /**
     * errorCode is 1 when no server answers, as ServerRequestTest expects.
     */
    public void onFail(int errorCode);
}
