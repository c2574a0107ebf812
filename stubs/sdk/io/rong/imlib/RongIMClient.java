package io.rong.imlib;

/**
 * Stand-in for RongCloud's RongIMClient: the connect callback and its error codes.
 */
public class RongIMClient {

    public enum ErrorCode {
        PARAMETER_ERROR
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
