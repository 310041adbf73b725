/*
 * Keeps one set of key-value settings mirrored in two places: the app's private SharedPreferences
 * and a FileStore-backed StorePreferences in a directory on external storage. The constructor
 * picks which copy wins by comparing a timestamp on each side, copies it over the other, and may
 * stamp both with a "t2" time. putString and remove stage changes on both editors, and these reach
 * storage only when commit is called. Reads prefer the internal value and fall back to the
 * external one. Reads and staged writes first check whether the external file exists, and commit
 * when it does not.
 */
package com.ta.utdid2.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.common.utils.StringUtil;

import java.io.File;
import java.util.Map;

public class DualPreferences {

	private SharedPreferences internalPrefs;
	private StorePreferences externalPrefs;
	private SharedPreferences.Editor internalEditor;
	private StorePreferences.StoreEditor externalEditor;
	private String prefsName;
	private String dirName;
	private Context mContext;
	private FileStore externalStore;
	private boolean preferExternal;
	/**
	 * Set once in the constructor from the external storage state; externalWritable later decides
	 * whether prepareEditors opens an external editor.
	 */
	private boolean externalReadable;
	private boolean externalWritable;
	/**
	 * When true, the constructor syncs on the "t2" keys instead of "t", and commit stops stamping
	 * "t".
	 */
	private boolean useT2Timestamp;
	
