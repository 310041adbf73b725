/*
 * Gathers load records per key into two insertion-ordered maps while debugging is enabled, then on
 * report() builds one text block, writes it with Log.e and sends a pass or fail event through
 * AdEventReporter. Callers add records with addThrowable or addError, drop keys with
 * removeThrowable or removeError, raise the two flags and may set a DiagnosisContext before
 * calling report(). The report follows a fixed order of precedence: a context with a current step
 * comes first, then the per-key records if either flag is set, and otherwise a success text. Every
 * mutator does nothing while isEnabled() is false.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.miui.zeus.mimo.sdk.diagnosis.DiagnosisStep;
import com.miui.zeus.mimo.sdk.utils.MimoSdkInitHolder;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mimo_1011.strings.codec.StringDecoder;

/**
 * Collects diagnosis records while debug mode is on and writes a summary to the log.
 * Every method first asks the Robust hotfix proxy whether a patched version should run instead.
 */
public class DiagnosisLogger {
    /**
     * Robust redirect field read by the PatchProxy.proxy calls below; each call passes its own
     * integer id, so a patch can replace one method at a time.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String logTag = StringDecoder.decode(new byte[]{}, "");

    /**
     * Map order is insertion order, which fixes the order of keys in the report. Each list holds
     * at most one record per DiagnosisStep, because the add methods replace an earlier record that
     * has the same step.
     */
    private final Map<String, List<LoadError>> throwableRecords = new LinkedHashMap();

    /**
     * Read by describeEntries only for keys that have no throwable records.
     */
    private final Map<String, List<LoadError>> errorRecords = new LinkedHashMap();

    /**
     * When this context has a current step, its text replaces the per-key listing and the outcome
     * is reported as a failure.
     */
    private DiagnosisContext diagnosis;

    /**
     * Only ever set to true, by setHasThrowable; together with hasError it decides whether
     * logReport lists the per-key records.
     */
    private boolean hasThrowable;

    /**
     * Only ever set to true, by setHasError.
     */
    private boolean hasError;

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialised, which is on the
     * first get(), and JVM class initialisation ensures it is built once.
     */
    public static class InstanceHolder {
        public static ChangeQuickRedirect changeQuickRedirect;

        private static final DiagnosisLogger INSTANCE = new DiagnosisLogger();

        private InstanceHolder() {
        }

        public static DiagnosisLogger get() {
            return INSTANCE;
        }
    }

    private DiagnosisLogger() {
    }

