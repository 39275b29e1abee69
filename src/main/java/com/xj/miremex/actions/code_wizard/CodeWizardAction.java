/*
 * Inserts the text produced by CodeWizardDialog into the property text widget that was reported
 * last, and writes the edited value back to the model element. Property sheet pages opened later
 * receive this action through a part listener. selectionChanged stores the element, the property
 * name and the widget, and enables the action only when all three are present. run splices the
 * dialog result at the caret or over the selection, then applies the change through the workspace
 * command stack inside a transaction. Finally it moves the caret and records the result on the
 * widget under CODE_WIZARD_SELECTION.
 */
package com.xj.miremex.actions.code_wizard;

import com.xj.miremex.actions.AbstractSimpleAction;
import com.xj.miremex.components.ICodeWizardAction;
import com.xj.miremex.components.WidgetUtils;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.ui.PartAdapter2;
import com.miremex.ui.ActionLabels;
import com.xj.miremex.views.properties.tabbed.PropertySheetPage;
import com.xj.miremex.views.property.PVPropertyChangeCommand;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheet;

public class CodeWizardAction extends AbstractSimpleAction implements ICodeWizardAction
{
	/**
	 * Key under which run stores the new full text as widget data.
	 */
	public static String CODE_WIZARD_SELECTION = "Code wizard selection";


	private AbstractModelElement selectedElement;
	private String propertyName;
	private StyledText textWidget;

	/** Generate action and install listener on enclosing window. */
	public CodeWizardAction(IWorkbenchWindow window)
	{
		super(window);
		setId("com.xj.miremex.actions.code_wizard.CodeWizardAction");
		setToolTipText(ActionLabels.codeWizardToolTip);
		setImageDescriptor(im.findImage("icons/etool16/CodeWizard_edit.gif"));
		installPageListener();
	}
	
	
	/** Open code wizard dialog. */
	@Override
	public void run()
	{

		// Copies the target into locals so that selectionChanged calls made while the modal dialog
		// is open do not change what gets edited.
		StyledText inputWidget = textWidget;
		AbstractModelElement selectedElement = this.selectedElement;
		String propertyName = this.propertyName;
		String inputString = inputWidget.getText();
		int curPos = inputWidget.getCaretOffset();
		int selLength = 0;
		if (inputWidget.getSelectionCount() > 0)
		{
			
			// With a selection, the start and length of the selection replace the caret. For text
			// "abcdef" with "cd" selected (x=2, y=2), a result "XY" gives "abXYef" and the caret
			// moves to 4.
			curPos = inputWidget.getSelectionRange().x;
			selLength = inputWidget.getSelectionRange().y;
		}
		CodeWizardDialog dialog = new CodeWizardDialog();
		if (dialog.open() == Window.OK)
		{
			/* Replace selected text with dialog result. */
			String result = inputString.substring(0, curPos) + dialog.getResultString() + inputString.substring(curPos + selLength, inputString.length());

			applyChange(result, selectedElement, propertyName);
			
			if (WidgetUtils.okToUse(inputWidget))
			{
				inputWidget.setCaretOffset(curPos + dialog.getResultString().length());
				inputWidget.setData(CODE_WIZARD_SELECTION, result);
			}
		}
	}

	private static void applyChange(String result, AbstractModelElement selectedElement, String propertyName)
	{
		PVPropertyChangeCommand cmd = new PVPropertyChangeCommand(new StructuredSelection(selectedElement), propertyName, result);
		// The command runs only when no transaction is open yet; when one is already active,
		// nothing is executed. endTransaction sits in finally so the transaction is closed even if
		// execute throws.
		if (!MiremexWorkspace.getWorkspace().isTransactionActive())
		{
			MiremexWorkspace.getWorkspace().beginTransaction();
			try
			{
				MiremexWorkspace.getCommandStack().execute(cmd);
			}
			finally
			{
				MiremexWorkspace.getWorkspace().endTransaction();
			}	
		}
		
	}


	/** Install page item listener on enclosing window to get active part (i.e. opened view) on which this action will depend. */
	private void installPageListener()
	{
		// Only pages opened after this listener is installed get the part listener.
		window.addPageListener(new IPageListener()
		{
			@Override
			public void pageOpened(IWorkbenchPage page)
			{
				page.addPartListener(new PartAdapter2()
				{
					@Override
					public void partVisible(IWorkbenchPartReference ref)
					{
						handlePart(ref);
					}

					@Override
					public void partActivated(IWorkbenchPartReference ref)
					{
						handlePart(ref);
					}

					@Override
					public void partOpened(IWorkbenchPartReference ref)
					{
						handlePart(ref);
					}

					@Override
					public void partBroughtToTop(IWorkbenchPartReference ref)
					{
						handlePart(ref);
					}

					private void handlePart(IWorkbenchPartReference ref)
					{
						// With false the part is not restored, so a part that has not been created
						// yet gives null and fails the instanceof check.
						IWorkbenchPart part = ref.getPart(false);
						if (part instanceof PropertySheet)
						{
							PropertySheet pSheet = (PropertySheet) part;
							IPropertySheetPage page = pSheet.getAdapter(IPropertySheetPage.class);
							if (page instanceof PropertySheetPage)
							{
								((PropertySheetPage) page).setCodeWizardAction(CodeWizardAction.this);
							}
						}

					}
				});

			}

			@Override
			public void pageClosed(IWorkbenchPage page)
			{
			}

			@Override
			public void pageActivated(IWorkbenchPage page)
			{
			}
		});

	}

	@Override
	public void selectionChanged(AbstractModelElement selectedElement, String propertyName, StyledText widget)
	{
		// The action is enabled only when element, property and widget are all non-null, but all
		// three are stored in every case.
		if (selectedElement != null && propertyName != null && widget != null)
		{
			setEnabled(true);
		}
		else
		{
			setEnabled(false);
		}	
		this.selectedElement = selectedElement;
		this.propertyName = propertyName;
		this.textWidget = widget;
	}
}
