/*
 * Sends commands to one server endpoint as multipart HTTP posts and turns each JSON reply into a
 * Response subclass. Every request carries a command part plus that command's arguments. Each
 * public method either wraps a package-private method that returns the raw reply text, or posts
 * directly, and then goes through parseJson. Model upload first sends name|digest specs for
 * filter-matched files, zips only the files the server names plus two fixed names, and retries
 * while the reply code is CODE_FILE_NOT_IN_CACHE. If that path throws and no sources file was
 * given, uploadModel falls back to zipping the whole folder.
 */
package com.xj.miremex.internal.wizards.exporttortm.util;

import com.miremex.ui.HttpUtils2;
import com.miremex.ui.PackedString;
import com.google.gson.Gson;
import com.xj.miremex.objectmodel.elements.util.StringUtilities;
import com.xj.miremex.objectmodel.support.ClassPathManager;
import com.xj.miremex.util.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.bind.DatatypeConverter;

import lombok.SneakyThrows;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.eclipse.core.runtime.IPath;

public class RTMClient {
    /**
     * Public access-type and simulation-method values for callers; like every constant here, the
     * text is built from its long array by PackedString once, at class initialisation.
     */
    public static final String MODEL_ACCESS_PUBLIC = new PackedString(new long[]{-2865834818948920689L, -9179775309020241999L}).toString();
    public static final String MODEL_ACCESS_PRIVATE = new PackedString(new long[]{2181449831402951026L, 9141798421602532650L}).toString();

    public static final String SIMMETHOD_AGENT_BASED = new PackedString(new long[]{-8865369281650306693L, 2595447737126829848L, -4407882106142641364L}).toString();
    public static final String SIMMETHOD_DISCRETE_EVENT = new PackedString(new long[]{1865215324227363170L, 3490652856207228246L, 3013151420637047498L}).toString();
    public static final String SIMMETHOD_SYSTEM_DYNAMICS = new PackedString(new long[]{8810432296030936623L, -588453098817431863L, -8544002807120220849L}).toString();

    /**
     * Multipart field names: PARAM_CMD names the command in every request, and the rest carry that
     * command's arguments.
     */
    private static final String PARAM_CMD = new PackedString(new long[]{-801974336120476791L, -782076396803966005L}).toString();
    private static final String PARAM_IDENTIFYING_NAME = new PackedString(new long[]{-5700099031995036L, -2001807944048229035L, 7906775129885375160L}).toString();
    private static final String PARAM_PASSWORD = new PackedString(new long[]{130513885898551191L, -492652445226878035L}).toString();
    private static final String PARAM_VERIFICATION_FILE = new PackedString(new long[]{-5927404921232320188L, 3619117277316563982L, -2904126084716880876L}).toString();
    private static final String PARAM_PREFIX = new PackedString(new long[]{-6463843280443846909L, 1713438864628184574L}).toString();
    private static final String PARAM_MODEL_ID = new PackedString(new long[]{2545679787971590674L, -7063811236195840980L}).toString();
    private static final String PARAM_NAME = new PackedString(new long[]{-3780526986655164419L, 5200891028640773862L}).toString();
    private static final String PARAM_DESCRIPTION = new PackedString(new long[]{100497093431207160L, -5162108553554556156L, -9120522237354388259L}).toString();
    private static final String PARAM_CATEGORIES = new PackedString(new long[]{6586222680374062539L, -4507689078306275751L, -4522979729619489508L}).toString();
    private static final String PARAM_APPLICATION_AREA = new PackedString(new long[]{-2529867560030741873L, 4001320216136972636L, 8578547652110587299L}).toString();
    private static final String PARAM_SIMULATION_METHODS = new PackedString(new long[]{5300654644977608696L, 1992729877642503952L, -4345579565419366202L, 8053372252000448204L}).toString();
    private static final String PARAM_TAGS = new PackedString(new long[]{-1415924715334900875L, -359964766735224693L}).toString();
    private static final String PARAM_ACCESS_TYPE = new PackedString(new long[]{7084381941916741929L, -2433015626773720000L, -2435654241167108885L}).toString();
    private static final String PARAM_WIDTH = new PackedString(new long[]{2260708170424487985L, 8352530386559033196L}).toString();
    private static final String PARAM_HEIGHT = new PackedString(new long[]{2689598145367096636L, 7384051965750672879L}).toString();
    private static final String PARAM_APPLET_CLASS_NAME = new PackedString(new long[]{-6981162756551147415L, -9064718723894146872L, -9158323140487194231L}).toString();
    private static final String PARAM_MODEL_FILE = new PackedString(new long[]{9055435193172559160L, -4947790651270410214L, -4453321583204832502L}).toString();
    private static final String PARAM_MODEL_SOURCES = new PackedString(new long[]{1956690140764940052L, 1442892317914931117L, 9088847528571139424L}).toString();
    private static final String PARAM_FILE_SPECS = new PackedString(new long[]{-3633282978928687249L, 7571941995790961576L, 7582917933004018522L}).toString();
    private static final String PARAM_PROTOCOL_VERSION = new PackedString(new long[]{-7424886883517851862L, 7064821104702757303L, -860925079926284390L}).toString();
    private static final String PARAM_VERSION_3D = new PackedString(new long[]{5343291109082463793L, -3853932548191612755L, -4028627038127513036L}).toString();
    private static final String PARAM_MEMORY_SIZE = new PackedString(new long[]{2159961788937569882L, -9080927789107421600L, 6324353497515001411L}).toString();
    
