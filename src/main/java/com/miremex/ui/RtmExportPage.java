package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.internal.wizards.exporttortm.util.RTMClient;
import com.xj.miremex.internal.wizards.exporttortm.util.StringArray;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page of the model-site export wizard that describes the model for the site's catalogue: its
 * categories (from the list that the site gives), application area, simulation methods and tags.
 * The application area and the tags are completed from the site (Ctrl+Space). What the wizard sets
 * is shown by initPage; at least one category is required.
 */
public class RtmExportPage extends BasePage {

	private static final String TAG_SEPARATOR = ","; //$NON-NLS-1$

	private RTMClient rtmClient;
	private String[] categoryData = new String[0];
	private final List<String> categories = new ArrayList<String>();
	private String applicationArea = ""; //$NON-NLS-1$
	private final List<String> simulationMethods = new ArrayList<String>();
	private String tags = ""; //$NON-NLS-1$

	private Composite categoriesPanel;
	private Text applicationAreaText;
	/** The simulation methods that the site knows, each with its check box. */
	private final Map<String, Button> methodButtons = new LinkedHashMap<String, Button>();
	private Text tagsText;

	public RtmExportPage(ImageDescriptor banner) {
		super(""); //$NON-NLS-1$
		setImageDescriptor(banner);
	}

	@Override
	public void createControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.horizontalSpacing = 10;
		content.setLayout(layout);

