/*
 * Collects a repository URL and, when credentials are shown, a username and password. The URL is
 * checked on every edit by parsing it as an SVN URL, and the page is complete only when the URL is
 * non-empty and parses. On creation the combos are filled from the history in the dialog settings
 * and from any properties set earlier. collectSettings copies the fields into new Properties and
 * pushes the URL and username to the front of their histories, which keep at most five entries.
 * Settings and properties must be set before createControl to take effect.
 */
package com.miremex.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

public class RepositoryConfigurationPage extends LayoutWizardPage {

    /**
     * Set to true here and in the constructor, so the credential widgets are created; the
     * showCredentials checks stop code from touching them when this is false.
     */
    private boolean showCredentials = true;

    private Combo usernameCombo;
    private Text passwordText;
    private Combo urlCombo;
    private static final int maxHistory = 5;

    private Properties properties = null;

    /**
     * Keys for the history arrays stored in IDialogSettings.
     */
    private final static String usernameKey = "ConfigurationWizardMainPage.STORE_USERNAME_ID";
    private final static String urlKey = "ConfigurationWizardMainPage.STORE_URL_ID";

    private IDialogSettings dialogSettings;

    public RepositoryConfigurationPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        this.showCredentials = true;
    }

    /**
     * Moves the entry to the front without duplicating it. For example, [a,b,c,d,e] plus c gives
     * [c,a,b,d,e], while plus f gives [f,a,b,c,d,e], which is trimmed to [f,a,b,c,d].
     */
    private String[] addToHistory(String[] history, String newEntry) {
        ArrayList l = new ArrayList(Arrays.asList(history));
        l.remove(newEntry);
        l.add(0, newEntry);

        // since only one new item was added, we can be over the limit
        // by at most one item
        if (l.size() > maxHistory) {
            // Index 5 is the sixth and oldest entry.
            l.remove(maxHistory);
        }

        String[] res = new String[l.size()];
        l.toArray(res);
        return res;
    }


    /**
     * Returns the settings given to setDialogSettings, or null if none were given; with null,
     * history is neither restored nor stored.
     */
    @Override
    public IDialogSettings getDialogSettings() {
        return dialogSettings;
    }

    public void setDialogSettings(
            IDialogSettings dialogSettings) {
        this.dialogSettings = dialogSettings;
    }

    public void createControl(Composite parent) {

        Composite client = createGridComposite(parent, 2);

        // One listener is shared by both combos, so editing the username also re-checks the URL.
        Listener validationListener = new Listener() {
            public void handleEvent(Event event) {
                validateUrl();
            }
        };

        Group g;

        g = createGroup(client, RepositoryMessages.REPOSITORY_GROUP);
        createLabel(g, RepositoryMessages.URL_LABEL);
        urlCombo = createCombo2(g);
        // Selection covers picking a history entry, and Modify covers typing.
        urlCombo.addListener(SWT.Selection, validationListener);
        urlCombo.addListener(SWT.Modify, validationListener);

        if (showCredentials) {
            g = createGroup(client, RepositoryMessages.AUTHENTICATION_GROUP);

            createLabel(g, RepositoryMessages.USER_LABEL);
            usernameCombo = createCombo2(g);
            usernameCombo.addListener(SWT.Selection, validationListener);
            usernameCombo.addListener(SWT.Modify, validationListener);


            createLabel(g, RepositoryMessages.PASSWORD_LABEL);
            passwordText = createWideText(g);
        }

        // fill in saved values
        restoreSettings();
        // Sets the starting error and completion state from whatever URL was restored; a blank URL
        // leaves the page incomplete with no error shown.
        validateUrl();
        urlCombo.setFocus();
        setControl(client);
    }

    protected Combo createCombo2(Composite parent) {
        Combo combo = new Combo(parent, SWT.NONE);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 200;
        combo.setLayoutData(data);
        return combo;
    }

    protected Group createGroup(Composite parent, String title) {
        Group g = new Group(parent, SWT.NONE);
        g.setText(title);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // Spans both columns of the client grid, and each group's own two-column grid pairs a
        // label with a field.
        data.horizontalSpan = 2;
        g.setLayoutData(data);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        g.setLayout(layout);
        return g;
    }


    /**
     * Always returns true and replaces any earlier properties. The password goes into the
     * properties but never into the history.
     */
    public boolean collectSettings() {
        Properties properties = new Properties();

        if (showCredentials) {
            properties.setProperty("user", usernameCombo.getText());
            properties.setProperty("password", passwordText.getText());
        }
        properties.setProperty("url", urlCombo.getText());
        this.properties = properties;
        // The history is updated on every call, so even an unchanged URL moves to the front.
        storeHistory();

        return true;
    }

    public Properties getProperties() {
        return properties;
    }

    private void restoreSettings() {
        IDialogSettings settings = getDialogSettings();
        // History fills the drop-down lists; the properties below then set the current text of the
        // fields.
        if (settings != null) {
            String[] urls = settings.getArray(urlKey);
            if (urls != null) {
                for (int i = 0; i < urls.length; i++) {
                    urlCombo.add(urls[i]);
                }
            }

            String[] usernames = settings.getArray(usernameKey);
            if (usernames != null) {
                for (int i = 0; i < usernames.length; i++) {
                    usernameCombo.add(usernames[i]);
                }
            }
        }


        if (properties != null) {
            if (showCredentials) {
                String s = properties.getProperty("user");
                if (s != null) {
                    usernameCombo.setText(s);
                }
                s = properties.getProperty("password");
                if (s != null) {
                    passwordText.setText(s);
                }
            }
            String s = properties.getProperty("url");
            if (s != null) {
                urlCombo.setText(s);
            }
        }
    }

    private void storeHistory() {
        IDialogSettings settings = getDialogSettings();
        if (settings != null) {
            if (showCredentials) {
                String[] usernames = settings.getArray(usernameKey);
                if (usernames == null) {
                    // With no stored history the list starts empty, so the stored result is just
                    // the current entry.
                    usernames = (new String[] {  });
                }

                settings.put(usernameKey, addToHistory(usernames,
                        usernameCombo.getText()));
            }

            String[] urls = settings.getArray(urlKey);
            if (urls == null) {
                urls = (new String[] {  });
            }

            settings.put(urlKey, addToHistory(urls, urlCombo.getText()));

        }
    }


    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    private void validateUrl() {
        String url = urlCombo.getText();
        // A blank URL shows no error but still blocks completion.
        if (url.length() == 0) {
            setErrorMessage(null);
            setPageComplete(false);
            return;
        }
        try {
            // The parsed value is not kept; the call is only used for the exception it throws on a
            // bad URL.
            SVNURL.parseURIEncoded(url);
        } catch (SVNException e) {
            setErrorMessage(RepositoryMessages.INVALID_URL + " " + url);
            setPageComplete(false);
            return;
        }

        setErrorMessage(null);
        setPageComplete(true);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Focus returns to the URL field each time the page is shown again.
            urlCombo.setFocus();
        }
    }

    @Override
    public boolean canFlipToNextPage() {
        // Inside a CheckoutWizard, Next is enabled only when the page is complete and the wizard
        // resolves a next page from this one.
        if (getWizard() instanceof CheckoutWizard) {
            CheckoutWizard cw = (CheckoutWizard) getWizard();
            return isPageComplete() && (cw.resolveNextPage(this, false) != null);
        }

        return super.canFlipToNextPage();
    }

}
