/*
 * Collects JDT completion candidates for Java code held in model element properties, drops members
 * matching fixed name, package, annotation and deprecation rules, and returns the rest in one of
 * two modes. JDT calls accept once per candidate. With a root element, accept files each proposal
 * into a bucket keyed by a computed relevance. Otherwise it wraps the proposal and keeps it in
 * collectedProposals, folding method overloads into one entry unless overload mode is on or the
 * caret follows '('. getProposals runs afterwards and reads whichever store that mode filled.
 * Proposals built here supply their own hover creator and apply logic, and applying a type or
 * override proposal can append import lines to the element's Import property through a workspace
 * command.
 */
package com.xj.miremex.completion;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.commands.PropertyChangeCommand;
import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.xj.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.EditionInfo;
import com.miremex.ui.UiMessages;
import com.miremex.ui.PackedString;
import com.miremex.ui.ModelElementUtils;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.views.fulljava.JavaEditorSourceViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.rewrite.ImportRewrite;
import org.eclipse.jdt.internal.codeassist.InternalCompletionContext;
import org.eclipse.jdt.internal.codeassist.complete.CompletionOnMemberAccess;
import org.eclipse.jdt.internal.codeassist.complete.CompletionOnQualifiedNameReference;
import org.eclipse.jdt.internal.codeassist.complete.CompletionOnSingleNameReference;
import org.eclipse.jdt.internal.compiler.lookup.ArrayBinding;
import org.eclipse.jdt.internal.compiler.lookup.ReferenceBinding;
import org.eclipse.jdt.internal.compiler.lookup.VariableBinding;
import org.eclipse.jdt.internal.core.NamedMember;
import org.eclipse.jdt.internal.core.manipulation.StubUtility;
import org.eclipse.jdt.internal.ui.text.java.AbstractJavaCompletionProposal;
import org.eclipse.jdt.internal.ui.text.java.FieldProposalInfo;
import org.eclipse.jdt.internal.ui.text.java.JavaCompletionProposal;
import org.eclipse.jdt.internal.ui.text.java.JavaMethodCompletionProposal;
import org.eclipse.jdt.internal.ui.text.java.LazyJavaTypeCompletionProposal;
import org.eclipse.jdt.internal.ui.text.java.MethodProposalInfo;
import org.eclipse.jdt.internal.ui.text.java.OverrideCompletionProposal;
import org.eclipse.jdt.internal.ui.text.java.hover.JavadocBrowserInformationControlInput;
import org.eclipse.jdt.ui.text.java.CompletionProposalCollector;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposal;
import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.jface.internal.text.html.HTMLPrinter;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Two construction modes exist. The seven-argument constructor binds an element, property, method
 * name and viewer, and uses scope filtering. The two-argument constructor with a non-null root
 * element switches accept and getProposals to relevance grouping.
 */
@SuppressWarnings("restriction")
public class JavaCompletionRequestor extends CompletionProposalCollector
{

    /**
     * Offset passed to the custom proposals provider in getProposals; applyProposal overwrites it
     * with the applied proposal's replacement offset.
     */
    private int replacementOffset;

    /**
     * Runtime class of the bound element; it stays null in the two-argument mode, so getProposals
     * then gathers no custom proposals.
     */
    private Class<? extends AbstractModelElement> elementClass;

    /**
     * Element used for Java project lookups and completion type resolution: the bound element
     * itself when it is a CustomExperiment, otherwise what ModelElementUtils.resolveElement
     * returns. It is null in the two-argument mode, where rootElement stands in for it.
     */
    private AbstractModelElement element;

    /**
     * Property being edited; applyProposal compares it with "Import" so that no import lines are
     * added while the imports themselves are being edited.
     */
    private String propertyName;

    private String filterText;

    /**
     * In overload mode, or when the caret follows '(', accept keeps only proposals whose method
     * name equals this.
     */
    private String methodName;

    /**
     * Computed once in the constructor from the caret position, not re-read per proposal.
     */
    private boolean afterOpenParen;

    /**
     * Set only by the seven-argument constructor; registerByRelevance checks it for null before
     * using it to tier type proposals.
     */
    private String modelPackageName;

    private static final int DEFAULT_LIMIT = 100;

    private ISourceViewer sourceViewer;

    /**
     * First method proposal seen for each overload key; shouldKeepProposal folds later overloads
     * with the same key into this entry.
     */
    private Map<String, AbstractJavaCompletionProposal> proposalsByKey = new HashMap<String, AbstractJavaCompletionProposal>();

    /**
     * Non-null only through the two-argument constructor, and its presence selects relevance mode
     * in accept and getProposals.
     */
    private AbstractModelElement rootElement;

    private AbstractModelElement modelElement;

    /**
     * Filled by getProposals from completionType and passed to each ProposalScope filter.
     */
    private IType[] supertypes;

    private IType completionType;

    /**
     * One shared provider instance for every collector.
     */
    private static final CustomProposalsProvider proposalsProvider = CustomProposalsProvider.getInstance();

    /**
     * Builds the hover control used as the presenter form of presenterControlCreator's control; it
     * falls back to a plain text control when no browser widget can be made.
     */
    private IInformationControlCreator javadocControlCreator = new AbstractReusableInformationControlCreator()
    {

        @Override
        public IInformationControl doCreateInformationControl(Shell parent)
        {
            if (BrowserInformationControl.isAvailable(parent))
            {
                BrowserInformationControl iControl = new BrowserInformationControl(parent, "org.eclipse.jdt.ui.javadocfont", true);

                // blocks navigation to any page other than the blank one
                iControl.addLocationListener(new LocationAdapter()
                {

                    @Override
                    public void changing(LocationEvent event)
                    {
                        if (!"about:blank".equals(event.location))
                        {
                            // Cancelling the event keeps the hover on its current page when a link
                            // is followed.
                            event.doit = false;
                        }

                    }

                });
                return iControl;
            }
            else
            {
                // The plain control shows text only; the true flag is passed just as in the
                // presenter creator below.
                return new DefaultInformationControl(parent, true);
            }
        }
    };

    /**
     * Hover creator returned by every proposal built in this collector; its browser control names
     * javadocControlCreator as its presenter creator.
     */
    private IInformationControlCreator presenterControlCreator = new AbstractReusableInformationControlCreator()
    {

        @Override
        protected IInformationControl doCreateInformationControl(Shell parent)
        {
            if (BrowserInformationControl.isAvailable(parent))
            {
                return new BrowserInformationControl(parent, "org.eclipse.jdt.ui.javadocfont", true) {

                    public IInformationControlCreator getInformationPresenterControlCreator() {
                        // Returns the field-initialised creator, so every presenter shares that
                        // one reusable creator.
                        return javadocControlCreator;
                    }

                };
            }
            else
            {
                return new DefaultInformationControl(parent, true);
            }
        }
    };