	public DualPreferences(final Context context, final String dirname, final String name, final boolean preferExternal, final boolean useT2Timestamp) {
		this.internalPrefs = null;
		this.externalPrefs = null;
		this.internalEditor = null;
		this.externalEditor = null;
		this.mContext = null;
		this.externalStore = null;		
		this.preferExternal = false;
		this.externalReadable = false;
		this.externalWritable = false;
		this.useT2Timestamp = false;
		
		this.preferExternal = preferExternal;
		this.useT2Timestamp = useT2Timestamp;
		
		this.prefsName = name;
		this.dirName = dirname;
		this.mContext = context;
		
		long internalT = 0;
	    long externalT = 0;
	    	    
	    // internalT starts from the internal "t" value; without a context it stays 0 and
	    // internalPrefs stays null.
	    if(null != this.mContext) {
		    this.internalPrefs = this.mContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
		    internalT = this.internalPrefs.getLong("t", 0);
	    }
	    	    	    	    
	    String state = null;
	    try {
	    	state = Environment.getExternalStorageState();
	    } catch(Exception e) {	    	
	    	e.printStackTrace();
	    }
	    // Mounted gives read and write, mounted read-only gives read only, and any other or
	    // unreadable state gives neither.
	    if(StringUtil.isEmpty(state)) {
	    	this.externalReadable = false;
	    	this.externalWritable = false;
	    } else {
	    	if(state.equals(Environment.MEDIA_MOUNTED)) {
	    		this.externalReadable = true;
	    		this.externalWritable = true;
	    	} else if(state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
	    		this.externalReadable = true;
	    		this.externalWritable = false;
	    	} else {
	    		this.externalReadable = false;
	    		this.externalWritable = false;
	    	}
	    }    
	    
	    // The external store is opened only with a context and a non-empty directory name; an
	    // exception while loading or syncing leaves whatever fields were already set.
	    if(externalReadable || externalWritable) {		    
		    if(null != this.mContext) {
		    	if(!StringUtil.isEmpty(this.dirName)) {
		    		this.externalStore = this.openExternalStore(this.dirName);
		    		if(null != this.externalStore) {
		    			try {
		    				this.externalPrefs = this.externalStore.getPreferences(name, Context.MODE_PRIVATE);
		    				externalT = this.externalPrefs.getLong("t", 0);
		    				// In t2 mode both timestamps are replaced by the "t2" values, so the
		    				// "t" values read above are dropped.
		    				if(this.useT2Timestamp) {
		    					try {
		    						internalT = this.internalPrefs.getLong("t2", 0);
		    						externalT = this.externalPrefs.getLong("t2", 0);
		    						// The side with the smaller nonzero t2 overwrites the other,
		    						// and a side with t2 of 0 is overwritten by one with a nonzero
		    						// value; on a tie, including both 0, internal overwrites
		    						// external. For example, internal 5 and external 9 copies
		    						// internal to the store.
		    						if(internalT < externalT && internalT > 0) {
        		    					// copy internalPrefs to externalPrefs (SharedPreferences ==> FileStore)
		    							this.copyToStore(this.internalPrefs, this.externalPrefs);
		    							this.externalPrefs = this.externalStore.getPreferences(name, Context.MODE_PRIVATE);
        		    				} else if(internalT > externalT && externalT > 0) {
        		    					// copy externalPrefs to internalPrefs (FileStore ==> SharedPreferences)
        		    					this.copyToPreferences(this.externalPrefs, this.internalPrefs);
        		    					this.internalPrefs = this.mContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        		    				} else if(internalT == 0 && externalT > 0) {
        		    					// copy externalPrefs to internalPrefs (FileStore ==> SharedPreferences)
        		    					this.copyToPreferences(this.externalPrefs, this.internalPrefs);
        		    					this.internalPrefs = this.mContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        		    				} else if(externalT == 0 && internalT > 0) {
        		    					// copy internalPrefs to externalPrefs (SharedPreferences ==> FileStore)
		    							this.copyToStore(this.internalPrefs, this.externalPrefs);
		    							this.externalPrefs = this.externalStore.getPreferences(name, Context.MODE_PRIVATE);
        		    				} else if(internalT == externalT) {
        		    					// copy internalPrefs to externalPrefs (SharedPreferences ==> FileStore)
		    							this.copyToStore(this.internalPrefs, this.externalPrefs);
		    							this.externalPrefs = this.externalStore.getPreferences(name, Context.MODE_PRIVATE);
		    						}
		    					} catch(Exception e) {
		    						
		    					}
		    				} else {
		    					try {
		    						// Without t2 the larger "t", which commit sets to the current
		    						// time, wins; e.g. internal 200 against external 150 copies
		    						// internal to the store, and a tie also copies internal to the
		    						// store.
		    						if(internalT > externalT) {
		    							// copy internalPrefs to externalPrefs (SharedPreferences ==> FileStore)
		    							this.copyToStore(this.internalPrefs, this.externalPrefs);
		    							this.externalPrefs = this.externalStore.getPreferences(name, Context.MODE_PRIVATE);
		    						} else if(internalT < externalT) {
		    							// copy externalPrefs to internalPrefs (FileStore ==> SharedPreferences)
		    							this.copyToPreferences(this.externalPrefs, this.internalPrefs);
		    							this.internalPrefs = this.mContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
		    						} else if(internalT == externalT) {
		    							// copy internalPrefs to externalPrefs (SharedPreferences ==> FileStore)
		    							this.copyToStore(this.internalPrefs, this.externalPrefs);
		    							this.externalPrefs = this.externalStore.getPreferences(name, Context.MODE_PRIVATE);
		    						}
		    					} catch(Exception e) {
		    						
		    					}
		    				}		    				
		    			} catch(Exception e) {
		    				
		    			}
		    		}
		    	}
		    }
	    }
	    
	    // internalT and externalT still hold the values read before any copy, and the copies carry
	    // the "t" and "t2" keys across because getAll includes them. The block runs when those
	    // values differ or are both 0.
	    if(internalT != externalT || (internalT == 0 && externalT == 0)) {
	    	long now = System.currentTimeMillis();
			// This holds when t2 mode is off, or when both t2 values are 0, so in t2 mode an
			// existing t2 is never restamped; e.g. internal 0 and external 9 skips it.
			if((this.useT2Timestamp && ((internalT == 0 && externalT == 0) || !this.useT2Timestamp)) || !this.useT2Timestamp) {
				if(null != internalPrefs) {
					SharedPreferences.Editor editor = internalPrefs.edit();
    	    		editor.putLong("t2", now);
    	    		editor.commit();
				}
    	    	
    	    	// Exceptions from the external write are swallowed, so a failing store does not
    	    	// stop construction.
    	    	try {
    	    		StorePreferences externalPrefs = this.externalPrefs;
    	    		if(null != externalPrefs) {
    	    			StorePreferences.StoreEditor ed = externalPrefs.edit();
    	    			ed.putLong("t2", now);
    	    			ed.commit();
    	    		}
    	    	} catch(Exception e) {
    	    		
    	    	}
			}
	    }
	}
	
