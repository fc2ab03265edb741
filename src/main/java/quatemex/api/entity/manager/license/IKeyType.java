package quatemex.api.entity.manager.license;

/**
 * Тип ключа.
 *
 */
public interface IKeyType
{
    /**
     * Нужен ли ключ в сетевом протоколе.
     * @return true - да, false - нет.
     */
    boolean isNetwork();
}
