/*
 * Defines the categories that completion proposals are split into: each constant decides
 * membership in matches() and builds its ordered slice in filterProposals(). The default
 * filterProposals keeps matching keepers once per display string and sorts them with
 * ProposalKeeperComparator. FIELDS_AND_METHODS_OF_PARENT replaces it with a layout by type
 * hierarchy and by the integer in a MireMexCustomProposalPriority annotation.
 * CURRENT_MODEL_CLASSES replaces it with a lookup in the model's Java and active object classes.
 * Membership alone does not make the categories disjoint; for example, OTHER_CLASSES accepts every
 * keeper.
 */
package com.xj.miremex.completion;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.engine.MireMexCustomProposalPriority;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.internal.core.NamedMember;

enum ProposalScope
{
  LOCAL_VARIABLES_AND_METHOD_ARGUMENTS
  {
    @Override
    boolean matches( ProposalKeeper keeper, IType ownerClass, Model model )
    {
      if ( keeper.getProposal().getKind() == CompletionProposal.LOCAL_VARIABLE_REF )
      {
        return true;
      }
      
      return false;
    }
  },
  
  /**
   * Instance fields whose enclosing type's simple name equals ownerClass's name. Static fields are
   * left to STATIC_FIELDS. Comparing names alone does not tell apart same-named types in different
   * packages.
   */
  FIELDS_OF_CURRENT_AGENT
  {
    @Override
    boolean matches( ProposalKeeper keeper, IType ownerClass, Model model )
    {
      if ( ownerClass == null )
      {
        return false;
      }

      if ( keeper.getProposal().getKind() == CompletionProposal.FIELD_REF )
      {
        if ( !Flags.isStatic( keeper.getProposal().getFlags() ) )
        {
          String ownerName = super.ownerTypeName( keeper.getJavaProposal().getJavaElement() );
          return ownerName.equals( ownerClass.getElementName() );
        }
      }

      return false;
    }
  },
  
