/*
 * Loads, validates and caches the product license that governs what the application may do. A
 * license file is tried against up to four loader types in turn, and a GeneralSecurityException
 * from one moves on to the next. Dongle (mode 2) and license-server (mode 3) setups instead fetch
 * content through signed challenge exchanges or server records. Every accepted license goes
 * through applyLicense, which checks its modification bitmask against the product type, then
 * expiry and support end. The static state is shared across all paths: productType, which can be
 * set only once, must be set through setProductType before any folder, edition or product check
 * runs; currentLicense is written under the class lock; clientKey comes from the dongle handshake;
 * and cachedModification is filled lazily.
 */
package com.xj.miremex.ui;

import com.xj.miremex.application.MireMexApplication;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.application.LData;
import com.xj.miremex.codegen.SourceManager;
import com.xj.miremex.engine.Utilities;
import com.miremex.internal.application.licenseserver.Error;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseClient;
import com.miremex.ui.PreferenceHolder;
import com.miremex.ui.UIException;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.DongleProtocol;
import com.miremex.ui.KeyFactory2;
import com.miremex.ui.LicenseResponse;
import com.miremex.ui.LicenseStateException;
import com.miremex.ui.LimitationChecker;
import com.miremex.ui.Messages2;
import com.miremex.ui.PackedString;
import com.miremex.ui.PublicKeyProvider;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.ToolException;
import com.xj.miremex.internal.payload.HIA;
import com.xj.miremex.lm.LicenseContent;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public final class LicenseManager {

	/**
	 * Maps version strings to build timestamps in milliseconds, taken at local midnight.
	 * getBuildDateForVersion looks up "major.minor.micro" first and "major.minor" second. The
	 * GregorianCalendar month argument is zero-based, which is why the Calendar constants are used
	 * instead of plain numbers.
	 */
	private static final Map<String, Long> buildDates = new HashMap<String, Long>();

	static {
		buildDates.put("6.8.0", new GregorianCalendar(2012, Calendar.APRIL, 12).getTime().getTime());
		buildDates.put("6.8.1", new GregorianCalendar(2012, Calendar.JUNE, 7).getTime().getTime());
		buildDates.put("6.9.0", new GregorianCalendar(2012, Calendar.DECEMBER, 24).getTime().getTime());
		// Only the two-part key is stored for this release, so a version whose parts are 7, 0 and
		// 3 misses "7.0.3" and resolves through the short-key fallback to "7.0".
		buildDates.put("7.0", new GregorianCalendar(2014, Calendar.JANUARY, 31).getTime().getTime());
	}

	/**
	 * Filled by the static block below from the unpacked checkedNameList. isCheckedName tests it
	 * for exact membership.
	 */
	private static final List<String> checkedNames = new LinkedList<String>();
	/**
	 * Filled by the static block below from the unpacked restrictedNameList.
	 */
	private static final List<String> restrictedNames = new LinkedList<String>();
	/**
	 * A comma-separated name list kept in packed form and unpacked once, during class
	 * initialization, through PackedString.toString.
	 */
	private static final String checkedNameList =
	new PackedString(
		new long[] {-4061669680370943083L, 7775554880192699865L, -409347819567517496L, -8756540337371408147L,
			8466294758400343630L, 8683812678938379407L, 8121462857828656627L, 936242755025085282L,
			-2133250555625567769L, -7396876276522700636L, -4738668865246001958L, -7075753559790340077L,
			5540132681667587992L, 8304494733952036947L, 3503527274403862235L, -7857641294292577804L,
			7913008760976262440L, -7468790592739454078L, 6088545781934696075L, 5220209716117167321L,
			249810253805738275L, 3284750511621319489L, -5764792292764407987L, -8944645738942377237L,
			4589991103312921321L, 4654361403115728315L, 8023487072218094420L, -8742112298407086331L
		}
	).toString();

	/**
	 * A second comma-separated list, packed and unpacked the same way as checkedNameList.
	 */
	private static final String restrictedNameList =
	new PackedString(
		new long[] {3745172896140943608L, -3907798552777710251L, -8579599760646919607L, -724758638122638442L,
			5577523093353463734L, 6710435871154220483L, -5792462256573427309L, -6640443473608470999L,
			-1057963476473573076L, -8669598750712664588L, 5599047238741417765L, 5151716388774801840L,
			-5350051951342547925L, -5145361053210001336L, -9043095504439048778L, -9131911879844631542L,
			6673040844482527371L, -7043571056999606225L, -6128611760560410334L, 5069462646854635907L,
			552968606569797087L, -1264500377187284507L, 1727993876153131032L, 8440012583993690468L,
			8005131838264901264L, 6462473098429124797L, 7765797682086963220L, 1275175877620900494L,
			-2043862854755134433L, -2553852578905940281L, -1164528770498798283L, 2751859629464337411L,
			-8382529122273122013L, 947928350870982427L, -7995629108879590692L, 2719213100776910386L,
			1255598148153559550L, 5049763045197738255L, -6131413473016390523L, 2208894728012457364L,
			4082022160518547565L, -44612025652474620L, -2592439061906867810L, -538341367291130560L,
			-4562591983352537337L, 5830676490460486351L, -1785716431737172017L, -3485277195710850396L,
			-7264305586218161627L, -8712830920043804141L, -3676523577964312603L, 3065987719208952776L,
			7750625812815821538L, -2420437049053833271L, 5936427666948054736L, -1234869057336424743L,
			6992567713643484537L, -1986623203401501996L, -4608812804614929539L, -3523527310055455L,
			2895676783204060790L, -2003017827174570861L, -3641588642674344101L, -2595175983022371421L,
			-8541279181700311303L, 7013984964752823815L, -4028994957055885986L, -2114978122731778271L,
			8200026741798835876L, -5097779938860811302L, 6968148921019334828L, 5246621006599241615L,
			7493353774482599301L, -8979457503298311937L, -4293581438430218867L, 8950271000161788137L,
			-9036756953305043671L, 8423898871950697070L, 5835711334484035128L, -6891812417125468050L,
			2889724165315345316L, -6989413987573864360L, 1008635134756606504L, 2032183441756754477L,
			-4020732296429977456L, 1320858029346873041L, 2207775026598684926L, -5145240501411235854L,
			8625929124582176689L, 7604562404740531251L, -4899757403778334237L, -5384004270359639561L,
			83063896238261710L, 3276484940133166141L, 9124090866453731413L, -2082771226576543087L,
			9140390620975451122L, 2430397159709567763L, 2856967503940108626L, 7167645609048135226L,
			-4716416986559815530L, -5089750368662048851L, -5076550728709292658L, -8578974172194440449L,
			2762887386423493779L, -1720174376807798041L, 2606348941809357927L, -7776980687393752532L,
			-1863507657786240259L, -74540138187749141L, -6826999986677034639L, 2301885556020903426L,
			8307584627410514526L, 5498722976150171071L, 6022218678820514930L, -5180627381031475719L,
			5804083739181389984L, 876799237060898841L, -454997733817768966L, -580600541791622811L,
			1606952927536093472L, 5652266673455535733L, 8640651236723711362L, 5336190855033462982L,
			4153885906867875403L, -8489754275067075023L, -1735055662200578923L, 7750317666507578563L,
			-4637278553226650840L, -3836582434436883220L, 4478962660045447328L, -9023072290277476906L,
			-185224288242679547L, 7518697077170099931L, -4668335633387760540L, -1000057253055761883L,
			-1919250649802954271L, 7922792958429377763L, -7471104735818649566L, 6238799047862718569L,
			2736376399049465077L, -3546924036305958193L, -5713000547944401159L, 4140115380503118788L,
			-4732099612058359087L, -8890450247185357314L, 1620196003671010758L, -1628368954670634113L,
			1629745820518646602L, 8203448996525615137L, -5832414815740837651L, 3414214348766772866L,
			-2535165628911619032L, 6178047600106499062L, 6758803749055700097L, -2979680625060897989L,
			-7131685388996157022L, 928202756869582799L, -719148823851442225L, 744222696353224673L,
			-8037282568510288728L, 4507638452964356305L, -5719247381529843284L, -2950189011979161049L,
			-3396683002455392966L, 3460138428830643563L, -4393057970593872427L, 5936378760560689376L,
			-4345903787378705423L, -6533688150453250488L, -1190859667324778780L, 7433471530512793259L,
			5795805231198537843L, -5259169801610873556L, -6585685499343316314L, 7559804689654139322L,
			-755365527101423788L, 754875720221985503L, -4784885586085533680L, -1299969993406533105L,
			-2801199462916045868L, 2014647179390342262L, -5428186079252163284L, -1119584682879313590L,
			-4878797349169992207L, -5188365507206571281L, 8282220429588892209L, -8302133499010681000L,
			6359226694710947663L, -5570332738545417198L, -1157489834344706889L, 4452094249430633554L,
			3304636985542463999L, 2461278877179406515L, 9047542929759069551L, -6688671053101429326L,
			7665973983222388060L, 6986836065452895834L, 5833531574588098144L, 7737021809419090799L,
			-3944650434049689247L, -5593281148295566391L, -8306032496139785045L, -1440087627716100747L,
			967531446627832840L, -6039114427784679371L, -3873048235795665489L, -369149373653508061L,
			-590584215693742692L, -7151480217268547194L, -3605697755874205234L, -6641181716042761585L,
			-7362743387103308273L, -9134570121465999271L, 2897951908586194221L, -8531435012650489285L,
			2905287136079133268L, 3284304932885823876L, 5962231777797849202L, 1831746098282161791L,
			-790938676665629310L, -8275522296717367556L, 6239534962158894092L, 833389894921518998L,
			-6418910231111095710L, -7742351378441895489L, 1882392431100245185L, -8828025505409331449L,
			5620298849221107454L, 6106267928333515719L, -7493272955744208401L, -8030385407393297440L,
			-5257859899515776339L, -2871104875507346163L, -6006926161087642030L, -3015780558053402746L,
			6661032505928842417L, -3110339995010814514L, 684900291302259732L, 8248824919374582984L,
			-521945036816771764L, -4414363015186262147L, -5934505594142816673L, 826152470189392848L,
			-6500957827983154724L, -2810474749267009848L, -7380385763958103473L, -268732246604397033L,
			-5312564709601698481L, -3596133827749770593L, -7425782287578290738L, 791187447389528285L,
			2043039288784968531L, -3834541554473388731L, 8735163858209840226L, 4088889458916650235L,
			-5223035562717418182L, -5768268345665100505L, 4882915537944761763L, 2427533019355790142L,
			3528476113896416592L, -1512334892471372854L, -6013095058394906946L, -337983212694558028L,
			-5972834505758735277L, -3242879070573403049L, -4856188303707173839L, -3660510920758101866L,
			1487718277720973541L, -153985442077274528L, -8851458347570452830L, -8417704966541705486L,
			7705007317294775429L, -3738136356132815170L, -2930728917898407381L, -7418301952741360149L,
			8759598651293169241L, -5111568346932518647L, 7500479033638114840L, 3509059319403121824L,
			3766865169716088321L, -3006384921579726190L, 2651211056174154393L, -8851139265529858574L,
			7095788228653500527L, -5856045988680589292L, -9029198841987789647L, -7213728483518187244L,
			2925651584763486146L, 6745838769406163241L, -1495030672284157986L, -1913375787181313218L,
			6378790344137919306L, -8848336392095322934L, -6575371822166777743L, 5376840212173043164L,
			1909026049361725550L, -2819351434482270352L, -4216130087872946594L, -2395960782849754249L,
			2300560406330888592L, 7387384511996857851L, 416226008738220812L, -6126108870860628797L,
			3527545695482548224L, -1623051072323660387L, -1438829592971494119L, -1581982647459829743L,
			5901270561568604932L, 3031903803014559094L, 4750953603008279616L, -8580448839580430823L,
			5223091956571432994L, -4780830707343725661L, 721279751061286806L, 5758109818278923957L,
			-4830490061775867487L, 895253144528350668L, -3925596122950723763L, 8585492599028516575L,
			7627894587117511518L, -3009033785198479024L, -6261621093511660555L, -3299465662219391839L,
			8644531323894784941L, 6798251893762413574L, 8286198987939088074L, 4886944287683470284L,
			-5717813984797747000L, -8814817787124497646L, -8977791445634661238L, -3694610921976561689L,
			3755550946435526683L, -8679860677685325347L, -1991997510200788009L, -7178846783962951771L,
			-7866955732522499341L, -4118828819763948595L, 3723369113189355666L, -2916386354552961648L
		}
	).toString();

	static {
		// Static initializers run in source order, so this block must stay below both packed list
		// fields. Placed above them, it would call split on null. An empty list text still adds
		// one empty entry, because split returns a one-element array.
		checkedNames.addAll(Arrays.asList(checkedNameList.split(",")));
		restrictedNames.addAll(Arrays.asList(restrictedNameList.split(",")));
	}

	/**
	 * These four identifiers select loader kinds in LicenseLoaderFactory.createLoader. loadLicense
	 * tries them in the order fallback, file, hardware, server.
	 */
	public static final String hardwareLicenseType = new PackedString(
		new long[] {848398312342313801L, -2475001708515355770L, -2166030472961552389L}
	).toString();
	public static final String fileLicenseType = new PackedString(new long[] {
		-1743150641855856412L, -1903221573098572199L, -5743933027622509830L
	}).toString();
	public static final String serverLicenseType = new PackedString(new long[] {
		8446432729936395157L, 3592958628186010091L
	}).toString();
	public static final String fallbackLicenseType = new PackedString(new long[] {
		8072327602658159919L, 6781793670686355122L, 2082079946033226850L
	}).toString();

	/**
	 * The loader whose content was loaded most recently. The load paths assign it inside
	 * synchronized(LicenseManager.class) before they validate it, because checkRestrictedFeature
	 * reads its user name during applyLicense.
	 */
	private static LicenseLoader currentLicense;

	/**
	 * Starts as TYPE_NONE. setProductType accepts a value only while it is still TYPE_NONE.
	 * getProductFolderName, modificationForProduct and checkModificationForProduct all throw until
	 * it holds a type they support.
	 */
	private static int productType = LicenseManager.TYPE_NONE;

	/**
	 * Key obtained from the dongle in initSigningKey and attached to every SignedRequest and
	 * LicenseResponse. Once it is non-null, initSigningKey does not request it again.
	 */
	public static byte[] clientKey;

	/**
	 * Display name assigned by setProductType. Until then it is null, and getWindowTitle yields
	 * "MireMex null".
	 */
	private static String productName;

	/**
	 * Product codes are only compared for equality, in == tests and switch cases. They are never
	 * combined or masked as bits.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_ADVANCED = 307;
	public static final int TYPE_UNIVERSITY = 1232;
	public static final int TYPE_PROFESSIONAL = 74;
	public static final int TYPE_PERSONAL = 20;

	/**
	 * Opens the file with a server-type loader, using a packed second factory argument, and
	 * returns only the hardware hash from its LData extra. The content is not passed through
	 * applyLicense and currentLicense is left unchanged. checkLicenseServer uses this method in
	 * mode 4.
	 */
	public static final byte[] readHardwareHash(final File file) {
		return ((LData)LicenseLoaderFactory
				.createLoader(LicenseManager.serverLicenseType,
							  new PackedString(
									  new long[] {-1987638385650297749L, -6005629669246939696L, 3427564668777609289L})
										.toString()).loadFile(file)
						.getExtra()).getHardwareInformationHash();
	}

	@SneakyThrows
	public static final LicenseContent loadLicense(final File file) throws UIException, ToolException {
		LicenseContent content;
		try {
			/*
			 * try default license
			 */
			final LicenseLoader loader = LicenseLoaderFactory.createLoader(LicenseManager.fallbackLicenseType);
			// A GeneralSecurityException raised anywhere in this try block sends control to the
			// file-type attempt below.
			loader.loadFile(file);
			// Holding the class lock makes the assignment and the validation one step relative to
			// the other load paths and to the synchronized getCurrentLicense.
			synchronized (LicenseManager.class) {
				LicenseManager.currentLicense = loader;
				content = loader.getContent();

				/*
				 * check if license is valid
				 */
				final LData data = LicenseManager.applyLicense(content);
				// With the fallback type, bit value 1 must be set. For example, modification 5
				// (binary 101) passes and 4 (binary 100) throws.
				if ((data.getModification() & 1L) != 1L) {
					/*
					 * license key check failed
					 */
					throw new ToolException(new PackedString(new long[] {
						7540703977683383879L, -1406486805154211269L, 1326467919077231964L, 8981357558696253341L,
						2987785366942229152L, -6096221433458071963L, -3078887246253461512L
					}).toString());
				}

				/*
				 * copy the backup license file and load it
				 */
				if (!LicenseManager.getBackupLicenseFile().equals(file)) {
					// copyFile is called with the backup file first and the given file second. The
					// backup file is then reloaded, so the returned content comes from the backup
					// location rather than from the argument.
					FileUtils.copyFile(LicenseManager.getBackupLicenseFile(), file);
					loader.loadFile(LicenseManager.getBackupLicenseFile());
					content = loader.getContent();
				}
			}
		} catch (final GeneralSecurityException e0) {
			try {
				/*
				 * license key check failed
				 */
				content = LicenseManager.loadLicenseFrom(file, LicenseManager.fileLicenseType);
				// The rule here is the reverse of the fallback rule: bit 1 must be clear. A
				// license that loads with this type but has bit 1 set is rejected instead of being
				// tried as another type.
				if ((((LData)content.getExtra()).getModification() & 1L) == 1L) {
					throw new ToolException(new PackedString(new long[] {
						-4950810646760655260L, 6528327497016463959L, -7108047527425569982L, 6777691655971952974L,
						-8515220996377082022L, -4157563342914142693L, 4286435352054556867L
					}).toString());
				}
			} catch (final GeneralSecurityException ex) {
				/*
				 * license key check failed try hardware-locked license
				 */
				try {
					// A hardware-locked license is accepted only when its formatted hash appears
					// in one of the lookup sets checked by verifyHardwareInfo.
					content = LicenseManager.loadLicenseFrom(file, LicenseManager.hardwareLicenseType);
					LicenseManager.verifyHardwareInfo(((LData)content.getExtra()).getHardwareInformationHash());
				} catch (final GeneralSecurityException e) {

					/*
					 * assume it's a server-locked license
					 */
					content = LicenseManager.loadLicenseFrom(file, LicenseManager.serverLicenseType);
				}
			}
		}
		return content;
	}

	/**
	 * Formats the hash with formatBytes and accepts it if any of seven static sets holds exactly
	 * that string. The sets are tested with short-circuit OR, so the search stops at the first
	 * hit. If none matches, it throws a ToolException whose message is a packed prefix followed by
	 * DialogMessages.A.
	 */
	@SneakyThrows
	private static final void verifyHardwareInfo(final byte[] hardwareInformationHash) {
		final String strHash = LicenseManager.formatBytes(hardwareInformationHash).trim();
		if (!(StringTable.entries.contains(strHash) || LookupSet.entries.contains(strHash) || ReservedNameSet.reservedNames.contains(strHash)
		   || EncodedKeyTable.lookupKeys.contains(strHash) || LookupTables.names.contains(strHash) || EncodedKeySet.encodedKeys.contains(strHash)
		   || KeyRegistry.encodedKeys.contains(strHash))) {
			throw new ToolException(new PackedString(new long[] {
				-8763582482400085298L, 6696639011898760609L
			}).toString() + DialogMessages.A);
		}
	}

	/**
	 * The server type needs the packed second factory argument, and the other types use the
	 * one-argument factory. After loading, the loader becomes currentLicense before applyLicense
	 * runs, because checkRestrictedFeature reads it. When bit 1 is clear, verifyHardwareMatch also
	 * compares the stored hash with this host. GeneralSecurityException is declared, so that
	 * loadLicense can move on to its next attempt.
	 */
	private static final LicenseContent loadLicenseFrom(final File file, final String type) throws GeneralSecurityException, UIException {
		LicenseContent content;

		final LicenseLoader loader;
		if (LicenseManager.serverLicenseType.equals(type)) {

			loader = LicenseLoaderFactory.createLoader(type,
													   new PackedString(
															   new long[] {
																	   -1987638385650297749L,
																	   -6005629669246939696L,
																	   3427564668777609289L
															   }
													   ).toString());
		} else {
			loader = LicenseLoaderFactory.createLoader(type);
		}
		loader.loadFile(file);
		synchronized (LicenseManager.class) {
			LicenseManager.currentLicense = loader;
			content = loader.getContent();
			final LData data = LicenseManager.applyLicense(content);
			if ((data.getModification() & 1L) != 1L) {
				LicenseManager.verifyHardwareMatch(data);
			}
		}
		return content;
	}

	/**
	 * Returns false if the dongle key factory is unavailable or if anything fails, and failures
	 * are logged because Throwable is caught. A missing HIA instance therefore also ends as false.
	 * The hardware-info request goes out only while clientKey is null, so the first successful
	 * call fixes the key for the rest of the session.
	 */
	private static boolean initSigningKey() {
		try {
			final KeyFactory2 factory = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
			if (!factory.isAvailable()) {
				return false;
			}

			if (LicenseManager.clientKey == null) {

				final HardwareInfoRequest hwReq = new HardwareInfoRequest();
				final HIA hia = HIA.getInstance();
				hwReq.setHardwareInfo(hia.getHostInfo());
				(new DongleProtocol(factory)).send(hwReq);
				LicenseManager.clientKey = hwReq.getKey();
			}
		} catch (final Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			return false;
		}
		return true;
	}

	/**
	 * Runs a challenge-response exchange with the dongle. A random digit string is signed by the
	 * dongle, checked against PublicKeyProvider's key, and then license content is fetched with
	 * LicenseResponse(true) and validated by applyLicense. Returns null when initSigningKey fails.
	 * currentLicense is not changed on this path.
	 */
	@SneakyThrows
	public static LicenseContent requestLicense() throws UIException, ToolException {
		LicenseContent content = null;
		if (LicenseManager.initSigningKey()) {
			final KeyFactory2 factory = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
			final DongleProtocol protocol = new DongleProtocol(factory);
			final StringBuilder magic = new StringBuilder();
			final Random random = new Random();

			// Builds 40 decimal digits, each drawn from 0 to 9. Digits are ASCII, so getBytes
			// gives the same bytes for the signing request and for the local verification.
			for (int i = 0; i < 40; i++) {
				magic.append(random.nextInt(10));
			}
			final String strMagic = magic.toString();
			final SignedRequest signReq = new SignedRequest(strMagic.getBytes());
			signReq.setClientKey(LicenseManager.clientKey);
			protocol.send(signReq);
			final byte[] signature = signReq.getSignature();
			final String signAlgCode = new PackedString(
					new long[] {
							-3324808917914538811L, -3115036010294539395L, 4790671793363594163L
					}
			).toString();
			final Signature sig = Signature.getInstance(signAlgCode);
			final PublicKey dk = PublicKeyProvider.getPublicKey();
			// The signature is checked only when PublicKeyProvider returns a key.
			if (dk != null) {
				sig.initVerify(dk);
				sig.update(strMagic.getBytes());
				if (!sig.verify(signature)) {
					// Throws a plain checked Exception, which @SneakyThrows passes to the caller
					// without a declaration.
					throw new Exception(new PackedString(new long[] {
						-5571480387105566096L, -134190718694856357L, -760906591285061394L, 4561655504103821603L
					}).toString());
				}
			}

			final LicenseResponse response = new LicenseResponse(true);
			response.setClientKey(LicenseManager.clientKey);
			protocol.send(response);

			content = response.getContent();
			// The returned LData is not used here. Only the exceptions from validation matter, and
			// they reach the caller.
			LicenseManager.applyLicense(content);
		}
		return content;
	}

	/**
	 * Asks the license server whether this host may use the product edition. In mode 4 the
	 * hardware hash is read from the license file chosen in preferences; otherwise it comes from
	 * HIA. The hash is sent as uppercase hex from printHexBinary, together with the product's
	 * modification bit. A null reply or a reply carrying an error number becomes an Exception
	 * whose message has the form "errno: error".
	 */
	@SneakyThrows
	public static void checkLicenseServer() {
		final byte[] hostHash;
		if (PreferenceHolder.getMode() == 4) {
			hostHash = LicenseManager.readHardwareHash(PreferenceHolder.getSelectedFile());
		} else {
			final HIA hia = HIA.getInstance();
			if (hia == null) {
				throw new Exception(new PackedString(new long[] {
					-4606688153262060805L, 5072412134521765660L, -105266739715587954L, 9092062983053959852L,
					8790562116257113078L, 5511615999026313559L
				}).toString());
			}
			hostHash = hia.getHostInfo();
		}

		final Error checkResult = LicenseClient.requestErrorInfo(
				LicenseManager.modificationForProduct(LicenseManager.getProductType()),
				DatatypeConverter.printHexBinary(hostHash)
		);

		if (checkResult == null || checkResult.hasErrno()) {
			throw new Exception(checkResult != null
								? String.format("%s: %s", checkResult.getErrno(), checkResult.getError())
								: new PackedString(new long[] {
					-420878021482970716L, 4530663039237217375L, -1824855055254966812L, 8273788619625051875L,
					7675299337395427340L, 4131132629291468397L
			}).toString());
		}
	}

	/**
	 * Only the professional and university types map to a bit, 4 and 512. Advanced and personal
	 * throw IllegalArgumentException, so checkLicenseServer works only for the first two.
	 */
	private static long modificationForProduct(final int productType) {
		switch (productType) {
			case LicenseManager.TYPE_PROFESSIONAL: {
				return 4L;
			}
			case LicenseManager.TYPE_UNIVERSITY: {
				return 512L;
			}
			default: {
				throw new IllegalArgumentException("Unsupported product type!");
			}
		}
	}

	/**
	 * Packed format suffix appended to DialogMessages prefixes in checkSupportEnd. The same
	 * millisecond value is passed three times so that each of its conversions has an argument.
	 */
	private static final String supportEndFormat = new PackedString(
			new long[] {-6730779927426541304L, 2763371958824123462L, -7151832376327867091L}
	).toString();

	/**
	 * Throws only when a support end date is set (greater than 0) and this build is strictly
	 * newer. For example, support end 1000 ms with build 2000 ms throws, while equal values pass.
	 */
	@SneakyThrows
	public static void checkSupportEnd(final LicenseContent content) {
		final long endSupportDate = ((LData)content.getExtra()).getSupportEndDate();
		if (endSupportDate > 0) {
			final long buildDate = getBuildDate();
			if (buildDate > endSupportDate) {
				throw new ToolException(
						DialogMessages.aW
						+ "\n\n"
						+ String.format(
								Locale.US,
								DialogMessages.X + LicenseManager.supportEndFormat,
								endSupportDate,
								endSupportDate,
								endSupportDate
						)
						+ "\n"
						+ String.format(
								Locale.US,
								DialogMessages.c + LicenseManager.supportEndFormat,
								buildDate,
								buildDate,
								buildDate
						)
						+ "\n"
						+ DialogMessages.R
						+ "\n\n"
						+ DialogMessages.A
				);
			}
		}
	}

	/**
	 * Resolves the running bundle's version string to a build time through the table and the
	 * fallback rules in getBuildDateForVersion.
	 */
	public static long getBuildDate() {
		return getBuildDateForVersion(MireMexApplication.getBundleVersion());
	}

	/**
	 * The version needs at least three separator-split parts; fewer raise
	 * ArrayIndexOutOfBoundsException. The separator is quoted, so it is matched literally rather
	 * than as a regex. When neither map key matches, a warning goes to stderr and the last part is
	 * parsed as a date.
	 */
	private static long getBuildDateForVersion(final String version) {
		final String[] parts = version.split(Pattern.quote(
				new PackedString(new long[] {-3251617085466977336L, -4978536080608982608L}).toString()
		));
		final String shortKey = parts[0] + "." + parts[1];
		final String key = shortKey + "." + parts[2];
		Long date = buildDates.get(key);
		if (date == null) {
			date = buildDates.get(shortKey);
		}
		if (date == null) {
			System.err.println("Build date is missing for version: " + key);
			date = LicenseManager.parseBuildDate(parts[parts.length - 1]);
		}
		return date;
	}

	/**
	 * A qualifier left as the literal "qualifier" counts as built at the current time, so such a
	 * build is never older than a support end date. A qualifier that cannot be parsed is logged
	 * and the process exits with status 0, so the return below is reached only after a successful
	 * parse.
	 */
	private static long parseBuildDate(final String date) {
		if (date.contains("qualifier")) {
			return System.currentTimeMillis();
		}
		Date parsedModifier = null;
		try {
			final SimpleDateFormat dateFormat = new SimpleDateFormat(
					new PackedString(new long[] {2702479357267114528L, 6845134952735994977L, 651229657660540058L}).toString()
			);
			parsedModifier = dateFormat.parse(date);
		} catch (final ParseException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			System.exit(0);
		}
		return parsedModifier.getTime();
	}

	/**
	 * True only when every bit of flag is present. For example, hasFlag(6, 2) is true and
	 * hasFlag(6, 3) is false. A flag of 0 always returns true.
	 */
	public static final boolean hasFlag(final long modification, final long flag) {
		if ((modification & flag) == flag) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the name for the first flag present, in the order 512, 2, 4, 8, 32768. For example,
	 * 514 (512 + 2) yields the 512 name. A mask with none of these five bits throws
	 * IllegalArgumentException.
	 */
	public static final String getEditionName(final long modification) {
		if (LicenseManager.hasFlag(modification, 512L)) {
			return new PackedString(
					new long[] {7729233558524242638L, -3922978883812580927L, 2214528792382341905L}
			).toString();
		}
		if (LicenseManager.hasFlag(modification, 2L)) {
			return new PackedString(new long[] {
					-6122402425806667610L, 7055566616618955819L
			}).toString();
		}
		if (LicenseManager.hasFlag(modification, 4L)) {
			return new PackedString(new long[] {
					8592557882831366210L, -7814849780229294505L, 2579318491563383697L
			}).toString();
		}
		if (LicenseManager.hasFlag(modification, 8L)) {
			return new PackedString(new long[] {
					6825795327251846777L, -6061364345040931017L, -7173926990730881444L
			}).toString();
		}
		if (LicenseManager.hasFlag(modification, 32768L)) {
			return new PackedString(new long[] {
					-1361323359224197225L, -3637810187153954456L, -2026566145996249288L, 1453375925517545137L
			}).toString();
		}
		throw new IllegalArgumentException(new PackedString(new long[] {
			-6292561361097388886L, 2609469792693656311L, 5575767591103809785L, -2734672394973980260L
		}).toString());
	}

	/**
	 * Exact, case-sensitive membership test against the unpacked checked list.
	 */
	private static boolean isCheckedName(final String information) {
		if (checkedNames.contains(information)) {
			return true;
		}
		return false;
	}

	private static boolean isRestrictedName(final String user) {
		if (restrictedNameList.contains(user)) {
			return true;
		}
		return false;
	}

	/**
	 * Requires currentLicense to be non-null, since it reads the user name from it. The loading
	 * paths assign it before applyLicense runs.
	 */
	@SneakyThrows
	private static void checkRestrictedFeature() {
		if (isRestrictedName(LicenseManager.currentLicense.getUserName())) {
			throw new UIException(Messages2.oQ);
		}
	}

	/**
	 * When the LData carries additional information, it is decoded through
	 * LimitationChecker.readProperty and rejected if the decoded value is a checked name; the
	 * message shows that value in parentheses. A decoding IOException becomes Messages2.oR. Only
	 * when there is no additional information does the user-name check run.
	 */
	@SneakyThrows
	private static void checkAdditionalInfo(final LData result) {
		final String additionalInformation = result.getAdditionalInformation();
		if (additionalInformation != null) {
			try {
				final String decodedInfo = LimitationChecker.readProperty(additionalInformation);
				if (isCheckedName(decodedInfo)) {
					throw new UIException(Messages2.oP + " (" + decodedInfo + ")");
				}
			} catch (final IOException e) {
				throw new UIException(Messages2.oR);
			}
		} else {
			checkRestrictedFeature();
		}
	}

	/**
	 * Checks run in a fixed order: names, required flags, product match, expiry with the session
	 * timer, support end, and finally the log buffer size. Any failure throws before the buffer
	 * length is set. The LData is returned so that callers can test further bits.
	 */
	public static LData applyLicense(final LicenseContent content) throws UIException, ToolException {
		final LData result = (LData)content.getExtra();
		final long modification = result.getModification();

		LicenseManager.checkAdditionalInfo(result);
		LicenseManager.checkRequiredFlags(modification);
		LicenseManager.checkModificationForProduct(modification);

		// A null or non-positive notAfter means the license does not expire, and in that case the
		// session timer is not enforced either.
		if (content.getNotAfter() != null && content.getNotAfter().getTime() > 0) {
			if (content.getNotAfter().getTime() < System.currentTimeMillis()) {
				throw new LicenseStateException(Messages2.ir);
			}
			LicenseManager.enforceSessionTimer();
		}
		if (((LData)content.getExtra()).getSupportEndDate() > 0) {
			LicenseManager.checkSupportEnd(content);
		}

		// The buffer is enabled only when bit 1 is clear and bit 256 is set. For example, 0x104
		// gives 65535 and 0x105 gives 0.
		if (!LicenseManager.hasFlag(modification, 1L) &&
		   LicenseManager.hasFlag(modification, 256L)) {
			SourceManager.setLogBufferLength(65535); /* 2^16 - 1 */
		} else {
			SourceManager.setLogBufferLength(0);
		}
		return result;
	}

	/**
	 * getEditionName runs before the switch, so a mask lacking all five edition bits fails there
	 * with IllegalArgumentException. Advanced needs 2 or 4 but rejects 2 together with 512.
	 * Professional needs 4. University accepts 512, 32768 or 4. Every other product type,
	 * including personal, is refused with DialogMessages.bs.
	 */
	@SneakyThrows
	private static void checkModificationForProduct(final long modification) {
		final int product = LicenseManager.getProductType();
		final String editionName = LicenseManager.getEditionName(modification);
		switch (product) {
			case TYPE_ADVANCED: {
				// For example, advanced with 6 (2 + 4) passes, while advanced with 514 (2 + 512)
				// throws here.
				if (LicenseManager.hasFlag(modification, 2L) &&
				   LicenseManager.hasFlag(modification, 512L)) {
					// String.format with no arguments still processes the message, so any format
					// specifiers in it are interpreted.
					throw new ToolException(String.format(DialogMessages.by));
				}

				if (!(LicenseManager.hasFlag(modification, 2L) ||
					  LicenseManager.hasFlag(modification, 4L))) {
					throw new ToolException(String.format(DialogMessages.bq, editionName));
				}
				break;
			}
			case TYPE_PROFESSIONAL: {
				if (!LicenseManager.hasFlag(modification, 4L)) {
					throw new ToolException(String.format(DialogMessages.bq, editionName));
				}
				break;
			}
			case TYPE_UNIVERSITY: {
				if (!(LicenseManager.hasFlag(modification, 512L) ||
					  LicenseManager.hasFlag(modification, 32768L) ||
					  LicenseManager.hasFlag(modification, 4L))) {
					throw new ToolException(String.format(DialogMessages.bq, editionName));
				}
				break;
			}
			default: {
				throw new ToolException(DialogMessages.bs);
			}
		}
	}

	/**
	 * At least one of bits 2, 4, 0x8000 (32768) and 0x200 (512) must be present. For example, a
	 * mask of 8 alone throws br even though getEditionName knows that bit.
	 */
	@SneakyThrows
	private static void checkRequiredFlags(final long modification) {
		if ((modification & 2L) != 2L &&
		   (modification & 4L) != 4L &&
		   (modification & 0x8000L) != 0x8000L &&
		   (modification & 0x200L) != 0x200L) {
			throw new ToolException(DialogMessages.br);
		}
	}

	/**
	 * Removes any existing support file from the install location first, so the file exists only
	 * while the license has a support end date. Any error is logged and not rethrown, so a failed
	 * write does not stop the caller.
	 */
	public static final void writeSupportFile(final LData data) {
		try {
			final File suportFile = new File(
					Platform.getInstallLocation().getURL().getFile(),
					new PackedString(new long[] {
							4539499076528217644L, 7905711468477270889L
					}).toString()
			);
			if (suportFile.exists()) {
				suportFile.delete();
			}
			if (data.getSupportEndDate() > 0) {
				final String message = String.format(new PackedString(new long[] {
					-778763095149332363L, 6021243862264795864L, 5027630111227507013L, 806191442724468618L
				}).toString(), data.getSupportEndDate());
				final FileWriter writer = new FileWriter(suportFile, false);
				writer.write(message);
				writer.close();
			}
		} catch (final Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}

	public static LicenseContent tryLoadLicense(final File file) {
		LicenseContent result = null;
		try {
			result = LicenseManager.loadLicense(file);
		} catch (final Exception e) {
		}
		return result;
	}

	/**
	 * Loads the user and install license files and indexes them by issue date. If both share the
	 * same date, the install file replaces the user file in the map. If neither loads, the backup
	 * file is returned as soon as it loads.
	 */
	public static File chooseLicenseFile() {
		File encryptedLicense = null;
		File backup = null;
		final HashMap<Date, File> files = new HashMap<Date, File>();

		/* try to get default license file */
		encryptedLicense = LicenseManager.getUserLicenseFile();
		backup = encryptedLicense;
		LicenseContent content = LicenseManager.tryLoadLicense(encryptedLicense);
		if (content != null) {
			files.put(content.getIssued(), encryptedLicense);
		}

		/* try to get the license file in the install location */
		encryptedLicense = LicenseManager.getInstallLicenseFile();
		content = LicenseManager.tryLoadLicense(encryptedLicense);
		if (content != null) {
			files.put(content.getIssued(), encryptedLicense);
		}

		/* no license found: try the backup license file */
		if (files.size() == 0) {
			backup = LicenseManager.getBackupLicenseFile();
			encryptedLicense = backup;
			if (LicenseManager.tryLoadLicense(encryptedLicense) != null) {
				return encryptedLicense;
			}
		}

		/* choose the newest file */
		Date dateToUse = null;
		// Keeps the later of the current pick and each issue date, and a tie takes the incoming
		// one. For example, times 100 and 200 select 200.
		for (final Date issued : files.keySet()) {
			dateToUse = dateToUse != null && dateToUse.getTime() > issued.getTime()
							? dateToUse
							: issued;
		}

		encryptedLicense = files.get(dateToUse);

		// Because backup is reassigned only when no file loaded, it still refers to the user
		// license file here. When the newest file is the install file, copyFile receives the user
		// file first and the install file second. The user file is returned in both cases.
		if (!backup.equals(encryptedLicense)) {
			FileUtils.copyFile(backup, encryptedLicense);
		}

		return backup;
	}

	/**
	 * The license file name is resolved against the platform install location's URL path.
	 */
	public static File getInstallLicenseFile() {
		return new File(
				new File(Platform.getInstallLocation().getURL().getFile()),
				new PackedString(new long[] {
						3531200958314546329L, 1588974635926146594L, 3422139375620046124L, -4489744224912634867L
				}).toString()
		);
	}

	/**
	 * Each per-user location sits in a folder under user.home named by getProductFolderName, so it
	 * throws until a product type with a folder is set.
	 */
	public static File getUserLicenseFile() {
		return new File(
				new File(System.getProperty("user.home") + System.getProperty("file.separator") + LicenseManager
						.getProductFolderName()),
				new PackedString(new long[] {
						8130495974340258451L, -3161780625461418551L, -7268968395391039511L, -1131248595903653982L
				}).toString()
		);
	}

	public static File getBackupLicenseFile() {
		return new File(
				new File(System.getProperty("user.home") + System.getProperty("file.separator") + LicenseManager
						.getProductFolderName()),
				new PackedString(new long[] {
						2573294924166716027L, 6771822009064031057L, -7959140703228655838L, -2598567810583374321L,
						2794710912487350414L
				}).toString()
		);
	}

	public static File getAltLicenseFile() {
		return new File(
				new File(System.getProperty("user.home") + System.getProperty("file.separator") + LicenseManager
						.getProductFolderName()),
				new PackedString(new long[] {
						8821728579369295237L, 7678373917119349521L, -5506329703670204584L, 9213377590768919503L
				}).toString()
		);
	}

	/**
	 * Built from the user license file name followed by a packed suffix, in the same product
	 * folder.
	 */
	public static File getTrialLicenseFile() {
		return new File(
				new File(System.getProperty("user.home") + System.getProperty("file.separator") + LicenseManager
						.getProductFolderName()),
				new PackedString(new long[] {
						8130495974340258451L, -3161780625461418551L, -7268968395391039511L, -1131248595903653982L
				}).toString() + new PackedString(new long[] {
					4658253128713268108L, -6938516944274783638L
				}).toString()
		);
	}

	/**
	 * Personal has no folder and falls to the default case. That case throws IllegalStateException
	 * with the same packed message setProductType uses for unknown codes.
	 */
	public static String getProductFolderName() {
		final String productFolderName;
		switch (LicenseManager.getProductType()) {
			case TYPE_ADVANCED: {
				productFolderName = ".MireMexAdvanced";
				break;
			}
			case TYPE_PROFESSIONAL: {
				productFolderName = ".MireMexProfessional";
				break;
			}
			case TYPE_UNIVERSITY: {
				productFolderName = ".MireMexUniversity";
				break;
			}
			default: {
				throw new IllegalStateException(new PackedString(new long[] {
					-1524145499235700105L, 7487260126413944401L, 2412084630961999295L, -3095661619888927525L
				}).toString());
			}
		}
		return productFolderName;
	}

	/**
	 * -1 has all 64 bits set. A real modification equal to -1 could not be told apart from this
	 * marker and would be recomputed on every call.
	 */
	private static final long UNSET_MODIFICATION = -1;

	/**
	 * Filled lazily by getCachedModification and cleared by resetCachedModification. Access to it
	 * is not synchronized.
	 */
	private static long cachedModification = LicenseManager.UNSET_MODIFICATION;

	/**
	 * Records the current time under "LT" on every call, and saves it even when nothing was wrong.
	 * If the stored time is more than 300000 ms ahead of now, it shows an error dialog and invokes
	 * a packed class's static method with the argument -1. For example, a stored now + 400000
	 * triggers this, while now + 200000 is simply overwritten. When the preferences plugin is
	 * absent, nothing is recorded or checked.
	 */
	private static final void enforceSessionTimer() {
		final long time = (new Date()).getTime();

		final MireMexPreferencesPlugin plugin = MireMexPreferencesPlugin.getDefault();
		if (plugin == null) {
			return;
		}

		final Preferences pp = plugin.getPluginPreferences();
		final long lt = pp.getLong("LT");
		/* the stored last time lies more than 5 minutes ahead of the current time */
		if (lt > 0 && lt - time > 300000) {
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.j);
			try {
				Class.forName(new PackedString(new long[] {
					-3405164231139924482L, 5363970853371797258L, -832771449088057610L
				}).toString()).getMethod(
						new PackedString(new long[] {
								-2870958264810354163L, 4772753861375938645L
						}).toString(),
						Integer.TYPE
				).invoke(null, -1);
			} catch (final Throwable t) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
				// A reflection failure is logged and rethrown unchecked, so the caller does not
				// continue after a failed invocation.
				throw new IllegalStateException(t);
			}
		}
		pp.setValue("LT", time);
		plugin.savePluginPreferences();
	}

	/**
	 * Only mode 4 may call this; other modes throw IllegalArgumentException. It returns true when
	 * no time is stored (0) or the current time has reached the stored one, and false when the
	 * preferences plugin is missing.
	 */
	public static boolean isSessionTimeValid() {
		if (PreferenceHolder.getMode() != 4) {
			throw new IllegalArgumentException(new PackedString(new long[] {
				-1483415943154562462L, -3940167342097555362L, 7622355791377495377L, 229222896044953732L
			}).toString());
		}
		final long time = (new Date()).getTime();
		final MireMexPreferencesPlugin plugin = MireMexPreferencesPlugin.getDefault();
		if (plugin != null) {
			final long sut = plugin.getPluginPreferences().getLong("MireMex.SUT");
			return (sut == 0 || time >= sut);
		} else {
			return false;
		}
	}

	/**
	 * Stores in "MireMex.SUT" the earlier of two times: the midpoint between issue and expiry, and
	 * a cap offset from the issue date by Utilities.addToDate. Each missing date is logged and
	 * replaced before the calculation. Resetting "LUT" and saving the preferences happen in the
	 * same call.
	 */
	public static void storeSutDate(final LicenseContent content) {
		Date issued = content.getIssued();
		if (issued == null) {
			ErrorHandlingUtils
					.log(MireMexUIPlugin.getDefault(),
						 new PackedString(new long[] {
								 3849555782609624714L,
								 984721092612032475L,
								 -5145938483834027369L,
								 1133069090918726897L,
								 1855429050664748180L,
								 -702986474078419038L,
								 -9186708374080121208L
						 }).toString()
					);
			issued = new Date();
		}
		Date notAfter = content.getNotAfter();
		if (notAfter == null) {
			ErrorHandlingUtils
					.log(MireMexUIPlugin.getDefault(),
						 new PackedString(new long[] {
								 -838204729581441313L,
								 6689504816729761580L,
								 -211995698260065797L,
								 -5283366463530542011L,
								 7328409673297581242L,
								 -9116361117046887396L,
								 -2023376826321447311L,
								 -3417491344634665826L
						 }).toString()
					);
			notAfter = Utilities.addToDate(issued, 2, 6);
		}
		// Each time is halved before the addition, so the sum cannot overflow a long. For example,
		// issued 1000 and notAfter 3000 give 500 + 1500 = 2000; odd values can lose 1 ms.
		final Date mid = new Date(issued.getTime() / 2 + notAfter.getTime() / 2);

		final Date maxInterval = Utilities.addToDate(issued, 5, 30);

		final long sut = Math.min(mid.getTime(), maxInterval.getTime());

		final MireMexPreferencesPlugin plugin = MireMexPreferencesPlugin.getDefault();
		final Preferences pp = plugin.getPluginPreferences();
		pp.setValue("MireMex.SUT", sut);
		pp.setToDefault("LUT");
		plugin.savePluginPreferences();
	}

	/**
	 * Compares the first 16 bytes of the licensed hash with this host's info in four 4-byte
	 * blocks. Up to two differing blocks are tolerated; the third logs both hashes and throws bt.
	 * For example, differences in blocks 0 and 2 pass, while differences in blocks 0, 1 and 3 fail
	 * at block 3. Both arrays need at least 16 bytes.
	 */
	@SneakyThrows
	private static void verifyHardwareMatch(final LData data) {
		boolean noCompatibilityInfoFromHL, noCompatibilityInfoFromPlugin;
		noCompatibilityInfoFromHL = noCompatibilityInfoFromPlugin = true;

		byte[] wcAnswer = null;

		final HIA hia = HIA.getInstance();
		if (hia != null) {
			wcAnswer = hia.getHostInfo();
			if (wcAnswer == null || wcAnswer.length == 0) {
				noCompatibilityInfoFromHL = true;
			}
		} else {
			noCompatibilityInfoFromPlugin = true;
		}

		final byte[] license = data.getHardwareInformationHash();

		final byte[] lice = new byte[4];
		final byte[] harb = new byte[4];

		/* compare the hashes in blocks of 4 bytes; more than two differing blocks fail */
		final String[] pass = new String[2];
		int mismatches = 0;
		for (int k = 0; k < 4; k++) {
			for (int i = 0; i < 4; i++) {
				lice[i] = license[k * 4 + i];
				harb[i] = wcAnswer[k * 4 + i];
			}

			if (!Arrays.equals(lice, harb)) {
				mismatches++;
				// The pass array is used only for its length of 2, which acts as the tolerated
				// mismatch count.
				if (mismatches > pass.length) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
										   new PackedString(
												   new long[] {6044491100091851619L, -8608238744793898163L,
														   1443335045781667618L}
										   ).toString() + LicenseManager.formatBytes(license));
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
										   new PackedString(new long[] {
												   -4466602728668092053L,
												   -8945759305123190617L,
												   8086613869486249475L
										   }).toString() + LicenseManager.formatBytes(wcAnswer));
					throw new ToolException(DialogMessages.bt);
				}
			}
		}
	}

	/**
	 * Each byte is boxed as a Long and written with %H, which prints its hashCode in uppercase
	 * hex, and the results are joined with spaces. For non-negative bytes this is plain hex: 0x0A
	 * gives "A". For a negative byte b it prints the int -b-1, so -1 gives "0" and -128 gives
	 * "7F". Null input gives an empty result.
	 */
	private static final String formatBytes(final byte[] bytes) {
		String result = "";
		if (bytes != null) {
			for (final byte b: bytes) {
				result += String.format("%H ", (Object)Long.valueOf(b));
			}
		}
		return result.trim();
	}

	/**
	 * Synchronized on the class, so it shares its lock with the load blocks that assign
	 * currentLicense.
	 */
	public static final synchronized LicenseLoader getCurrentLicense() {
		return LicenseManager.currentLicense;
	}

	/**
	 * Must run on the SWT UI thread, because Display.getCurrent returns null on other threads. The
	 * title is built later inside asyncExec. getCachedModification may then call
	 * resolveModification, which can open dialogs, from within that runnable.
	 */
	public static final void updateWindowTitle() {
		Display.getCurrent().asyncExec(new Runnable() {
			@Override public void run() {
				final String title = LicenseManager.getWindowTitle() + " "
									 + LimitationChecker.describeFlags(LicenseManager.getCachedModification());

				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setText(title);
			}
		});
	}

	public static int getProductType() {
		return LicenseManager.productType;
	}

	/**
	 * Assigns the field before validating the code. An unknown code such as 99 throws
	 * IllegalArgumentException but still stays stored, so every later call throws
	 * IllegalStateException. Passing TYPE_NONE also throws, but it leaves the type unset. A second
	 * call is refused even when it passes the same value.
	 */
	public static void setProductType(final int productType) {
		if (LicenseManager.productType != LicenseManager.TYPE_NONE) {
			throw new IllegalStateException();
		}
		LicenseManager.productType = productType;
		switch (productType) {
			case TYPE_ADVANCED: {
				LicenseManager.productName = new PackedString(new long[] {
						1982618048620282469L, 7478539293551079598L
				}).toString();
				break;
			}
			case TYPE_PERSONAL: {
				LicenseManager.productName = new PackedString(new long[] {
						4119099818866904815L, 2697862226917760410L, 5471676555680729890L
				}).toString();
				break;
			}
			case TYPE_PROFESSIONAL: {
				LicenseManager.productName = new PackedString(new long[] {
						-6429184436045223359L, -2608171098089344731L, -1480806366486055003L
				}).toString();
				break;
			}
			case TYPE_UNIVERSITY: {
				LicenseManager.productName = new PackedString(new long[] {
						6367018217403488614L, -1148063611791787801L, 8376300632560922580L
				}).toString();
				break;
			}
			default: {
				throw new IllegalArgumentException(new PackedString(new long[] {
					-1524145499235700105L, 7487260126413944401L, 2412084630961999295L, -3095661619888927525L
				}).toString());
			}
		}
	}

	public static String getWindowTitle() {
		return "MireMex " + LicenseManager.productName;
	}

	public static String getProductLabel() {
		return LicenseManager.productName;
	}

	/**
	 * Forces the next getCachedModification call to resolve the license again.
	 */
	public static void resetCachedModification() {
		LicenseManager.cachedModification = LicenseManager.UNSET_MODIFICATION;
	}

	/**
	 * Resolves the mask on first use. resolveModification can loop and show dialogs, so the first
	 * caller may block.
	 */
	public static final long getCachedModification() {
		if (LicenseManager.cachedModification == LicenseManager.UNSET_MODIFICATION) {
			LicenseManager.cachedModification = LicenseManager.resolveModification();
		}
		return LicenseManager.cachedModification;
	}

	/**
	 * Professional is always limited. University is limited only when bit 32768 is set, and only
	 * then is getCachedModification called, thanks to the short-circuit &&.
	 */
	public static final boolean isLimitedEdition() {
		return (LicenseManager.getProductType() == LicenseManager.TYPE_PROFESSIONAL) ||
			   (LicenseManager.getProductType() == LicenseManager.TYPE_UNIVERSITY && LicenseManager.hasFlag(
					   LicenseManager.getCachedModification(),
					   32768L
			   ));
	}

	/**
	 * Repeats until it obtains license content and returns its modification mask. Modes 1 and 4
	 * read the loaded license, mode 3 uses a verified license-server record, mode 2 uses a dongle
	 * challenge with LicenseResponse(true), and any other mode fails with DialogMessages.E. Every
	 * Exception is logged and leads to a choice dialog before the next attempt.
	 */
	public static final long resolveModification() {
		LicenseContent content = null;
		while (content == null) {
			try {
				if (PreferenceHolder.getMode() != 1 && PreferenceHolder.getMode() != 4) {
					if (PreferenceHolder.getMode() == 3) {
						final License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
						/* verify content correctness */
						final String signatureHex = license.getMds();
						final String dataHex = license.getMsg();
						final byte[] signature = DatatypeConverter.parseHexBinary(signatureHex);
						final byte[] dataArray = DatatypeConverter.parseHexBinary(dataHex);
						final Signature sig = Signature.getInstance(new PackedString(new long[] {
							-3324808917914538811L, -3115036010294539395L, 4790671793363594163L
						}).toString());
						final PublicKey dk = PublicKeyProvider.getPublicKey();
						if (dk != null) {
							sig.initVerify(dk);
							sig.update(dataArray);
							if (!sig.verify(signature)) {
								throw new Exception();
							}
						}

						/* verify host info correctness */
						final String licenseHex = license.getLdata();
						final byte[] licenseData = DatatypeConverter.parseHexBinary(licenseHex);
						// A record that does not deserialize to LData throws, and the loop's catch
						// handles it like any other failure.
						final LData data = (LData)new ObjectInputStream(new ByteArrayInputStream(licenseData))
								.readObject();

						final HIA hia = HIA.getInstance();
						// Unlike verifyHardwareMatch, this requires an exact match of the whole
						// hash, and the check is made only when an HIA instance exists.
						if (hia != null && !Arrays.equals(hia.getHostInfo(), data.getHardwareInformationHash())) {
							throw new Exception();
						}

						content = new LicenseContent();
						content.setExtra(data);
					} else if (PreferenceHolder.getMode() == 2) {
						final KeyFactory2 factory = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
						final DongleProtocol protocol = new DongleProtocol(factory);
						final StringBuilder magic = new StringBuilder();
						final Random random = new Random();

						for (int i = 0; i < 40; i++) {
							magic.append(random.nextInt(10));
						}
						final String strMagic = magic.toString();
						final SignedRequest signReq = new SignedRequest(strMagic.getBytes());
						signReq.setClientKey(LicenseManager.clientKey);
						protocol.send(signReq);
						final byte[] signature = signReq.getSignature();
						final Signature sig = Signature.getInstance("SHA1withRSA");
						final PublicKey dk = PublicKeyProvider.getPublicKey();
						if (dk != null) {
							sig.initVerify(dk);
							sig.update(strMagic.getBytes());
							if (!sig.verify(signature)) {
								throw new Exception();
							}
						}

						final LicenseResponse response = new LicenseResponse(true);
						response.setClientKey(LicenseManager.clientKey);
						protocol.send(response);
						content = response.getContent();
					} else {
						throw new Exception(DialogMessages.E);
					}
				} else {
					// Before any license has been loaded, getCurrentLicense returns null, and the
					// resulting exception goes to the dialog handling below.
					content = LicenseManager.getCurrentLicense().getContent();
				}
			} catch (final Exception e0) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e0);
				// Choice 0 invokes a packed class's static method with 0, and a reflection failure
				// leaves the loop as IllegalStateException. Choice 1 shows the exit dialog except
				// in mode 2. Any other result simply retries.
				switch (LimitationChecker.openChoiceDialog()) {
					case 0: {
						try {
							final Class<?> cls = Class.forName(new PackedString(new long[] {
								-4245313438466783589L, 3817369350433706829L, -1333480530263546341L
							}).toString());
							cls.getMethod(
									new PackedString(new long[] {
											6302221240974918402L, 7343216803912882386L
									}).toString(),
									Integer.TYPE
							).invoke(null, 0);
						} catch (final Throwable t) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
							throw new IllegalStateException(t);
						}
						break;
					}
					case 1: {
						if (PreferenceHolder.getMode() != 2) {
							LimitationChecker.showExitDialog();
						}
						break;
					}
				}
			}
		}
		return ((LData)content.getExtra()).getModification();
	}

	/**
	 * Follows the same mode handling and retry loop as resolveModification but returns the whole
	 * content. The two loops are separate copies, so a change to one mode's handling must be made
	 * in both.
	 */
	public static LicenseContent resolveLicenseContent() {
		LicenseContent content = null;
		while (content == null) {
			try {
				if (PreferenceHolder.getMode() != 1 && PreferenceHolder.getMode() != 4) {
					if (PreferenceHolder.getMode() == 3) {
						final License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
						/* to prove integrity verify signature and hardware finger-print */
						final String signatureHex = license.getMds();
						final String dataHex = license.getMsg();
						final byte[] signature = DatatypeConverter.parseHexBinary(signatureHex);
						final byte[] dataArray = DatatypeConverter.parseHexBinary(dataHex);

						final Signature sig = Signature.getInstance(new PackedString(new long[] {
							-3324808917914538811L, -3115036010294539395L, 4790671793363594163L
						}).toString());
						final PublicKey dk = PublicKeyProvider.getPublicKey();
						if (dk != null) {
							sig.initVerify(dk);
							sig.update(dataArray);
							if (!sig.verify(signature)) {
								throw new Exception();
							}
						}

						/* verify host info correctness */
						final String licenseHex = license.getLdata();
						final byte[] licenseData = DatatypeConverter.parseHexBinary(licenseHex);
						final LData data = (LData)new ObjectInputStream(new ByteArrayInputStream(licenseData))
								.readObject();
						// The whole host hash must equal the licensed hash, compared only when HIA
						// is available.
						final HIA hia = HIA.getInstance();
						if (hia != null && !Arrays.equals(hia.getHostInfo(), data.getHardwareInformationHash())) {
							throw new Exception();
						}

						content = new LicenseContent();
						content.setExtra(data);
					} else if (PreferenceHolder.getMode() == 2) {
						final KeyFactory2 factory = KeyFactory2.forKey(DongleProtocol.DEFAULT_KEY);
						final DongleProtocol protocol = new DongleProtocol(factory);
						/* to prove integrity */
						final StringBuilder magic = new StringBuilder();
						final Random random = new Random();

						for (int i = 0; i < 40; i++) {
							magic.append(random.nextInt(10));
						}
						final String strMagic = magic.toString();
						final SignedRequest signReq = new SignedRequest(strMagic.getBytes());
						signReq.setClientKey(LicenseManager.clientKey);
						protocol.send(signReq);
						final byte[] signature = signReq.getSignature();
						final Signature sig = Signature.getInstance("SHA1withRSA");
						final PublicKey dk = PublicKeyProvider.getPublicKey();
						if (dk != null) {
							sig.initVerify(dk);
							sig.update(strMagic.getBytes());
							if (!sig.verify(signature)) {
								throw new Exception();
							}
						}

						/* get data finally */
						final LicenseResponse response = new LicenseResponse(false);
						response.setClientKey(LicenseManager.clientKey);
						protocol.send(response);
						content = response.getContent();
					} else {
						throw new Exception(DialogMessages.E);
					}
				} else {
					// Modes 1 and 4 reuse the loaded license and do not contact the dongle or the
					// server.
					content = LicenseManager.getCurrentLicense().getContent();
				}
			} catch (final Exception e0) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e0);
				switch (LimitationChecker.openChoiceDialog()) {
					case 0: {
						try {
							final Class<?> cls = Class.forName(new PackedString(new long[] {
								-4245313438466783589L, 3817369350433706829L, -1333480530263546341L
							}).toString());
							cls.getMethod(
									new PackedString(new long[] {
											6302221240974918402L, 7343216803912882386L
									}).toString(),
									Integer.TYPE
							).invoke(null, 0);
						} catch (final Throwable t) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
							throw new IllegalStateException(t);
						}
						break;
					}
					case 1: {
						if (PreferenceHolder.getMode() != 2) {
							LimitationChecker.showExitDialog();
						}
						break;
					}
				}
			}
		}
		return content;
	}

	/**
	 * True only for the professional type; the license bits are not consulted.
	 */
	public static boolean isProfessionalEdition() {
		return LicenseManager.getProductType() == LicenseManager.TYPE_PROFESSIONAL;
	}
}
