package app.availability;

public interface Availability {

    public interface Callback {
        void handle(ModelProvider provider);
    };

    /**
     * The callback is handed a ModelProvider; when and on which thread depend on the
     * implementation.
     */
    void whenAvailable(Callback callback);
}
