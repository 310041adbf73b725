/*
 * Loads dictionary and pronunciation files listed in a local XML index, then answers word queries
 * with JSON strings delivered through a ResponseCallback. load must run first: it checks the
 * session id against validVers, verifies the index against its stored passcode or copies it again
 * from assets, registers every listed file with the SearchEngine or the VoiceLibrary, and prepares
 * the statistics file. query records each request in that file, then searches local entries, looks
 * up pronunciation audio, or hands the request to the network layer when nothing is found locally
 * and online mode is on. buildResultJson turns line-based entry content, where each line is tagged
 * by its first character, into nested JSON objects.
 */
package dict.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.torbedor.iReader.tools.MD5;
import app.dictionary.ItemGroup;
import app.dictionary.DictXmlUpdater;
import app.dictionary.WordList;
import app.dictionary.XmlVersionFetcher;
import app.net.queue.ByteUtils;

import dictionary.SearchEngine;

import voice.VoiceData;
import voice.VoiceLibrary;

import callback.ResponseCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state that load fills and that query reads on every call.
 */
public class DictEngine {

	/**
	 * Keys of the "exchange" object, in the order of the '|'-separated fields of a ':' line: field
	 * j goes under EX_KEYS[j], fields past the seventh are ignored, and missing fields give empty
	 * arrays.
	 */
	private static final String[] EX_KEYS = new String[]{"", "word_pl", "word_past", "word_done", "word_third", "word_er", ""};
	
	/**
	 * Parallel to symbolKeys: mapSymbols returns symbolValues[i] for a piece equal to
	 * symbolKeys[i]. Both arrays hold 17 entries and must keep the same length and order.
	 */
	private static final String[] symbolValues = new String[]{
		"", "", "", "", 
		"", "", "", "", "", 
		"", "", "", "", "", "", 
		"", ""
	};
	private static final String[] symbolKeys = new String[]{
		"", "", "", "", 
		"", "", "", "", "", 
		"", "", "", "", "", "", 
		"", ""
	};
	
	/**
	 * Session ids accepted by load; any other id leaves dataLoaded false, and query then answers
	 * with errorJson.
	 */
	private static final long[] validVers = new long[]{
	};
	
	private SearchEngine searchEngine;
	/**
	 * Parses the index file and keeps its version and passcode, which load reads after each parse
	 * for verification and for the updater.
	 */
	private XmlVersionFetcher dictReader = new XmlVersionFetcher();
	
	private VoiceLibrary voiceCache;
	private VoiceData voiceData;
	/**
	 * Item ids of the pronunciation files, set by load from group 2 items; -1 means none was
	 * registered, and query then skips the local audio lookup for that type.
	 */
	private int secondVoiceId = -1, defaultVoiceId = -1, thirdVoiceId = -1;
	/**
	 * Passed to WordList.init and to ByteUtils.getInstance for network queries.
	 */
	private long sessionId;
	
	private String dataDir;
	/**
	 * ItemGroup list parsed from the index; it stays null when no parse succeeded, and then load
	 * registers no files.
	 */
	private List dictBlocks;
	private Context context;
	
	/**
	 * Off by default and changed only through setOnlineEnabled; it decides whether a local miss
	 * goes to the network or ends with a failure result.
	 */
	private boolean onlineEnabled = false;
	/**
	 * Set to true only by load, and never reset to false.
	 */
	private boolean dataLoaded = false;
	
	/**
	 * Kept between calls; only the online branch of a text query writes it.
	 */
	private WordList lastResult;
	
	public DictEngine(Context context) {		
		this.context = context;
	}