  /**
   * Orders instance members along parentTypes. The final list holds the owner's own methods
   * (non-engine owners), the types grouped by terminal names, positive-priority members placed
   * ahead of those groups, lower priorities after them, and the last parent type's methods at the
   * end.
   */
  FIELDS_AND_METHODS_OF_PARENT
  {
    @Override
    List< ProposalKeeper > filterProposals( List< ProposalKeeper > proposals, List< ProposalKeeper > alreadyHandled, IType ownerClass, IType[] parentTypes, Model model )
    {
      if ( ownerClass == null || parentTypes == null )
      {
        return new ArrayList< ProposalKeeper >();
      }

      // Keys are type simple names in insertion order. Each value holds that type's unprioritised
      // fields, then its methods.
      LinkedHashMap< String, List< ProposalKeeper > > firstParentFields = new LinkedHashMap< String, List< ProposalKeeper > >();
      // reverseOrder makes iteration run from the highest priority down, which flattenByPriority
      // depends on.
      TreeMap< Integer, List< ProposalKeeper > > nextParentsFields = new TreeMap< Integer, List< ProposalKeeper > >( Collections.reverseOrder() );
      List< ProposalKeeper > internalModelHandled = new ArrayList< ProposalKeeper >();

      collectInherited( internalModelHandled, proposals, firstParentFields, nextParentsFields, parentTypes, ownerClass, alreadyHandled );

      // The last parent type is skipped here and appended alone by collectLastType, with no fields
      // and no priority buckets.
      for ( int i = 0; i < parentTypes.length - 1; i++ )
      {
        collectForType( proposals, parentTypes, parentTypes[ i ], firstParentFields, nextParentsFields );
      }
      List< ProposalKeeper > result = new ArrayList< ProposalKeeper >();
      flattenByTerminal( firstParentFields, result );
      flattenByPriority( result, nextParentsFields );

      result.addAll( collectLastType( ownerClass, proposals, parentTypes ) );
      // The owner's own methods and alreadyHandled end up first, ahead of every parent group.
      result.addAll( 0, internalModelHandled );

      return result;
    }

    private void collectInherited( List< ProposalKeeper > internalModelHandled, List< ProposalKeeper > proposals, LinkedHashMap< String, List< ProposalKeeper > > firstParentFields,
                                   TreeMap< Integer, List< ProposalKeeper > > nextParentsFields, IType[] parentTypes, IType ownerClass, List< ProposalKeeper > alreadyHandled )
    {
      // A JDT type key uses "/" separators, so this tests whether the owner lies in the engine
      // package tree.
      String typeKey = ownerClass.getKey();
      if ( !typeKey.contains( "com/xj/miremex/engine" ) )
      {
        // For a non-engine owner, its own instance methods and alreadyHandled are sorted together.
        // alreadyHandled is added without the display-string check, so entries shared by the two
        // lists stay twice.
        for ( ProposalKeeper proposal : proposals )
        {
          if ( matches( proposal, ownerClass, null ) )
          {
            super.addUnique(internalModelHandled, proposal );
          }
        }
        internalModelHandled.addAll( alreadyHandled );
        Collections.sort( internalModelHandled, new ProposalKeeperComparator() );
        return;
      }
      else
      {
        // An engine owner is grouped like any parent type instead.
        collectForType( proposals, parentTypes, ownerClass, firstParentFields, nextParentsFields );
      }
    }
    
    private void collectForType( List< ProposalKeeper > proposals, IType[] parentTypes, IType type, Map< String, List< ProposalKeeper >> firstParentFields, Map< Integer, List< ProposalKeeper >> nextParentsFields )
    {
      // Each priority bucket of this type is sorted before the merge. A merged bucket therefore
      // holds one sorted run per type, in the order the types were processed.
      Map< Integer, List< ProposalKeeper > > stepInside = new HashMap< Integer, List< ProposalKeeper > >();
      groupByType( firstParentFields, stepInside, type, proposals, parentTypes, true );
      for ( List< ProposalKeeper > firstParentProposals : stepInside.values() )
      {
        Collections.sort( firstParentProposals, new ProposalKeeperComparator() );
      }
      mergeGroups( nextParentsFields, stepInside );
    }

    // Lists accumulate until a key in ProposalConstants.terminalSet closes the run. The whole run
    // is then sorted together and flushed. Example: with keys A, B (terminal), C, the lists of A
    // and B are merged and sorted, and C follows as it was.
    private void flattenByTerminal( Map< String, List< ProposalKeeper > > source, List< ProposalKeeper > result )
    {
      List< ProposalKeeper > group = new ArrayList< ProposalKeeper >();
      for ( Map.Entry< String, List< ProposalKeeper > > parent : source.entrySet() )
      {
        group.addAll( parent.getValue() );
        if ( ProposalConstants.terminalSet.contains( parent.getKey() ) )
        {
          Collections.sort( group, new ProposalKeeperComparator() );
          result.addAll( group );
          group.clear();
        }
      }
      result.addAll( group );
    }

    private List< ProposalKeeper > collectLastType( IType ownerClass, List< ProposalKeeper > allProposals, IType[] parentTypes )
    {
      LinkedHashMap< String, List< ProposalKeeper > > target = new LinkedHashMap< String, List< ProposalKeeper > >();
      // The null priority map sends every entry to the plain list, and false leaves fields out.
      // The fresh map holds only this type's entry, which iterator().next() returns.
      groupByType( target, null, parentTypes[ parentTypes.length - 1 ], allProposals, parentTypes, false );

      return target.values().iterator().next();
    }

    // Positive priorities are inserted near the front at the running offset, and zero or negative
    // ones are appended. The offset grows by the size of each group inserted.
    private void flattenByPriority( List< ProposalKeeper > target, Map< Integer, List< ProposalKeeper > > nextParentsFields )
    {
      // Example with keys 5, 2, 0, -1 in that order: group 5 goes to index 0 and group 2 right
      // after it, both ahead of the existing entries. Groups 0 and -1 are appended at the end.
      int start = 0;
      for ( Map.Entry< Integer, List< ProposalKeeper > > parent : nextParentsFields.entrySet() )
      {
        if ( parent.getKey() <= 0 )
        {
          target.addAll( parent.getValue() );
        }
        if ( parent.getKey() > 0 )
        {
          List< ProposalKeeper > firstLevel = parent.getValue();
          target.addAll( start, firstLevel );
          start += firstLevel.size();
        }
      }
    }
    // Fields are gathered only when addCurrentOwnedFields is set, while methods always are. put
    // replaces any list stored earlier under the same simple name, and the LinkedHashMap keeps
    // that key's first position.
    private void groupByType( Map< String, List< ProposalKeeper > > firstParentFields, final Map< Integer, List< ProposalKeeper > > firstLevelProposalsGroup, final IType type, final List< ProposalKeeper > proposals,
                              final IType[] parentTypes, boolean addCurrentOwnedFields )
    {
      List< ProposalKeeper > firstFieldsLevel = new ArrayList< ProposalKeeper >();
      List< ProposalKeeper > firstMethodsLevel = new ArrayList< ProposalKeeper >();

      for ( ProposalKeeper proposal : proposals )
      {
        if ( addCurrentOwnedFields && FIELDS_OF_CURRENT_AGENT.matches( proposal, type, null ) )
        {
          addByPriority( proposal, firstFieldsLevel, firstLevelProposalsGroup, parentTypes );
        }
        if ( matches( proposal, type, null ) )
        {
          addByPriority( proposal, firstMethodsLevel, firstLevelProposalsGroup, parentTypes );
        }
      }
      ProposalKeeperComparator comparator = new ProposalKeeperComparator();
      Collections.sort( firstFieldsLevel, comparator );
      Collections.sort( firstMethodsLevel, comparator );
      firstFieldsLevel.addAll( firstMethodsLevel );
      firstParentFields.put( type.getElementName(), firstFieldsLevel );      
    }

    // Appends each bucket of the second map to the same-priority bucket of the first, creating it
    // when missing. Entries already there stay in front.
    private void mergeGroups( Map< Integer, List< ProposalKeeper > > firstLevelProposalsGroup, Map< Integer, List< ProposalKeeper > > firstLevelProposals )
    {
      for ( Map.Entry< Integer, List< ProposalKeeper > > parent : firstLevelProposals.entrySet() )
      {
        List< ProposalKeeper > keepers = firstLevelProposalsGroup.get( parent.getKey() );
        if ( keepers == null )
        {
          keepers = new ArrayList< ProposalKeeper >();
          firstLevelProposalsGroup.put( parent.getKey(), keepers );
        }
        keepers.addAll( parent.getValue() );
      }
    }

    // The priority is the first member value cast to Integer. A missing member pair raises
    // ArrayIndexOutOfBoundsException and a model failure raises JavaModelException. Both send the
    // keeper to the plain list, like an unannotated one.
    private void addByPriority( ProposalKeeper proposal, List< ProposalKeeper > target, Map< Integer, List< ProposalKeeper > > targetPriority, IType[] parentTypes )
    {
      IAnnotation firstLevelPrioritisation = findPriorityAnnotation( proposal, parentTypes );
      if ( firstLevelPrioritisation == null || targetPriority == null )
      {
        super.addUnique( target, proposal );
        return;
      }
      try
      {
        Integer priority = (Integer)firstLevelPrioritisation.getMemberValuePairs()[ 0 ].getValue();
        List< ProposalKeeper > priotities = targetPriority.get( priority );
        if ( priotities == null )
        {
          priotities = new ArrayList< ProposalKeeper >();
          targetPriority.put( priority, priotities );
        }
        super.addUnique( priotities, proposal );
      }
      catch ( JavaModelException | ArrayIndexOutOfBoundsException e )
      {
        super.addUnique( target, proposal );
      }
    }

    // The element's own annotations are checked first. For a method, the same name and parameter
    // types are then looked up in each parent type in array order. An override without the
    // annotation thus takes it from the first parent that declares it. Other elements give null
    // when unannotated.
    private IAnnotation findPriorityAnnotation( ProposalKeeper keeper, IType[] parentTypes )
    {
      IJavaElement javaElement = keeper.getJavaProposal().getJavaElement();
      if ( javaElement instanceof NamedMember )
      {
        try
        {
          for ( IAnnotation annotation : ( (NamedMember)javaElement ).getAnnotations() )
          {
            if ( annotation.getElementName().contains( MireMexCustomProposalPriority.class.getSimpleName() ) )
            {
              return annotation;
            }
          }
        }
        catch ( JavaModelException e )
        {
          ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), "Code completion: Error while trying to obtain member annotations for custom proposal.", e );
        }
      }

