/*
 * Drops or pastes copies of model elements into a container as a command that can be undone and
 * redone. Execute clones each original through addFixedClone inside an optional workspace
 * transaction. addFixedClone gives each accepted clone a unique name, adjusts coordinates, fixes
 * class text and cross-model references, copies attachments and adds it to the container. The
 * originals are mapped to their clones so that CloneSupport can then rebuild relations between the
 * clones and fix their coordinates. Undo removes the recorded clones and redo adds them back,
 * without cloning again.
 */
package com.xj.miremex.views.modeltree.commands;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.commands.IHasExtraCommand;
import com.xj.miremex.objectmodel.commands.PropertyChangeCommand;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.xj.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.xj.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Group;
import com.xj.miremex.objectmodel.elements.graphical.variables.CustomExpression;
import com.xj.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.xj.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.JavaClassFactory;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ActionLabels;
import com.xj.miremex.util.CloneSupport;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.util.JavaClassNameChanger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

public class DropCommand implements ICommand
{

	protected IContainer targetContainer;

	protected Collection<AbstractModelElement> elementsToPaste;

	protected Collection<AbstractModelElement> elementsClonesToPaste;

	/**
	 * When false, the command does not open its own workspace transaction, so a caller can group
	 * several drops into one.
	 */
	private boolean useTransaction = true;

	public DropCommand(IContainer targetContainer, Collection<AbstractModelElement> elementsToPaste)
	{
		this.targetContainer = targetContainer;
		this.elementsToPaste = elementsToPaste;
	}

	public DropCommand(IContainer targetContainer, Collection<AbstractModelElement> elementsToPaste, boolean useTransaction)
	{
		this(targetContainer, elementsToPaste);
		this.useTransaction = useTransaction;
	}