    /**
     * Also caches the new FileStore in externalStore, which commit later uses to reload the
     * external preferences; returns null only when there is no external storage directory.
     */
    private FileStore openExternalStore(final String dirname) {
    	File dir = this.getExternalDir(dirname);
    	if(null != dir) {
    		this.externalStore = new FileStore(dir.getAbsolutePath());
    		return this.externalStore;
    	}
    	return null;
    }
    
	/**
	 * If the external preferences report no backing file, a full commit is run to create it; the
	 * result is the existence state seen before that commit, so it is false even when the commit
	 * wrote the file.
	 */
	private boolean ensureExternalCommitted() {
		if(null != this.externalPrefs) {
			boolean exists = this.externalPrefs.exists();
			if(!exists) {
				this.commit();
			}
			return exists;
		}
		return false;
	}
	
	/**
	 * Commits the internal editor, stamping "t" with the current time unless t2 mode is on, then
	 * reloads the internal preferences. ok becomes false when either editor's commit returns false
	 * or the external commit throws.
	 */
	public boolean commit() {
		
		long now = System.currentTimeMillis();
		
		boolean ok = true;
		if(null != this.internalEditor) {
			if(!this.useT2Timestamp && null != this.internalPrefs) {
				this.internalEditor.putLong("t", now);
			}
			if(!this.internalEditor.commit()) ok = false;
		}
		
		if(null != this.internalPrefs) {
			if(null != this.mContext) {
				this.internalPrefs = this.mContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
			}
		}
		
		String state = null;
	    try {
	    	state = Environment.getExternalStorageState();
	    } catch(Exception e) {	    	
	    	e.printStackTrace();
	    }
		if(!StringUtil.isEmpty(state)) {
			if(state.equals(Environment.MEDIA_MOUNTED)) {
				// If storage became mounted after construction, the store is opened and seeded
				// here; pending external edits are committed only in the else branch, when
				// external preferences already existed.
				if(null == this.externalPrefs) {
					FileStore _fs = this.openExternalStore(this.dirName);
					if(null != _fs) {
						this.externalPrefs = _fs.getPreferences(this.prefsName, Context.MODE_PRIVATE);
						// This reduces to t2 mode being off: then internal values overwrite the
						// new store, otherwise the store's values overwrite internal. A fresh
						// external editor is created either way.
						if((!this.useT2Timestamp && this.externalPrefs != null) || !this.useT2Timestamp) {							
							this.copyToStore(this.internalPrefs, this.externalPrefs);
						} else {
							this.copyToPreferences(this.externalPrefs, this.internalPrefs);
						}
						this.externalEditor = this.externalPrefs.edit();
					}
				} else {
					try {
						if(null != this.externalEditor) {
							if(!this.externalEditor.commit()) ok = false;
						}
					} catch(Exception e) {
						ok = false;
					}
				}
			}
			// External preferences are reloaded after a write on a mounted volume, or on a
			// read-only volume when they were already open.
			if(state.equals(Environment.MEDIA_MOUNTED) || (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && null != this.externalPrefs)) {
				try {
					if(null != this.externalStore) {
						this.externalPrefs = this.externalStore.getPreferences(prefsName, Context.MODE_PRIVATE);
					}
				} catch(Exception e) {
					
				}
			}
		}
		
		return ok;
	}
		
	/**
	 * Returns the internal value when it is non-empty, else the external value, else ""; an empty
	 * stored string counts as missing. The existence check may run a full commit as a side effect
	 * of reading.
	 */
	public String getString(String key) {
		String ret = "";
		this.ensureExternalCommitted();
		if(null != this.internalPrefs) {
			ret = this.internalPrefs.getString(key, "");
			if(!StringUtil.isEmpty(ret)) return ret;
		}
		if(null != this.externalPrefs) {
			return this.externalPrefs.getString(key, "");
		}
		return "";
	}
	
