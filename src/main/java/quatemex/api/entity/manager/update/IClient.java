/*
 * Client-side update data, which consists only of its revision range.
 */
package quatemex.api.entity.manager.update;

/**
 * Данные клиента.
 *
 */
public interface IClient
{
    IRevision getRevision();
}
