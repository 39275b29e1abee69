/*
 * Shows a dialog describing the current license, after first getting its content in a way chosen
 * by the preference mode. createDialogArea loops until it has a LicenseContent. Modes 1 and 4 read
 * it from the license manager, mode 3 checks a signed license record and deserializes its data,
 * and mode 2 runs a challenge–response exchange through a dongle protocol. Each failure is logged,
 * and the user is asked how to continue. The content is then turned into a text block of product,
 * mode, licensee, expiration and support lines, with parsed link ranges coloured, plus a smaller
 * scrollable notice; images created here are kept in a list and released on close.
 */
package com.miremex.ui;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseManager;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class LicenseInfoDialog extends BaseDialog {
  /**
   * Format pattern for the expiration and support dates; each call passes the same date as three
   * arguments, so the pattern may refer to it up to three times.
   */
  public static final String DATE_PATTERN = new PackedString(new long[]{-6730779927426541304L, 2763371958824123462L, -7151832376327867091L}).toString();
  /**
   * Created when the class loads, so MireMexUIPlugin.getDefault() must already return the plugin
   * at that point, or getBundle fails.
   */
  protected final static ImageManager imageManager = new ImageManager(MireMexUIPlugin.getDefault().getBundle().getSymbolicName());
  /**
   * Read once in the constructor and appended to the shell title in configureShell.
   */
  private final String versionText;
  /**
   * Images this dialog created; they are OS resources, so close disposes each one.
   */
  private final ArrayList<Image> images = new ArrayList<Image>();
  
  public LicenseInfoDialog (Shell parentShell) {
    super(parentShell);
    versionText = com.xj.miremex.ui.LicenseManager.getWindowTitle(); 
  }

  protected void buttonPressed(int buttonId) {
    super.buttonPressed(buttonId);
  }
  
  @Override
  public boolean close() {
    for (int i = 0; i < images.size(); i++) {
      images.get(i).dispose();
    }
    
    return super.close();
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    // The title is the application title, a space, then the version text, for example "<APP_TITLE>
    // <versionText>".
    newShell.setText(UiMessages.APP_TITLE + " " + versionText);
  }

  /**
   * Puts a label that grabs the spare width in front of the OK button, so the button sits at the
   * right edge. createButton adds its own column to the layout, so numColumns is raised by one
   * here to keep the label and the button in one row.
   */
  protected void createButtonsForButtonBar(Composite parent) {
    parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    Label message = new Label(parent, SWT.NONE);
    message.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    GridLayout gl = (GridLayout)parent.getLayout();
    ++gl.numColumns;
    // Unequal columns let the filler label take the spare width while the button keeps its natural
    // size.
    gl.makeColumnsEqualWidth = false;
    
    Button button = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                                 true);
    button.setFocus();
  }

  protected Control createDialogArea(Composite parent) {
    // A hand cursor for links and a wait cursor are handed to the base class. When the shell is
    // disposed, the base class's references are cleared before each cursor is disposed, so no
    // disposed cursor stays in use.
    final Cursor primaryCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
    final Cursor secondaryCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_WAIT);
    setLinkCursor(primaryCursor);
    setWaitCursor(secondaryCursor);
    getShell().addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        setLinkCursor(null);
        primaryCursor.dispose();
        setWaitCursor(null);
        secondaryCursor.dispose();
      }
    });

    // Retries until some branch produces content. After a failure and the user's choice, the loop
    // tries again, so the rest of the method only runs once a LicenseContent exists.
    LicenseContent content = null;
    while (content == null) {
      try {
        // The mode is read again for each comparison; modes 1 and 4 take the content straight from
        // the current license.
        if (PreferenceHolder.getMode() == 1 || PreferenceHolder.getMode() == 4) {
          content = com.xj.miremex.ui.LicenseManager.getCurrentLicense().getContent();
        } else if (PreferenceHolder.getMode() == 3) {
          // Mode 3: the license record holds hex strings for a signature (Mds), the signed payload
          // (Msg) and the serialized license data (Ldata).
          License license = LicenseManager.getInstance().getLicense();
          final byte[] s = DatatypeConverter.parseHexBinary(license.getMds());
          final byte[] p = DatatypeConverter.parseHexBinary(license.getMsg());
          Signature sig = Signature.getInstance( new PackedString(new long[]{ -3324808917914538811L, -3115036010294539395L, 4790671793363594163L }).toString() );
          PublicKey publicKey = PublicKeyProvider.getPublicKey();
          // The signature is checked only when a public key is available; a failed check throws,
          // which sends control to the catch block below.
          if (publicKey != null) {
            sig.initVerify(publicKey);
            sig.update(p);
            if (!sig.verify(s)) {
              throw new Exception();
            }
          }
          // The hex-decoded Ldata bytes must hold a serialized LData object; any other type makes
          // the cast throw, which also leads to the catch block.
          byte[] data = DatatypeConverter.parseHexBinary(license.getLdata());
          ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
          LData licenseInfo = (LData) ois.readObject();
          HIA niInfo = HIA.getInstance();
          // When host information is available, it must match the hardware hash stored in the
          // license byte for byte; any difference counts as a failure.
          if ( niInfo != null && ! Arrays.equals ( niInfo.getHostInfo (), licenseInfo.getHardwareInformationHash () ) ) throw new Exception ();
          // The deserialized LData is stored as the content's extra, where buildLicenseText later
          // reads it.
          content = new LicenseContent();
          content.setExtra(licenseInfo);
        } else if (PreferenceHolder.getMode() == 2) {
          // Mode 2: a fresh numeric challenge is sent to the dongle together with the client key,
          // the returned signature is checked against the challenge, and then a second exchange
          // returns the license content.
          KeyFactory2 keyFactory = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
          DongleProtocol protocol = new DongleProtocol(keyFactory);
          StringBuilder buf = new StringBuilder();
          Random r = new Random();
          // Forty random decimal digits form the challenge, for example "0381…", so each attempt
          // signs a new value.
          for (int i = 0; i < 40; i++) {
            buf.append(r.nextInt(10));
          }
          String challenge = buf.toString();
          // The challenge holds only digits, so getBytes yields one ASCII byte per digit, and
          // these same bytes are verified below.
          SignedRequest request = new SignedRequest(challenge.getBytes());
          request.setClientKey(com.xj.miremex.ui.LicenseManager.clientKey);
          protocol.send(request);
          // The signature is read from the request object after send has completed the exchange.
          byte[] s = request.getSignature();
          Signature sig = Signature.getInstance("SHA1withRSA");
          PublicKey publicKey = PublicKeyProvider.getPublicKey();
          if (publicKey != null) {
            sig.initVerify(publicKey);
            sig.update(challenge.getBytes());
            if (!sig.verify(s)) {
              throw new Exception();
            }
          }
          // Only after the challenge has been checked is the license response requested; its
          // content ends the loop when it is non-null.
          LicenseResponse response = new LicenseResponse(true);
          response.setClientKey(com.xj.miremex.ui.LicenseManager.clientKey);
          protocol.send(response);
          content = response.getContent();
        } else {
          // Any other mode fails at once and goes straight to the choice dialog.
          throw new Exception(DialogMessages.ERROR_MESSAGE);
        }
      } catch (Exception e) {
        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        // The user's choice decides what follows. Choice 0 makes a reflective static call, choice
        // 1 may show an exit dialog, and any other value just retries.
        int operation = LimitationChecker.openChoiceDialog();
        switch (operation) {
        case 0:
          try {
            // Loads a class by name and calls its static method that takes one int, passing 0. If
            // that call throws, the error is logged and rethrown as IllegalStateException, which
            // ends dialog creation; otherwise the break leaves the switch and the loop retries.
            Class.forName(new PackedString(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L})
                    .toString())
                    .getMethod(new PackedString(new long[]{ 6302221240974918402L, 7343216803912882386L }).toString(), int.class )
                    .invoke(null, 0);
            break;
          } catch (Throwable ee) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ee);
            throw new IllegalStateException(ee);
          }
        // Case 1 falls through to default. The exit dialog appears only outside dongle mode, and
        // the loop then continues.
        case 1:
          if  (PreferenceHolder.getMode() != 2) {
            LimitationChecker.showExitDialog();
          }
        default:
          break;
        };
      }
    }
    
    // The banner image is optional; if it is created, it is added to images so that close disposes
    // it.
    Image img = null;
    ImageDescriptor descriptor = imageManager.findImage(new PackedString(new long[]{-6309522478069722216L, 3126851260480315227L}).toString(), ImageManager.ImageType.ROOT);
    if(descriptor != null)  {
      img = descriptor.createImage();
    }
    
    if (img != null) {
      images.add(img);
    }
    
    // Every later line of text comes from the LData held as the content's extra, so each mode must
    // leave an LData there or this cast throws.
    String licenseText = buildLicenseText(content, (LData) content.getExtra());
    // parseLinks records the link ranges in the text; the stored result is used later to colour
    // the links and to attach listeners.
    setLinks(parseLinks(licenseText));
    
    // Formatting with no arguments still turns escapes such as %% into %, and it would throw if
    // the notice held a specifier that needs an argument.
    String noticeText = String.format(UiMessages.NOTICE_TEXT);
    setDetailsArea(parseLinks(noticeText));
    
    // An outer composite with no margins stacks the banner top area, a separator and a bottom
    // area.
    final Composite parentArea = new Composite(parent, SWT.NONE);
    GridLayout gl = new GridLayout();
    gl.marginHeight = 0;
    gl.marginWidth = 0;
    gl.verticalSpacing = 0;
    gl.horizontalSpacing = 0;
    parentArea.setLayout(gl);
    parentArea.setLayoutData(new GridData(GridData.FILL_BOTH));
    
    Color background = JFaceColors.getBannerBackground(parent.getDisplay());
    Color foreground = JFaceColors.getBannerForeground(parent.getDisplay());
    
    // Each call to the base createDialogArea makes a new composite inside parentArea. This first
    // one becomes the banner area with banner colours, and the second, below the separator,
    // becomes the bottom area.
    Composite topArea = (Composite) super.createDialogArea(parentArea);
    gl = new GridLayout();
    gl.marginHeight = 0;
    gl.marginWidth = 0;
    gl.verticalSpacing = 0;
    gl.horizontalSpacing = 0;
    topArea.setLayout(gl);
    topArea.setLayoutData(new GridData(GridData.FILL_BOTH));
    topArea.setBackground(background);
    topArea.setForeground(foreground);
    
    // A single-column, left-aligned title area with 10 pixels of vertical margin holds the
    // optional image and then the text.
    Composite titleArea = new Composite(topArea, SWT.NONE);
    titleArea.setBackground(background);
    titleArea.setForeground(foreground);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    layout.marginWidth = 0;
    layout.marginHeight = 10;
    layout.verticalSpacing = 0;
    layout.horizontalSpacing = 0;
    titleArea.setLayout(layout);
    GridData titleData = new GridData();	
    titleData.horizontalAlignment = GridData.BEGINNING;
    titleData.grabExcessHorizontalSpace = true;
    titleArea.setLayoutData(titleData);
    
    if (img != null) {
      final Label imageLabel = new Label(titleArea, SWT.NONE);
      imageLabel.setBackground(background);
      imageLabel.setForeground(foreground);
      GridData messageData = new GridData();
      messageData.horizontalAlignment = GridData.FILL;
      messageData.verticalAlignment = GridData.BEGINNING;
      messageData.grabExcessHorizontalSpace = false;
      imageLabel.setLayoutData(messageData);
      imageLabel.setImage(img);
    }
    
    // The license text area is built only when link parsing gave a result.
    if (getLinks() != null) {
      final Composite detailsArea = new Composite(titleArea, SWT.NONE);
      detailsArea.setBackground(background);
      detailsArea.setForeground(foreground);
      GridLayout detailsLayout = new GridLayout();
      // A 100-pixel left margin indents the text block inside the banner.
      detailsLayout.marginLeft = 100;
      detailsLayout.numColumns = 1;
      detailsArea.setLayout(detailsLayout);
      GridData detailsData = new GridData();	
      detailsData.horizontalAlignment = GridData.FILL;
      detailsData.verticalAlignment = GridData.BEGINNING;
      detailsData.grabExcessHorizontalSpace = true;
      detailsArea.setLayoutData(detailsData);
    	
      // A read-only StyledText with its caret removed acts like a label but can still show
      // coloured link ranges and respond to clicks.
      StyledText licenseLabel = new StyledText(detailsArea, SWT.MULTI | SWT.READ_ONLY);
      licenseLabel.setCaret(null);
      licenseLabel.setFont(parent.getFont());

      GridData licenseLabelData = new GridData();	
      licenseLabelData.horizontalAlignment = GridData.FILL;		
      licenseLabelData.grabExcessHorizontalSpace = true;
      licenseLabelData.verticalAlignment = GridData.BEGINNING;
      licenseLabel.setText(licenseText);
      licenseLabel.setLayoutData(licenseLabelData);

      licenseLabel.setCursor(null);
      licenseLabel.setBackground(background);
      licenseLabel.setForeground(foreground);

      // Links are coloured from the ranges found by parseLinks, and the listeners use the link and
      // wait cursors set at the start.
      colorLinks(licenseLabel, getLinks().getRanges());
      attachListeners(licenseLabel, this.getLinks());
    	
      // adding Notice and its handle 
      if (getDetailsArea() != null) {
        StyledText noticeLabel = new StyledText(detailsArea, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);
        noticeLabel.setCaret(null);
        // The notice font copies the parent font's data with every height set to 7. Because this
        // code creates that Font, the label's dispose listener disposes it.
        FontData[] fontData = parent.getFont().getFontData();
        for (int i = 0; i < fontData.length; i++) {
          fontData[i].height = 7L;
        }
        // A null device makes SWT use the current display for the font.
        final Font font = new Font(null, fontData); // NoticeFont
        noticeLabel.setFont(font);

        GridData noticeData = new GridData();	
        noticeData.horizontalAlignment = GridData.FILL;		
        noticeData.grabExcessHorizontalSpace = true;
        noticeData.verticalAlignment = GridData.BEGINNING;
        // The height hint fixes the notice at 100 pixels; longer text scrolls through V_SCROLL.
        noticeData.heightHint = 100;
        noticeLabel.setText(noticeText);
        noticeLabel.setLayoutData(noticeData);

        noticeLabel.setCursor(null);
        noticeLabel.setBackground(background);
        noticeLabel.setForeground(foreground);
        noticeLabel.addDisposeListener(new DisposeListener() { // to dispose Notice Font
          public void widgetDisposed(DisposeEvent event) {
            font.dispose();
          }
        });
        		
        colorLinks(noticeLabel, this.getDetailsArea().getRanges());
        attachListeners(noticeLabel, this.getDetailsArea());
      }
    }
    
    Label bottomSeparator = new Label(parentArea, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridData separatorData = new GridData();	
    separatorData.horizontalAlignment = GridData.FILL;
    bottomSeparator.setLayoutData(separatorData);
    
    Composite bottomArea = (Composite) super.createDialogArea(parentArea);
    gl = new GridLayout();
    bottomArea.setLayout(gl);
    bottomArea.setLayoutData(new GridData(GridData.FILL_BOTH));
    
    return parentArea;
  }

  /**
   * Builds the text in order: product and architecture, the header with mode and modifications,
   * the licensee, expiration, support, and then the terms.
   */
  private final String buildLicenseText(LicenseContent licContent, LData licenseInfo) {
    StringBuilder sb = new StringBuilder();
    
    sb.append(getProductInfo(licenseInfo, licContent));
    sb.append(buildHeader(licenseInfo, licContent));
    // Licensee line arguments: first name, the middle name plus a space or nothing, last name,
    // company, and ", department" or nothing. For example, middle "J" gives "J ", and department "
    // " trims to empty and gives "". getDepartmentName must not return null, because trim is
    // called on it.
    sb.append(String.format(UiMessages.LICENSEE_FORMAT + "\n", licenseInfo.getFirstName(), (licenseInfo.getMiddleName() != null ? licenseInfo.getMiddleName() + " " : ""), licenseInfo.getLastName(),licenseInfo.getCompanyName(), (licenseInfo.getDepartmentName().trim().length() > 0 ? ", " + licenseInfo.getDepartmentName() : "")));
    sb.append(getExpirationText(licContent));
    sb.append("\n");
    sb.append(getSupportText(licenseInfo));
    sb.append("\n");
    sb.append("\n");
    sb.append(UiMessages.TERMS_HEADER);
    sb.append("\n");
    sb.append(UiMessages.TERMS_TEXT);
    sb.append("\n");
    
    return sb.toString();
  }

  private final String buildHeader(LData licenseInfo, LicenseContent licContent) {
    // Only the edition name and the modification text are format arguments; the mode text is
    // joined straight into the format string.
    String version = com.xj.miremex.ui.LicenseManager.getEditionName(licenseInfo.getModification());
    String result = String.format(UiMessages.PRODUCT_FORMAT + "\n" + "---------------------------\n"
        + UiMessages.MODE_LABEL + " " + getModeText(PreferenceHolder.getMode(), licenseInfo)
        + "\n" + UiMessages.HEADER_NOTE + "\n" + UiMessages.FOOTER_NOTE + "\n\n", version, getModificationText(licenseInfo, licContent));
    
    return result;
  }

  /**
   * Mode 2 gives the dongle label plus the dongle number, modes 3 and 4 give the server label, and
   * every other mode, 1 included, gives the software label.
   */
  private static String getModeText(int instanceMode, LData licenseInfo) {
    switch (instanceMode) {
    case 2:
      return UiMessages.DONGLE_PREFIX + getDongleSuffix(licenseInfo.getAdditionalInformation());
    case 3:
    case 4:
      return UiMessages.MODE_SERVER;
    default:
      return UiMessages.MODE_SOFTWARE;
    }
  }

  /**
   * Reads a dongleNumber property from the additional information, parsed as UTF-8 properties
   * text. A load failure, including a null addInfo, is logged and gives an empty suffix.
   */
  private static String getDongleSuffix(String addInfo) {
    String dongleNumber = null;
    Properties props = new Properties();
    try {
      props.load(new ByteArrayInputStream(addInfo.getBytes("UTF-8")));
      dongleNumber = props.getProperty("dongleNumber");
    } catch (Throwable e) {
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
    }
    
    // A number that parses as a non-negative int is left-padded with zeros to five digits: "42"
    // becomes "00042", and "123456" stays as it is. "-3" is not padded, and a value that does not
    // parse, such as "A7", is kept unchanged because the exception is ignored. The result is then,
    // for example, " #00042".
    try {
      // pad numeric dongle numbers to five digits
      if (dongleNumber != null && Integer.parseInt(dongleNumber) >= 0) {
        while (dongleNumber.length() < 5) dongleNumber = "0" + dongleNumber;
      }
    } catch (Exception e) {
    }
    
    return dongleNumber != null ? " #" + dongleNumber : "";
  }
  
  /**
   * When a notAfter date exists, it is formatted with the locale named by the osgi.nl system
   * property. That property must be set, since new Locale(null) throws NullPointerException.
   * Without a date, the same fixed text as in getSupportText is used.
   */
  private String getExpirationText(LicenseContent licContent) {
    Date notAfter = licContent.getNotAfter();
    
    String text = null;
    if (notAfter != null) {
      String osgiNL = System.getProperty("osgi.nl");
      text = String.format(new Locale(osgiNL), DATE_PATTERN, notAfter, notAfter, notAfter);
    } else {
      text = new PackedString(new long[]{ 6511353736742895608L, 1995948295319828705L }).toString();
    }
    return String.format(UiMessages.EXPIRATION_FORMAT, text);
  }
  
  /**
   * The support end date is in epoch milliseconds, and 0 means there is none. A non-zero value is
   * formatted with DATE_PATTERN, and if it is earlier than the current time the expired note is
   * appended, giving "<date> <SUPPORT_EXPIRED>". Like the expiration text, this needs osgi.nl to
   * be set.
   */
  public static final String getSupportText(LData licenseInfo) {
    String text = null;
    
    if (licenseInfo.getSupportEndDate() != 0) {
      String osgiNL = System.getProperty("osgi.nl");
      text = String.format(new Locale(osgiNL), DATE_PATTERN, licenseInfo.getSupportEndDate(), licenseInfo.getSupportEndDate(), licenseInfo.getSupportEndDate());
      if (licenseInfo.getSupportEndDate() < new Date().getTime()) {
        text = text + " " + UiMessages.SUPPORT_EXPIRED;
      }
    } else {
      text = new PackedString(new long[]{ 6511353736742895608L, 1995948295319828705L }).toString();
    }
    return String.format(UiMessages.SUPPORT_FORMAT, text);
  }
  
  /**
   * The short version drops the last dotted part, so "4.2.1" gives "4.2". The version string must
   * contain a dot, or substring is called with -1 and throws. An osgi.arch of "x86_64" is shown as
   * "x64", and any other value, null included, as "x32".
   */
  private String getProductInfo(LData licenseInfo, LicenseContent licenseContent) {
    String fullVersion = MireMexUIPlugin.getMireMexVersion();
    String version = fullVersion.substring(0, fullVersion.lastIndexOf("."));
    
    String productName = Platform.getProduct().getName();
    String str = System.getProperties().getProperty("osgi.arch");
    
    String osgiArch;
    if("x86_64".equals(str)) {
      osgiArch = "x64";
    } else {
      osgiArch = "x32";
    }
    
    String result = productName + " " + version + "\n";
    // The second line formats the full version and then the architecture, followed by a blank
    // line.
    result += String.format(UiMessages.VERSION_FORMAT + " " + osgiArch + "\n\n", fullVersion);
    
    return result;
  }
  
  /**
   * Tests seven flag bits in a fixed order, 1, 1024, 2048, 4096, 65536, 256 and 262144, and
   * appends one label per set bit. For example, flags 1|256 give label(1) + separator +
   * label(256). No set bits gives NO_MODIFICATIONS.
   */
  private String getModificationText(LData licenseInfo, LicenseContent licenseContent) {
    String modification = "";

    if (com.xj.miremex.ui.LicenseManager.hasFlag(licenseInfo.getModification(), 1L)) {
      modification = appendSeparator(modification);
      modification += new PackedString(new long[]{ -1740064688752305107L, -4145348673142358630L, 7528494547599327006L }).toString();
    }
    if (com.xj.miremex.ui.LicenseManager.hasFlag(licenseInfo.getModification(), 1024L)) {
      modification = appendSeparator(modification);
      modification += new PackedString(new long[]{ 8245006229770298116L, 8991785087161451006L }).toString();
    }
    if (com.xj.miremex.ui.LicenseManager.hasFlag(licenseInfo.getModification(), 2048L)) {
      modification = appendSeparator(modification);
      modification += new PackedString(new long[]{ 2729527676166793431L, -4824054348795172249L, 8354659356429949819L }).toString();
    }
    if (com.xj.miremex.ui.LicenseManager.hasFlag(licenseInfo.getModification(), 4096L)) {
      modification = appendSeparator(modification);
      modification += new PackedString(new long[]{ -5728147061459634384L, -4458189617389667175L }).toString();
    }
    if (com.xj.miremex.ui.LicenseManager.hasFlag(licenseInfo.getModification(), 65536L)) {
      modification = appendSeparator(modification);
      modification += new PackedString(new long[]{ 3704770844453044761L, -5706584722904241409L }).toString();
    }
    if (com.xj.miremex.ui.LicenseManager.hasFlag(licenseInfo.getModification(), 256L)) {
      modification = appendSeparator(modification);
      modification += new PackedString(new long[]{ 760498898578144426L, 1022103689539541951L, 7459185343393575041L }).toString();
    }
    if (com.xj.miremex.ui.LicenseManager.hasFlag(licenseInfo.getModification(), 262144L)) {
      modification = appendSeparator(modification);
      modification += new PackedString(new long[]{ -7575126261564490566L, -8524842842521175736L, -5389800203240036312L, 813664788457753329L }).toString();
    }
    
    return modification.length() > 0 ? modification : UiMessages.NO_MODIFICATIONS;
  }

  /**
   * Adds the separator only after existing text, so the first label never has a leading separator.
   */
  private String appendSeparator(String str) {
    if (str.length() > 0) {
      str += new PackedString(new long[]{ 129544270559940710L, -2499889198444702581L }).toString();
    }
    return str;
  }

  /**
   * Holds the link ranges parsed from the notice; createDialogArea sets it before the notice area
   * reads it.
   */
  public RangeNameMap getDetailsArea() {
    return detailsArea;
  }

  public void setDetailsArea(RangeNameMap detailsArea) {
    this.detailsArea = detailsArea;
  }
  
  private RangeNameMap detailsArea;
}
