package quatemex.api.entity.manager.update;

/**
 * Минимальная и максимальная ревизии.
 *
 */
public interface IRevision
{
    /**
     * Both bounds can be changed; contains checks a version against them.
     */
    int getMin();
    int getMax();

    void setMin(int min);
    void setMax(int max);

    /**
     * Попадает ли версия в интервал.
     * @param version
     * @return
     */
    boolean contains(int version);
}
