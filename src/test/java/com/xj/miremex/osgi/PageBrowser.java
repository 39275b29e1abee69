package com.xj.miremex.osgi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.AbstractWebBrowser;
import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * The browser support of the tests: its browsers load each page that they are asked to open, as
 * a browser would, and show nothing; a page that does not load is a failure to open it.
 */
public class PageBrowser extends AbstractWorkbenchBrowserSupport {

    @Override
    public IWebBrowser createBrowser(int style, String browserId, String name, String tooltip) {
        return createBrowser(browserId);
    }

    @Override
    public IWebBrowser createBrowser(String browserId) {
        return new AbstractWebBrowser(browserId) {
            @Override
            public void openURL(URL url) throws PartInitException {
                try (InputStream page = url.openStream()) {
                    page.readAllBytes();
                } catch (IOException e) {
                    throw new PartInitException(e.toString());
                }
            }
        };
    }
}