    /**
     * Command names, sent as the value of the PARAM_CMD part.
     */
    private static final String CMD_LOGIN = new PackedString(new long[]{-922073573835452758L, 4733387863919068605L}).toString();
    private static final String CMD_VERIFY = new PackedString(new long[]{1194995888072126682L, 8843213681108030519L}).toString();
    private static final String CMD_GET_MODELS = new PackedString(new long[]{-1193283334565490222L, 3253075545097735907L, -5630695393391209852L}).toString();
    private static final String CMD_GET_CATEGORIES = new PackedString(new long[]{-6325843325754681654L, 1310138033878112102L, 3062966022225712204L}).toString();
    private static final String CMD_GET_SIMULATION_METHODS = new PackedString(new long[]{2539452811158545244L, -4539207273878640208L, -5618417460166639298L, -3161739438468690824L}).toString();
    private static final String CMD_GET_APPLICATION_AREAS = new PackedString(new long[]{-203516296878556490L, -5154744723781096547L, 5427786079721302070L, -6591413424466444437L}).toString();
    private static final String CMD_GET_TAGS = new PackedString(new long[]{8579352688356359031L, -4006920220602670806L}).toString();
    private static final String CMD_GET_MODEL_INFO = new PackedString(new long[]{-3284097082297905726L, 7253489330285672633L, 7015760734692516969L}).toString();
    private static final String CMD_UPLOAD_MODEL = new PackedString(new long[]{-7218403544553288785L, 3889854858885065170L, 7248948585415929121L}).toString();
    private static final String CMD_CHECK_FILES_FOR_UPLOAD = new PackedString(new long[]{7240014351225866526L, -2149885510593674093L, 7809250800653112924L, -4995754880840982044L}).toString();
    private static final String CMD_LOGOUT = new PackedString(new long[]{8069827671571552171L, -4654805920929679977L}).toString();

    /**
     * The single endpoint that every command in this class posts to.
     */
    static final String RTM_COMMAND_URL = new PackedString(new long[]{-3043068190515973786L, 2830971890435917609L,
            -8059889746640530634L, 3398735817356728129L, -6803164733772353783L, -925080388814334965L}).toString();
    
    /**
     * Reply codes to compare with Response.getCode(); within this class, CODE_FILE_NOT_IN_CACHE
     * decides whether uploadModelCacheAware repeats its check-and-upload round.
     */
    static final String CODE_NOT_VERIFIED = new PackedString(new long[]{6219431309073972789L, 1939847828483566532L, -504833595736607392L}).toString();
    static final String CODE_NOT_AUTHORIZED = new PackedString(new long[]{914589375128165135L, 8199963514507292223L, 7714328558931068751L}).toString();
    static final String CODE_LOGIN_FAILED = new PackedString(new long[]{655220749858421845L, -7387456055176172673L, 3014059901350012358L}).toString();
    private static final String CODE_FILE_NOT_IN_CACHE = new PackedString(new long[]{-4953608213813170167L, -8254279335545866582L, -8726547463391235479L, 387326694269051343L}).toString();

