/*
 * Wizard page that fronts an ExperimentImageComposite. Each getter and setter forwards to the
 * composite, so none may be called before createControl has built it. setIconUrl downloads an
 * image over HTTP into a temporary file and hands the file path to the composite. The composite
 * then reports the chosen preview path. Next is always allowed, whatever the fields hold.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;

public class ImageUrlPage extends BasePage {
	private ExperimentImageComposite content;

	public ImageUrlPage(ImageDescriptor banner) {
        // Empty page name; the title and description are set later, in createControl.
        super(""); //$NON-NLS-1$
        setImageDescriptor(banner);
    }

	@Override
	public void createControl(Composite parent) {
		content = new ExperimentImageComposite(parent, this);
		setControl(content);

		setTitle(UiMessages.IMAGE_TITLE);
		setDescription(UiMessages.IMAGE_DESCRIPTION);
	}

	@Override
	public boolean canFlipToNextPage() {
		return true;
	}

	public String getModelName() {
		return content.getName();
	}

	public void setModelName(String modelName) {
		content.setName(modelName);
	}

	/**
	 * May be null, since the id is cleared to null between visits.
	 */
	public Integer getModelId() {
		return content.getSourceId();
	}

	public void setModelId(Integer modelId) {
		content.setSourceId(modelId);
	}

	public String getModelDescription() {
		return content.getDescription();
	}

	public void setModelDescription(String description) {
		content.setDescription(description);
	}

	public String getAccessType() {
		return content.getAccess();
	}

	public void setAccessType(String accessType) {
		content.setAccess(accessType);
	}
	
	/**
	 * Forgets the model chosen on an earlier visit (its id and its icon) before the wizard sets
	 * the values of this visit.
	 */
	public void initPage() {
		content.setSourceId(null);
		content.setCachedImagePath(null);
		setErrorMessage(null);
	}

	public void setExperiment(IExperiment experiment) {
		content.updateFromExperiment(experiment);
	}
	
	/**
	 * Throws IllegalArgumentException only for a null or malformed address, and the malformed case
	 * is logged first. A non-HTTP scheme throws RuntimeException; HTTPS passes because its
	 * connection subclasses HttpURLConnection. Any IOException while connecting or copying is
	 * logged and swallowed, which leaves the cached path as it was.
	 */
	public void setIconUrl(String urlPath) {
        if (urlPath == null) {
            throw new IllegalArgumentException("Argument must be not null"); //$NON-NLS-1$
        }
        URLConnection connection = null;
		URL sourceUrl;
		try {
			sourceUrl = new URL(urlPath);
		} catch (MalformedURLException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			throw new IllegalArgumentException("Wrong URL"); //$NON-NLS-1$
		}
        try {
        	connection = sourceUrl.openConnection();
            if (!(connection instanceof HttpURLConnection))
                throw new RuntimeException("Invalid protocol, HTTP expected."); //$NON-NLS-1$
            HttpURLConnection httpConn = (HttpURLConnection) connection;

            System.err.println(sourceUrl);
            // 15 * 1000 = 15000 ms allowed to establish the connection.
            connection.setConnectTimeout(15 * 1000);
            ProxySettings.applySystemProxy();

            httpConn.setRequestMethod("GET"); //$NON-NLS-1$
            httpConn.setDoInput(true);
            httpConn.connect();

            // The check is case-sensitive: ".../a.jpg" keeps ".jpg", while ".../a.JPG" or
            // ".../a.gif" gets ".png".
            String ending = urlPath.endsWith(".jpg") ? ".jpg" : ".png"; //$NON-NLS-1$ //$NON-NLS-2$
            File tempImage = File.createTempFile("rtm", ending); //$NON-NLS-1$

            BufferedInputStream input = new BufferedInputStream(httpConn.getInputStream());
            BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(tempImage));
            try {
	            int i;
	            // Copies one byte at a time; the buffered wrappers keep this from costing a system
	            // call per byte.
	            while ((i = input.read()) != -1) {
	                output.write(i);
	            }
	            // Reached only after the whole body was copied, so a failed read never hands a
	            // partial file to the composite.
	            String path = tempImage.getAbsolutePath();
	            content.setCachedImagePath(path);
            } finally {
            	if (input != null)
					try {
						input.close();
					} catch (IOException e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					}
				if (output != null)
					try {
						output.close();
					} catch (IOException e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					}
            }
        } catch (IOException ex) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
        } finally {
        	// Disconnects on every exit path; a failure here is logged, not rethrown.
        	if (connection != null && connection instanceof HttpURLConnection)
				try {
					((HttpURLConnection) connection).disconnect();
				} catch (Throwable e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
		}
    }

	public String getPreviewImagePath() {
		return content.getSelectedImagePath();
	}
	
	public boolean isPreviewFromFile() {
		return content.isFileImageSelected();
	}

	public boolean isSourceIncluded() {
		return content.isIncludeImage();
	}
	
	public void setSourceIncluded(boolean included) {
		content.setIncludeImage(included);
	}

}