    /**
     * Relevance-mode store: each key is a computed relevance and each value the proposals that
     * share it; getProposals emits keys in ascending order.
     */
    private Map<Integer, List<ICompletionProposal>> proposalsByRelevance = new HashMap<Integer, List<ICompletionProposal>>();

    /**
     * Scope-mode store, in arrival order, holding wrapped JDT proposals before scope filtering.
     */
    private List<ProposalKeeper> collectedProposals = new LinkedList<ProposalKeeper>();

    /**
     * Completion strings hidden from every declaring type; accept compares the whole completion
     * text, so methods appear with their parentheses, as in "readObject()".
     */
    private static final Set<String> ignoredMemberNames;

    /**
     * Prefixes matched against declaring type names; the static block fills it with two entries
     * per package.
     */
    private static final String[] ignoredPackageNames;

    /**
     * Four member names decoded at class load from PackedString; isProposalAllowed matches them
     * only against completions declared on the Engine type.
     */
    private static final String excludedEngineNameOne;

    private static final String excludedEngineNameTwo;

    private static final String excludedEngineNameThree;

    private static final String excludedEngineNameFour;

    static
    {
        // The serialization members are hidden for every edition.
        Set<String> memberNames = new HashSet<String>();
        memberNames.add("serialVersionUID");
        memberNames.add("readObject()");
        memberNames.add("writeObject()");
        memberNames.add("readResolve()");
        memberNames.add("writeReplace()");
        // The shape and data class names below are hidden only when the edition is neither 2 nor
        // 3; the same test adds a second ignored package further down.
        if (EditionInfo.getEdition() != 2 && EditionInfo.getEdition() != 3)
        {
            memberNames.add("ShapeComboBox");
            memberNames.add("ShapeListBox");
            memberNames.add("ShapeProgressBar");
            memberNames.add("ShapeFileChooser");
            memberNames.add("ShapeCAD");
            memberNames.add("ShapeGISMap");
            memberNames.add("AbstractShapeGISMap");
            memberNames.add("Query");
            memberNames.add("Insert");
            memberNames.add("Update");
            memberNames.add("KeyValueTable");
            memberNames.add("TextFile");
        }
        // Wrapped as unmodifiable since the set is shared by all instances.
        ignoredMemberNames = Collections.unmodifiableSet(memberNames);

        List<String> ignoredPackages = new ArrayList<String>();
        ignoredPackages.add("com.xj.miremex.engine.internal");
        if (EditionInfo.getEdition() != 2 && EditionInfo.getEdition() != 3)
        {
            ignoredPackages.add("com.opttek.optquest");
        }
        ignoredPackageNames = new String[ignoredPackages.size() * 2];
        for (int i = 0; i < ignoredPackages.size(); i++)
        {
            String s = ignoredPackages.get(i);
            ignoredPackageNames[2 * i] = s;
            // Each ignored package is stored twice, once plain and once with an "L" prefix, so
            // startsWith matches both a dotted name and a type signature such as
            // "Lcom.xj.miremex.engine.internal.Foo". One package yields array entries at 2*i and
            // 2*i+1.
            ignoredPackageNames[2 * i + 1] = "L" + s;
        }

        // engine members hidden from code completion
        excludedEngineNameOne = new PackedString(new long[]{-8328161364387773743L, 6584012566951937885L,
                -3721635810523375304L}).toString();
        // Each name is built from three long values in the same way as the first.
        excludedEngineNameTwo = new PackedString(new long[]{-7880015606862500193L, 4833347126909950319L,
                2860405014457370601L}).toString();
        excludedEngineNameThree = new PackedString(new long[]{-125213552953437042L, -5419279982320711838L,
                -1930750578293683232L}).toString();
        excludedEngineNameFour = new PackedString(new long[]{-7179343342268626278L, 614159617599901998L,
                481614115897043133L}).toString();
    }

    /**
     * The chained call passes a null root element, so instances made here always use scope mode.
     * sourceViewer is assigned before isCaretAfterOpenParen runs because that method reads the
     * viewer's text widget.
     */
    public JavaCompletionRequestor(ICompilationUnit unit, int replacementOffset, AbstractModelElement modelElement, String propertyName, String methodName,
            String filterText, ISourceViewer sourceViewer)
    {
        this(unit, null);
        this.replacementOffset = replacementOffset;
        this.elementClass = modelElement.getClass();
        this.propertyName = propertyName;
        this.methodName = methodName;
        this.filterText = filterText;
        this.sourceViewer = sourceViewer;
        this.modelElement = modelElement;
        // Snapshot of the caret state at construction; later caret moves do not change it.
        this.afterOpenParen = isCaretAfterOpenParen();
        this.modelPackageName = modelElement.getModel().getJavaPackageName();
        // A CustomExperiment is kept as is; other elements are resolved, and that result drives
        // project lookup and completion type resolution.
        this.element = modelElement instanceof CustomExperiment ? modelElement : ModelElementUtils.resolveElement(modelElement);
    }

