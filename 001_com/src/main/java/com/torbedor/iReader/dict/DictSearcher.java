/*
 * Looks up words through a local DictEngine, turns its JSON replies into DictParaphrasisInfo
 * objects, plays pronunciation audio they carry, and builds two web lookup URLs. setStorageRoot
 * must run first: it sets the dict, xml and voice paths and creates the engine, and until then
 * engine is null and every query does nothing. Replies arrive asynchronously in
 * SearchCallback.onResult, where type 0 replies go through parseParaphrasis to the listener and
 * type 1 replies may carry base64 audio for playVoice. Exceptions are mostly caught and dropped,
 * so a query that throws produces no callback.
 */
package com.torbedor.iReader.dict;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.dict.DictParaphrasisInfo.CCSpell;
import com.torbedor.iReader.dict.DictParaphrasisInfo.DictCxsInfo;
import com.torbedor.iReader.dict.DictParaphrasisInfo.DictYbsInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dict.engine.DictEngine;
import callback.ResponseCallback;

public class DictSearcher implements DictApi {

    private static final long APP_KEY = 69425876L;
    private static final String SD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String XML_DIR = SD_ROOT + File.separator + "searchword/xml";
    private static final String DICT_DIR = SD_ROOT + File.separator + "searchword/dict";
    private static final String VOICE_FILE = SD_ROOT + File.separator + "searchword/voice/viki.amr";
    private DictEngine engine;
    /**
     * These defaults sit under external storage, resolved once at class load; setStorageRoot
     * replaces all three together.
     */
    private String dictPath = DICT_DIR;
    private String xmlPath = XML_DIR;
    private String voicePath = VOICE_FILE;
    /**
     * When true, searchWord passes -1 instead of 1 as the engine's last numeric argument.
     */
    private boolean fuzzy = false;

    /**
     * The callback has no listener, so a type 0 reply is parsed and then dropped, while a type 1
     * reply can still play audio. A null word throws inside the try and is swallowed.
     */
    private void requestPrefetch(String words) {
        try {
            if (engine != null) {
                engine.query(words.trim().toLowerCase(), 1, 0, null, -1, new SearchCallback(null));
            }
        } catch (Exception e) {
        }
    }

