package evvirel.commons.ui;

/**
 * result of a load: the data and the exception that occurred during the execution.
 *
 * @param <D>
 */
public class LoaderResult<D> {
    /**
     * Either field may be null; when error is set, data may hold the previous data instead of new
     * data.
     */
    D data;
    Exception error;
}