		createLabel(content, UiMessages.RTM_CATEGORIES_LABEL);
		categoriesPanel = new Composite(content, SWT.NONE);
		categoriesPanel.setLayout(new GridLayout(3, true));
		categoriesPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		createLabel(content, UiMessages.RTM_APPLICATION_AREA_LABEL);
		applicationAreaText = new Text(content, SWT.BORDER | SWT.SINGLE);
		applicationAreaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		applicationAreaText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				applicationArea = applicationAreaText.getText();
			}
		});
		addCompletion(applicationAreaText, false);

		createLabel(content, UiMessages.RTM_SIMULATION_METHODS_LABEL);
		Composite methodsPanel = new Composite(content, SWT.NONE);
		methodsPanel.setLayout(new GridLayout(3, false));
		createMethodButton(methodsPanel, RTMClient.SIMMETHOD_AGENT_BASED, UiMessages.RTM_AGENT_BASED);
		createMethodButton(methodsPanel, RTMClient.SIMMETHOD_DISCRETE_EVENT, UiMessages.RTM_DISCRETE_EVENT);
		createMethodButton(methodsPanel, RTMClient.SIMMETHOD_SYSTEM_DYNAMICS, UiMessages.RTM_SYSTEM_DYNAMICS);

		createLabel(content, UiMessages.RTM_TAGS_LABEL);
		tagsText = new Text(content, SWT.BORDER | SWT.SINGLE);
		tagsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		tagsText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				tags = tagsText.getText();
			}
		});
		addCompletion(tagsText, true);

		setControl(content);
		setTitle(UiMessages.RTM_DETAILS_TITLE);
		setDescription(UiMessages.RTM_DETAILS_DESCRIPTION);
	}

	private static void createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false));
	}

	private void createMethodButton(Composite parent, final String method, String text) {
		final Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				simulationMethods.remove(method);
				if (button.getSelection()) {
					simulationMethods.add(method);
				}
			}
		});
		methodButtons.put(method, button);
	}

	/**
	 * Ctrl+Space in the field proposes the site's values that begin with what is typed (for the
	 * tags: with the last tag typed).
	 */
	private void addCompletion(Text text, final boolean tagList) {
		IContentProposalProvider provider = new IContentProposalProvider() {
			@Override
			public IContentProposal[] getProposals(String contents, int position) {
				String typed = contents.substring(0, position);
				String head = ""; //$NON-NLS-1$
				if (tagList) {
					int separator = typed.lastIndexOf(TAG_SEPARATOR);
					head = typed.substring(0, separator + 1);
					typed = typed.substring(separator + 1).trim();
					if (head.length() > 0) {
						head = head + " "; //$NON-NLS-1$
					}
				}
				List<IContentProposal> proposals = new ArrayList<IContentProposal>();
				if (rtmClient != null) {
					try {
						StringArray values = tagList ? rtmClient.getTags(typed) : rtmClient.getApplicationAreas(typed);
						if (values.isOK() && values.getData() != null) {
							for (String value : values.getData()) {
								proposals.add(new ContentProposal(head + value, value, null));
							}
						}
					} catch (Exception e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					}
				}
				return proposals.toArray(new IContentProposal[proposals.size()]);
			}
		};
		ContentProposalAdapter adapter = new ContentProposalAdapter(text, new TextContentAdapter(), provider,
				KeyStroke.getInstance(SWT.CTRL, ' '), null);
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
	}

	/**
	 * Next always asks the wizard, which checks the page.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return true;
	}

	/**
	 * Also requires at least one category.
	 */
	@Override
	public boolean validatePage() {
		if (!super.validatePage()) {
			return false;
		}
		if (categories.isEmpty()) {
			setErrorMessage(UiMessages.RTM_CATEGORY_REQUIRED);
			setPageComplete(false);
			return false;
		}
		return true;
	}

	/**
	 * Shows what was set: one check box per category of the site, and the other values; clears
	 * the message of an earlier visit. Needs createControl to have run.
	 */
	public void initPage() {
		for (Control child : categoriesPanel.getChildren()) {
			child.dispose();
		}
		// A category that the site no longer lists can't be chosen any more.
		categories.retainAll(Arrays.asList(categoryData));
		for (final String category : categoryData) {
			final Button button = new Button(categoriesPanel, SWT.CHECK);
			button.setText(category);
			button.setSelection(categories.contains(category));
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					categories.remove(category);
					if (button.getSelection()) {
						categories.add(category);
					}
					validatePage();
				}
			});
		}
		categoriesPanel.getParent().layout(true, true);

		applicationAreaText.setText(applicationArea);
		for (Map.Entry<String, Button> entry : methodButtons.entrySet()) {
			entry.getValue().setSelection(simulationMethods.contains(entry.getKey()));
		}
		tagsText.setText(tags);
		setErrorMessage(null);
	}

	/**
	 * The client that completes the fields; it is signed in to the site.
	 */
	public void setRtmClient(RTMClient rtmClient) {
		this.rtmClient = rtmClient;
	}

	/**
	 * The categories that the site offers.
	 */
	public void setCategoryData(String[] categoryData) {
		this.categoryData = categoryData == null ? new String[0] : categoryData;
	}

	public String[] getCategories() {
		return categories.toArray(new String[categories.size()]);
	}

	public void setCategories(String[] categories) {
		this.categories.clear();
		if (categories != null) {
			this.categories.addAll(Arrays.asList(categories));
		}
	}

	public String getApplicationArea() {
		return applicationArea.trim();
	}

	public void setApplicationArea(String applicationArea) {
		this.applicationArea = applicationArea == null ? "" : applicationArea; //$NON-NLS-1$
	}

	/**
	 * The chosen methods, as the site names them (RTMClient.SIMMETHOD_...).
	 */
	public String[] getSimulationMethods() {
		return simulationMethods.toArray(new String[simulationMethods.size()]);
	}

	public void setSimulationMethods(String[] simulationMethods) {
		this.simulationMethods.clear();
		if (simulationMethods != null) {
			this.simulationMethods.addAll(Arrays.asList(simulationMethods));
		}
	}

	/**
	 * The tags typed, each trimmed, with no empty one.
	 */
	public String[] getTags() {
		List<String> result = new ArrayList<String>();
		for (String tag : tags.split(TAG_SEPARATOR)) {
			if (tag.trim().length() > 0) {
				result.add(tag.trim());
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * @param tags the tags, separated by commas
	 */
	public void setTags(String tags) {
		this.tags = tags == null ? "" : tags; //$NON-NLS-1$
	}
}