    /**
     * The word is trimmed and lowercased first; with no engine, or if the query throws, the
     * listener hears nothing, neither TranslateOk nor TranslateError.
     */
    private void searchWord(String word, TranslateWordListener listener) {
        try {
            if (engine != null) {
                engine.query(word.trim().toLowerCase(), 0, 1, null, fuzzy ? -1 : 1, new SearchCallback(listener));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Joins elements with "; " and no trailing separator: ["ran","run"] gives "ran; run", one
     * element gives just that element, and a missing or empty array gives the empty string.
     */
    private String joinJsonArray(JSONObject object, String jsonKey) throws JSONException {
        JSONArray array = object.optJSONArray(jsonKey);
        if (array != null && array.length() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length() - 1; i++) {
                sb.append(array.get(i));
                sb.append("; ");
            }
            sb.append(array.get(array.length() - 1));
            return sb.toString();
        }
        return "";
    }

    /**
     * engine is assigned before load runs, so if load throws, the new unloaded engine still
     * receives later queries; if the constructor throws, the previous engine stays.
     */
    private void initEngine() {
        try {
            engine = new DictEngine(APP.getAppContext());
            engine.load(xmlPath, dictPath, APP_KEY, false);
            engine.setOnlineEnabled(false);
        } catch (Exception e) {
        }
    }

    /**
     * Decodes the base64 voice_data field into the file at voicePath and plays that file; a
     * missing voice_data field aborts before anything is written.
     */
    private void playVoice(JSONObject object, String responseJson) {
        try {
            String voiceData = object.getString("voice_data");
            File file = new File(voicePath);
            // An old file is deleted before rewriting; when none exists, its parent directories
            // are created first because FileOutputStream does not create them.
            if (file.exists()) {
                file.delete();
            } else {
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
            }
            // If writing fails, playback is still attempted on whatever the path now holds.
            try {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(Base64.decode(voiceData.getBytes("ascii"), Base64.DEFAULT));
                fos.flush();
                fos.close();
            } catch (Exception e) {
            }
            // Each call creates a new player, released when playback completes or fails.
            MediaPlayer player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            try {
                player.reset();
                player.setDataSource(voicePath);
                player.prepare();
                player.start();
            } catch (Exception e) {
                // The completion listener does not run when setup fails, so the player is released
                // here.
                player.release();
            }
        } catch (Exception e) {
        }
    }

    private void parseExchange(JSONObject object, DictParaphrasisInfo handler) throws JSONException {
        // Inner-class instances need an enclosing DictParaphrasisInfo, so a fresh one is made only
        // for that, separate from handler. Each word-form field becomes a "; "-joined string, or
        // empty when absent.
        handler.mBxInfo = new DictParaphrasisInfo().new DictBxInfo();
        handler.mBxInfo.mPast = joinJsonArray(object, "word_past");
        handler.mBxInfo.mIng = joinJsonArray(object, "word_ing");
        handler.mBxInfo.mDone = joinJsonArray(object, "word_done");
        handler.mBxInfo.mThird = joinJsonArray(object, "word_third");
        handler.mBxInfo.mPl = joinJsonArray(object, "word_pl");
        handler.mBxInfo.mEr = joinJsonArray(object, "word_er");
        handler.mBxInfo.mEst = joinJsonArray(object, "word_est");
    }

    /**
     * Fills one CCMeanInfo, stored both as mCCInfo and as the single element of mCCInfos. "type"
     * is required: if missing, getInt throws and parseParaphrasis returns null for the whole
     * reply.
     */
    private void parseCcMean(JSONObject object, DictParaphrasisInfo handler) throws JSONException {
        DictParaphrasisInfo.CCMeanInfo info = new DictParaphrasisInfo().new CCMeanInfo();
        info.mType = object.getInt("type");
        info.mRadical = object.optString("radical");
        info.mCompose = object.optString("compose");
        info.mStrokes = object.optString("strokes");
        info.mWord = object.optString("word");
        info.mWubi = object.optString("wubi");
        info.mStructure = object.optString("structure");
        JSONArray spellArray = object.optJSONArray("spells");
        if (spellArray != null) {
            info.mSpells = parseCcSpells(spellArray);
        }
        handler.mCCInfo = info;
        handler.mCCInfos = new DictParaphrasisInfo.CCMeanInfo[]{info};
    }

    /**
     * Every element must be an object or getJSONObject throws. mMeans and mWords stay null when
     * their arrays are missing or empty; the other fields default to empty strings.
     */
    private CCSpell[] parseCcSpells(JSONArray array) throws JSONException {
        LinkedList<CCSpell> list = new LinkedList<CCSpell>();
        for (int i = 0; i < array.length(); i++) {
            CCSpell spell = new DictParaphrasisInfo().new CCSpell();
            JSONObject object = array.getJSONObject(i);
            spell.mSpell = object.optString("spell");
            spell.mPhrase = object.optString("phrase");
            JSONArray means = object.optJSONArray("means");
            if (means != null && means.length() > 0) {
                spell.mMeans = new String[means.length()];
                for (int j = 0; j < means.length(); j++) {
                    spell.mMeans[j] = means.getString(j);
                }
            }
            spell.mAntonym = object.optString("antonym");
            spell.mSynonym = object.optString("synonym");
            JSONArray words = object.optJSONArray("words");
            if (words != null && words.length() > 0) {
                spell.mWords = new String[words.length()];
                for (int j = 0; j < words.length(); j++) {
                    spell.mWords[j] = words.getString(j);
                }
            }
            spell.mSentences = object.optString("sentences");
            spell.mUsage = object.optString("usage");
            list.add(spell);
        }
        CCSpell[] spells = list.toArray(new CCSpell[0]);
        return spells;
    }

    /**
     * Each entry maps "part" to mCx and its "means" strings to mJxs. Unlike parseCcSpells, a
     * present but empty means array gives an empty mJxs; mJxs is null only when means is absent.
     */
    private void parseDictParts(JSONArray array, DictYbsInfo handler)
            throws JSONException {
        LinkedList<DictCxsInfo> cxsList = new LinkedList<DictCxsInfo>();
        for (int i = 0; i < array.length(); i++) {
            DictParaphrasisInfo inst = new DictParaphrasisInfo();
            DictCxsInfo cxsInfo = inst.new DictCxsInfo();
            JSONObject object = array.getJSONObject(i);
            cxsInfo.mCx = object.optString("part");
            JSONArray jsxArray = object.optJSONArray("means");
            if (jsxArray != null) {
                LinkedList<String> jsxList = new LinkedList<String>();
                for (int j = 0; j < jsxArray.length(); j++) {
                    jsxList.add(jsxArray.getString(j));
                }
                cxsInfo.mJxs = jsxList.toArray(new String[0]);
            }
            cxsList.add(cxsInfo);
        }
        handler.mCxsInfo = cxsList.toArray(new DictCxsInfo[0]);
    }

    /**
     * Missing phonetic keys become empty strings, not null.
     */
    private void parsePhonetics(JSONObject object, DictYbsInfo handler) {
        handler.mKkFy = object.optString("ph_am");
        handler.mDjFy = object.optString("ph_en");
        handler.mCoFy = object.optString("word_symbol");
    }

    /**
     * Returns null for empty input, a status other than 1 (a missing status counts as 0), a
     * missing message, or any thrown exception. Sections are optional: {"status":1,"message":{}}
     * yields a handler with nothing filled in, but a present baseInfo must contain a symbols
     * array.
     */
    private DictParaphrasisInfo parseParaphrasis(String responseJson) {
        if (TextUtils.isEmpty(responseJson)) {
            return null;
        }
        DictParaphrasisInfo handler = new DictParaphrasisInfo();
        try {
            JSONObject object = new JSONObject(responseJson);
            int status = object.optInt("status", 0);
            if (status != 1) {
                return null;
            }
            JSONObject message = object.getJSONObject("message");
            JSONObject baseInfo = message.optJSONObject("baseInfo");
            if (baseInfo != null) {
                JSONArray symbolsArray = baseInfo.getJSONArray("symbols");
                LinkedList<DictYbsInfo> ybsList = new LinkedList<DictYbsInfo>();
                for (int i = 0; i < symbolsArray.length(); i++) {
                    DictParaphrasisInfo inst = new DictParaphrasisInfo();
                    DictYbsInfo ybsInfo = inst.new DictYbsInfo();
                    // Entries that are not objects are skipped, so mYbsInfos can be shorter than
                    // symbols.
                    JSONObject symbolJson = symbolsArray.optJSONObject(i);
                    if (symbolJson != null) {
                        parsePhonetics(symbolJson, ybsInfo);
                        JSONArray partsArray = symbolJson.optJSONArray("parts");
                        if (partsArray != null) {
                            parseDictParts(partsArray, ybsInfo);
                        }
                        ybsList.add(ybsInfo);
                    }
                }
                handler.mYbsInfos = ybsList.toArray(new DictYbsInfo[0]);
                JSONObject exchangeObject = baseInfo.optJSONObject("exchange");
                if (exchangeObject != null) {
                    parseExchange(exchangeObject, handler);
                }
            }
            // cc_mean is read whether or not baseInfo was present.
            JSONObject ccmeanObject = message.optJSONObject("cc_mean");
            if (ccmeanObject != null) {
                parseCcMean(ccmeanObject, handler);
            }
            return handler;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return null;
    }

    /**
     * Each call builds a new engine from root/dict and root/xml, with audio written to
     * root/voice/viki.amr.
     */
    @Override
    public void setStorageRoot(String root, boolean fuzzy) {
        this.fuzzy = fuzzy;
        dictPath = root + File.separator + "dict";
        xmlPath = root + File.separator + "xml";
        voicePath = root + File.separator + "voice/viki.amr";
        initEngine();
    }

    @Override
    public String buildIcibaUrl(String text) {
        // Null text is treated as empty; the trimmed text is percent-encoded, so " a b " is
        // appended as a%20b.
        if (text == null)
            text = "";
        return "http://wap.iciba.com/cword/" + Uri.encode(text.trim());
    }

    @Override
    public void prefetch(String text) {
        requestPrefetch(text);
    }

    @Override
    public String generateBaikeSearchUrl(String text) {
        // Same null handling and encoding as buildIcibaUrl, with the encoded word put in place of
        // %s.
        if (text == null)
            text = "";
        return String.format("http://wapbaike.baidu.com/search/word?word=%s&pic=1&enc=utf8", Uri.encode(text.trim()));
    }

    @Override
    public void translateWord(String text, TranslateWordListener listener) {
        searchWord(text, listener);
    }

    private class SearchCallback implements ResponseCallback {

        /**
         * Null for prefetch queries, whose lookup results are not reported.
         */
        private final TranslateWordListener listener;

        public SearchCallback(TranslateWordListener l) {
            listener = l;
        }

        @Override
        public void onResult(Object data, int type) {
            // Type 0 replies are lookups: data that is not a String is ignored without telling the
            // listener, and a reply parseParaphrasis rejects becomes TranslateError.
            if (0 == type) {
                if (data != null && data instanceof String) {
                String responseJson = (String) data;
                DictParaphrasisInfo info = parseParaphrasis(responseJson);
                	if (listener != null) {
                        if (info == null) {
                            listener.TranslateError();
                        } else {
                            listener.TranslateOk(info);
                        }
                    }
                }    
            } else if (1 == type) {
                // Audio plays only when status is nonzero, message.baseInfo exists and the reply
                // type is 2; a missing key throws JSONException, which is printed and ignored.
                if (data != null && data instanceof String) {
                    String responseJson = (String) data;
                    try {
                        JSONObject object = new JSONObject(responseJson);
                        if (object.getInt("status") != 0) {
                            JSONObject message = object.getJSONObject("message");
                            JSONObject baseInfo = message.getJSONObject("baseInfo");
                            if (2 == object.getInt("type")) {
                                playVoice(baseInfo, responseJson);
                            }else {
								object.getInt("type");
							}
                        }
                    } catch (JSONException e) {
                    	e.printStackTrace();
                    }
                }
            }
        }
    }
}