    /**
     * One client and one Gson serve every call on this object, so any HTTP state the client keeps,
     * such as cookies, is shared across all commands.
     */
    private final HttpClient client;
    private final Gson gson;
    
    /**
     * Accepts file names that end with the suffix, ignoring case; getFileSpecs uses it to pick
     * which files in the model folder get digested.
     */
    private static final FilenameFilter JAR_FILTER = new FilenameFilter() {
    	String suffix=new PackedString(new long[]{354304090884488486L, -6032579222368147791L}).toString();
		@Override
		public boolean accept(File dir, String name) {
			return StringUtilities.endsWithIgnoreCase(name, suffix);
		}
    };
    
    
    /**
     * Creates a pre-configured HTTP client
     */
    public RTMClient() {
        this.client = HttpUtils2.createClient();
        this.gson = new Gson();
    }
    
    /**
     * Returns the raw reply text, which loginUser then parses; the three parts go in the order
     * command, name, password.
     */
    String loginUserStr(
            String identifyingName,
            String password)
    {
        return HttpUtils2.post(
                client,
                RTM_COMMAND_URL,
                new StringPart(PARAM_CMD, CMD_LOGIN),
                new StringPart(PARAM_IDENTIFYING_NAME, identifyingName),
                new StringPart(PARAM_PASSWORD, password));
    }

    public Response loginUser(
            String identifyingName,
            String password)
    {
        // parseJson throws a RuntimeException if Gson yields null, so a non-null return still has
        // to be checked with isOK().
        return parseJson(loginUserStr(identifyingName, password),Response.class);
    }

    /**
     * SneakyThrows lets the checked FileNotFoundException from the FilePart constructor escape
     * without a throws clause.
     */
    @SneakyThrows
    String verifyStr(final File verificationFile){
        // With a null file, only the command part is posted.
        return (verificationFile!=null)
                ? HttpUtils2.post(client,RTM_COMMAND_URL,
                        new StringPart(PARAM_CMD, CMD_VERIFY),
                        new FilePart(PARAM_VERIFICATION_FILE, verificationFile)
                        )
                : HttpUtils2.post(client,RTM_COMMAND_URL,
                        new StringPart(PARAM_CMD, CMD_VERIFY)
                        );
    }
    /**
     * @param verificationFile - file sent with the verify command; if null, the command is sent without a file
     */
    public Response verify(final File verificationFile){
    	return parseJson(verifyStr(verificationFile), Response.class);
    }
    
    String getModelsStr() {
    	return HttpUtils2.post(
                client,
                RTM_COMMAND_URL,
                new StringPart(PARAM_CMD, CMD_GET_MODELS)
                );
    }

    public Models getModels(){
    	return parseJson(getModelsStr(),Models.class);
    }
    
    String logoutStr(){
        StringPart cmd=new StringPart(PARAM_CMD, CMD_LOGOUT);
        return HttpUtils2.post(client,RTM_COMMAND_URL,cmd);
    }
    public Response logout(){
        return parseJson(logoutStr(),Response.class);
    }
    
    /**
     * Unlike verify and getModels, this posts directly and has no raw-text variant.
     */
    public StringArray getCategories() throws IOException {
        return parseJson(
                HttpUtils2.post(client,RTM_COMMAND_URL,
                        new StringPart(PARAM_CMD, CMD_GET_CATEGORIES)
                        ),
                StringArray.class);
    }

    public StringArray getSimulationMethods() {
        return parseJson(
                HttpUtils2.post(client,RTM_COMMAND_URL,
                        new StringPart(PARAM_CMD, CMD_GET_SIMULATION_METHODS)
                        ),
                StringArray.class);
    }

    /**
     * The prefix goes to the server as its own part, alongside the command.
     */
    public StringArray getApplicationAreas(String prefix) {
        return parseJson(
                HttpUtils2.post(client,RTM_COMMAND_URL,
                        new StringPart(PARAM_CMD, CMD_GET_APPLICATION_AREAS),
                        new StringPart(PARAM_PREFIX,prefix)
                        ),
                StringArray.class);
    }

