/*
 * Static helpers that cut parts out of completion display strings with regular expressions. Each
 * extractor returns the first capture group, or the input unchanged when nothing matches.
 */
package com.xj.miremex.completion;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProposalUtils
{
  public static String removePackageDeclarationFromGeneric( String text )
  {
    String result = text;

    // Each qualified prefix found is removed, and every occurrence of that prefix is replaced.
    Pattern packageDefinition = Pattern.compile( "(\\w+\\.)+" );
    // Example: "java.util.List<java.lang.String>" loses "java.util." first and then "java.lang.",
    // giving "List<String>".
    Matcher m = packageDefinition.matcher( result );
    while ( m.find() )
    {
      String namespace = m.group();
      result = result.replace( namespace, "" );
      m = packageDefinition.matcher( result );
    }

    return result;
  }

  public static String getGeneric( String text )
  {
    // The greedy match runs from the first "<" to the last ">", so "Map<K, List<V>>" yields "<K,
    // List<V>>".
    final Pattern generic = Pattern.compile( "(<.+>)" );

    return firstGroupOrInput( generic, text );
  }

  public static String getProposalClass( String text )
  {
    final Pattern withoutType = Pattern.compile( "-\\s*(.+)" );

    return firstGroupOrInput( withoutType, text );
  }

  public static String getProposalType( String text )
  {
    // The greedy group ends at the last whitespace before a "-".
    final Pattern typeOnly = Pattern.compile( ":\\s*(.+)\\s-" );

    return firstGroupOrInput( typeOnly, text );
  }
  
  public static String getMethodName( String signature )
  {
   final Pattern headerWithoutTypeAndClassName = Pattern.compile( "(\\w+)\\(.*\\)" );

   return firstGroupOrInput( headerWithoutTypeAndClassName, signature );
  }
  
  public static String getFieldName( String header )
  {
    final Pattern fromStartToParenthesis = Pattern.compile( "(\\w+).+" );

    return firstGroupOrInput( fromStartToParenthesis, header );
  }
  
  private static String firstGroupOrInput( final Pattern pattern, final String input )
  {
    Matcher matcher = pattern.matcher( input );
    if ( matcher.find() )
    {
     return matcher.group( 1 );
    }
    return input;
  }

  public static boolean isObjectMethodName( final String method )
  {
    return method.equals( "clone" )
        || method.equals( "finalize" )
        || method.equals( "equals" )
        || method.equals( "hashCode" )
        || method.equals( "toString" );
  }
}