      if ( javaElement instanceof IMethod )
      {
        String[] paramTypes = ( (IMethod)javaElement ).getParameterTypes();
        String methodName = javaElement.getElementName();

        for ( IType type : parentTypes )
        {
          // getMethod returns a handle whether or not the method exists, so exists() guards the
          // annotation read.
          IMethod method = type.getMethod( methodName, paramTypes );
          if ( method.exists() )
          {
            try
            {
              for ( IAnnotation annotation : method.getAnnotations() )
              {
                if ( annotation.getElementName().contains( MireMexCustomProposalPriority.class.getSimpleName() ) )
                {
                  return annotation;
                }
              }
            }
            catch ( JavaModelException e )
            {
              ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), "Code completion: Error while trying to obtain member annotations for custom proposal.", e );
            }
          }
        }

        return null;
      }
      return null;
    }

    // Non-static method references whose enclosing type's simple name equals ownerClass's. Every
    // caller in this constant passes a non-null type.
    @Override
    boolean matches( ProposalKeeper keeper, IType ownerClass, Model model )
    {
      if ( keeper.getProposal().getKind() == CompletionProposal.METHOD_REF )
      {
        if ( !Flags.isStatic( keeper.getProposal().getFlags() ) )
        {
          String ownerName = super.ownerTypeName( keeper.getJavaProposal().getJavaElement() );
          return ownerName.equals( ownerClass.getElementName() );
        }
      }

      return false;
    }
  },
  
  /**
   * Every static method reference, whatever type declares it.
   */
  STATIC_METHODS
  {
    @Override
    boolean matches( ProposalKeeper keeper, IType ownerClass, Model model )
    {
      if ( keeper.getProposal().getKind() == CompletionProposal.METHOD_REF )
      {
        if ( Flags.isStatic( keeper.getProposal().getFlags() ) )
        {
          return true;
        }
      }
      return false;
    }
  },
  
  /**
   * Every static field reference, whatever type declares it.
   */
  STATIC_FIELDS
  {
    @Override
    boolean matches( ProposalKeeper keeper, IType ownerClass, Model model )
    {
      if ( keeper.getProposal().getKind() == CompletionProposal.FIELD_REF )
      {
        if ( Flags.isStatic( keeper.getProposal().getFlags() ) )
        {
          return true;
        }
      }
      return false;
    }
  },
  
  /**
   * Membership here comes from the model rather than from matches(), which always returns false,
   * so the default filter would return nothing for this constant. model must be non-null.
   */
  CURRENT_MODEL_CLASSES
  {
    @Override
    List< ProposalKeeper > filterProposals( List< ProposalKeeper > proposals, List< ProposalKeeper > alreadyHandled, IType ownerClass, IType[] parentTypes, Model model )
    {
      List< ProposalKeeper > result = new ArrayList< ProposalKeeper >();
      Collection< ? extends AbstractModelElement > javaClasses = model.getJavaClasses();
      Collection< ? extends AbstractModelElement > activeObjectClasses = model.getActiveObjectClasses();
      for ( ProposalKeeper proposal : proposals )
      {
        // A keeper found in both collections is kept once through addUnique.
        if ( isInModelClasses( proposal, javaClasses ) )
        {
          super.addUnique( result, proposal );
        }
        if ( isInModelClasses( proposal, activeObjectClasses ) )
        {
          super.addUnique( result, proposal );
        }
      }
      Collections.sort( result, new ProposalKeeperComparator() );
      return result;
    }

    private boolean isInModelClasses( ProposalKeeper proposal, Collection< ? extends AbstractModelElement > classesOfInterest )
    {
      IJavaElement javaElement = proposal.getJavaProposal().getJavaElement();
      if ( javaElement != null )
      {
        // getAncestor(TYPE) returns the element itself when it is a type, so a type proposal is
        // matched by its own name.
        IType ownerClass = (IType)javaElement.getAncestor( IJavaElement.TYPE );
        if ( ownerClass != null )
        {
          String containingClassName = super.ownerTypeName( ownerClass );
          for ( AbstractModelElement javaClass : classesOfInterest )
          {
            if ( containingClassName.equals( javaClass.getName() ) )
            {
              return true;
            }
          }
        }
      }
      return false;
    }
  
    @Override
    boolean matches( ProposalKeeper keeper, IType ownerClass, Model model )
    {
      return false;
    }
  },
  
  /**
   * A substring test on the declaration signature, so anything under the engine package goes to
   * ENGINE_CLASSES rather than here.
   */
  OTHER_MIREMEX_CLASSES
  {
    @Override
    boolean matches( ProposalKeeper keeper, IType ownerClass, Model model )
    {
      char[] declarationSignature = keeper.getProposal().getDeclarationSignature();
      if ( declarationSignature == null )
      {
        return false;
      }
      String signature = String.valueOf( declarationSignature );
      if ( signature.contains( "com.xj.miremex" ) && !signature.contains( "com.xj.miremex.engine" ) )
      {
        return true;
      }
      return false;
    }
    
  },
  
  ENGINE_CLASSES
  {
    @Override
    boolean matches( ProposalKeeper keeper, IType ownerClass, Model model )
    {
      char[] declarationSignature = keeper.getProposal().getDeclarationSignature();
      if ( declarationSignature == null )
      {
        return false;
      }
      String signature = String.valueOf( declarationSignature );
      if ( signature.contains( "com.xj.miremex.engine" ) )
      {
        return true;
      }
      return false;
    }
    
  },
  
  /**
   * Example: "Ljava.util.List;" becomes "java.util.List", which starts with "java", so the result
   * is false. A null declaration signature never matches.
   */
  NOT_JDK_CLASSES
  {
    @Override
    boolean matches( ProposalKeeper keeper, IType ownerClass, Model model )
    {
      char[] declarationSignature = keeper.getProposal().getDeclarationSignature();
      if ( declarationSignature == null )
      {
        return false;
      }
      String signature = String.valueOf( declarationSignature );
      // A type's declaration signature is its package name, which is no type signature.
      if ( signature.endsWith( ";" ) )
        signature = Signature.toString( signature );
      if ( !signature.startsWith( "java" ) 
          && !signature.startsWith( "javax" )
          && !signature.startsWith( "com.sun" )
          && !signature.startsWith( "sun" )
          && !signature.startsWith( "org.omg" )
          && !signature.startsWith( "org.apache" )
          && !signature.startsWith( "org.dom4j" ) )
      {
        return true;
      }
      return false;
    }
    
  },
  /**
   * The catch-all that accepts every keeper.
   */
  OTHER_CLASSES
  {
    @Override
    boolean matches( ProposalKeeper keeper, IType ownerClass, Model model )
    {
      return true;
    }
  };

  /**
   * Keeps the first keeper for each display string among the matches and sorts them with
   * ProposalKeeperComparator. Input order does not survive.
   */
  List< ProposalKeeper > filterProposals( List< ProposalKeeper > proposals, List< ProposalKeeper > alreadyHandled, IType ownerClass, IType[] parentTypes, Model model )
  {
    List< ProposalKeeper > result = new ArrayList< ProposalKeeper >();
    for ( ProposalKeeper proposal : proposals )
    {
      if ( matches( proposal, ownerClass, model ) )
      {
        addUnique( result, proposal );
      }
    }
    Collections.sort( result, new ProposalKeeperComparator() );
    return result;
  }

  abstract boolean matches( ProposalKeeper keeper, IType ownerClass, Model model );

  /**
   * Returns "" when there is no enclosing type, so comparison with a real type name fails.
   * Otherwise it returns the text before the first ".".
   */
  private String ownerTypeName( IJavaElement javaElement )
  {
    IJavaElement containingClass = javaElement.getAncestor( IJavaElement.TYPE );
    if ( containingClass == null )
    {
      return "";
    }
    String result = containingClass.getElementName();
    int namesEnd = result.indexOf( "." );
    if ( namesEnd != -1 )
    {
      result = result.substring( 0, namesEnd );
    }
    return result;
  }
  
  /**
   * A linear scan. The first keeper with a given display string wins, and later ones are dropped.
   */
  private void addUnique( List< ProposalKeeper > target, ProposalKeeper proposal )
  {
    for ( ProposalKeeper keeper : target )
    {
      if ( keeper.getJavaProposal().getDisplayString().equals( proposal.getJavaProposal().getDisplayString() ) )
      {
        return;
      }
    }

    target.add( proposal );
  }
}