    public StringArray getTags(String prefix) {
        return parseJson(
                HttpUtils2.post(client,RTM_COMMAND_URL,
                        new StringPart(PARAM_CMD, CMD_GET_TAGS),
                        new StringPart(PARAM_PREFIX,prefix)
                        ),
                StringArray.class);
    }

    public ModelInfo getModelInfo(int modelId) throws IOException {

    	// The int id is sent as its decimal text, so 42 becomes "42".
    	return parseJson(HttpUtils2.post(client, RTM_COMMAND_URL,
    			new StringPart(PARAM_CMD, CMD_GET_MODEL_INFO),
    			new StringPart(PARAM_MODEL_ID, String.valueOf(modelId))),
    	ModelInfo.class);
    }

    <T extends Response> T parseJson(String originalJSONText,Class<T> clazz){
        // Gson fills the fields of clazz; if it yields null, this throws a RuntimeException and
        // nothing is returned.
        T response = gson.fromJson(originalJSONText,clazz);
        if (response == null)
            throw new RuntimeException("Null response from server");
        // The raw text is stored after parsing, so it replaces any value Gson read for that field.
        response.originalJSONText = originalJSONText;
        return response;
    }

	/**
	 * Tries the cache-aware upload first. Any exception from it, including a rejected file check,
	 * leads to the fallback below unless sourcesFile is set. A non-OK reply that the cache-aware
	 * path returns is passed back as it is, with no fallback.
	 */
	@SneakyThrows
	public UploadResult uploadModel(Integer reqModelId, String name, String description,
			String[] reqCategories,
            String applicationArea, String[] methods, String[] reqTags, String accessType,
            double width, double height, int memorySize, boolean uses3D,
            String appletClassName, File miremexFileFolder, File sourcesFile) {
        try {
            return uploadModelCacheAware(reqModelId, name, description, reqCategories, applicationArea, methods, reqTags,
                    accessType, width, height, memorySize, uses3D, appletClassName, miremexFileFolder, sourcesFile);
        } catch (Exception e) {
        	// When a sources file was given, the first exception is rethrown and no fallback
        	// upload happens.
        	if(sourcesFile!=null){
        		//should not get to this section when upload sources
        		throw e;
        	}
        	// The listing is taken before any deletion, so it can still hold File objects for jars
        	// removed below.
        	final File[] listOfFiles = miremexFileFolder.listFiles();
        	// For 3D models, files in the folder whose names match any graphics-3D jar name from
        	// ClassPathManager are deleted from disk before the folder is zipped.
        	if(uses3D){
        		Set<String> allNamesOfGraphics3DJars=new HashSet<String>();
        		for(IPath ip: ClassPathManager.getGraphics3DJars()){
        			allNamesOfGraphics3DJars.add(ip.toFile().getName());
        		}
        		// remove 3d jars from listOfFiles
        		if(listOfFiles!=null){
    				for(File f: listOfFiles){
    					if(allNamesOfGraphics3DJars.contains(f.getName())){
    						f.delete();
    					}
    				}
            	}
        		
            }
            // fallback solution - upload the whole model folder
            File zippedFolder = null;
            // The zip is built only when the first listing was non-empty; otherwise the request
            // has no model-file part.
            if (listOfFiles != null && listOfFiles.length > 0) {
            	zippedFolder = ZipUtils.addFolderToZip(miremexFileFolder.getCanonicalPath(),
            			new PackedString(new long[]{411750660258099528L, 6473452296960260596L, 1107554903120823853L}).toString());
            }
            try {
                // Unlike the cache-aware request, this one carries no protocol version, memory
                // size, 3D flag or file specs.
                List<Part> parts = new ArrayList<Part>();
                parts.add(new StringPart(PARAM_CMD, CMD_UPLOAD_MODEL));
                createBaseUploadModelParts(parts, reqModelId, name, description, reqCategories, applicationArea, methods, reqTags, accessType, width, height, appletClassName);
                if (zippedFolder != null)
                    parts.add(new FilePart(PARAM_MODEL_FILE, zippedFolder));
                return parseJson(HttpUtils2.post(
                        client,
                        RTM_COMMAND_URL,
                        parts.toArray(new Part[parts.size()])), UploadResult.class);
            } finally {
                // The temporary zip is deleted whether the post succeeds or throws.
                if (zippedFolder != null)
                    zippedFolder.delete();
            }
		}

	}

