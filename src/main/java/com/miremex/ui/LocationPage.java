package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.netbeans.lib.cvsclient.CVSRoot;

/**
 * Wizard page on which a new CVS repository location is given: the connection type, host, port,
 * repository path, user and password, with the hosts, paths and users used before offered.
 * getRoot gives the location as a CVS root; a local repository needs only its path.
 */
public class LocationPage extends LayoutWizardPage {

    private static final String[] METHODS = { CVSRoot.METHOD_PSERVER, CVSRoot.METHOD_EXT, CVSRoot.METHOD_LOCAL };

    private Combo methodCombo;
    private Combo hostCombo;
    private Text portText;
    private Combo pathCombo;
    private Combo userCombo;
    private Text passwordText;

    private String method = METHODS[0];
    private String host = ""; //$NON-NLS-1$
    private String port = ""; //$NON-NLS-1$
    private String path = ""; //$NON-NLS-1$
    private String user = ""; //$NON-NLS-1$
    private String password = ""; //$NON-NLS-1$

    public LocationPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = createGridComposite(parent, 2);
        Listener listener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                readFields();
            }
        };

        createLabel(composite, RepositoryMessages.CONNECTION_TYPE_LABEL);
        methodCombo = createCombo(composite);
        methodCombo.setItems(METHODS);
        methodCombo.select(0);
        methodCombo.addListener(SWT.Selection, listener);

        createLabel(composite, RepositoryMessages.HOST_LABEL);
        hostCombo = createHistoryCombo(composite, RepositoryHistoryStore.getHosts(), listener);

        createLabel(composite, RepositoryMessages.PORT_LABEL);
        portText = createTextField(composite);
        portText.addListener(SWT.Modify, listener);

        createLabel(composite, RepositoryMessages.REPOSITORY_PATH_LABEL);
        pathCombo = createHistoryCombo(composite, RepositoryHistoryStore.getPaths(), listener);

        createLabel(composite, RepositoryMessages.USER_LABEL);
        userCombo = createHistoryCombo(composite, RepositoryHistoryStore.getUsers(), listener);

        createLabel(composite, RepositoryMessages.PASSWORD_LABEL);
        passwordText = createWideText(composite);
        passwordText.addListener(SWT.Modify, listener);

        setControl(composite);
        readFields();
    }

    private static Combo createHistoryCombo(Composite parent, String[] history, Listener listener) {
        Combo combo = new Combo(parent, SWT.DROP_DOWN);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 200;
        combo.setLayoutData(data);
        combo.setItems(history);
        combo.addListener(SWT.Selection, listener);
        combo.addListener(SWT.Modify, listener);
        return combo;
    }

    /**
     * Takes the values of the fields and checks them: a local repository needs a path; any other
     * a host, a path, a user and a port that is empty or a number.
     */
    private void readFields() {
        method = methodCombo.getText();
        host = hostCombo.getText().trim();
        port = portText.getText().trim();
        path = pathCombo.getText().trim();
        user = userCombo.getText().trim();
        password = passwordText.getText();
        boolean local = isLocal();
        hostCombo.setEnabled(!local);
        portText.setEnabled(!local);
        userCombo.setEnabled(!local);
        passwordText.setEnabled(!local);

        String error = null;
        if (path.length() == 0 || !local && (host.length() == 0 || user.length() == 0)) {
            error = RepositoryMessages.INVALID_LOCATION;
        } else if (!local && port.length() > 0 && !port.matches("\\d{1,5}")) { //$NON-NLS-1$
            error = UiMessages.PORT_ERROR;
        }
        setErrorMessage(error);
        setPageComplete(error == null);
    }

    private boolean isLocal() {
        return CVSRoot.METHOD_LOCAL.equals(method);
    }

    /**
     * @return the location given on the page, with the password when one is given; null while the
     *         page is not complete
     */
    public CVSRoot getRoot() {
        if (!isPageComplete()) {
            return null;
        }
        String repositoryPath = path.startsWith("/") ? path : "/" + path; //$NON-NLS-1$ //$NON-NLS-2$
        if (isLocal()) {
            return CVSRoot.parse(":" + method + ":" + repositoryPath); //$NON-NLS-1$ //$NON-NLS-2$
        }
        StringBuilder root = new StringBuilder(":").append(method).append(':').append(user); //$NON-NLS-1$
        if (password.length() > 0) {
            root.append(':').append(password);
        }
        root.append('@').append(host).append(':').append(port).append(repositoryPath);
        return CVSRoot.parse(root.toString());
    }

    public String getHost() {
        return isLocal() ? "" : host; //$NON-NLS-1$
    }

    public String getPath() {
        return path;
    }

    public String getUser() {
        return isLocal() ? "" : user; //$NON-NLS-1$
    }
}
