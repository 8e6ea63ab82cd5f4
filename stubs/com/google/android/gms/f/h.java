package com.google.android.gms.f;

/** Stand-in for Google's sign-in service (not rebuilt here): a finished task. */
public class h<T> {
    T result;
    Exception error;

    /** The result, or throws the held exception (wrapped when it is not an X). */
    public <X extends Throwable> T a(Class<X> type) throws X {
        if (error == null) {
            return result;
        }
        if (type.isInstance(error)) {
            throw type.cast(error);
        }
        throw new RuntimeException(error);
    }
}