	/**
	 * Steps run in this order: session check, engine creation, index verification or re-copy,
	 * statistics file creation, file registration, WordList.init. dictDir prefixes every file name
	 * in the index, while dataDir holds the index and the statistics file. isReloadXml starts a
	 * DictXmlUpdater only when the network is available.
	 */
	public void load(String dataDir, String dictDir, long sessionId, boolean isReloadXml) {
		this.sessionId = sessionId;
		
		// Linear scan that stops at the first matching id.
		for (long i : validVers) {
			if (i == sessionId) {
				dataLoaded = true;
				break;
			}
		}
		
		// Returning here leaves searchEngine and voiceCache null, which query checks before using
		// them.
		if (!dataLoaded) return;
		
		// 初始化查询组件
		searchEngine = new SearchEngine(context);
		voiceCache = new VoiceLibrary();
		
		this.dataDir = dataDir;
		try {
			File file = new File(dataDir + File.separator + "dmdata-iciba.xml");
			boolean verified = false;
			if (file.exists()) {
				// 尝试加载文件
				dictBlocks = dictReader.parseLocalFile(file);
				// Verification runs only for index version 12 or higher; an older index keeps
				// verified false, so it is deleted and copied again from assets.
				if (dictReader.getVersion() >= 12) {
					String checkSum = "";
					String checkCalc = "";
					// For groups 1 and 3, each item's md5 string gives two characters at offsets
					// 10, 8 and 20, in that order, so every item adds six characters. The md5
					// string must be at least 22 characters long; a shorter one makes substring
					// throw, and that exception is not an IOException, so it leaves load.
					for (Iterator iter = dictBlocks.iterator();iter.hasNext();) {
						ItemGroup block = (ItemGroup) iter.next();
						int type = block.getGroupId();
						if (type == 1 || type == 3) {
							for (int i = 0;i < block.getItemCount();i++) {
								String defs = block.getItem(i).getMd5();
								for (int k : new int[]{10, 8, 20}) {
									checkCalc = checkCalc + defs.substring(k, k + 2);
								}
							}
						}
					}
					// The joined characters are hashed, then two characters are taken for each
					// offset k: at k and k+1 when k is below 16, otherwise at k-2 and k-1. For
					// example, k = 4 takes characters 4 and 5, and k = 20 takes characters 18 and
					// 19.
					checkCalc = MD5.getMD5(checkCalc);
					for (int k : new int[]{}) {
						if (k < 16) {
							checkSum += checkCalc.substring(k, k + 2);
						} else {
							checkSum += checkCalc.substring(k - 2, k);
						}
					}
					// The index counts as valid only when the derived string equals the passcode
					// stored inside the index.
					verified = checkSum.equals(dictReader.getPasscode());
				}
				if (!verified) {
					// The rejected file is removed before the asset copy replaces it at the same
					// path.
					file.delete();
				}
			}
			
			// 本地文件缺失或校验失败时从 assets 重新复制
			if (!verified) {
				// Copies the bundled asset to the data directory, creating the parent directories
				// first so the FileOutputStream can open.
				InputStream in = context.getAssets().open("dmdata-iciba.xml");
				file.getParentFile().mkdirs();
				OutputStream ou = new FileOutputStream(file);			
				byte[] buf = new byte[4096];
				for (;;) {
					int len = in.read(buf);
					if (len == -1) break;
					// A zero-length read falls back to a single-byte read so the loop still makes
					// progress; -1 from either read ends the copy.
					if (len == 0) {
						int b = in.read();
						if (b < 0) break;
						ou.write(b);
						continue;
					}
					ou.write(buf, 0, len);
				}
				ou.close();
				
				// Parsing again makes dictBlocks and dictReader's version match the fresh copy.
				dictBlocks = dictReader.parseLocalFile(file);
			}
		} catch (IOException e) {
			// An IOException is only printed; dictBlocks keeps whatever the last successful parse
			// gave, which may be null.
			e.printStackTrace();
		}
		
		// The statistics file is created empty; query treats an empty file as an empty map.
		File file = new File(dataDir + File.separator + "iciba_statistics");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (dictBlocks != null) {
			
			if (ByteUtils.isNetworkAvailable(context) && isReloadXml) {
				// The updater receives the version of the index in use, so it works from the index
				// that was just loaded or copied.
				new DictXmlUpdater(context, dictReader.getVersion(), this.dataDir);
			}
			
			// Group id picks how each item's file is registered: 1 goes to createEntry with true,
			// 2 goes to the voice library under the item id, 3 and any unknown id go to putEntry,
			// and 4 is skipped.
			for (Iterator iter = dictBlocks.iterator();iter.hasNext();) {
				ItemGroup block = (ItemGroup) iter.next();
				int type = block.getGroupId();
				for (int i = 0; i < block.getItemCount(); i++) {
					switch (type) {
						case 1:
							searchEngine.createEntry(dictDir + File.separator + block.getItem(i).getFileName(), true);
							break;
						
						case 2:
							voiceCache.addFile(block.getItem(i).getId(), dictDir + File.separator + block.getItem(i).getFileName());
							// The item title decides which voice id field receives the item id; a
							// later item that lands on the same field overwrites the earlier one.
							if (block.getItem(i).getTitle().equals("")) defaultVoiceId = block.getItem(i).getId();
							else if (block.getItem(i).getTitle().equals("")) secondVoiceId = block.getItem(i).getId();
							else thirdVoiceId = block.getItem(i).getId(); 
							break;
							
						case 3:
							searchEngine.putEntry(dictDir + File.separator + block.getItem(i).getFileName());
							break;
							
						case 4:
							break;

						default:
							searchEngine.putEntry(dictDir + File.separator + block.getItem(i).getFileName());
							break;
					}
				}
			}
		}
		// Runs whenever the session check passed, even when no index could be parsed.
		WordList.init(context, this.dataDir, sessionId);
	}
	
	public void setOnlineEnabled(boolean on) {
		this.onlineEnabled = on;
	}
	
