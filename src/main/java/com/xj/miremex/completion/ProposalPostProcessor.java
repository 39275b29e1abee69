/*
 * Reorders a list of completion keepers in place so that chosen Java proposals come first and some
 * come last, then turns the list into UI proposals. apply() makes one pass that puts each
 * Java-backed keeper into buckets by name, flags, display string, expected type and model links.
 * It then moves the buckets in a fixed order and drops static proposals that repeat an enum value.
 * The list given to the constructor is the one changed, so getResult() shows the new order only
 * after apply() has run.
 */
package com.xj.miremex.completion;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.engine.MireMexCustomProposalPriority;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IModelElement;
import com.xj.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.xj.miremex.objectmodel.elements.graphical.connections.Link;
import com.xj.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.xj.miremex.util.CollectionUtils;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.CompletionContext;
import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.NamedMember;
import org.eclipse.jdt.internal.core.SourceField;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class ProposalPostProcessor {

  /**
   * element and editorType are read only by hasLinkFrom to find the dynamic variable being edited.
   */
  private final AbstractModelElement element;
  private final String               editorType;
  /**
   * Supplies the expected type signatures used by matchesExpectedTypes.
   */
  private final CompletionContext    context;

  /**
   * The caller's list, which apply() mutates in place rather than copying.
   */
  private List< ProposalKeeper >     proposals;

  public ProposalPostProcessor( final AbstractModelElement element, final String editorType, final List< ProposalKeeper > proposals, final CompletionContext context )
  {
    super();
    this.element = element;
    this.editorType = editorType;
    this.proposals = proposals;
    this.context = context;
  }

  public void apply()
  {
    // A keeper may land in several buckets. The moves below run one after another, so a later move
    // decides its final place.
    List< ProposalKeeper > needFirst = new ArrayList< ProposalKeeper >();
    List< ProposalKeeper > needLast = new ArrayList< ProposalKeeper >();
    List< ProposalKeeper > removeEnumCounterparts = new ArrayList< ProposalKeeper >();
    List< ProposalKeeper > objectMethods = new ArrayList< ProposalKeeper >();
    List< ProposalKeeper > expectedType = new ArrayList< ProposalKeeper >();
    // Index of the first proposal whose display string names Object as its class, or null until
    // one is seen.
    Integer objectStartIndex = null;

    for ( int i = 0; i < proposals.size(); i++ )
    {
      ProposalKeeper keeper = proposals.get( i );

      // Keepers that carry an MireMex proposal are never moved by the name rules; they keep their
      // place unless another step shifts them.
      if ( keeper.getMireMexProposal() != null )
      {
        continue;
      }

      // Keepers without a name match no rule and only shift as others are moved around them.
      if ( keeper.getProposal().getName() == null )
      {
        continue;
      }

      String name = String.valueOf( keeper.getProposal().getName() );

      if ( name.equals( "icon" ) || name.equals( "presentation" ) || name.startsWith( "_" ) )
      {
        needLast.add( keeper );
      }

      // Enum constants, names of model elements linked into the edited variable, and fields
      // carrying the custom priority annotation are promoted.
      if ( Flags.isEnum( keeper.getProposal().getFlags() ) //
          || hasLinkFrom( name ) //
          || hasCustomPriorityAnnotation( keeper ) )
      {
        needFirst.add( keeper );
      }

      // Removal waits until the end of apply(), because removing while walking by index i would
      // skip the next entry.
      if ( hasEnumCounterpart( keeper ) )
      {
        removeEnumCounterparts.add( keeper );
      }

      if ( isObjectMethodProposal( keeper ) )
      {
        objectMethods.add( keeper );
      }

      if ( objectStartIndex == null && isObjectClassProposal( keeper ) )
      {
        objectStartIndex = i;
      }

      if ( isArrayLengthProposal( keeper ) )
      {
        needFirst.add( keeper );
      }

      if ( matchesExpectedTypes( keeper ) )
      {
        expectedType.add( keeper );
      }
    }

    // Object methods redeclared by other classes are moved next to Object's own proposals.
    // Example: Object's block starts at index 10 and three such keepers sit before it. After
    // removal the block starts at 7, and 10 - 3 = 7 puts them just ahead of it. With no Object
    // proposal they go to index 0.
    if ( objectMethods.size() > 0 )
    {
      if ( objectStartIndex == null )
      {
        objectStartIndex = 0;
      }

      proposals.removeAll( objectMethods );
      int index = objectStartIndex - objectMethods.size();
      if ( index < 0 )
      {
        index = 0;
      }
      proposals.addAll( index, objectMethods );
    }

    ProposalKeeperComparator comparator = new ProposalKeeperComparator();

    // Expected-type matches go to the front sorted. needFirst is then inserted ahead of them,
    // giving the order needFirst, expected type, the rest, needLast.
    Collections.sort( expectedType, comparator );
    proposals.removeAll( expectedType );
    proposals.addAll( 0, expectedType );

    Collections.sort( needLast, comparator );
    Collections.sort( needFirst, comparator );
    proposals.removeAll( needFirst );
    proposals.removeAll( needLast );
    proposals.addAll( 0, needFirst );
    proposals.addAll( proposals.size(), needLast );

    proposals.removeAll( removeEnumCounterparts );
  }

  /**
   * Only one-character proposal signatures are compared, and only when the context has a single
   * expected type or its first expected signature is one character long. Static members never
   * count. Because containsAll runs on char lists, every char of an expected signature must equal
   * the proposal's one char. For example, proposal "I" against expected "I" gives true.
   */
  private boolean matchesExpectedTypes( ProposalKeeper keeper )
  {
    // Either signature being null means there is nothing to compare.
    if ( context.getExpectedTypesSignatures() == null || keeper.getProposal().getSignature() == null )
    {
      return false;
    }

    if ( keeper.getProposal().getSignature().length == 1 //
        && ( context.getExpectedTypesSignatures().length == 1 || context.getExpectedTypesSignatures()[ 0 ].length == 1 ) )
    {
      if ( Flags.isStatic( keeper.getProposal().getFlags() ) )
      {
        return false;
      }

      Collection< ? > signature = CollectionUtils.toList( keeper.getProposal().getSignature() );
      for ( char[] expected : context.getExpectedTypesSignatures() )
      {
        if ( signature.containsAll( CollectionUtils.toList( expected ) ) )
        {
          return true;
        }
      }

      return false;
    }
    else
    {
      return false;
    }
  }

  /**
   * For a display string such as "length : int - String[]", getFieldName yields "length" and
   * getProposalClass yields "String[]", so the result is true. Any field named length whose class
   * part contains "[]" qualifies.
   */
  private boolean isArrayLengthProposal( ProposalKeeper keeper )
  {
    String displayStringWithType = keeper.getJavaProposal().getDisplayString();
    String field = ProposalUtils.getFieldName( displayStringWithType );
    String type = ProposalUtils.getProposalClass( displayStringWithType );

    if ( field.equals( "length" ) && type.contains( "[]" ) )
    {
      return true;
    }
    return false;
  }

  /**
   * Each keeper gives its MireMex proposal when it has one, and otherwise its Java proposal.
   */
  public List< ICompletionProposal > getResult()
  {
    List< ICompletionProposal > result = new ArrayList< ICompletionProposal >();
    for ( ProposalKeeper keeper : proposals )
    {
      result.add( keeper.getMireMexProposal() == null ? keeper.getJavaProposal() : keeper.getMireMexProposal() );
    }
    return result;
  }

  /**
   * True for a method named like one of Object's methods whose display string names a class other
   * than Object, such as a toString declared by another type. If the string has no "-",
   * getProposalClass returns the whole string, which is then compared.
   */
  private boolean isObjectMethodProposal( ProposalKeeper keeper )
  {
    String displayingStringWithReturnType = keeper.getJavaProposal().getDisplayString();
    String ownerClass = ProposalUtils.getProposalClass( displayingStringWithReturnType );
    String method = ProposalUtils.getMethodName( displayingStringWithReturnType );

    if ( !ownerClass.equals( "Object" ) )
    {
      if ( ProposalUtils.isObjectMethodName( method ) )
      {
        return true;
      }
    }

    return false;
  }

  private boolean isObjectClassProposal( ProposalKeeper keeper )
  {
    String displayStringWithType = keeper.getJavaProposal().getDisplayString();
    String ownerClass = ProposalUtils.getProposalClass( displayStringWithType );

    return ownerClass.equals( "Object" );
  }

  /**
   * True only when the edited element is a DynamicVariable in its Formula or Expression editor, or
   * a child of one in the Item Expression editor. A Link must also enter that variable from a
   * model element whose name equals the proposal name. Other connection kinds and
   * non-IModelElement sources are ignored.
   */
  private boolean hasLinkFrom( String proposalName )
  {
    boolean isDynamicVariableExpressionEditor = element instanceof DynamicVariable //
        && ( editorType.equals( "Formula" ) || editorType.equals( "Expression" ) );

    boolean isNormalDynamicVariableExpressionEditor = element.getParent() instanceof DynamicVariable //
        && editorType.equals( "Item Expression" );

    if ( isDynamicVariableExpressionEditor || isNormalDynamicVariableExpressionEditor )
    {
      // Picks the variable itself or its parent, according to which of the two tests passed.
      DynamicVariable var = (DynamicVariable) ( isDynamicVariableExpressionEditor ? element : element.getParent() );
      for ( IConnection connection : var.getIncomingConnections() )
      {
        if ( connection instanceof Link )
        {
          if ( connection.getSource() instanceof IModelElement )
          {
            IModelElement connectionSource = (IModelElement) connection.getSource();
            if ( connectionSource.getName().equals( proposalName ) )
            {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * A static, non-enum proposal has a counterpart when an enum proposal's completion, cut after
   * its first ".", equals this completion. Example: "Color.RED" trims to "RED", matching a static
   * field completing "RED". With no "." indexOf gives -1, so the whole completion is compared.
   * Each call scans the full list.
   */
  private boolean hasEnumCounterpart( ProposalKeeper keeper )
  {
    CompletionProposal proposal = keeper.getProposal();
    if ( Flags.isStatic( proposal.getFlags() ) && !Flags.isEnum( proposal.getFlags() ) )
    {
      String completionName = String.valueOf( proposal.getCompletion() );
      for ( ProposalKeeper another : proposals )
      {
        // Keepers backed by a MireMex proposal are never used as the enum side.
        if ( another.getMireMexProposal() != null )
        {
          continue;
        }

        CompletionProposal anotherProposal = another.getProposal();
        String anotherCompletionName = String.valueOf( anotherProposal.getCompletion() );
        if ( Flags.isEnum( anotherProposal.getFlags() ) )
        {
          String anotherJustName = anotherCompletionName.substring( anotherCompletionName.indexOf( "." ) + 1, anotherCompletionName.length() );
          if ( anotherJustName.equals( completionName ) )
          {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Only source fields are checked. The annotation's first member value must equal
   * FULLY_QUALIFIED_STATIC_ELEMENT. If there is no member pair, the proposal is not promoted.
   */
  private boolean hasCustomPriorityAnnotation( ProposalKeeper keeper )
  {
    IJavaElement javaElement = keeper.getJavaProposal().getJavaElement();
    if ( javaElement instanceof SourceField )
    {
      try
      {
        for ( IAnnotation annotation : ((NamedMember)javaElement).getAnnotations() )
        {
          // contains on the simple name accepts both simple and qualified annotation references.
          if ( annotation.getElementName().contains( MireMexCustomProposalPriority.class.getSimpleName() ) )
          {
            if ( annotation.getMemberValuePairs().length == 0 )
            {
              continue;
            }
            Object elementClass = annotation.getMemberValuePairs()[ 0 ].getValue();
            if ( MireMexCustomProposalPriority.FULLY_QUALIFIED_STATIC_ELEMENT.equals( elementClass ) )
            {
              return true;
            }
          }
        }
      }
      catch ( JavaModelException e )
      {
        // A Java model failure is logged and the field is treated as not promoted.
        ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), "Code completion: Error while trying to obtain member annotations for custom proposal.", e );
      }
    }

    return false;
  }

}