	/**
	 * Adds the metadata parts shared by both upload paths; the model id part is added only when
	 * reqModelId is non-null.
	 */
	private void createBaseUploadModelParts(List<Part> parts, Integer reqModelId, String name, String description,
			String[] reqCategories,
			String applicationArea, String[] methods, String[] reqTags,
			String accessType, double width, double height,	String appletClassName) {
		if (reqModelId!=null)
		    parts.add(new StringPart(PARAM_MODEL_ID, String.valueOf(reqModelId)));
		parts.add(new StringPart(PARAM_NAME, name));
		parts.add(new StringPart(PARAM_DESCRIPTION, description));
		// Each array goes through HttpUtils2.addArrayParts under its field name.
		HttpUtils2.addArrayParts(parts,PARAM_CATEGORIES,reqCategories);
		parts.add(new StringPart(PARAM_APPLICATION_AREA, applicationArea));
		HttpUtils2.addArrayParts(parts,PARAM_SIMULATION_METHODS,methods);
		HttpUtils2.addArrayParts(parts,PARAM_TAGS,reqTags);
		parts.add(new StringPart(PARAM_ACCESS_TYPE,accessType));
		// Width and height are rounded to the nearest int before sending: 799.6 becomes "800", and
		// 2.5 becomes "3".
		parts.add(new StringPart(PARAM_WIDTH,String.valueOf((int) Math.round(width))));
		parts.add(new StringPart(PARAM_HEIGHT,String.valueOf((int) Math.round(height))));
		parts.add(new StringPart(PARAM_APPLET_CLASS_NAME,appletClassName));
	}
	
	
	 // Uploads only the files the server asks for; retries while the server reports a file missing from its cache
	 @SneakyThrows
	 private UploadResult uploadModelCacheAware(Integer reqModelId, String name, String description,
	            String[] reqCategories,
	            String applicationArea, String[] methods, String[] reqTags, String accessType,
	            double width, double height, int memorySize, boolean uses3D,
	            String appletClassName, File miremexFileFolder, File sourcesFile) {
	        // Specs are computed once and sent both in every check request and in every upload
	        // request.
	        String[] fileSpecs = getFileSpecs(miremexFileFolder,JAR_FILTER);
	        List<Part> parts = new ArrayList<Part>();
	        // The check request is built once and posted again on every round, so the server is
	        // asked afresh each time which files it lacks.
	        parts.add(new StringPart(PARAM_CMD, CMD_CHECK_FILES_FOR_UPLOAD));
	        HttpUtils2.addArrayParts(parts, PARAM_FILE_SPECS, fileSpecs);
	        // Trace of the loop guard: the counter is decremented only after a non-OK reply with
	        // the cache-miss code, taking the values 4, 3, 2, 1 and then 0, so there are at most
	        // five rounds.
	        int iterationCounter = 5;
	        UploadResult result;
	        do {
	            StringArray filesToUpload = parseJson(HttpUtils2.post(
	                    client,
	                    RTM_COMMAND_URL,
	                    parts.toArray(new Part[parts.size()])), StringArray.class);
	            // This throw reaches uploadModel, which then tries the whole-folder fallback.
	            if (!filesToUpload.isOK())
	                throw new Exception(new PackedString(new long[]{-8194247086437821403L, -4884780270384570292L,
	                        -945303009793463951L, -6427186710633537253L, 297712980517739618L, -2612983881450396443L}).toString());
	            List<Part> uploadParts = new ArrayList<Part>();
	            uploadParts.add(new StringPart(PARAM_CMD, CMD_UPLOAD_MODEL));
	            // This upload path sends protocol version "2", and the fallback sends no version
	            // at all.
	            uploadParts.add(new StringPart(PARAM_PROTOCOL_VERSION,"2"));
	            createBaseUploadModelParts(uploadParts, reqModelId, name, description, reqCategories, applicationArea, methods, reqTags, accessType, width, height, appletClassName);
	            // The 3D part is added only when uses3D is true.
	            if (uses3D)
	                uploadParts.add(new StringPart(PARAM_VERSION_3D,"1"));
	            uploadParts.add(new StringPart(PARAM_MEMORY_SIZE,String.valueOf(memorySize)));
	            HttpUtils2.addArrayParts(uploadParts, PARAM_FILE_SPECS, fileSpecs);
	            File zippedFolder = null;
	            try {
	                // The set holds the names the server asked for; a file in the folder is zipped
	                // only if its exact name is in the set.
	                Set<String> fileNamesToUpload=new HashSet<String>(Arrays.asList(filesToUpload.getData()));
	                // These two fixed names are always added, so those files go in the zip
	                // whenever they are present in the folder.
	                fileNamesToUpload.add(new PackedString(new long[]{7775251090917637889L, 8009586455007328183L}).toString());
	                fileNamesToUpload.add(new PackedString(new long[]{3983366396708976655L, -1255071829869456657L}).toString());
	                File[] files=miremexFileFolder.listFiles();
	                List<File> fileList=new ArrayList<File>(files.length);
	                for(File f: files){
	                	if(fileNamesToUpload.contains(f.getName())){
	                		fileList.add(f);
	                	}
	                }
	                // If no folder file matches, no zip is built and the request carries metadata
	                // and specs only.
	                if(!fileList.isEmpty()){
	                	zippedFolder = ZipUtils.addFolderToZip(miremexFileFolder.getCanonicalPath(),
	                			new PackedString(new long[]{313869579500181007L, -2405519360744805893L, -7392668358382502471L}).toString(),
	                			fileList.toArray(new File[fileList.size()]), false);
	                	uploadParts.add(new FilePart(PARAM_MODEL_FILE, zippedFolder));
	                }
	                // The sources file is attached as it is, without zipping, on every round.
	                if(sourcesFile!=null)
	                    uploadParts.add(new FilePart(PARAM_MODEL_SOURCES, sourcesFile));
	                result = parseJson(HttpUtils2.post(
	                        client,
	                        RTM_COMMAND_URL,
	                        uploadParts.toArray(new Part[uploadParts.size()])), UploadResult.class);
	            } finally {
	                // Each round's zip is deleted in the finally block, and the next round builds
	                // a new one.
	                if (zippedFolder != null)
	                    zippedFolder.delete();
	            }
	        } while(!result.isOK() && CODE_FILE_NOT_IN_CACHE.equals(result.getCode()) && --iterationCounter>0);
	        return result;
	    }
	 