	/**
	 * service 0 asks for text results and 1 for pronunciation audio; any other service gets no
	 * callback. type picks the search method or the voice file, dicts is a '|'-separated list used
	 * by type 2, and level goes to the search engine. The statistics update runs before the
	 * listener check, so a call with a null listener still counts.
	 */
	public void query(String query, int service, int type, String dicts, int level, ResponseCallback listener) {
		String rootPath = dataDir;
		File statfile = new File(rootPath + File.separator + "iciba_statistics");
		ObjectInputStream inputStream = null;
		HashMap<String, String> map = null;
		try {
			// The file holds a serialized HashMap from query text to a JSON array string; each
			// element records paraphrase_voice, type, dict_list, destination_language and
			// search_number.
			if (statfile.exists() && statfile.length() > 0) {
				inputStream = new ObjectInputStream(new FileInputStream(statfile));
				map = (HashMap<String, String>)inputStream.readObject();
				inputStream.close();
				if (map == null || map.size() == 0) {
					map = new HashMap<String, String>();
				}
			} else {
				map = new HashMap<String, String>();
			}
			// For a query seen before, an element matching service, type and level, whose
			// dict_list is either absent on both sides or equal, gets its count raised by one;
			// otherwise a new element with count 1 is appended. org.json drops a key put with a
			// null value, so a null dicts leaves dict_list absent, which is why the check uses
			// has.
			if (map.containsKey(query)) {
				JSONObject jObj = new JSONObject();
				jObj.put("paraphrase_voice", service);
				jObj.put("type", type);
				jObj.put("dict_list", dicts);
				jObj.put("destination_language", level);
				JSONArray jsonArray = new JSONArray(map.get(query));
				boolean isExisted = false;
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// The candidate's count is copied first so the match can add one to it: a
					// stored search_number of 3 becomes 4.
					jObj.put("search_number", jsonObject.get("search_number"));
					if(jsonObject.get("paraphrase_voice").equals(jObj.get("paraphrase_voice"))
							&& jsonObject.get("type").equals(jObj.get("type"))
							&& jsonObject.get("destination_language").equals(jObj.get("destination_language"))
							&& ((!(jsonObject.has("dict_list")) && !(jObj.has("dict_list")))
									|| (jsonObject.has("dict_list") && jObj.has("dict_list") && jsonObject.get("dict_list").equals(jObj.get("dict_list"))))) {
						JSONObject object = (JSONObject)jsonArray.get(i);
						object.put("search_number", jObj.getInt("search_number") + 1);
						isExisted = true;
						break;
					}
				}
				if(!isExisted) {
					jObj.put("search_number", 1);
					jsonArray.put(jObj);
				}
				map.put(query, jsonArray.toString());
			} else {
				JSONArray jsonArray = new JSONArray();
				JSONObject jObj = new JSONObject();
				jObj.put("paraphrase_voice", service);
				jObj.put("type", type);
				jObj.put("dict_list", dicts);
				jObj.put("destination_language", level);
				jObj.put("search_number", 1);
				jsonArray.put(jObj);
				map.put(query, jsonArray.toString());
			}
			// The whole map is written back on every call, replacing the file's previous contents.
			ObjectOutputStream outStream = new ObjectOutputStream(new FileOutputStream(statfile));
			outStream.writeObject(map);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			
		}
		
		if (listener == null) return;
		
		// After a failed session check, both services answer with the error JSON.
		if (!dataLoaded) {
			listener.onResult(errorJson(query, service), service);
			return;
		}
		