    /**
     * Linear scan that compares steps by reference and returns the first match or -1. Example:
     * [r(stepX), r(stepY)] searched with a record for stepY gives 1. Null entries are skipped, but
     * diagnosisRecord itself must be non-null once a non-null entry is reached.
     */
    private int indexOfRecord(List<LoadError> list, LoadError diagnosisRecord) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{list, diagnosisRecord}, this, changeQuickRedirect, false, 2038,
                new Class[]{List.class, LoadError.class}, int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        for (int i = 0; i < list.size(); i++) {
            LoadError existing = list.get(i);
            if (existing != null && existing.getStep() == diagnosisRecord.getStep()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds one numbered block per key in the given order. Each block shows the key's throwable
     * records if it has any, else its error records, else a fixed text. An empty list returns
     * null, and logReport relies on that null to choose its no-entries branch.
     */
    private String describeEntries(List<String> list) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{list}, this, changeQuickRedirect, false, 2034,
                new Class[]{List.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (list.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            builder.append("\n");
            // Numbering is 1-based: the key at index 0 is printed as 1.
            builder.append((i + 1) + StringDecoder.decode(new byte[]{}, "") + key + "\n");
            List<LoadError> throwables = this.throwableRecords.get(key);
            // Throwable records shadow error records, so a key present in both maps shows only its
            // throwables.
            if (throwables == null || throwables.isEmpty()) {
                builder.append(StringDecoder.decode(new byte[]{}, ""));
                List<LoadError> errors = this.errorRecords.get(key);
                if (errors == null || errors.isEmpty()) {
                    builder.append(StringDecoder.decode(new byte[]{}, ""));
                } else {
                    builder.append(StringDecoder.decode(new byte[]{}, ""));
                    builder.append(describeRecords(errors));
                }
            } else {
                builder.append(StringDecoder.decode(new byte[]{}, ""));
                builder.append(describeRecords(throwables));
            }
        }
        return builder.toString();
    }

    /**
     * Writes two lines for each record whose step is non-null: a reason and a suggestion, both
     * carrying the same counter. The counter only advances for such records, so [null, r1, r2] is
     * numbered 1 and 2. Returns null for a null or empty list, and an empty string if no record
     * has a step.
     */
    private String describeRecords(List<LoadError> list) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{list}, this, changeQuickRedirect, false, 2035,
                new Class[]{List.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (list == null || list.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (LoadError diagnosisRecord : list) {
            if (diagnosisRecord != null) {
                DiagnosisStep step = diagnosisRecord.getStep();
                if (step != null) {
                    i++;
                    // The separator goes before every record after the first, so the text never
                    // starts with a newline.
                    if (i > 1) {
                        builder.append("\n");
                    }
                    builder.append(StringDecoder.decode(new byte[]{}, "") + i + StringDecoder.decode(new byte[]{}, ""));
                    // Level 1 uses the record's throwable, level 2 its detail code and message,
                    // and level 3 the step's plain reason. Any other level leaves the reason line
                    // empty, with only the prefix and the counter.
                    int reasonLevel = step.getReasonLevel();
                    if (reasonLevel == 1) {
                        builder.append(step.getThrowableReason(diagnosisRecord.getThrowable()));
                    } else if (reasonLevel == 2) {
                        builder.append(step.getErrorReason(diagnosisRecord.getDetailCode(), diagnosisRecord.getErrorMessage()));
                    } else if (reasonLevel == 3) {
                        builder.append(step.getErrorReason());
                    }
                    builder.append("\n");
                    builder.append(StringDecoder.decode(new byte[]{}, "") + i + StringDecoder.decode(new byte[]{}, ""));
                    // Only level 2 passes the detail code to the suggestion; every other level
                    // uses the plain suggestion.
                    if (reasonLevel == 2) {
                        builder.append(step.getSuggest(diagnosisRecord.getDetailCode()));
                    } else {
                        builder.append(step.getSuggest());
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Keys with throwable records first, then keys that only have error records.
     */
    private List<String> collectKeys() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2036,
                new Class[0], List.class);
        if (result.isSupported) {
            return (List) result.result;
        }
        // Throwable keys come first in map order, then the error-only keys. Example: throwable
        // keys {a, b} and error keys {b, c} give [a, b, c].
        List<String> throwableKeys = collectNonEmptyKeys(this.throwableRecords);
        List<String> errorKeys = collectNonEmptyKeys(this.errorRecords);
        ArrayList arrayList = new ArrayList();
        if (throwableKeys.isEmpty()) {
            arrayList.addAll(errorKeys);
        } else {
            arrayList.addAll(throwableKeys);
            // Duplicate check is a nested linear scan over the throwable keys for each error key.
            for (String key : errorKeys) {
                if (!TextUtils.isEmpty(key)) {
                    boolean found = false;
                    Iterator<String> it = throwableKeys.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            if (TextUtils.equals(it.next(), key)) {
                                found = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (!found) {
                        arrayList.add(key);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Starts with a header that includes the SDK version name, then takes one of three paths, each
     * ending in exactly one Log.e and one reportResult call.
     */
    private void logReport() {
        String footer;
        StringBuilder builder = new StringBuilder();
        builder.append(" \n");
        builder.append(StringDecoder.decode(new byte[]{}, "") + MimoSdkInitHolder.getVersionName() + StringDecoder.decode(new byte[]{}, ""));
        builder.append("\n");
        builder.append(StringDecoder.decode(new byte[]{}, ""));
        String diagnosisText = describeDiagnosis();
        if (diagnosisText == null) {
            builder.append(StringDecoder.decode(new byte[]{}, ""));
        } else {
            builder.append(StringDecoder.decode(new byte[]{}, ""));
            builder.append(diagnosisText);
            builder.append("\n");
            builder.append(StringDecoder.decode(new byte[]{}, ""));
            builder.append(StringDecoder.decode(new byte[]{}, ""));
        }
        // The diagnosis path reports a failure and returns before the flags or the records are
        // looked at.
        if (diagnosisText != null) {
            String text = builder.toString();
            Log.e(logTag, text);
            reportResult(false);
            return;
        }
        // The flags only open this path. If they are set but no key still has records, for example
        // when setHasError was called and the key was later cleared with removeError, entries is
        // null and the outcome counts as passed.
        if (this.hasThrowable || this.hasError) {
            builder.append(StringDecoder.decode(new byte[]{}, ""));
            List<String> keys = collectKeys();
            String entries = describeEntries(keys);
            if (entries == null) {
                builder.append(StringDecoder.decode(new byte[]{}, ""));
                builder.append("\n\n");
                builder.append(StringDecoder.decode(new byte[]{}, ""));
                footer = StringDecoder.decode(new byte[]{}, "");
            } else {
                // The printed count is the number of distinct keys, not the number of records.
                builder.append(StringDecoder.decode(new byte[]{}, "") + keys.size() + StringDecoder.decode(new byte[]{}, ""));
                builder.append(entries);
                builder.append("\n\n");
                builder.append(StringDecoder.decode(new byte[]{}, ""));
                footer = StringDecoder.decode(new byte[]{}, "");
            }
            builder.append(footer);
            String text = builder.toString();
            Log.e(logTag, text);
            reportResult(entries == null);
            return;
        }
        // Reached only with no diagnosis text and neither flag set, so the outcome is reported as
        // passed.
        builder.append("\n");
        builder.append(StringDecoder.decode(new byte[]{}, ""));
        builder.append(StringDecoder.decode(new byte[]{}, ""));
        String text = builder.toString();
        Log.e(logTag, text);
        reportResult(true);
    }

    public static DiagnosisLogger getInstance() {
        // Static proxy call, with a null receiver and the static flag set to true.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2022, new Class[0],
                DiagnosisLogger.class);
        if (result.isSupported) {
            return (DiagnosisLogger) result.result;
        }
        return InstanceHolder.get();
    }

    /**
     * Empty keys are ignored. A record with the same step is removed and the new one is appended,
     * so the latest record sits last: [s1, s2] plus s1' gives [s2, s1']. The put is needed because
     * a newly created list is not yet in the map.
     */
    public void addError(String key, LoadError diagnosisRecord) {
        if (PatchProxy.proxy(new Object[]{key, diagnosisRecord}, this, changeQuickRedirect, false, 2029,
                new Class[]{String.class, LoadError.class}, void.class).isSupported) {
            return;
        }
        if (isEnabled() && !TextUtils.isEmpty(key)) {
            List<LoadError> list = this.errorRecords.get(key);
            if (list == null) {
                list = new ArrayList<>();
            }
            List<LoadError> records = list;
            int index = indexOfRecord(records, diagnosisRecord);
            if (index >= 0) {
                records.remove(index);
            }
            records.add(diagnosisRecord);
            this.errorRecords.put(key, records);
        }
    }

    /**
     * Same replace-and-append rule as addError, applied to throwableRecords; a key present here
     * hides its error records in the report.
     */
    public void addThrowable(String key, LoadError diagnosisRecord) {
        if (PatchProxy.proxy(new Object[]{key, diagnosisRecord}, this, changeQuickRedirect, false, 2026,
                new Class[]{String.class, LoadError.class}, void.class).isSupported) {
            return;
        }
        if (isEnabled() && !TextUtils.isEmpty(key)) {
            List<LoadError> list = this.throwableRecords.get(key);
            if (list == null) {
                list = new ArrayList<>();
            }
            List<LoadError> records = list;
            int index = indexOfRecord(records, diagnosisRecord);
            if (index >= 0) {
                records.remove(index);
            }
            records.add(diagnosisRecord);
            this.throwableRecords.put(key, records);
        }
    }

    /**
     * Drops every error record for the key at once.
     */
    public void removeError(String key) {
        if (PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 2030, new Class[]{String.class},
                void.class).isSupported) {
            return;
        }
        if (isEnabled()) {
            this.errorRecords.remove(key);
        }
    }

    /**
     * Drops every throwable record for the key at once; its error records, if any, then appear in
     * the report again.
     */
    public void removeThrowable(String key) {
        if (PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 2027, new Class[]{String.class},
                void.class).isSupported) {
            return;
        }
        if (isEnabled()) {
            this.throwableRecords.remove(key);
        }
    }

    /**
     * Does not clear the maps or the flags, so repeated calls report the same accumulated state.
     */
    public void report() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2031, new Class[0], void.class).isSupported) {
            return;
        }
        if (isEnabled()) {
            logReport();
        }
    }

    /**
     * Passing null sends logReport back to the flag-based paths.
     */
    public void setDiagnosis(DiagnosisContext diagnosisContext) {
        if (PatchProxy.proxy(new Object[]{diagnosisContext}, this, changeQuickRedirect, false, 2024,
                new Class[]{DiagnosisContext.class}, void.class).isSupported) {
            return;
        }
        if (isEnabled()) {
            this.diagnosis = diagnosisContext;
        }
    }

    public void setHasError() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2028, new Class[0], void.class).isSupported) {
            return;
        }
        if (isEnabled()) {
            this.hasError = true;
        }
    }

    public void setHasThrowable() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2025, new Class[0], void.class).isSupported) {
            return;
        }
        if (isEnabled()) {
            this.hasThrowable = true;
        }
    }

