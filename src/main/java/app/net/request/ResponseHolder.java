/*
 * Result slot for a typed call: the parsed body of type M plus a message, with a package-private
 * index starting at -1.
 */
package app.net.request;

public final class ResponseHolder<M> {
    int index = -1;

    public M body;
    public String message;
}
