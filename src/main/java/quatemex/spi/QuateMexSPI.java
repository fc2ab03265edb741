package quatemex.spi;

import java.util.ServiceLoader;

import quatemex.api.IQuateMexService;
import quatemex.api.integration.IDatabaseService;

/**
 * Entry point of the host: each service is the first provider that {@link ServiceLoader} finds,
 * loaded once and shared by the whole JVM.
 */
public final class QuateMexSPI {

    private QuateMexSPI() {
    }

    public static IQuateMexService getQuateMexService() {
        return QuateMexHolder.INSTANCE;
    }

    public static IDatabaseService getDatabaseService() {
        return DatabaseHolder.INSTANCE;
    }

    private static <T> T loadFirst(Class<T> type) {
        return ServiceLoader.load(type).findFirst().orElse(null);
    }

    private static class QuateMexHolder {
        static final IQuateMexService INSTANCE = loadFirst(IQuateMexService.class);
    }

    private static class DatabaseHolder {
        static final IDatabaseService INSTANCE = loadFirst(IDatabaseService.class);
    }
}
