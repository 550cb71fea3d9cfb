package app.availability;

import com.google.firebase.inject.Provider;

public interface Availability {

    public interface Callback {
        void handle(Provider provider);
    };

    /**
     * The callback is handed a Provider; when and on which thread depend on the
     * implementation.
     */
    void whenAvailable(Callback callback);
}