	public void putString(String key, String val) {
		// Empty keys and the reserved "t" timestamp key are ignored; the value is only staged and
		// reaches storage on the next commit.
		if(StringUtil.isEmpty(key) || key.equals("t")) return;
		this.prepareEditors();
		if(null != this.internalEditor) this.internalEditor.putString(key, val);
		if(null != this.externalEditor) this.externalEditor.putString(key, val);
	}
	
	public void remove(String key) {
		// Same guard as putString; the removal is staged on both editors until commit.
		if(StringUtil.isEmpty(key) || key.equals("t")) return;
		this.prepareEditors();
		if(null != this.internalEditor) this.internalEditor.remove(key);
		if(null != this.externalEditor) this.externalEditor.remove(key);
	}
	
	/**
	 * Builds the external root path plus the separator and dirname, creating missing directories;
	 * the File is returned whether or not mkdirs succeeded, and null only when the platform gives
	 * no external root.
	 */
	private File getExternalDir(String dirname) {
    	File ret = null;
    	File dir = Environment.getExternalStorageDirectory();
    	if(null != dir) {
    		ret = new File(String.format("%s%s%s", dir.getAbsolutePath(), File.separator, dirname));
    		if(!ret.exists()) ret.mkdirs();
    		return ret;
    	}
    	return null;
	}
	
	/**
	 * Editors are created lazily and kept for later calls; the external editor is opened only if
	 * the volume was writable at construction time.
	 */
	private void prepareEditors() {
		if(null == this.internalEditor) {
			if(null != this.internalPrefs) this.internalEditor = this.internalPrefs.edit();
		}
		if(this.externalWritable) {
			if(null == this.externalEditor) {
				if(null != this.externalPrefs) {
					this.externalEditor = this.externalPrefs.edit();
				}
			}
		}
		this.ensureExternalCommitted();
	}
	
	/**
	 * Clears the store, then copies every String, Integer, Long, Float and Boolean entry; other
	 * value types, such as string sets, are dropped. Timestamp keys are copied too, so both sides
	 * end with the same "t" and "t2". A failing commit is swallowed.
	 */
	private void copyToStore(SharedPreferences prefs, StorePreferences store) {
    	Map<String, ?> entries = null;
    	if(null != prefs && null != store) {
    		StorePreferences.StoreEditor ed = store.edit();
    		if(null != ed) {
    			ed.clear();
	    		entries = prefs.getAll();    		    		
    			for(Map.Entry<String,?> entry : entries.entrySet()) {
        			String key = entry.getKey();
        			Object val = entry.getValue();
        			if(val instanceof String) {
        				ed.putString(key, (String)val);
        			} else if(val instanceof Integer) {
        				ed.putInt(key, (Integer)val);
        			} else if(val instanceof Long) {
        				ed.putLong(key, (Long)val);
        			} else if(val instanceof Float) {
        				ed.putFloat(key, (Float)val);
        			} else if(val instanceof Boolean) {
        				ed.putBoolean(key, (Boolean)val);
        			}
        		}
    			try {
    				ed.commit();
    			} catch(Exception e) {
    				
    			}
    		}
    	}
	}
    
	/**
	 * Mirror of copyToStore in the other direction, with the same clear-then-copy and type filter;
	 * here an exception from commit propagates to the caller.
	 */
	private void copyToPreferences(StorePreferences store, SharedPreferences prefs) {
    	Map<String, ?> entries = null;
    	if(null != store && null != prefs) {
    		SharedPreferences.Editor ed = prefs.edit();
    		if(null != ed) {
    			ed.clear();
    			entries = store.getAll();
    			for(Map.Entry<String,?> entry : entries.entrySet()) {
        			String key = entry.getKey();
        			Object val = entry.getValue();
        			if(val instanceof String) {
        				ed.putString(key, (String)val);
        			} else if(val instanceof Integer) {
        				ed.putInt(key, (Integer)val);
        			} else if(val instanceof Long) {
        				ed.putLong(key, (Long)val);
        			} else if(val instanceof Float) {
        				ed.putFloat(key, (Float)val);
        			} else if(val instanceof Boolean) {
        				ed.putBoolean(key, (Boolean)val);
        			}
        		}
    			ed.commit();
    		}
    	}
	}

}