		if (service == 0){
			// Returns without calling the listener.
			if (searchEngine == null) return;  
			if (onlineEnabled) {
				boolean _exist = false;
				// type 0 uses search, 1 uses lookup, 2 uses keepMatching with dicts split on '|',
				// and any other type uses search.
				if (type == 0) {
					lastResult = searchEngine.search(query, level);
					_exist = lastResult != null && lastResult.size() > 0;
				} else if (1 == type) {
					lastResult = searchEngine.lookup(query, level);
					_exist = lastResult != null && lastResult.size() > 0;
				} else if (2 == type) {
					if (dicts != null) {
						String[] configs = dicts.split("\\|");
						lastResult = searchEngine.keepMatching(query, level,
								configs);
					}
					_exist = lastResult != null && lastResult.size() > 0;
				} else {
					lastResult = searchEngine.search(query, level);
					_exist = lastResult != null && lastResult.size() > 0;
				}
				
				if (_exist) {
					listener.onResult(buildResultJson(lastResult), 0);
					return;
				} else {
					// 本地无结果时转网络查询
					ByteUtils.getInstance(context, sessionId).query(query, 0, type, dicts, listener);
					return;
				}
			} else {
				// Offline, type 2 also uses search. An empty result is still converted, so the
				// listener receives a status 0 JSON.
				WordList res;
				if (type == 0) {
					res = searchEngine.search(query, level);
					listener.onResult(buildResultJson(res), 0);
				} else if (1 == type) {
					res = searchEngine.lookup(query, level);
					listener.onResult(buildResultJson(res), 0);
				} else {
					res = searchEngine.search(query, level);
					listener.onResult(buildResultJson(res), 0);
				}
				return;
			}
		
		} else if (service == 1) {
			if (voiceCache == null) {
				listener.onResult(voiceJson(false, query, null), 1);
				return;
			}
			int fileId = -1;
			// type 0, 1 and 2 choose the default, second and third voice id; an unregistered id or
			// any other type leaves -1.
			if (type == 0 && defaultVoiceId != -1) fileId = defaultVoiceId;
			else if (1 == type && secondVoiceId != -1) fileId = secondVoiceId;
			else if (2 == type && thirdVoiceId != -1) fileId = thirdVoiceId;
			
			// find runs only when an id was chosen; its result is kept in voiceData, and it counts
			// as found only when length is above zero.
			boolean exists = fileId != -1 && (voiceData = voiceCache.find(fileId, query)).length > 0;
			if (exists) {
				listener.onResult(voiceJson(true, query, voiceData), 1);
				return;
			}
			
			if (onlineEnabled) {
				ByteUtils.getInstance(context, sessionId).query(query, 1, type, dicts, listener);
				return;
			} else {
				listener.onResult(voiceJson(false, query, null), 1);
				return;
			}
		}
	}

	/**
	 * Builds a status 0 failure JSON whose type is 0 for destination 0 and 2 for destination 1;
	 * any other destination leaves type out. A JSON error returns null.
	 */
	private static String errorJson(String word, int destination) {
		JSONObject jsonObj = new JSONObject();  
		try {
			jsonObj.put("status", 0);
			if (destination == 0) {
				jsonObj.put("type", 0);
			}else if(destination == 1){
				jsonObj.put("type", 2);
			}
			JSONObject msgObj = new JSONObject();
			jsonObj.put("message", msgObj);
			msgObj.put("word_name", word);
			msgObj.put("result_info",
					"查询失败,厂商ID不正确或者已过期");
			msgObj.put("baseInfo", new JSONObject());
			return jsonObj.toString();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * On success, the first data.length bytes of data.data are Base64-encoded with flag 0
	 * (Base64.DEFAULT) and stored as an ASCII string under voice_data; on failure, baseInfo is an
	 * empty object. A JSON or encoding error returns null.
	 */
	private static String voiceJson(boolean status, String word, VoiceData data) {
		JSONObject jsonObj = new JSONObject();
		try {
			if (status) {
				jsonObj.put("status", 1);
				jsonObj.put("type", 2);
				JSONObject msgObj = new JSONObject();
				jsonObj.put("message", msgObj);
				msgObj.put("word_name", word);
				msgObj.put("result_info", "获取本地发音成功");
				JSONObject baseObj = new JSONObject();
				msgObj.put("baseInfo", baseObj);
				byte[] encoded = Base64.encode(data.data, 0, data.length, 0);
				baseObj.put("voice_data", new String(encoded, "ascii"));
			} else {
				jsonObj.put("status", 0);
				jsonObj.put("type", 2);
				JSONObject msgObj = new JSONObject();
				jsonObj.put("message", msgObj);
				msgObj.put("word_name", word);
				msgObj.put("result_info", "获取本地发音失败, 请尝试网络发音");
				msgObj.put("baseInfo", new JSONObject());
			}

			return jsonObj.toString();
		} catch (Exception ex) {
			return null;
		}
	}
	
	
	/**
	 * A null or empty list gives a status 0 JSON. Otherwise each item's name, with any leading BOM
	 * removed, chooses a parser for its content, and that parser writes its own keys into message.
	 * Content is split on '\n' with StringTokenizer, which never returns empty tokens, so
	 * charAt(0) always has a character; lines with an unknown first character are ignored. Any
	 * exception while building returns null.
	 */
	private String buildResultJson(WordList dictwordline){
		if(null == dictwordline || dictwordline.size() == 0){
			JSONObject jsonObj = new JSONObject();  
			try {
				jsonObj.put("status", 0);
				jsonObj.put("type", 0);
				JSONObject msgObj = new JSONObject();
				jsonObj.put("message", msgObj);
				msgObj.put("word_name", dictwordline != null ? dictwordline.word : null);
				msgObj.put("result_info", "");
				msgObj.put("baseInfo", new JSONObject());
				return jsonObj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else {
			JSONObject jsonObj = new JSONObject();  
			try {
				jsonObj.put("status", 1);
				jsonObj.put("type", 0);
				JSONObject msgObj = new JSONObject();
				jsonObj.put("message", msgObj);
				msgObj.put("word_name", dictwordline.word);
				msgObj.put("result_info", "查询本地释义成功");
				
				for(int i = 0; i<dictwordline.size(); i++){
					String formatKey = dictwordline.get(i).getName();
					// 去掉 UTF-8 BOM
					byte[] bytes = formatKey.getBytes();
					if (bytes.length > 3 
							&& bytes[0] == (byte)0xEF 
							&& bytes[1] == (byte)0xBB 
							&& bytes[2] == (byte)0xBF) {
						formatKey = new String(bytes, 3, bytes.length - 3);
					}
					
					if(formatKey.equals("")|| formatKey.equals("")
							|| formatKey.equals("")|| formatKey.equals("")){
						
						JSONObject baseObj = new JSONObject();
						msgObj.put("baseInfo", baseObj);
						// '$' sets word_tag, '%' starts a phonetic group, '+' sets translate_type
						// to 1, ':' fills the exchange forms, '^' starts a part of speech named
						// through mapSymbols, and '\\' gives meanings split on ';'.
						StringTokenizer tokenizer = new StringTokenizer(dictwordline.getContent(i), "\n");
						JSONArray pos = new JSONArray();
						JSONArray part = new JSONArray();
						JSONObject symbol = null;
						JSONObject part_mean = null;
						while (tokenizer.hasMoreTokens()) {
							String line = tokenizer.nextToken();
							char flag = line.charAt(0);
							String[] result;
							switch (flag) {
								case '$':
									baseObj.put("word_tag", line.substring(1));
									break;
								case '%':
									// Closes the previous phonetic group by attaching its parts,
									// but only when it collected any.
									if (symbol != null && part.length() > 0) {
										symbol.put("parts", part);
									}
									part = new JSONArray();
									symbol = new JSONObject();
									pos.put(symbol);
									// 新的音标组从头开始记录词性
									part_mean = null;
									// The number of '|' fields decides which keys are filled, and
									// ph_other gets "" when there are fewer than three. For
									// example, "%a|b" yields two fields.
									result = line.substring(1).split("\\|");
									if (result.length == 3) {
										symbol.put("", result[0]);
										symbol.put("", result[1]);
										symbol.put("ph_other", result[2]);
									} else if (result.length == 2) {
										symbol.put("", result[0]);
										symbol.put("", result[1]);
										symbol.put("ph_other", "");
									} else if (result.length == 1) {
										if (formatKey.equals("")|| formatKey.equals("")) {
											symbol.put("word_symbol", result[0]);
										} else {
											symbol.put("", result[0]);
											symbol.put("", "");
											symbol.put("ph_other", "");
										}
									} else {
										symbol.put("", "");
										symbol.put("", "");
										symbol.put("ph_other", "");
									}
									break;
								case '+':
									baseObj.put("translate_type", 1);
									break;
								case ':':
									JSONObject exchange = new JSONObject();
									result = line.substring(1).split("\\|");
									// ":x||y" splits into ["x", "", "y"]: key 0 gets ["x"], key 1
									// an empty array, key 2 ["y"], and keys 3 to 6 empty arrays.
									for (int j = 0; j < EX_KEYS.length; j++) {
										JSONArray pron_word1 = new JSONArray();
										if(j < result.length){
											if (!TextUtils.isEmpty(result[j])) {
												pron_word1.put(result[j]);
											}
										}
										exchange.put(EX_KEYS[j], pron_word1);
									}
									baseObj.put("exchange", exchange);
									break;
								case '\\':
									// A '\\' line with no '^' before it creates a part with an
									// empty name. A second '\\' under the same part replaces that
									// part's means instead of adding to it.
									if (part_mean == null) {
										part_mean = new JSONObject();
										part.put(part_mean);
										part_mean.put("part", "");
									}
									JSONArray means1 = new JSONArray();
									result = line.substring(1).split(";");
									for (String s : result) {
										means1.put(s);
									}
									part_mean.put("means", means1);
									break;
								case '^':
									part_mean = new JSONObject();
									part.put(part_mean);
									part_mean.put("part", mapSymbols(line.substring(1)));
									break;
							}
						}
						// Parts still pending are attached to the last phonetic group, or, when no
						// '%' line came, to a new entry that holds only parts.
						if (symbol != null && part.length()>0) {
							symbol.put("parts", part);
						}else if(part.length()>0){
							JSONObject parts = new JSONObject();
							pos.put(parts);
							parts.put("parts", part);
						}
						if (pos.length() > 0) {
							baseObj.put("symbols", pos);
						}
					}else if(formatKey.equals("") || formatKey.equals("")){
						
						JSONArray sent1 = new JSONArray();
						msgObj.put("sentence", sent1);
						// '*' starts a sentence, '|' adds a field to it, and '@' adds a final
						// field and appends it, so a sentence shows up only after its '@' line. A
						// '|' or '@' before any '*' throws, and the whole build returns null.
						StringTokenizer tokenizer = new StringTokenizer(dictwordline.getContent(i), "\n");
						JSONObject sent = null;
						while (tokenizer.hasMoreTokens()) {
							String line = tokenizer.nextToken();
							char flag = line.charAt(0);
							switch (flag) {
								case '*':
									sent = new JSONObject();
									sent.put("Network_en", line.substring(1));
									break;
								case '|':
									sent.put("Network_cn", line.substring(1));
									break;
								case '@':
									sent.put("", line.substring(1));
									sent1.put(sent);
									break;
							}
						}
					}else if(formatKey.equals("")){
						JSONArray means1 = new JSONArray();
						msgObj.put("ee_mean", means1);
						// '^' starts a part, '\\' starts a meaning inside it, and '*' adds an
						// example to the current meaning. A part is appended when the next '^'
						// arrives or at the end, and examples are attached when the next meaning
						// starts or at the end.
						StringTokenizer tokenizer = new StringTokenizer(dictwordline.getContent(i), "\n");
						JSONObject mean1Obj = null;
						JSONArray part_mean = null;
						JSONObject sen_c = null;
						JSONArray sen_c1 = null;
						while (tokenizer.hasMoreTokens()) {
							String line = tokenizer.nextToken();
							char flag = line.charAt(0);
							switch (flag) {
								case '^':
									if(mean1Obj!=null){
										means1.put(mean1Obj);
									}
									mean1Obj = new JSONObject();
									mean1Obj.put("part_name", line.substring(1));
									part_mean = new JSONArray();
									mean1Obj.put("means", part_mean);
									break;
								case '\\':
									if (sen_c1!=null && sen_c1.length()>0) {
										sen_c.put("sentences", sen_c1);
									}
									sen_c1 = new JSONArray();
									sen_c = new JSONObject();
									sen_c.put("word_mean", line.substring(1));
									part_mean.put(sen_c);
									break;
								case '*':
									sen_c1.put(line.substring(1));
									break;
							}
						}
						if (sen_c1!=null && sen_c1.length()>0) {
							sen_c.put("sentences", sen_c1);
						}
						if (mean1Obj!=null) {
							means1.put(mean1Obj);
						}
					}else if(formatKey.equals("")){
						JSONArray phr1 = new JSONArray();
						msgObj.put("phrase", phr1);
						StringTokenizer tokenizer = new StringTokenizer(dictwordline.getContent(i), "\n");
						JSONObject phr_c = null;
						JSONArray sen_c1 = null;
						JSONObject sen_c = null;
						JSONObject sen_obj = null;
						while (tokenizer.hasMoreTokens()) {
							String line = tokenizer.nextToken();
							char flag = line.charAt(0);
							switch (flag) {
								case '=':
									if (phr_c!=null) {
										phr1.put(phr_c);
									}
									if (sen_c1!=null && sen_c1.length()>0 && sen_c!=null) {
										sen_c.put("", sen_c1);
									}
									// Each '=' first closes the previous phrase, then builds a
									// one-element array holding sen_c with the phrase text and
									// stores it in the phrase. After that, sen_c1 is replaced by a
									// new array that collects the '*' sentences and is attached to
									// sen_c at the next '=' or at the end.
									phr_c = new JSONObject();
									phr_c.put("cizu_name", line.substring(1));
									sen_c1 = new JSONArray();
									sen_c = new JSONObject();
									sen_c1.put(sen_c);
									sen_c.put("jx_en_mean", line.substring(1));
									phr_c.put("", sen_c1);
									sen_c1 = new JSONArray();
									break;
								case '\\':
									sen_c.put("", line.substring(1));
									break;
								case '*':
									sen_obj = new JSONObject();
									sen_c1.put(sen_obj);
									sen_obj.put("", line.substring(1));
									break;
								// '|' adds a field to the sentence started by the latest '*'.
								case '|':
									sen_obj.put("", line.substring(1));
									break;
							}
						}
						if (phr_c!=null) {
							phr1.put(phr_c);
						}
						if (sen_c1!=null && sen_c1.length()>0 && sen_c!=null) {
							sen_c.put("", sen_c1);
						}
					}else if(formatKey.equals("")){
						JSONArray stainfo1 = new JSONArray();
						msgObj.put("stems_affixes", stainfo1);
						// '$' starts a group appended to stems_affixes and '#' sets its
						// type_value. '^' starts a word part, named through mapSymbols, inside the
						// group. '@' starts an entry inside that word part, filled by '*' and
						// '\\'. Collected arrays are attached at the next line of the same kind
						// and once more after the loop.
						StringTokenizer tokenizer = new StringTokenizer(dictwordline.getContent(i), "\n");
						JSONObject part_c = null;
						JSONObject noun_c = null;
						JSONArray noun_c1 = null;
						JSONObject verbtype_c = null;
						JSONArray verbtype_c1 = null;
						while (tokenizer.hasMoreTokens()) {
							String line = tokenizer.nextToken();
							char flag = line.charAt(0);
							switch (flag) {
								case '#':
									part_c.put("type_value", line.substring(1));
									break;
								case '$':
									if (part_c!=null && verbtype_c1!=null && verbtype_c1.length()>0) {
										part_c.put("word_parts", verbtype_c1);
									}
									part_c = new JSONObject();
									stainfo1.put(part_c);
									part_c.put("type", line.substring(1));
									verbtype_c1 = new JSONArray();
									break;
								case '*':
									verbtype_c.put("value_buile", line.substring(1));
									break;
								case '@':
									verbtype_c = new JSONObject();
									noun_c1.put(verbtype_c);
									verbtype_c.put("value_en", line.substring(1));
									break;
								case '\\':
									// optString returns "" for a missing key, so the first '\\' of
									// a group fills type_exp, and later ones fill value_cn of the
									// latest '@' entry.
									if (part_c.optString("type_exp")==null || part_c.optString("type_exp")=="") {
										part_c.put("type_exp", line.substring(1));
									}else{
										verbtype_c.put("value_cn", line.substring(1));
									}
									break;
								case '^':
									if (noun_c!=null && noun_c1!=null && noun_c1.length()>0) {
										noun_c.put("stems_affixes", noun_c1);
									}
									noun_c1 = new JSONArray();
									noun_c = new JSONObject();
									verbtype_c1.put(noun_c);
									noun_c.put("word_part", mapSymbols(line.substring(1)));
									break;
							}
						}
						if (part_c!=null && verbtype_c1!=null && verbtype_c1.length()>0) {
							part_c.put("word_parts", verbtype_c1);
						}
						if (noun_c!=null && noun_c1!=null && noun_c1.length()>0) {
							noun_c.put("stems_affixes", noun_c1);
						}
					}else if(formatKey.equals("")){
						JSONArray Li = new JSONArray();
						msgObj.put("wiki", Li);
						// '^' starts a part with its own sentence list; '\\' adds an entry with a
						// meaning, creating a part with an empty name if none exists yet; '*' and
						// '|' set the English and Chinese sentence of the latest entry.
						StringTokenizer tokenizer = new StringTokenizer(dictwordline.getContent(i), "\n");
						JSONObject Li_kv = null;
						JSONObject part_kv = null;
						JSONArray part_kv1 = null;
						while (tokenizer.hasMoreTokens()) {
							String line = tokenizer.nextToken();
							char flag = line.charAt(0);
							switch (flag) {
								case '^':
									part_kv = new JSONObject();
									Li.put(part_kv);
									part_kv.put("part", line.substring(1));
									part_kv1 = new JSONArray();
									part_kv.put("sentences", part_kv1);
									break;
								case '|':
									Li_kv.put("sentence_cn", line.substring(1));
									break;
								case '*':
									Li_kv.put("sentence_en", line.substring(1));
									break;
								case '\\':
									if (part_kv==null) {
										part_kv = new JSONObject();
										Li.put(part_kv);
										part_kv.put("part", "");
										part_kv1 = new JSONArray();
										part_kv.put("sentences", part_kv1);
									}
									Li_kv = new JSONObject();
									Li_kv.put("mean", line.substring(1));
									part_kv1.put(Li_kv);
									break;
							}
						}
					}else if(formatKey.equals("")){
						// '<' and '>' open the antonym and synonym arrays in message, and '^' adds
						// a part to whichever opened last. '\\' adds a meaning to that part, and
						// '&' stores words split on ';' on the latest meaning. A '^' before any
						// '<' or '>' throws and ends the build with null.
						StringTokenizer tokenizer = new StringTokenizer(dictwordline.getContent(i), "\n");
						JSONArray homo_word_cn = null;
						JSONArray homo_mean = null;
						JSONObject synonymObj = null;
						while (tokenizer.hasMoreTokens()) {
							String line = tokenizer.nextToken();
							char flag = line.charAt(0);
							switch (flag) {
								case '^':
									JSONObject mean = new JSONObject();
									homo_mean.put(mean);
									mean.put("part_name", line.substring(1));
									homo_word_cn = new JSONArray();
									mean.put("means", homo_word_cn);
									break;
								case '\\':
									synonymObj = new JSONObject();
									homo_word_cn.put(synonymObj);
									synonymObj.put("word_mean", line.substring(1));
									break;
								case '&':
									JSONArray homo_word = new JSONArray();
									String[] result = line.substring(1).split(";");
									for (String s : result) {
										homo_word.put(s);
									}
									if (homo_word.length()>0) {
										synonymObj.put("", homo_word);
									}
									break;
								case '<':
									homo_mean = new JSONArray();
									msgObj.put("antonym", homo_mean);
									break;
								case '>':
									homo_mean = new JSONArray();
									msgObj.put("synonym", homo_mean);
									break;
							}
						}
					}else if(formatKey.equals("")){
						JSONObject ccmean = new JSONObject();
						msgObj.put("cc_mean", ccmean);
						JSONArray zici = new JSONArray();
						JSONObject spell_2 = new JSONObject();
						JSONArray translateObj = new JSONArray();
						StringTokenizer tokenizer = new StringTokenizer(dictwordline.getContent(i), "\n");
						// The number on the '^' line selects the mode (1, 2 or 3) that decides how
						// the other tags are read. A '^' line that is not an integer throws
						// NumberFormatException, and the build returns null.
						int mod_c = 0;
						while (tokenizer.hasMoreTokens()) {
							String line = tokenizer.nextToken();
							char flag = line.charAt(0);
							switch (flag) {
								case '^':
									ccmean.put("type", line.substring(1));
									ccmean.put("spells", zici);
									mod_c = Integer
											.valueOf(line.substring(1));
									break;
								case '%':
									// In mode 3, '%' behaves like '&': it closes the current
									// spelling's means and starts a new spelling entry in spells.
									if (mod_c == 1) {
										ccmean.put("radical", line.substring(1));
									} else if (mod_c == 2) {
										ccmean.put("compose", line.substring(1));
									} else if (mod_c == 3) {
										if (translateObj.length() > 0) {
											spell_2.put("means", translateObj);
										}
										translateObj = new JSONArray();
										spell_2 = new JSONObject();
										zici.put(spell_2);
										spell_2.put("spell", line.substring(1));
									}
									break;
								case '&':
									if (translateObj.length() > 0) {
										spell_2.put("means", translateObj);
									}
									translateObj = new JSONArray();
									spell_2 = new JSONObject();
									zici.put(spell_2);
									spell_2.put("spell", line.substring(1));
									break;
								case '|': //构词模块
									if (mod_c == 1) {
										JSONArray word_zu = new JSONArray();
										String[] result = line.substring(1).split(",");
										for (String s : result) {
											word_zu.put(s);
										}
										spell_2.put("words", word_zu);
									}else if (mod_c == 3) {
										spell_2.put("antonym", line.substring(1));
									}
									break;
								case '<':
									if (mod_c == 1) {
										translateObj.put(line.substring(1));
									} else if (mod_c == 3) {
										spell_2.put("sentences", line.substring(1));
									}
									break;
								case '\\':
									if (mod_c == 1) {
										ccmean.put("", line.substring(1));
									} else if (mod_c == 2) {
										translateObj.put(line.substring(1));
									} else if (mod_c == 3) {
										spell_2.put("phrase", line.substring(1));
									}
									break;
								case '!':
									spell_2.put("usage", line.substring(1));
									break;
								case '#':
									if (mod_c == 1) {
										ccmean.put("strokes", line.substring(1));
									} else if (mod_c == 2) {
										ccmean.put("word", line.substring(1));
									} else if (mod_c == 3) {
										translateObj.put(line.substring(1));
									}
									break;
								case '*':
									if (mod_c == 1) {
										ccmean.put("structure", line.substring(1));
									} else if (mod_c == 3) {
										spell_2.put("synonym", line.substring(1));
									}
									break;
							}
						}
						// Means still collected after the last line go to the spelling entry that
						// is current then.
						if (translateObj.length()>0) {
							spell_2.put("means", translateObj);
						}
					}
				}
				return jsonObj.toString();
			} catch (Exception ex) {
				Log.e("KCibaEngine","Create json from WordLine failed",ex);
				return null;
			}
		}
		// Reached only when building the empty-result JSON throws.
		return null;
	}
	
	/**
	 * 符号转换
	 */
	private static String mapSymbols(String symbol) {
		// A single-character symbol is looked up in symbolKeys, and the value at the same index is
		// returned. A symbol of three or more characters containing '&' is split, each piece is
		// mapped, and the results are joined with '&'. Pieces that are not found are dropped, and
		// anything else is returned unchanged.
		if(symbol.matches("")){
			if(symbol.length() == 1){
				for(int i = 0;i<symbolKeys.length;i++){
					if(symbol.equals(symbolKeys[i])){
						return symbolValues[i];
					}
				}
			}else if(symbol.length()>=3 && symbol.contains("&")){
				String[] s = symbol.split("&");
				
				symbol = "";
				for(int i = 0;i<s.length;i++){
					for(int k = 0;k<symbolKeys.length;k++){
						if(s[i].equals(symbolKeys[k])){
							// The separator goes in only between mapped values, so dropped pieces
							// leave no stray '&'.
							if(symbol.length()!=0)
								symbol+="&";
							symbol = symbol+symbolValues[k];
							break;
						}
					}
				}
			}
		}
		
		return symbol;
	}
}
