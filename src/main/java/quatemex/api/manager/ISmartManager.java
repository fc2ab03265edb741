package quatemex.api.manager;

/**
 * Marker interface shared by the QuateMex managers.
 */
public interface ISmartManager {
}
