package mobi.evraren.garsavex.views.country;

/**
 * Posted to the main thread on collector failure; the exception is passed to the presenter
 * unchanged.
 */
final class CountryActivity$1$3$3 implements Runnable {

    private CountryActivity$1$3 listener;
    private Exception exception;

    CountryActivity$1$3$3(CountryActivity$1$3 listener, Exception exception) {
        this.listener = listener;
        this.exception = exception;
    }

    @Override
    public final void run() {
        this.listener.task.activity.presenter.initCollectorFailed(this.exception);
    }

}
