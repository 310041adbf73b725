/*
 * Shared constants for the dictionary code: service and data-file locations, a request key,
 * broadcast action names, a preferences name, a retry count and calendar sizes.
 */
package app.dictionary;

public class IcibaConstants {
	public static final String VERSION_NAME = "1.3";
	public static final String DICT_SERVICE_URL = "http://dict-mobile.iciba.com/interface/index.php";
	public static final String SIGN_KEY = "YOUR_SIGN_KEY";
	public final static String DATA_FILE_URL = "http://download.iciba.com/dict_file/android/sdk/xml/dmdata-iciba.xml";
	public final static String DATA_FILE_NAME = "dmdata-iciba.xml";
	public static final int DEFAULT_TYPE = 1;
	/**
	 * Item status values stored in DictItem.status; a new item starts at STATE_IDLE.
	 */
	public final static int STATE_IDLE = 0;
	public final static int STATE_RUNNING = 1;
	public final static int STATE_DONE = 2;
	public static final String ACTION_FILE_UPDATE = "ICIBA.XML.FILE.UPDATE";
	public static final String ACTION_UPLOAD = "COM.KINGSOFT.ICIBA.UPLAOD";
	public static final String STATISTICS_PREFS = "iciba_statistics";
	
	public final static int RETRY_COUNT = 2;
	
	public final static int DAYS_PER_WEEK = 7;
	public final static int MONTHS_PER_YEAR = 12;


}