    public boolean isEnabled() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2023, new Class[0],
                boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Checked on every call, so turning debug on or off affects later calls without rebuilding
        // the instance.
        return SdkEnvironment.getAppContext() != null && MimoSdkInitHolder.isDebugOn();
    }

    private void reportResult(boolean passed) {
        // The boolean goes to the proxy as a Byte (1 or 0). The event carries the current
        // wall-clock time in milliseconds.
        if (PatchProxy.proxy(new Object[]{new Byte(passed ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2032,
                new Class[]{boolean.class}, void.class).isSupported) {
            return;
        }
        AdEventReporter.reportAdEvent(StringDecoder.decode(new byte[]{}, ""), passed ? StringDecoder.decode(new byte[]{}, "") : StringDecoder.decode(new byte[]{}, ""), System.currentTimeMillis());
    }

    /**
     * Returns null when there is no context or no current step, which lets logReport fall back to
     * the records.
     */
    private String describeDiagnosis() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2033, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (this.diagnosis == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        DiagnosisStep step = this.diagnosis.getCurrentStep();
        if (step == null) {
            return null;
        }
        builder.append(StringDecoder.decode(new byte[]{}, ""));
        LoadError diagnosisRecord = this.diagnosis.getRecord();
        // Only level 1 adds a reason here, and it then requires getRecord() to be non-null. Other
        // levels give just the prefix followed by the suggestion.
        if (step.getReasonLevel() == 1) {
            builder.append(step.getThrowableReason(diagnosisRecord.getThrowable()));
        }
        builder.append("\n");
        builder.append(StringDecoder.decode(new byte[]{}, ""));
        builder.append(step.getSuggest());
        builder.append("\n");
        return builder.toString();
    }

    /**
     * Returns a new list every time and never null. Keys keep map iteration order, and empty keys
     * and keys with null or empty lists are skipped.
     */
    private List<String> collectNonEmptyKeys(Map<String, List<LoadError>> map) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{map}, this, changeQuickRedirect, false, 2037,
                new Class[]{Map.class}, List.class);
        if (result.isSupported) {
            return (List) result.result;
        }
        if (map == null || map.isEmpty()) {
            return new ArrayList();
        }
        ArrayList arrayList = new ArrayList();
        for (Map.Entry<String, List<LoadError>> entry : map.entrySet()) {
            if (entry != null) {
                String key = entry.getKey();
                if (!TextUtils.isEmpty(key)) {
                    List<LoadError> value = entry.getValue();
                    if (value != null && !value.isEmpty()) {
                        arrayList.add(key);
                    }
                }
            }
        }
        return arrayList;
    }
}
