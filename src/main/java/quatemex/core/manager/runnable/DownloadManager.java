package quatemex.core.manager.runnable;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;

import quatemex.core.QuateMexService;
import quatemex.core.entity.WebClient;

/**
 * Each run downloads getURL() into the file, then calls onUpdateAction; a failed download calls
 * onFailedConnection instead.
 */
public abstract class DownloadManager extends AbstractRunnableManager {
    private final File file;

    public DownloadManager(QuateMexService svc, File file) {
        super(svc);
        this.file = file;
    }

    protected abstract URL getURL() throws MalformedURLException;

    protected abstract void onUpdateAction();

    protected abstract void onFailedConnection();

    /**
     * Runs when the manager is started, after the subclass is fully built.
     */
    protected void beforeInit() {
    }

    @Override
    public void start(long period) {
        beforeInit();
        super.start(period);
    }

    @Override
    protected void action() {
        try {
            byte[] data = new WebClient(getURL()).get();
            if (data == null) {
                throw new IOException("empty response");
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.write(file.toPath(), data);
        } catch (Exception e) {
            onFailedConnection();
            return;
        }
        onUpdateAction();
    }
}
