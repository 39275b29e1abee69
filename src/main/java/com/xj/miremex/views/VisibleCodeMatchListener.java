/*
 * Turns stack trace frames printed in a process console into hyperlinks that open the matching
 * model element in a Java editor. The console uses the line qualifier and pattern to find frame
 * lines. For each match, matchFound reads the text and parses it with getClassLine into a class
 * name and line number. It then looks through every workspace model for an element with that
 * package and short name. When such an element is found, the text between the parentheses becomes
 * a link, and activating it opens the element and reveals the frame's line.
 */
package com.xj.miremex.views;

import com.xj.miremex.actions.showin.ShowInJavaEditorAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.views.fulljava.JavaEditor;

import java.util.Collection;

import org.eclipse.debug.internal.ui.views.console.ProcessConsole;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

public final class VisibleCodeMatchListener
	implements IPatternMatchListener
{
	
	/**
	 * Value pair of a top-level class name, with any nested-class suffix already cut off, and a
	 * one-based source line.
	 */
	public class ClassLine
	{
		private String className;
		private int line;
		
		public ClassLine( String className, int line )
		{
			this.className = className;
			this.line = line;
		}
		
		public String getClassName()
		{
			return className;
		}
		public int getLine()
		{
			return line;
		}
		
		/**
		 * For a name without a dot this returns an empty string, while getShortName returns the whole name.
		 */
		public String getPackage()
		{
			int dot = className.lastIndexOf( "." );
			return dot < 0 ? "" : className.substring( 0, dot );
		}
		/**
		 * With no dot, lastIndexOf gives -1, so the whole name is returned.
		 */
		public String getShortName()
		{
			return className.substring( className.lastIndexOf( "." ) + 1);
		}
	}
	
	private final ProcessConsole console;

	public VisibleCodeMatchListener( ProcessConsole original_console )
	{
		console = original_console;		
	}

	@Override
	public int getCompilerFlags()
	{
		// Zero means the patterns are compiled without extra regex flags.
		return 0;
	}

	@Override
	public String getLineQualifier()
	{
		// Only lines of the form whitespace, "at", whitespace, then text with parentheses qualify,
		// as in a tab-indented stack frame.
		return "\\s*\\Qat\\E\\s.*\\(.*\\)";
	}

	@Override
	public String getPattern()
	{
		return ".*\\(.*\\)";
	}

	@Override
	public void connect( TextConsole c )
	{
	}

	@Override
	public void disconnect()
	{
	}

	@Override
	public void matchFound( PatternMatchEvent e )
	{
		try
		{
			String text = console.getDocument().get( e.getOffset(), e.getLength() );
			final ClassLine classLine = getClassLine( text );
			if ( classLine == null )
			{
				return;
			}
			
			// The last child whose name matches wins, across all models whose Java package equals
			// the frame's package.
			AbstractModelElement target = null;
			for (Model model : MiremexWorkspace.getWorkspace().getModels())
			{
				if ( model.getJavaPackageName().equals( classLine.getPackage() ) )
				{
					final String className = classLine.getShortName();
					for (AbstractModelElement modelElement : model.getChildren()){
						if ( modelElement.getName().equals( className ) )
						{
							target = modelElement;
						}
					}
				}
			}
			if ( target instanceof CustomExperiment )
			{
				// Custom experiments get no hyperlink
				target = null;
			}
			final AbstractModelElement targetElement = target;
			
			if ( target != null )
			{				
				// The link covers only the text inside the parentheses. For "\tat a.B.m(B.java:5)"
				// (length 19), "(" is at 9, so the link starts at 10 and spans 19 - 10 - 1 = 8
				// characters, which is "B.java:5".
				int startPosition = text.indexOf("(") + 1;
				int linkLength = e.getLength() - startPosition - 1;
				console.addHyperlink( new IHyperlink()
				{
					public void linkEntered()
					{
					}


					@Override
					public void linkExited()
					{
					}

					@Override
					public void linkActivated()
					{
						if ( targetElement != null )
						{
							IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
							JavaEditor je = null;
							// Java classes go through the class-specific overload. Other elements
							// use the generic one with a null third argument.
							if (targetElement instanceof JavaClass)
								je = (JavaEditor) ShowInJavaEditorAction.openJavaEditor( page, (JavaClass)targetElement);
							else
								je = ShowInJavaEditorAction.openJavaEditor( page, targetElement, null);
							
							try
							{
								if ( je != null )
								{
									// Stack trace lines count from one, and the value passed here
									// is one lower.
									je.revealLine( classLine.getLine() - 1, true, true );
								}
							}
							catch( BadLocationException ex )
							{
								ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), ex );
							}
						}
					}
					
				}, e.getOffset()+startPosition, linkLength);
			}
		}
		catch( BadLocationException ex )
		{
			// Thrown when the match offset or length lies outside the console document. The match
			// is then skipped without a link.
			ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), ex );
		}
	}

	
	/**
	 * Gets the class name and the line number from a stack trace line.
	 */
	public ClassLine getClassLine( String text )
	{
		try
		{
			// For "\tat a.B$C.m(B.java:5)" the split gives "", "at", "a.B$C.m", "B.java:5". Index
			// 2 holds the qualified method only when exactly one whitespace character precedes
			// "at".
			String[] stringLine = text.split( "\\s|\\(|\\)" );
			// example: com.library.Library$PersonArrivalModuleSimpleStatisticsCollectorAltDelay
			String classNamePacked = stringLine[2];
			// Dropping the text after the last dot removes the method name, so "a.B$C.m" becomes
			// "a.B$C".
			String className = classNamePacked.substring( 0, classNamePacked.lastIndexOf( "." ) );
			
			int shortNameEdge = className.lastIndexOf('.');
			if (shortNameEdge >= 0)
			{
				// Only a "$" after the last dot counts, so "a.B$C" becomes "a.B" and the link
				// targets the enclosing top-level class.
				int endOfClassEdge = className.indexOf( '$', shortNameEdge );
				if (endOfClassEdge >= 0)
					className = className.substring( 0, endOfClassEdge );
			}
			
			// example: 11337407:84
			int line = Integer.valueOf( stringLine[ 3 ].split( ":" )[ 1 ] );
			return new ClassLine( className, line );
		}
		catch(IndexOutOfBoundsException e)
		{	
			// This also covers a name without a dot, where substring(0, -1) throws, and a location
			// without a colon.
			return null;
		}
		catch(NumberFormatException e)
		{
			return null;
		}
	}
}