	 /**
	  * Returns one "name|HEX" entry for each file the filter accepts, in listFiles order.
	  */
	 @SneakyThrows
	 private String[] getFileSpecs(File folder, FilenameFilter filter) {
			final File[] listOfFiles = folder.listFiles(filter);
			final String[] res = new String[listOfFiles.length];
			// One digest instance is reused for every file, so it must be reset before each file.
			final MessageDigest digest = MessageDigest.getInstance(new PackedString(new long[]{-4751987135640434395L,
					7754107963869783810L}).toString());
			// Files are read in 8192-byte chunks, so large jars are never loaded into memory
			// whole.
			final byte[] buffer = new byte[8192];
			int n;
			for (int i = 0; i < listOfFiles.length; ++i) {
				final InputStream is=new FileInputStream(listOfFiles[i]);
				try {
					digest.reset();
					// Reading stops when read returns -1 at the end of the stream.
					while ((n = is.read(buffer, 0, buffer.length)) > 0)
						digest.update(buffer, 0, n);
					// An example entry is "lib.jar|" followed by the uppercase hex digest of that
					// file's bytes.
					res[i] = listOfFiles[i].getName() + "|"
							+ DatatypeConverter.printHexBinary(digest.digest())
									.toUpperCase(Locale.ENGLISH);
				} finally {
					// The stream is closed in finally even when a read fails.
					is.close();
				}
			}
			return res;
		}

}
