/*
 * Enforces edition limits on edits to a model and obtains license content. checkLimits is the
 * entry point for edits. It reads cached license flags, then applies element count limits for
 * flagged editions, ground and services limits for product type 1232, and library restriction
 * counters. It turns the first LimitationException into an information dialog and a false result.
 * loadLicense retries getting LicenseContent by the mode that PreferenceHolder reports, and after
 * a failure it shows a choice dialog whose first button invokes a reflectively looked-up static
 * method with argument 0. The dialog helpers run on the display thread through syncExec and hand
 * back the index of the pressed button.
 */
package com.miremex.ui;

import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.actions.help.SupportServicesAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.miremex.internal.application.licenseserver.License;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.dimension.Dimension;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.miremex.objectmodel.elements.graphical.markup.Ground;
import com.xj.miremex.objectmodel.elements.graphical.markup.IGroundElement;
import com.xj.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.xj.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.references.ClassReference;
import com.xj.miremex.objectmodel.support.CompiledRestriction;
import com.xj.miremex.objectmodel.support.LibraryRestrictionManager;
import com.xj.miremex.objectmodel.support.LimitationException;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class LimitationChecker  {
    
    /**
     * Key that readProperty looks up, built once when the class is initialised from a
     * PackedString.
     */
    private static final String propertyKey =
        new PackedString( new long[]{ -813587580598355182L, -6736201077819582685L, 2843170118599473606L } ).toString();
       

    /**
     * Tests bits in priority order 1, 512, 4096 and returns only the first matching label, or an
     * empty string when none is set; for example flags 513 (1 + 512) yield only the professional
     * label.
     */
    public static String describeFlags( final long flags ) {
        String res = "";
        if ( LicenseManager.hasFlag( flags, 1L ) ) {
            res = Messages2.professionalEdition;
        } else if ( LicenseManager.hasFlag( flags, 512L ) ) {
            res += Messages2.enterpriseEdition;
        } else if ( LicenseManager.hasFlag( flags, 4096L ) ) {
            res += Messages2.educationalEdition;
        }
        return res;
    }
    
    /**
     * Checks run in a fixed order (element counts, ground limits, library restrictions), and the
     * first LimitationException stops the later ones. When bits 1 and 4096 are both set, the
     * educational prefix is used because isEducational decides the prefix.
     */
    public static final boolean checkLimits( IContainer context, Collection<AbstractModelElement> elements ) {
        
        try {
    
            // Cached flag word whose bits select which edition limits apply.
            final long cachedValue = LicenseManager.getCachedModification();

            boolean isEducational = LicenseManager.hasFlag( cachedValue, 4096L );

            if ( LicenseManager.hasFlag( cachedValue, 1L ) || isEducational ) {
                checkElementCounts(context, elements, isEducational ? DialogMessages.educationalLimitPrefix : DialogMessages.professionalLimitPrefix);
            }
           
            // Ground and services limits depend only on the product type, not on the edition flags
            // above.
            if ( LicenseManager.getProductType() == 1232 ) {
                checkGroundLimits(context, elements);
            }

            checkRestrictions(context, elements);
            
            return true;
            
        }
        catch ( LimitationException e ) {
            showMessage( e.getMessage() );
            return false;
        }

    }

    /**
     * Applies only when pasting into an ActiveObjectClass that belongs to a model. It adds
     * Services and Ground items in the pasted elements to the totals over every class of the
     * model, and allows at most 2 services and 1 ground; for example one existing ground plus one
     * pasted Ground gives 2 and throws.
     */
    private static void checkGroundLimits( IContainer context, Collection<AbstractModelElement> elements ) {
        if ( context instanceof ActiveObjectClass ) {
            Model cm = ( (AbstractModelElement) context ).getModel();
            if ( cm != null ) {
               int groundCount = 0;
               int servicesCount = 0;
               // Pedestrians Library
                int originClassGrounds = 0; //for inner classes ground limitation
                boolean newRails = false; //for inner classes ground limitation
                for ( AbstractModelElement ame : elements ) {
                    if ( (ame instanceof Services) ) servicesCount++;
                    if ( ame instanceof Ground ) groundCount++;
                    // Any pasted IGroundElement marks the paste as adding ground content, whatever
                    // its concrete type.
                    if ( ame instanceof IGroundElement ) newRails = true;
                }
                
                for ( ActiveObjectClass aoc : cm.getActiveObjectClasses() ) {
                    for ( AbstractModelElement ame : aoc.getMarkupElements( true ) ) {
                        if ( ( ame instanceof Services ) ) servicesCount++;
                    }
                    groundCount += aoc.getGrounds().size();
                    // Grounds in classes other than the paste target are tallied separately for
                    // the adjustment below.
                    if ( aoc != context ) 
                        originClassGrounds += aoc.getGrounds().size();

               }
               
               // Pasting ground content while another class already owns a ground counts one extra
               // ground. For example, one ground in another class plus a pasted ground element
               // that is not a Ground gives 1 + 1 = 2 and fails.
               if ( newRails && originClassGrounds > 0 ) groundCount++; //for inner classes ground limitation
               
               if ( servicesCount > 2 ) {
                   throw new LimitationException( DialogMessages.pleLimitPrefix
                       + String.format( DialogMessages.servicesLimitFormat, 2 ) );
               }
               if ( groundCount > 1 ) {
                   throw new LimitationException( DialogMessages.pleLimitPrefix 
                       + DialogMessages.groundLimitMessage);
               }
            }
        }
    }

    /**
     * The limits depend on the context type. A Model allows 8 classes and 3 dimensions; an
     * ActiveObjectClass allows 25 embedded objects and 50 variables. Each check fires only when at
     * least one element of that kind is pasted, so a container already over a limit still accepts
     * other kinds. Example: 7 classes plus 2 pasted gives 9 > 8 and throws.
     */
    private static void checkElementCounts( IContainer context, Collection<AbstractModelElement> elements, String solveString ) {
        if ( context instanceof Model ) {

            int acos = 0;
            int dims = 0;
    
            for ( AbstractModelElement ame : elements ) {
                // The else-if counts each element under at most one kind.
                if ( ame instanceof ActiveObjectClass ) {
                    acos++;
                } else if ( ame instanceof Dimension ) dims++;
            }
    
            int current = ((Model)context).getActiveObjectClasses().size();
            if ( (acos > 0) && (current + acos > 8) ) {
                throw new LimitationException( solveString + String.format( DialogMessages.classLimitFormat, 8 ) );
            }
            current = ((Model)context).getDimensions().size();
            if ( (dims > 0) && (current + dims > 3) ) {
                throw new LimitationException( solveString
                    + String.format( DialogMessages.dimensionLimitFormat, 3 ) );
            }
        } else if ( context instanceof ActiveObjectClass ) {
    
            int objs = 0;
            int vars = 0;
    
            for ( AbstractModelElement ame : elements ) {
                if ( ame instanceof EmbeddedObject ) objs++;
                else if ( ame instanceof DynamicVariable ) vars++;
            }
    
            int current = ((ActiveObjectClass)context).getEmbeddedObjects().size();
            if ( (objs > 0) && (current + objs > 25) ) {
                throw new LimitationException( solveString
                    + String.format( DialogMessages.embeddedObjectLimitFormat, 25 ) );
            }
    
            // The variable limit covers stocks, flows and auxiliaries together; for example 30 +
            // 10 + 9 = 49 existing plus 2 pasted DynamicVariables gives 51 > 50 and throws.
            current =
                 ((ActiveObjectClass)context).getStockVariables().size()
                     + ((ActiveObjectClass)context).getFlows().size()
                     + ((ActiveObjectClass)context).getAuxVariables().size();
            if ( (vars > 0) && (current + vars > 50) ) {
              throw new LimitationException( solveString
                 + String.format( DialogMessages.variableLimitFormat, 50 ) );
            }
        }
    }
    
    // Checks library restrictions of the embedded objects against the affected models
    private static void checkRestrictions(IContainer context, Collection<AbstractModelElement> elements) {
        // Maps each restriction matched by a pasted object to its remaining allowance; a negative
        // value means the limit is exceeded.
        Map<CompiledRestriction, Integer> counters = new HashMap<>();
        for ( AbstractModelElement ame : elements ) {
            if (ame instanceof EmbeddedObject )
                countRestriction((EmbeddedObject)ame, counters);
        }
        
        // With no pasted object matching any restriction, no model is scanned.
        if (!counters.isEmpty()) {
            // Requires the context to be an AbstractModelElement; the cast fails for any other
            // IContainer.
            Model model = ((AbstractModelElement)context).getModel();
            // Objects already in the target model use up the allowance left after the pasted ones.
            countModelRestrictions(model, counters);
            
            // A class that is embedded elsewhere also carries the pasted objects into those
            // models, so their contents are counted against the same counters.
            if (context instanceof ActiveObjectClass) {
                ActiveObjectClass pasteAOC = (ActiveObjectClass)context;
                List<Model> models = new ArrayList<>();
                modelLoop:
                for (Model otherModel : MiremexWorkspace.getWorkspace().getModels()) {
                    // The target model was already counted above.
                    if (otherModel.equals(model))
                        continue;
                    for (ActiveObjectClass modelClass : otherModel.getActiveObjectClasses()) {
                        for (EmbeddedObject so : modelClass.getEmbeddedObjects()) {
                            if (so.getAocReference().isResolved() &&
                                    ((ActiveObjectClass)so.getAocReference().getClassElement()).equals(pasteAOC)) {
                                models.add(otherModel);
                                // The labeled break ends the whole search at the first match, so
                                // the list holds at most one model.
                                break modelLoop;
                            }
                        }
                    }
                }
                //Check models
                for (Model deployedModel: models) {
                    countModelRestrictions(deployedModel, counters);
                }
            }
        }
    }
        
    /**
     * Decrements every restriction of the object's library whose pattern matches its class name.
     * The first sighting starts from maxCount - 1. With maxCount 2 the first object leaves 1, the
     * second 0, and the third -1, which throws.
     */
    private static void countRestriction(EmbeddedObject eo, Map<CompiledRestriction, Integer> counters) {
        ClassReference aocReference = eo.getAocReference();
        String libName = aocReference.getPackageName();
        String cName = aocReference.getClassName();
        
        // A null list means the library has no restrictions, so nothing is counted.
        List<CompiledRestriction> restrictions = LibraryRestrictionManager.getInstance().getRestrictionList(libName);
        if (restrictions != null) {
            for (CompiledRestriction rest: restrictions) {
                if (rest.matches(cName) && rest != null) {
                    
                    Integer counter = counters.get(rest);
                    if (counter == null) {
                        counter = rest.getMaxCount() - 1;
                    } else
                        counter = counter - 1;
                    
                    // Writes a trace line to standard output for each decrement.
                    System.out.println(rest.getPattern() + " : Count -1 for " + aocReference.getClassName());
                    if (counter < 0) {
                        throw new LimitationException(String.format(DialogMessages.libraryLimitFormat, rest.getLibraryName()));
                    }
                    // The counter is stored only after the check, so a throw leaves the map at its
                    // previous value.
                    counters.put(rest, counter);
                }
            }
        }
    }

    /**
     * Walks every class of the model so that all of their embedded objects use up allowance.
     */
    private static void countModelRestrictions(Model model, Map<CompiledRestriction, Integer> counters) {
        for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
            countClassRestrictions(aoc, counters);
        }
    }
    
    /**
     * Edits counter values in place through Map.Entry.setValue, so the caller's map reflects every
     * decrement. Only restrictions already present in the map are counted, so restrictions that no
     * pasted object matched are ignored here.
     */
    private static void countClassRestrictions(ActiveObjectClass aoc, Map<CompiledRestriction, Integer> counters) {
        for (EmbeddedObject eo : aoc.getEmbeddedObjects()) {
            ClassReference aocReference = eo.getAocReference();
            
            Iterator<Map.Entry<CompiledRestriction, Integer>> iter = counters.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry<CompiledRestriction, Integer> nextCounter = iter.next();
                CompiledRestriction rest = nextCounter.getKey();
                // A restriction applies only when its package equals the embedded object's package
                // and its pattern matches the class name.
                if (aocReference.getPackageName().equals(rest.getPackageName())) {
                    if (rest.matches(aocReference.getClassName())) {
                        Integer counter = nextCounter.getValue();
                        counter = counter - 1;
                        System.out.println(rest.getRegex() + " :: Count -1 for " + aocReference.getClassName());
                        // The negative value is stored before the throw, unlike countRestriction.
                        nextCounter.setValue(counter);

                        if (counter < 0) {
                            throw new LimitationException(String.format(DialogMessages.libraryLimitFormat, rest.getLibraryName()));
                        }
                    }
                }
            }  
            
            //Check nonlibrary object counters
            if (aocReference.isResolved() && 
                    !(((ActiveObjectClass)aocReference.getClassElement()).getParent() instanceof Library)) {
                // Recurses into resolved, non-library classes, so nested objects count as well. A
                // class embedded twice has its contents counted twice; unresolved references are
                // not followed.
                countClassRestrictions((ActiveObjectClass)aocReference.getClassElement(), counters);
            }
        }  
    }

    /**
     * Opens an information dialog titled "MireMex" over the active workbench window; checkLimits
     * calls it with the limit message.
     */
    public static void showMessage( final String text ) {
        MessageDialog.openInformation( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "MireMex", text );
    }

    /**
     * Loops until content is obtained. Modes 1 and 4 read the current license. Mode 3 verifies a
     * license-server signature and a hardware hash, and mode 2 runs a dongle challenge. Any other
     * mode throws straight into the retry handler. The result is null only when the loop is left
     * through the outer catch.
     */
    private static final LicenseContent loadLicense() {
        LicenseContent lc = null;
        try {
            // Each failed attempt is followed by the choice dialog and then another attempt.
            while ( lc == null ) try {
                if ( PreferenceHolder.getMode() == 1 || PreferenceHolder.getMode() == 4 ) {
                    lc = LicenseManager.getCurrentLicense().getContent();
                } else if ( PreferenceHolder.getMode() == 3 ) {
                    final License licence = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();

                    // Both fields arrive hex-encoded: mds is checked as the signature over the msg
                    // bytes.
                    final byte[] mds = DatatypeConverter.parseHexBinary( licence.getMds() );
                    final byte[] msg = DatatypeConverter.parseHexBinary( licence.getMsg() );

                    // The signature algorithm name comes from a PackedString.
                    final Signature sign =
                        Signature.getInstance( new PackedString( new long[]{ -3324808917914538811L, -3115036010294539395L, 4790671793363594163L } )
                            .toString() );
                    final PublicKey theKey = PublicKeyProvider.getPublicKey();
                    if ( theKey != null ) {
                        sign.initVerify( theKey );
                        sign.update( msg );
                        if ( !sign.verify( mds ) ) throw new Exception();
                    }

                    final byte[] ldat = DatatypeConverter.parseHexBinary( licence.getLdata() );

                    final LData ld = (LData)new ObjectInputStream( new ByteArrayInputStream( ldat ) ).readObject();

                    HIA hi = HIA.getInstance();
                    // The license data must carry the same hardware hash as this host, otherwise
                    // control goes to the retry handler.
                    if (hi != null && !Arrays.equals( hi.getHostInfo(), ld.getHardwareInformationHash() ))
                        throw new Exception();

                    // Wraps the decoded license data as the extra payload of fresh content.
                    lc = new LicenseContent();
                    lc.setExtra( ld );
                    
                } else if ( PreferenceHolder.getMode() == 2 ) {

                    final KeyFactory2 kf = KeyFactory2.forKey( DongleProtocol.DEFAULT_KEY );
                    final DongleProtocol dp = new DongleProtocol( kf );

                    // Builds a 40-digit decimal challenge that the dongle must sign; the same
                    // getBytes call is used again below so that the verified bytes match the sent
                    // ones.
                    StringBuilder challengeStrBuilder = new StringBuilder();
                    Random random = new Random();
                    for (int i=0; i<40; ++i)
                        challengeStrBuilder.append(random.nextInt(10));
                    String challengeStr = challengeStrBuilder.toString();

                    final SignedRequest signedRequest = new SignedRequest( challengeStr.getBytes() );
                    signedRequest.setClientKey( LicenseManager.clientKey );
                    dp.send( signedRequest );
                    byte[] signature = signedRequest.getSignature();

                    final Signature sign = Signature.getInstance( "SHA1withRSA" );
                    final PublicKey theKey = PublicKeyProvider.getPublicKey();
                    if ( theKey != null ) {
                        sign.initVerify( theKey );
                        sign.update( challengeStr.getBytes() );
                        if ( !sign.verify( signature ) ) throw new Exception();
                    }
                    // Content is requested in a second exchange, only after the challenge
                    // signature passes.
                    final LicenseResponse response = new LicenseResponse( false );
                    response.setClientKey( LicenseManager.clientKey );
                    dp.send( response );
                    lc = response.getContent();

                } else throw new Exception( DialogMessages.licenseErrorMessage );
            } catch ( Exception e ) {
                ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), e );
                // Button 0 triggers the reflective call; button 1 opens the exit wizard except in
                // dongle mode. Any other result just lets the loop try again.
                final int res = openChoiceDialog();
                if ( res == 0 ) try {
                    final Class<?> targetClass = Class.forName( new PackedString( new long[]{ -4245313438466783589L, 3817369350433706829L, -1333480530263546341L } ).toString() );
                    final Method targetMethod =
                        targetClass.getMethod( new PackedString( new long[]{ 6302221240974918402L, 7343216803912882386L } ).toString(), int.class );
                    targetMethod.invoke( null, 0 );
                } catch ( final Throwable t ) {
                    ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), t );
                    // Because this throw sits inside the outer try, the wrapped failure reaches
                    // the outer catch, which shows the dialog once more.
                    throw new IllegalStateException( t );
                }
                if ( res == 1 ) {
                    if ( PreferenceHolder.getMode() != 2 ) {
                        showExitDialog();
                    }
                }
            }
        } catch ( Exception e ) {
            // failures raised while handling a failed attempt end the loop
            ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), e );
            // Same handling as inside the loop, but after it the method returns whatever lc holds,
            // possibly null; a failed reflective call here escapes as IllegalStateException.
            final int res = openChoiceDialog();
            if ( res == 0 ) try {
                final Class<?> targetClass = Class.forName( new PackedString( new long[]{ -4245313438466783589L, 3817369350433706829L, -1333480530263546341L } ).toString() );
                final Method targetMethod =
                    targetClass.getMethod( new PackedString( new long[]{ 6302221240974918402L, 7343216803912882386L } ).toString(), int.class );
                targetMethod.invoke( null, 0 );
            } catch ( final Throwable t ) {
                ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), t );
                throw new IllegalStateException( t );
            }
            if ( res == 1 ) {
                if ( PreferenceHolder.getMode() != 2 ) {
                    showExitDialog();
                }
            }
        }
        return lc;
    }

    /**
     * Clears bits 0x2, 0x4 and 0x8 (mask 0xe) and then sets one of them by product type: 20 sets
     * 8, 74 sets 4, 307 sets 2. Other types keep them cleared.
     */
    public static final long adjustFlags( final long flags ) {
        long res = flags & ~0xeL;
        switch ( LicenseManager.getProductType() ) {
        case 20:
            res |= 8L;
            break;
        case 74:
            res |= 4L;
            break;
        case 307:
            res |= 2L;
            break;
        case 1232:
            // Tests bit 4 on the original flags because res already has it cleared. Example: flags
            // 0x5 → res 0x1; neither 0x8000 nor 0x200 is set and bit 4 was, so the result is
            // 0x8001.
            if (( res & 0x8200L) == 0
                && ( flags & 4L ) != 0)
                res |= 0x8000L;
            break;
        }
        return res;
    }
    
    /**
     * syncExec blocks until the runnable has run on the display thread, so the list holds exactly
     * one entry when it is read. The dialog has no parent shell; its second label depends on
     * whether mode 2 is active.
     */
    public static int openChoiceDialog() {
        // The anonymous Runnable can only capture final locals, so a mutable list carries the
        // result out.
        final List<Integer> results = new LinkedList<Integer>();
        PartUtils.getDisplay().syncExec( new Runnable() {
            public void run() {
                final MessageDialog md =
                    new MessageDialog(
                             null,
                             "MireMex",
                             null,
                             DialogMessages.licenseErrorMessage,
                             MessageDialog.ERROR,
                             new String[] {
                                DialogMessages.primaryButtonLabel,
                                PreferenceHolder.getMode() == 2 ? DialogMessages.dongleButtonLabel : DialogMessages.licenseButtonLabel },
                             0 );
                results.add( md.open() );
            }
        } );
        return results.get( 0 );
    }

    /**
     * Shows the exception message with three buttons, primary, alternative and license, and
     * returns the pressed index through the same syncExec hand-off.
     */
    public static int openErrorDialog(final Exception e) {
        final List<Integer> results = new LinkedList<Integer>();
        PartUtils.getDisplay().syncExec( new Runnable() {
            public void run() {
                final MessageDialog md =
                    new MessageDialog(
                             null,
                             "MireMex",
                             null,
                             e.getMessage(),
                             MessageDialog.ERROR,
                             new String[] {
                                DialogMessages.primaryButtonLabel,
                                ActionLabels.alternativeButtonLabel,
                                DialogMessages.licenseButtonLabel },
                             0 );
                results.add( md.open() );
            }
        } );
        return results.get( 0 );
    }
    
    /**
     * A null or empty label falls back to the default for its slot; for example ("", "Retry",
     * null) shows primary, "Retry" and license.
     */
    public static int openErrorDialog(final Exception e, final String firstLabel, final String secondLabel, final String thirdLabel) {
        final List<Integer> results = new LinkedList<Integer>();
        PartUtils.getDisplay().syncExec( new Runnable() {
            public void run() {
                final MessageDialog md =
                    new MessageDialog(
                             null,
                             "MireMex",
                             null,
                             e.getMessage(),
                             MessageDialog.ERROR,
                             new String[] {
                                firstLabel != null && firstLabel.length() > 0 ? firstLabel : DialogMessages.primaryButtonLabel,
                                secondLabel != null && secondLabel.length() > 0 ? secondLabel : ActionLabels.alternativeButtonLabel,
                                thirdLabel != null && thirdLabel.length() > 0 ? thirdLabel : DialogMessages.licenseButtonLabel },
                             0 );
                results.add( md.open() );
            }
        } );
        return results.get( 0 );
    }

    /**
     * Runs the support services action for the named page on the active workbench window.
     */
    public static void openSupportPage(final String pageName) {
        new SupportServicesAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), ActionLabels2.supportActionLabel, pageName).run();
    }

    /**
     * Opens the license wizard with the survey enabled. Cancel or a finished wizard triggers the
     * same reflective call as loadLicense; other results simply return. Unlike in loadLicense,
     * failures are wrapped without being logged.
     */
    public static void showExitDialog() {
        final LicenseWizard wizard = new LicenseWizard();
        wizard.setSurveyEnabled(true);
        final ExportWizardDialog dialog = new ExportWizardDialog(null, wizard) {
            @Override
            protected Shell getParentShell() {
                return null;
            };
        };
        final int res = dialog.open();
        if (res == Window.CANCEL || wizard.isFinished()) {
            try {
                final Class<?> targetClass = Class.forName(new PackedString(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString());
                final Method targetMethod = targetClass.getMethod(new PackedString(new long[]{6302221240974918402L, 7343216803912882386L}).toString(), int.class);
                targetMethod.invoke(null, 0);
            } catch (final Throwable t) {
                throw new IllegalStateException(t);
            }
        }
    }

    /**
     * Parses the text as Properties from its UTF-8 bytes and returns the value under propertyKey,
     * or null when that key is absent.
     */
    public static String readProperty(final String data) throws IOException {
        String res = "unknown";
        Properties p = new Properties();
        p.load( new ByteArrayInputStream(data.getBytes("UTF-8")));
        return p.getProperty( propertyKey );
    }
  }