	@Override
	public void execute()
	{
		// Any failure during cloning is logged and swallowed; the transaction is still closed in
		// the finally block, and the clones made so far stay in the list.
		try
		{
			if(useTransaction)
			{
				MiremexWorkspace.getWorkspace().beginTransaction();
			}
			this.elementsClonesToPaste = new ArrayList<AbstractModelElement>();
			// The map lets later CloneSupport steps find, for each original, the clone that
			// replaces it.
			Map<AbstractModelElement, AbstractModelElement> cloneByOriginal = new HashMap<AbstractModelElement, AbstractModelElement>();

			for(AbstractModelElement element : this.elementsToPaste)
			{
			    addFixedClone(cloneByOriginal, element, targetContainer, elementsClonesToPaste, null);
			}

			// These three steps run only after every element has been cloned, because relations
			// between clones need the whole map.
			CloneSupport.restoreClonesRelations(cloneByOriginal);
			CloneSupport.fixElementsToPaste(elementsClonesToPaste);
			CloneSupport.fixCloneCoordinates(cloneByOriginal);
		}
		catch(Throwable e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		finally
		{
			if(useTransaction)
			{
				MiremexWorkspace.getWorkspace().endTransaction();
			}
		}
	}

	/**
	 * Clones one original into the target and records the clone in both the list and the map. The
	 * offset, when given, shifts graphical clones. Elements the container rejects are skipped and
	 * do not appear in the map. May be called from outside with a caller-owned map and list.
	 */
	public static void addFixedClone(Map<AbstractModelElement, AbstractModelElement> cloneByOriginal, AbstractModelElement element,
	                                  IContainer targetContainer, Collection<AbstractModelElement> elementsClonesToPaste, Point offset) throws CloneNotSupportedException
	{
            // Shadow clones take an early path. They are recorded and may be shifted, but they are
            // not renamed, not reparented and not added to the container.
            if (element instanceof Shadow)
            {
                AbstractModelElement clone = (Shadow)element.clone();
                if (offset != null && clone instanceof AbstractGraphicalElement)
                {
                    AbstractGraphicalElement graphicalCopy = (AbstractGraphicalElement)clone;
                    graphicalCopy.setX(graphicalCopy.getX() + offset.preciseX());
                    graphicalCopy.setY(graphicalCopy.getY() + offset.preciseY());
                }
                elementsClonesToPaste.add(clone);
                cloneByOriginal.put(element, clone);
                return;
            }
		if(targetContainer.acceptAsChild(element))
		{
			AbstractModelElement clone = element.clone();
			// The parent is set before the name is chosen, so createUniqueName sees the clone in
			// its target context.
			clone.setParent((AbstractModelElement)targetContainer);
			String uniqueName = JavaClassFactory.createUniqueName(clone);
			clone.setName(uniqueName);

			if(clone instanceof AbstractGraphicalElement)
			{
				if(offset != null)
				{
					AbstractGraphicalElement graphicalCopy = (AbstractGraphicalElement)clone;
					graphicalCopy.setX(graphicalCopy.getX() + offset.preciseX());
					graphicalCopy.setY(graphicalCopy.getY() + offset.preciseY());
                    // The parent here is the target container set above. An attractor inside a
                    // graphical parent is stored relative to that parent, so the parent's
                    // coordinates are subtracted after the shift.
                    if(clone instanceof Attractor && ((Attractor)clone).getParent() instanceof AbstractGraphicalElement)
					{
						Attractor attractor = ((Attractor)clone);
						AbstractGraphicalElement parentElement = (AbstractGraphicalElement)attractor.getParent();
						attractor.setX(attractor.getX()-parentElement.getX());
						attractor.setY(attractor.getY()-parentElement.getY());
					}
				}
				else if(targetContainer instanceof Group)
				{
					Group tempTargetContainer = (Group)targetContainer;
					boolean hasParentGroup = true;
					double iterateX = tempTargetContainer.getX();
					double iterateY = tempTargetContainer.getY();
					Group temp;
					while(hasParentGroup)
					{
						AbstractModelElement possibleGroup = tempTargetContainer.getParent();
						if(possibleGroup instanceof Group)
						{
							temp = (Group)possibleGroup;
							tempTargetContainer = temp;
							iterateX += temp.getX();
							iterateY += temp.getY();
						}
						else
							hasParentGroup = false;
					}
					AbstractGraphicalElement copyGraph = (AbstractGraphicalElement)clone;
					double offsetX = copyGraph.getX() - iterateX;
					double offsetY = copyGraph.getY() - iterateY;
					copyGraph.setX(offsetX);
					copyGraph.setY(offsetY);
				}
			}

			if(clone instanceof JavaClass)
			{
			    JavaClass javaClass = (JavaClass)clone;
                // The class body is rewritten from the original's name to the clone's new unique
                // name, using the clone's model package.
                String fixedCode =
                        new JavaClassNameChanger().fixBody(javaClass.getModel().getJavaPackageName(), javaClass.getText(), element.getName(), clone.getName());
                javaClass.setText(fixedCode);
			}
			if(element instanceof DynamicVariable)
            {
			    DynamicVariable originalVar = (DynamicVariable) element;
			    //If dynamic variable pasted in other model - remove references
			    if(!(((AbstractModelElement)targetContainer).getModel().equals(originalVar.getModel())))
			    {
			        DynamicVariable copiedVar = (DynamicVariable) clone;
			        copiedVar.setDimensionReferences(new ArrayList<>());
			        for(CustomExpression exp : copiedVar.getCustomExpressions())
			        {
			            exp.setCoordinates(new LinkedList<>());
			        }
			    }
			}
            // A distribution copied across models loses its option values and option list.
            if(element instanceof CustomDistribution && !(((AbstractModelElement)targetContainer).getModel().equals(element.getModel())))
            {
                CustomDistribution distribution = (CustomDistribution)clone;
                distribution.setOptionValues(new ArrayList<>());
                distribution.setOptionsList(null);
            }
			// Originals outside any model have no attachments to copy.
			if(element.getModel() != null)
			{
				if(Attachment.hasAttachments(element))
				{
					Attachment attachment = new Attachment(element);
					try
					{
						// An IOException is logged and shown in an error dialog, but the clone is
						// still added.
						attachment.copyTo(clone.getModel(), new CompareFilesCopyHandler());
					}
					catch(IOException e)
					{
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
						MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), DialogMessages.copyErrorTitle, DialogMessages.copyErrorPrefix + e.getMessage());
					}
				}
			}
			// The clone joins the container only after its name, coordinates and text are final.
			targetContainer.addModelElement(clone);
			elementsClonesToPaste.add(clone);
			cloneByOriginal.put(element, clone);

			if(ModelUtilities.isContainer(element))
			{
				// Children that were cloned with a container also need unique names in their new
				// place.
				renameElementsRecursively((IContainer)clone);
			}
			else
			if(element instanceof Experiment)
			{
				Experiment experimentOriginal = (Experiment)element;
				Experiment experimentClone = (Experiment)clone;
				// This compares the target container itself with the original's model, so it holds
				// only when the drop lands directly on that model element.
				if(targetContainer.equals(element.getModel()))
				{
					// Restore activeObjectClass property when paste back to the same model
					experimentClone.setActiveObjectClass(experimentOriginal.getActiveObjectClass());
				}
				else
				{
					// Other model: clear the active object class
					experimentClone.setActiveObjectClass(null);
				}
			}
		}
	}

	private static void renameElementsRecursively(IContainer container)
	{
		// The loop runs over a copy because each child is removed and re-added while the container
		// is walked. Re-adding after the rename lets the container register the child under its
		// new name.
		for(AbstractModelElement modelElement : new ArrayList<AbstractModelElement>(container.getChildren()))
		{
			container.removeModelElement(modelElement);
			String uniqueName = JavaClassFactory.createUniqueName(modelElement);
			modelElement.setName(uniqueName);
			container.addModelElement(modelElement);

			if(ModelUtilities.isContainer(modelElement))
			{
				renameElementsRecursively((IContainer)modelElement);
			}
		}
	}

	@Override
	public String getCommandName()
	{
		return ActionLabels.dropCommandName;
	}

	@Override
	public void redo()
	{
		if(useTransaction)
		{
			MiremexWorkspace.getWorkspace().beginTransaction();
		}
		try
		{
			// Shadow clones are skipped because execute never added them to the container.
			for(AbstractModelElement element : this.elementsClonesToPaste)
			{
				if(!(element instanceof Shadow))
				{
					this.targetContainer.addModelElement(element);
				}
			}
		}
		finally
		{
			if(useTransaction)
			{
				MiremexWorkspace.getWorkspace().endTransaction();
			}
		}
	}

	@Override
	public void undo()
	{
		if(useTransaction)
		{
			MiremexWorkspace.getWorkspace().beginTransaction();
		}
		try
		{
			for(AbstractModelElement element : this.elementsClonesToPaste)
			{
				this.targetContainer.removeModelElement(element);
			}
		}
		finally
		{
			if(useTransaction)
			{
				MiremexWorkspace.getWorkspace().endTransaction();
			}
		}
	}

	public Collection<AbstractModelElement> getElementsToPaste()
	{
		return elementsToPaste;
	}

	public IContainer getTargetContainer()
	{
		return targetContainer;
	}

	/**
	 * Queues extra property changes for a pasted CustomDistribution that has an option list and
	 * sits in a different model, checked by reference. The option values are set to an empty list
	 * first, then the options list to null. Nothing is queued if the clone has no model.
	 */
	public static void addAdditionalCommands(IHasExtraCommand command, AbstractModelElement copiedElement, AbstractModelElement clone)
	{
	    //Reset option values and options list when the distribution is pasted into another model
	    if (clone instanceof CustomDistribution && copiedElement instanceof CustomDistribution)
	    {
	        CustomDistribution distr = (CustomDistribution) clone;
	        if (distr != null && distr.getOptionsList() != null)
	        {
	            Model newModel = distr.getModel();
	            Model copiedModel = copiedElement.getModel();
	            if (newModel != null && newModel != copiedModel)
	            {
	                StructuredSelection opList = new StructuredSelection(clone);
	                PropertyChangeCommand listCommand = new PropertyChangeCommand(opList,
	                        "Options List",
	                        null);
	                command.addExtraCommand(new PropertyChangeCommand(opList, "Custom Distribution Option Values", new ArrayList()));
	                command.addExtraCommand(listCommand);
	            }
	        }
	    }
	}
}