    /**
     * For an interface it returns all superinterfaces with java.lang.Object added in the last
     * slot; for a class it returns all superclasses. A null type, or a failure while building the
     * hierarchy, gives null. Example: an interface with superinterfaces A and B gives [A, B,
     * Object].
     */
    private IType[] findSupertypes(IType completionType)
    {
        IType[] supertypes;
        if (completionType == null)
        {
            return null;
        }
        try
        {
            if (completionType.isInterface())
            {
                IType[] superInterfaces = completionType.newSupertypeHierarchy(null).getAllSuperInterfaces(completionType);
                // One extra slot reserved for java.lang.Object.
                supertypes = new IType[superInterfaces.length + 1];
                System.arraycopy(superInterfaces, 0, supertypes, 0, superInterfaces.length);
                supertypes[supertypes.length - 1] = element.getModel().getJavaProject().findType("java.lang.Object");
            }
            else
            {
                supertypes = completionType.newSupertypeHierarchy(null).getAllSuperclasses(completionType);
            }
            return supertypes;
        }
        catch (JavaModelException e)
        {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Error while construction supertype hierarchy.", e);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
                    "Code completion: error while constructing supertype hierarchy, possible eclipse JDT bug.", e);
        }
        return null;
    }

    /**
     * When rootElement is set, proposals are grouped and ordered by relevance.
     */
    public JavaCompletionRequestor(ICompilationUnit unit, AbstractModelElement rootElement)
    {
        // The superclass keeps the compilation unit; elementClass, element, the viewer and the
        // other per-property fields stay at their defaults here.
        super(unit);

        this.rootElement = rootElement;
    }

    /**
     * JDT calls this once per candidate. Hard filters run first, then the overload-mode name
     * match, then either relevance bucketing or the wrap, hide and overload-fold path. The wrap
     * comes before the annotation check because the annotations are read from the wrapped
     * proposal's Java element.
     */
    @Override
    public void accept(CompletionProposal cproposal)
    {
        if (!isProposalAllowed(cproposal))
        {
            return;
        }
        String cproposalCompletion = String.valueOf(cproposal.getCompletion());
        // In overload mode, or with the caret right after '(', only proposals for methodName pass,
        // so the list then shows just that method's overloads.
        if (CompletionConstants.isPrefEnabled("Overloaded methods proposal mode") || afterOpenParen)
        {
            // method name without the parenthesis
            String proposedMethodName = ProposalUtils.getMethodName(cproposalCompletion);

            if (!proposedMethodName.equals(methodName))
            {
                return;
            }
        }
        // Relevance mode returns here, so the internal-annotation check, generic simplification
        // and overload folding below never apply to it.
        if (rootElement != null)
        {
            String declaringType = "";
            char[] declarationSignature = cproposal.getDeclarationSignature();
            if (declarationSignature != null)
            {
                declaringType = String.valueOf(declarationSignature);
                // A member's declaration signature ends with ';'. Stripping it turns "Lpkg.Type;" into
                // "Lpkg.Type" for the substring checks.
                if (declaringType.endsWith(";"))
                    declaringType = declaringType.substring(0, declaringType.length() - 1);
            }
            registerByRelevance(cproposal, cproposalCompletion, declaringType);
            return;
        }

        // Goes through the overridden factory, so the result carries this collector's hover
        // creator and apply behaviour.
        IJavaCompletionProposal javaProposal = createJavaCompletionProposal(cproposal);

        if (javaProposal instanceof AbstractJavaCompletionProposal)
        {
            simplifyGenericDisplay((AbstractJavaCompletionProposal) javaProposal);
        }

        if (hasInternalAnnotation(javaProposal))
            return;

        // Returns false for a later overload of a method already kept, after relabeling the kept
        // entry.
        if (!shouldKeepProposal(cproposal, javaProposal, cproposal.getKind()))
        {
            return;
        }

        // The factory returns null for a method declaration proposal that is not an
        // OverrideCompletionProposal, and such a result is not kept.
        if (javaProposal != null)
        {
            // The CompletionProposal is stored with its wrapper; getProposals adds custom
            // proposals as keepers with a null CompletionProposal instead.
            collectedProposals.add(new ProposalKeeper(cproposal, (AbstractJavaCompletionProposal) javaProposal, null));
        }
        return;
    }

    /**
     * Rejects a proposal by its completion text, by its declaring type, or by both. Text checks
     * run first, so a hidden name is dropped whatever type declares it; the declaring-type checks
     * run only when the proposal has a declaration signature.
     */
    private boolean isProposalAllowed(CompletionProposal cproposal)
    {
        String cproposalCompletion = String.valueOf(cproposal.getCompletion());
        // Case-insensitive suffix match, so both "foo_xjal" and "foo_XJAL()" are rejected.
        if (StringUtilities.endsWithIgnoreCase(cproposalCompletion, "_xjal()") ||
                StringUtilities.endsWithIgnoreCase(cproposalCompletion, "_xjal") || ignoredMemberNames.contains(cproposalCompletion))
        {
            return false;
        }

        char[] declarationSignature = cproposal.getDeclarationSignature();
        if (declarationSignature != null)
        {
            String declaringTypeName = String.valueOf(declarationSignature);
            // Same ';' trimming as in accept, giving the "Lpkg.Type" form the checks below compare
            // against.
            if (declaringTypeName.endsWith(";"))
                declaringTypeName = declaringTypeName.substring(0, declaringTypeName.length() - 1);
            // Deprecated members are hidden only for types in the com.xj.miremex packages.
            // Deprecated library members still appear.
            if (declaringTypeName.contains("Lcom.xj.miremex"))
            {
                if (Flags.isDeprecated(cproposal.getFlags()))
                {
                    return false;
                }
            }

            // Any prefix match rejects the proposal; there is no exception for members of
            // subpackages.
            for (String packageName : ignoredPackageNames)
            {
                if (declaringTypeName.startsWith(packageName))
                {
                    return false;
                }
            }
            if (EditionInfo.getEdition() != 2 && EditionInfo.getEdition() != 3)
            {
                // These equals checks use the "L..." form without the trailing ';', since
                // declaringTypeName has had its ';' removed.
                if ((declaringTypeName.equals("Lcom.xj.miremex.engine.presentation.Presentation") && (cproposalCompletion.equals("loadSnapshot()") || cproposalCompletion
                        .equals("saveSnapshot()")))
                        || (declaringTypeName.equals("Lcom.xj.miremex.engine.Engine") && (cproposalCompletion.equals("loadRootObjectFromSnapshot()") || cproposalCompletion
                                .equals("flushSnapshotCache()"))))
                    return false;
            }
            // These Engine members are hidden for every edition, unlike the snapshot members
            // above.
            if (declaringTypeName.equals("Lcom.xj.miremex.engine.Engine")
                    && (cproposalCompletion.equals(excludedEngineNameTwo) || cproposalCompletion.equals(excludedEngineNameOne)
                            || cproposalCompletion.equals(excludedEngineNameThree) || cproposalCompletion.equals(excludedEngineNameFour)
                            || cproposalCompletion.equals("modelExecutionCommandQueue") || cproposalCompletion.equals("mutexModelActionQueue") || cproposalCompletion
                            .equals("isRealTimeMaintained")))
            {
                return false;
            }
            // Hidden only on Panel; a member named "internals" on any other type is still
            // proposed.
            if (declaringTypeName.equals("Lcom.xj.miremex.engine.presentation.Panel") && cproposalCompletion.equals("internals"))
            {
                return false;
            }
            // The value field is hidden on these input shapes only; the same name on other types
            // still appears.
            if (cproposalCompletion.equals("value")
                    && (declaringTypeName.equals("Lcom.xj.miremex.engine.presentation.ShapeCheckBox") || declaringTypeName.equals("Lcom.xj.miremex.engine.presentation.ShapeComboBox")
                            || declaringTypeName.equals("Lcom.xj.miremex.engine.presentation.ShapeFileChooser")
                            || declaringTypeName.equals("Lcom.xj.miremex.engine.presentation.ShapeListBox")
                            || declaringTypeName.equals("Lcom.xj.miremex.engine.presentation.ShapeRadioButtonGroup")
                            || declaringTypeName.equals("Lcom.xj.miremex.engine.presentation.ShapeSlider") || declaringTypeName
                                .equals("Lcom.xj.miremex.engine.presentation.ShapeTextField")))
            {
                return false;
            }
            // ShapeListBox also hides "values", in addition to "value" above.
            if (cproposalCompletion.equals("values") && declaringTypeName.equals("Lcom.xj.miremex.engine.presentation.ShapeListBox"))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads annotations from the proposal's Java element. Only proposals that are
     * AbstractJavaCompletionProposal and whose element is a NamedMember are checked; any other
     * proposal passes. A lookup failure is logged and the proposal is treated as not internal, so
     * it stays.
     */
    private boolean hasInternalAnnotation(IJavaCompletionProposal javaProposal)
    {
        if (javaProposal instanceof AbstractJavaCompletionProposal)
        {
            AbstractJavaCompletionProposal abstractProposal = (AbstractJavaCompletionProposal) javaProposal;
            IJavaElement javaElement = abstractProposal.getJavaElement();
            if (javaElement instanceof NamedMember)
            {
                NamedMember member = (NamedMember) javaElement;
                try {
                    for (IAnnotation annotation : member.getAnnotations())
                    {
                        // One matching annotation is enough to hide the member.
                        if (isInternalApiName(annotation.getElementName()))
                        {
                            return true;
                        }
                    }
                }
                catch (JavaModelException e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Code completion: Error while trying to obtain member annotations for validation.", e);
                }
            }
        }
        return false;
    }

    private boolean isInternalApiName(String elementName)
    {
        // Substring match, so both a simple and a qualified annotation name count.
        if (elementName.contains("MireMexInternalAPI") || elementName.contains("MireMexInternalCodegenAPI") ||
                elementName.contains("MireMexLegacyAPI"))
        {
            return true;
        }
        return false;
    }

    /**
     * Computes an integer bucket key from the proposal kind, its modifiers, its declaring type and
     * its completion text, then files a newly built proposal under that key. Base values sit near
     * Integer.MIN_VALUE, so lower keys come first. Example: a static non-final field whose
     * declaring type contains the root element's name gets MIN_VALUE + 3000 + 500 - 500 =
     * MIN_VALUE + 3000.
     */
    private void registerByRelevance(CompletionProposal cproposal, String cproposalCompletion, String declaringType)
    {
        // Kinds not listed keep 0, which sorts after every listed kind that gets no penalty.
        Integer relevance = 0;

        // The higher the priority - the lower the relevance:
        switch (cproposal.getKind())
        {
            case CompletionProposal.FIELD_REF:
                relevance = Integer.MIN_VALUE + 3000;
                break;
            case CompletionProposal.LOCAL_VARIABLE_REF:
                relevance = Integer.MIN_VALUE + 1000;
                break;
            case CompletionProposal.METHOD_REF:
                relevance = Integer.MIN_VALUE + 4000;
                break;
            case CompletionProposal.TYPE_REF:
                // Type proposals are tiered by origin: the model's own package first, then the
                // engine package, then other com.xj.miremex packages, then everything else.
                if (modelPackageName != null && declaringType.contains(modelPackageName))
                {
                    relevance = Integer.MIN_VALUE + 12000;
                }
                else if (declaringType.contains("com.xj.miremex.engine"))
                {
                    relevance = Integer.MIN_VALUE + 13000;
                }
                else if (declaringType.contains("com.xj.miremex"))
                {
                    relevance = Integer.MIN_VALUE + 14000;
                }
                else
                {
                    relevance = Integer.MIN_VALUE + 20000;
                }
                break;
            case CompletionProposal.VARIABLE_DECLARATION:
                relevance = Integer.MIN_VALUE + 2000;
                break;
            default:
                break;
        }

        // Static members go later, static final ones even later
        int flags = cproposal.getFlags();
        // Example: a static final field gets MIN_VALUE + 3000 + 500 + 5000 = MIN_VALUE + 8500,
        // which still precedes every type tier.
        if (Flags.isStatic(flags))
        {
            relevance += 500;
            if (Flags.isFinal(flags))
            {
                relevance += 5000;
            }
        }

        // Members of a type whose signature contains the root element's name move 500 earlier,
        // cancelling the static step for a static non-final member.
        if (declaringType.contains(rootElement.getName()))
        {
            relevance -= 500;
        }

        // Penalises completions that start with '_' and members whose declaring type starts with
        // one of the listed prefixes. Adding MAX_VALUE to a key near MIN_VALUE wraps it to a
        // positive number just under its offset, so MIN_VALUE + 4000 becomes 3999 and sorts after
        // every unpenalised key.
        if ((cproposalCompletion.length() != 0) && (cproposalCompletion.charAt(0) == '_') || declaringType.startsWith("com.sun") || declaringType.startsWith("sun") ||
                declaringType.startsWith("org.omg") || declaringType.startsWith("org.apache") || declaringType.startsWith("org.dom4j"))
            relevance += Integer.MAX_VALUE;

        // A fresh wrapper is built per registration, through the same factory the scope mode uses.
        IJavaCompletionProposal javaProposal = createJavaCompletionProposal(cproposal);
        if (cproposal != null)
        {
            List<ICompletionProposal> proposals = proposalsByRelevance.get(relevance);
            if (proposals == null)
            {
                proposals = new ArrayList<ICompletionProposal>();
                proposalsByRelevance.put(relevance, proposals);
            }
            // The added proposal may be null; the comparator in getProposals puts nulls first and
            // the loop there then skips them.
            proposals.add(javaProposal);
        }
    }

    /**
     * Folds method overloads into one entry when overload mode is off and the caret is not after
     * '('. The first method with a given key is kept and recorded; each later one with the same
     * key is dropped, and the kept entry is relabeled so its parameter list reads "(...)".
     * Non-method kinds and proposals that are not AbstractJavaCompletionProposal are always kept.
     */
    private boolean shouldKeepProposal(CompletionProposal cproposal, IJavaCompletionProposal javaProposal, int kind)
    {
        if (javaProposal instanceof AbstractJavaCompletionProposal)
        {
            AbstractJavaCompletionProposal abstractProposal = (AbstractJavaCompletionProposal) javaProposal;
            if (kind == CompletionProposal.METHOD_REF && !CompletionConstants.isPrefEnabled("Overloaded methods proposal mode") && !afterOpenParen)
            {
                String displayString = abstractProposal.getDisplayString();
                // The key comes from the label and the static flag, so overloads that differ only
                // in parameters share one key.
                String key = buildOverloadKey(displayString, cproposal);
                AbstractJavaCompletionProposal registered = proposalsByKey.get(key);
                if (registered != null)
                {
                    // method with same name already registered
                    if (!displayString.contains("(...)"))
                    {
                        // Replaces the parenthesised span of the incoming label with "(...)":
                        // "foo(int a) : void - Bar" becomes "foo(...) : void - Bar". The incoming
                        // label is used, but the key guarantees its name, type and class match the
                        // kept entry.
                        String withoutParams =
                                displayString.replace(
                                        displayString.substring(displayString.indexOf("("), displayString.indexOf(")") + 1),
                                        "(...)");
                        // The folded label is restyled so the part after the last '-' keeps
                        // qualifier styling.
                        registered.setStyledDisplayString(toStyledString(withoutParams));
                        // A space trigger lets the folded entry be accepted by typing a space,
                        // after which the method proposal's apply may reopen assist in overload
                        // mode.
                        setSpaceTrigger(registered);
                    }
                    // Dropped in either case; only the first overload stays in the list.
                    return false;
                }
                // Recorded only on the first sighting, so the kept entry is always the earliest
                // overload.
                proposalsByKey.put(key, abstractProposal);
            }
        }
        return true;
    }

    /**
     * Styles everything from the last '-' to the end as qualifier text, such as the "- Bar" part
     * of "foo(...) : void - Bar"; with no '-' the string stays plain.
     */
    private StyledString toStyledString(String s)
    {
        StyledString styledString = new StyledString(s);
        int offset = styledString.getString().lastIndexOf("-");
        if (offset != -1)
        {
            styledString.setStyle(offset, styledString.getString().length() - offset, StyledString.QUALIFIER_STYLER);
        }
        return styledString;
    }

    private void setSpaceTrigger(AbstractJavaCompletionProposal methodProposal)
    {
        // Replaces any trigger characters the proposal had with a single space.
        methodProposal.setTriggerCharacters(new char[] {' '});
    }

    /**
     * Returns the key shared by all overloads of one method.
     */
    private String buildOverloadKey(String displayString, CompletionProposal proposal)
    {
        // Joins name, type, declaring class and static flag with '|', so a static and an instance
        // method that share a name, type and class stay separate entries.
        return new StringBuilder(String.valueOf(ProposalUtils.getMethodName(displayString))).append("|").append(
                ProposalUtils.getProposalType(displayString)).append("|").append(ProposalUtils.getProposalClass(displayString)).append("|").append(
                Flags.isStatic(proposal.getFlags())).toString();
    }

    /**
     * Shortens qualified type arguments in the label, first in the proposal's type part and then
     * in its class part. A label without '<' is left untouched, style included.
     */
    private void simplifyGenericDisplay(AbstractJavaCompletionProposal javaProposal)
    {
        String display = javaProposal.getDisplayString();
        if (display.contains("<"))
        {
            String type = ProposalUtils.getProposalType(display);
            if (type.contains("<"))
            {
                String generic = ProposalUtils.getGeneric(type);
                // String.replace swaps every occurrence of the generic text in the whole label,
                // not only inside the type part.
                display = display.replace(generic, ProposalUtils.removePackageDeclarationFromGeneric(generic));
            }
            // The class part is taken from the already updated label, so a generic shared with the
            // type part is found in its shortened form.
            String clazz = ProposalUtils.getProposalClass(display);
            if (clazz.contains("<"))
            {
                String generic = ProposalUtils.getGeneric(clazz);
                display = display.replace(generic, ProposalUtils.removePackageDeclarationFromGeneric(generic));
            }
            // Restyling keeps the qualifier styling that setting a plain string would lose.
            javaProposal.setStyledDisplayString(toStyledString(display));
        }
    }

    /**
     * Called after JDT has fed every candidate to accept. Relevance mode returns the buckets in
     * ascending key order, each bucket sorted case-insensitively by label. Scope mode adds custom
     * proposals from the provider, resolves the completion type and its supertypes, merges the
     * results of each ProposalScope, and hands them to ProposalPostProcessor.
     */
    public ICompletionProposal[] getProposals()
    {

        if (rootElement != null)
        {
            // Copying the keys into an array and sorting it puts the lowest relevance first, which
            // is why higher-priority kinds get lower numbers.
            Set<Integer> relevanceSet = new HashSet<Integer>(proposalsByRelevance.keySet());
            Integer[] relevances = relevanceSet.toArray(new Integer[relevanceSet.size()]);
            Arrays.sort(relevances);
            List<ICompletionProposal> allProposals = new ArrayList<ICompletionProposal>();
            for (Integer relevance : relevances)
            {
                List<ICompletionProposal> proposalsWithRelevance = proposalsByRelevance.get(relevance);
                if (proposalsWithRelevance != null)
                {
                    Collections.sort(proposalsWithRelevance, new Comparator<ICompletionProposal>()
                    {

                        public int compare(ICompletionProposal o1, ICompletionProposal o2)
                        {
                            // Nulls sort before any proposal and are then skipped by the loop
                            // below.
                            if (o1 == null)
                            {
                                return o2 == null ? 0 : -1;
                            }
                            if (o2 == null)
                            {
                                return 1;
                            }
                            return (o1.getDisplayString().compareToIgnoreCase(o2.getDisplayString()));
                        }

                    });
                    for (ICompletionProposal proposal : proposalsWithRelevance)
                    {
                        if (proposal != null)
                        {
                            allProposals.add(proposal);
                        }
                    }
                }
            }
            return allProposals.toArray(new ICompletionProposal[allProposals.size()]);
        }
        List<ProposalKeeper> customProposalKeepers = new LinkedList<ProposalKeeper>();
        if (elementClass != null)
        {
            // Custom proposals are gathered for each relevance the provider reports for the
            // element class, in the order it returns them.
            for (Integer priority : proposalsProvider.getRelevances(elementClass))
            {
                for (MireMexCompletionProposal miremexProposal : proposalsProvider.getProposals(replacementOffset, elementClass, propertyName, priority, filterText))
                {
                    if (miremexProposal != null)
                    {
                        customProposalKeepers.add(new ProposalKeeper(null, null, miremexProposal));
                    }
                }
            }
        }
        // Both results are stored in fields and passed to every scope filter below.
        completionType = resolveCompletionType();
        supertypes = findSupertypes(completionType);
        List<ProposalKeeper> filteredProposals = new ArrayList<ProposalKeeper>();
        // Each scope filters the full lists independently; a proposal already taken by an earlier
        // scope is not added again, so the order of ProposalScope.values() sets the final order.
        for (ProposalScope proposalScope : ProposalScope.values())
        {
            List<ProposalKeeper> filteredScopeProposals = proposalScope.filterProposals(collectedProposals,
                    customProposalKeepers, completionType, supertypes, modelElement.getModel());
            for (ProposalKeeper clientProposal : filteredScopeProposals)
            {
                if (!filteredProposals.contains(clientProposal))
                {
                    filteredProposals.add(clientProposal);
                }
            }
        }
        // Post-processing receives the merged list together with the element, the property and the
        // completion context.
        ProposalPostProcessor proposalPostProcessor = new ProposalPostProcessor(modelElement, propertyName, filteredProposals, getContext());
        proposalPostProcessor.apply();
        List<?> result = proposalPostProcessor.getResult();
        return result.toArray(new ICompletionProposal[result.size()]);
    }

    /**
     * Maps the JDT completion node to the type whose members are being completed: the declared
     * type of a qualified variable reference, the type named after the element or its container
     * for a bare name, or the receiver type of a member access. Other nodes, array-typed variables
     * and lookup failures give null.
     */
    private IType resolveCompletionType()
    {
        Object completeNode = ((InternalCompletionContext) getContext()).getCompletionNode();
        try
        {
            if (completeNode instanceof CompletionOnQualifiedNameReference)
            {
                CompletionOnQualifiedNameReference ref = (CompletionOnQualifiedNameReference) completeNode;
                if (ref.binding instanceof VariableBinding)
                {
                    VariableBinding b = (VariableBinding) ref.binding;
                    if (b.type instanceof ArrayBinding)
                    {
                        return null;
                    }
                    // Package and source name are joined with '.', so a variable of type
                    // java.util.List looks up "java.util.List".
                    String pakage = String.valueOf(b.type.getPackage().readableName());
                    String clazz = String.valueOf(b.type.sourceName());
                    return modelElement.getModel().getJavaProject().findType(pakage + "." + clazz);
                }
                return null;
            }
            if (completeNode instanceof CompletionOnSingleNameReference)
            {
                // A CustomExperiment is looked up by its own name; other elements use their
                // container's name unless they are containers themselves.
                if (element instanceof CustomExperiment)
                {
                    return getCompilationUnit().getType(element.getName());
                }
                AbstractContainerElement type = (AbstractContainerElement) (element instanceof AbstractContainerElement ? element :
                        ModelElementUtils.resolveContainer(element));
                return getCompilationUnit().getType(type.getName());
            }
            if (completeNode instanceof CompletionOnMemberAccess)
            {
                // compoundName holds the qualified name in parts; appending each part with a '.'
                // and dropping the final dot turns java, util, List into "java.util.List".
                ReferenceBinding actualReceiverType = (ReferenceBinding) ((CompletionOnMemberAccess) completeNode).actualReceiverType;
                StringBuffer sb = new StringBuffer();
                for (char[] c : actualReceiverType.compoundName)
                {
                    sb.append(c);
                    sb.append(".");
                }
                return modelElement.getModel().getJavaProject().findType(sb.substring(0, sb.length() - 1));
            }
            return null;
        }
        catch (JavaModelException e)
        {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Code completion: unable to define type", e);
            return null;
        }
    }

    /**
     * Empties only the relevance buckets; collectedProposals and proposalsByKey keep their
     * content.
     */
    public void clear()
    {
        proposalsByRelevance.clear();
    }

    @Override
    protected IJavaCompletionProposal createJavaCompletionProposal(CompletionProposal proposal)
    {
        // Four kinds go to builders that attach this collector's hover creator or apply logic;
        // every other kind uses the default factory.
        switch (proposal.getKind())
        {
            case CompletionProposal.FIELD_REF:
                return createFieldProposal(proposal);
            case CompletionProposal.TYPE_REF:
                return createTypeProposal(proposal);
            case CompletionProposal.METHOD_DECLARATION:
                return createOverrideProposal(proposal);
            case CompletionProposal.METHOD_REF:
                return createMethodProposal(proposal);

        }
        return super.createJavaCompletionProposal(proposal);
    }

    /**
     * Rebuilds the default field proposal with the same text, image, label and relevance, but with
     * the replacement length from getLength and the shared hover creator. Field info comes from
     * the element's Java project, or from the root's when no element is bound.
     */
    private IJavaCompletionProposal createFieldProposal(CompletionProposal proposal)
    {
        IJavaCompletionProposal javaProposal = super.createJavaCompletionProposal(proposal);
        if (javaProposal instanceof JavaCompletionProposal)
        {
            JavaCompletionProposal javadocProposal = (JavaCompletionProposal) javaProposal;
            String replacement = javadocProposal.getReplacementString();
            // Shadows the field of the same name; the collector's replacementOffset is not changed
            // here.
            int replacementOffset = proposal.getReplaceStart();
            int replacementLength = getLength(proposal);
            StyledString displayString = javadocProposal.getStyledDisplayString();
            Image image = javadocProposal.getImage();
            int relevance = javadocProposal.getRelevance();
            JavaCompletionProposal result = new JavaCompletionProposal(replacement, replacementOffset, replacementLength, image, displayString, relevance,
                    getContext().isInJavadoc(), getInvocationContext())
            {

                @Override
                public IInformationControlCreator getInformationControlCreator()
                {
                    return presenterControlCreator;
                }

            };
            IJavaProject javaProject = null;
            if (element == null)
            {
                javaProject = rootElement.getModel().getJavaProject();
            }
            else
            {
                javaProject = element.getModel().getJavaProject();
            }
            if (javaProject != null)
            {
                result.setProposalInfo(new FieldProposalInfo(javaProject, proposal));
            }
            // VAR_TRIGGER is the trigger set inherited from the superclass.
            result.setTriggerCharacters(VAR_TRIGGER);
            return result;
        }
        else
        {
            // Other proposal types fall back to a second default build.
            return super.createJavaCompletionProposal(proposal);
        }
    }

    /**
     * Builds an override-declaration proposal from the default one, keeping its label and image.
     * Parameter types are turned from signatures into readable names, so "I" becomes "int" and
     * "Ljava.lang.String;" becomes "java.lang.String". Returns null when the default is not an
     * override proposal.
     */
    private IJavaCompletionProposal createOverrideProposal(CompletionProposal proposal)
    {
        IJavaCompletionProposal javaProposal = super.createJavaCompletionProposal(proposal);
        if (javaProposal != null && javaProposal instanceof OverrideCompletionProposal)
        {
            OverrideCompletionProposal source = (OverrideCompletionProposal) javaProposal;
            String methodName = String.valueOf(proposal.getName());
            String signature = String.valueOf(proposal.getSignature());
            String[] parameterTypes = Signature.getParameterTypes(signature);
            for (int i = 0; i < parameterTypes.length; ++i)
            {
                parameterTypes[i] = Signature.toString(parameterTypes[i]);
            }
            int start = proposal.getReplaceStart();
            int length = getLength(proposal);
            IJavaProject javaProject = null;
            // Shadows the field; it holds the root when no element is bound.
            AbstractModelElement modelElement = null;
            if (element == null)
            {
                javaProject = rootElement.getModel().getJavaProject();
                modelElement = rootElement;
            }
            else
            {
                javaProject = element.getModel().getJavaProject();
                modelElement = element;
            }
            StyledString displayString = source.getStyledDisplayString();
            // The new proposal works on the compilation unit of the element's first Java resource.
            ICompilationUnit unit = modelElement.getJavaResource(0).getCompilationUnit();
            OverrideCompletionProposal methodProposal =
                    new OverrideCompletionProposal(javaProject, unit, methodName, parameterTypes, start, length, displayString, String.valueOf(proposal
                            .getCompletion()))
                    {

                        @Override
                        public void apply(IDocument document, char trigger, int offset)
                        {
                            try
                            {
                                ITextViewer viewer = getTextViewer();
                                ImportRewrite importRewrite = null;
                                if (fCompilationUnit != null)
                                {
                                    try
                                    {
                                        // updateReplacementString records the imports the stub
                                        // needs in importRewrite, which getAddedImports reads back
                                        // below.
                                        importRewrite = StubUtility.createImportRewrite(fCompilationUnit, true);
                                        updateReplacementString(document, trigger, offset, importRewrite);
                                    }
                                    catch (JavaModelException e1)
                                    {
                                        e1.printStackTrace();
                                    }
                                    catch (CoreException e1)
                                    {
                                        e1.printStackTrace();
                                    }
                                    catch (BadLocationException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                String[] addedImports = importRewrite.getAddedImports();
                                if (viewer instanceof JavaEditorSourceViewer)
                                {
                                    JavaEditorSourceViewer javaCodeViewer = (JavaEditorSourceViewer) viewer;
                                    javaCodeViewer.applyProposal(offset, getReplacementString(), addedImports,
                                            getReplacementLength());
                                }
                                else
                                {
                                    // A null proposal makes applyProposal build its import lines
                                    // from addedImports.
                                    applyProposal(this, null, document, viewer, addedImports);
                                }
                            }
                            catch (Exception e)
                            {
                                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Code completion: error while trying to apply method declaration proposal.", e);
                            }
                        }

                        @Override
                        public IInformationControlCreator getInformationControlCreator()
                        {
                            return presenterControlCreator;
                        }

                    };
            // The image, info and relevance are copied or computed because the new proposal is not
            // the one JDT built.
            methodProposal.setImage(source.getImage());
            methodProposal.setProposalInfo(new MethodProposalInfo(javaProject, proposal));
            methodProposal.setRelevance(computeRelevance(proposal));
            return methodProposal;
        }
        else
        {
            return null;
        }
    }

    /**
     * Type proposals stay lazy JDT proposals, with an apply that imports the type through the host
     * viewer.
     */
    private IJavaCompletionProposal createTypeProposal(CompletionProposal proposal)
    {
        LazyJavaTypeCompletionProposal typeProposal = new LazyJavaTypeCompletionProposal(proposal, getInvocationContext())
        {
            @Override
            public void apply(IDocument document, char trigger, int offset)
            {
                try
                {
                    ITextViewer viewer = getTextViewer();
                    if (viewer instanceof JavaEditorSourceViewer)
                    {
                        JavaEditorSourceViewer javaCodeViewer = (JavaEditorSourceViewer) viewer;
                        CompletionProposal cp = getProposal();
                        // Cuts the signature down to a dotted import name: start at the declaring
                        // package, drop type arguments, turn '$' into '.', stop at ';'. Example:
                        // "Ljava.util.Map$Entry<TK;TV;>;" with declaration "java.util" gives
                        // "java.util.Map.Entry".
                        String needle = String.valueOf(cp.getDeclarationSignature());
                        String typeName = String.valueOf(cp.getSignature());
                        int index = typeName.indexOf(needle);
                        if (index != -1)
                        {
                            typeName = typeName.substring(index);
                            index = typeName.indexOf('<');
                            if (index != -1)
                            {
                                typeName = typeName.substring(0, index);
                            }
                            typeName = typeName.replace("$", ".");
                            index = typeName.indexOf(';');
                            if (index != -1)
                            {
                                typeName = typeName.substring(0, index);
                            }
                        }
                        String[] additionalImports = new String[] {typeName};
                        // No import is requested when the name contains the edited class's name,
                        // as for its own nested types.
                        if (typeName.contains(javaCodeViewer.getJavaClass().getName()))
                        {
                            additionalImports = new String[0];
                        }
                        javaCodeViewer.applyProposal(offset, getReplacementString(), additionalImports, getReplacementLength());
                    }
                    else
                    {
                        // Passing the proposal and null imports makes applyProposal derive the
                        // import from the signature.
                        applyProposal(this, getProposal(), document, viewer, null);
                    }
                }
                catch (Exception e)
                {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Code completion: error while trying to apply type proposal.", e);
                }
            }

            public IInformationControlCreator getInformationControlCreator()
            {
                return presenterControlCreator;
            }
        };
        return typeProposal;
    }

    /**
     * Inserts a proposal's replacement text, keeping any qualifier before the last '.', then
     * appends missing import lines to the element's Import property through a workspace command.
     * Imports come from the proposal's signature when proposal is non-null and additionalImports
     * is null, or from the given names when proposal is null. With a ProjectionViewer every change
     * runs inside one compound undo change.
     */
    protected void applyProposal(AbstractJavaCompletionProposal ajcp, CompletionProposal proposal, IDocument document, ITextViewer viewer, String[] additionalImports)
    {
        IUndoManager undoManager = null;
        // Local shadow of the field that falls back to the root element in relevance mode.
        AbstractModelElement element = this.element != null ? this.element : rootElement;
        if (viewer instanceof ProjectionViewer)
            undoManager = ((ProjectionViewer) viewer).getUndoManager();
        if (undoManager != null)
            undoManager.beginCompoundChange();
        try
        {
        // Overwrites the collector's field with this proposal's offset.
        replacementOffset = ajcp.getReplacementOffset();
        try
        {
            // Example: replaced text "java.util.Ar" with replacement "ArrayList" keeps
            // "java.util." and writes "java.util.ArrayList".
            String invocation = document.get(replacementOffset, ajcp.getReplacementLength());
            String prefix = "";
            int index = invocation.lastIndexOf('.');
            if (index != -1)
            {
                prefix = invocation.substring(0, index + 1);
            }
            String completion = ajcp.getReplacementString();
            document.replace(replacementOffset, ajcp.getReplacementLength(), prefix + completion);
        }
        catch (BadLocationException e)
        {
            // A bad range is logged and the import step still runs.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Code completion: can not apply type proposal");
        }
        String simpleImport = "import ";
        String delimiter = viewer.getTextWidget().getLineDelimiter();
        String classPackage = "";
        StringBuilder fullImport = new StringBuilder();
        StringBuilder simpleImportBuilder = new StringBuilder();
        if (proposal != null)
        {
            // classPackage holds the declaration signature, so for declaration "java.util" the
            // wildcard line becomes "import java.util.*;".
            classPackage = String.valueOf(proposal.getDeclarationSignature());
            fullImport.append(simpleImport);
            fullImport.append(classPackage);
            fullImport.append(".*;");
            simpleImportBuilder.append(simpleImport);
            // Same signature trimming as the type proposal's apply, giving the name after "import
            // ".
            String typeName = String.valueOf(proposal.getSignature());
            int index = typeName.indexOf(classPackage);
            if (index != -1)
            {
                typeName = typeName.substring(index);
                index = typeName.indexOf('<');
                if (index != -1)
                {
                    typeName = typeName.substring(0, index);
                }
                typeName = typeName.replace("$", ".");
                index = typeName.indexOf(';');
                if (index != -1)
                {
                    typeName = typeName.substring(0, index);
                }
            }
            simpleImportBuilder.append(typeName);
            simpleImportBuilder.append(';');
        }
        if (additionalImports == null)
        {
            // With a proposal and no names, the single entry is the import line already built.
            additionalImports = new String[] {simpleImportBuilder.toString()};
        }
        StringBuilder additions = new StringBuilder();
        for (int i = 0; i < additionalImports.length; ++i)
        {
            // Given names are rebuilt per entry into a single import and its wildcard form:
            // "java.util.List" yields "import java.util.List;" and "import java.util.*;".
            if (proposal == null)
            {
                StringBuilder entryImportBuilder = new StringBuilder(simpleImport);
                String typeName = additionalImports[i];
                entryImportBuilder.append(typeName);
                entryImportBuilder.append(';');
                simpleImportBuilder = entryImportBuilder;
                fullImport = new StringBuilder(simpleImport);
                String[] nameParts = Pattern.compile(".", Pattern.LITERAL).split(typeName);
                for (int j = 0; j < (nameParts.length - 1); ++j)
                {
                    fullImport.append(nameParts[j]);
                    fullImport.append('.');
                }
                fullImport.append('*');
                fullImport.append(';');
            }
            String documentContent = document.get();
            // A line is skipped when the document already contains either form, when the type is
            // in the model's package, while editing the Import property, or for java.lang.
            boolean fulllImportExists = documentContent.contains(fullImport);
            boolean simpleImportExists = documentContent.contains(simpleImportBuilder);
            boolean isTheSamePackage = element.getModel().getJavaPackageName().equals(classPackage);
            boolean importsSection = propertyName.equals("Import");

            // java.lang needs no import
            boolean isJavaLangSpecialCase = fullImport.toString().equals("import java.lang.*;");

            if (!fulllImportExists && !simpleImportExists && !isTheSamePackage && !importsSection && !isJavaLangSpecialCase)
            {
                // Entries after the first are joined with the line delimiter. A skipped entry
                // adds no delimiter.
                if (additions.length() != 0)
                    additions.append(delimiter);

                additions.append(simpleImportBuilder);
            }
        }
        // Nothing is written when no line was added.
        if (!additions.toString().equals("") && !additions.toString().equals(delimiter))
        {
            IPropertySource ipropertysource = (IPropertySource) element.getAdapter(IPropertySource.class);
            String value = (String) ipropertysource.getPropertyValue("Import");
            // Existing Import text is kept, and the new lines follow a single delimiter.
            StringBuilder builder = new StringBuilder(value != null ? value : "");
            if (value != null && !value.equals(""))
            {
                builder.append(delimiter);
            }
            builder.append(additions);
            // The property change runs through the workspace command stack inside a transaction;
            // endTransaction sits in finally so a failing command does not leave the transaction
            // open.
            PropertyChangeCommand importChangeCommand = new PropertyChangeCommand(new StructuredSelection(element), "Import", builder.toString());
            final MiremexWorkspace anylogicworkspace = MiremexWorkspace.getWorkspace();
            anylogicworkspace.beginTransaction();
            try
            {
                MiremexWorkspace.getCommandStack().execute(importChangeCommand);
            }
            finally
            {
                anylogicworkspace.endTransaction();
            }
        }
        }
        finally
        {
            // Closes the compound change even when an exception escapes.
            if (undoManager != null)
                undoManager.endCompoundChange();
        }
    }

    /**
     * Method proposals get an apply that, when the inserted text has no "()" and the viewer is a
     * SourceViewer, reopens content assist with overload mode on so the next list shows only that
     * method's overloads; the mode is switched back off once the operation returns.
     */
    private IJavaCompletionProposal createMethodProposal(CompletionProposal proposal)
    {
        JavaMethodCompletionProposal methodProposal = new JavaMethodCompletionProposal(proposal, getInvocationContext())
        {

            @Override
            public void apply(IDocument document, char trigger, int offset)
            {
                super.apply(document, trigger, offset);
                if (sourceViewer != null && sourceViewer instanceof SourceViewer)
                {
                    SourceViewer codeViewer = (SourceViewer) sourceViewer;
                    // A method without parameters inserts "foo()", so nothing is reopened for it.
                    int closeParenIndex = getReplacementString().indexOf("()");
                    if (closeParenIndex == -1)
                    {
                        CompletionConstants.putPref("Overloaded methods proposal mode", true);
                        codeViewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
                        CompletionConstants.putPref("Overloaded methods proposal mode", false);
                    }
                }
            }

            @Override
            public Object getAdditionalProposalInfo(IProgressMonitor monitor)
            {
                // A folded entry shows a fixed overload message instead of the Javadoc of one
                // overload.
                if (getDisplayString().contains("(...)"))
                {
                    String fullInfo = UiMessages.overloadedMethodsInfo;
                    StringBuffer buf = new StringBuffer();
                    HTMLPrinter.insertPageProlog(buf, 0, getCSSStyles());
                    buf.append(fullInfo);
                    HTMLPrinter.addPageEpilog(buf);
                    return new JavadocBrowserInformationControlInput(null, getJavaElement(), buf.toString(), 0);
                }
                return super.getAdditionalProposalInfo(monitor);
            }

            public IInformationControlCreator getInformationControlCreator()
            {
                return presenterControlCreator;
            }
        };
        // Uses the same length rule as the field and override proposals.
        methodProposal.setReplacementLength(getLength(proposal));
        return methodProposal;
    }

    // checks whether the caret stands right after an opening parenthesis at the end of its line
    private boolean isCaretAfterOpenParen()
    {
        // Reads the widget's caret and line text rather than the document.
        StyledText text = sourceViewer.getTextWidget();
        int caretOffset = text.getCaretOffset();
        int lineIndex = text.getLineAtOffset(caretOffset);
        String line = text.getLine(lineIndex);
        int relativeCaretOffset = caretOffset - text.getOffsetAtLine(lineIndex);
        // A caret at the start of the document or of a line returns false before the index below
        // could become -1.
        if (caretOffset == 0 || relativeCaretOffset <= 0)
        {
            return false;
        }
        char[] lineCharArray = line.toCharArray();
        String preCursorSymbol = String.valueOf(lineCharArray[relativeCaretOffset - 1]);
        // True only when '(' is the last character of the line and the caret sits right after it:
        // "foo(" with the caret at column 4 passes, while "foo()" with the caret at column 4 does
        // not.
        if (relativeCaretOffset == lineCharArray.length && "(".equals(preCursorSymbol))
        {
            return true;
        }
        return false;
    }

}
