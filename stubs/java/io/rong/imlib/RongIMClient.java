// Stand-in for the chat service SDK's RongIMClient: only the callback types, error codes and
// connection states that the app and RongIM use to report results and connection changes.
package io.rong.imlib;

public class RongIMClient {

    /**
     * The SDK's ErrorCode has many more codes, each carrying a numeric value; this stub keeps only
     * three.
     */
    public enum ErrorCode {
        UNKNOWN, PARAMETER_ERROR, NOT_CONNECTED
    }

    /** Answer of an asynchronous operation: exactly one of the two methods is called. */
    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Told of each change of the connection: connected, or signed out because the account signed in on another device. */
    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    /** Answer of a connect: the signed-in user id, an error, or a token that was not accepted. */
    public abstract static class ConnectCallback extends ResultCallback<String> {
        @Override
        public abstract void onSuccess(String userId);

        public abstract void onTokenIncorrect();
    }
}
