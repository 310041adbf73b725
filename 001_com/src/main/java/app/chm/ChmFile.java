/*
 * Reads a CHM archive. init sets the source path and a per-file cache folder, and load then walks
 * the directory chunks, sorts entries into two lists and finds the entries that drive
 * decompression. Entries with space 0 are copied straight from the file. Other entries are mapped
 * to frame numbers, their compressed frames are read by loadBlock and decoded by the shared
 * LzxDecompressor, whose current frame is reused when a request starts on it. Output goes to
 * streams, to files under rootPath that isUnderRoot has checked, or to per-frame byte arrays. The
 * file handle, buffer, decompressor and inTag are mutable state shared by every call, with no
 * locking.
 */
package app.chm;

import com.torbedor.iReader.JNI.parser.ChapterItem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public final class ChmFile {

    /**
     * Internal paths that load looks for in the directory to find the span info, reset table,
     * content and control data entries.
     */
    protected static final String SPAN_INFO_PATH = "::DataSpace/Storage/MSCompressed/SpanInfo";
    protected static final String RESET_TABLE_PATH = "::DataSpace/Storage/MSCompressed/Transform/{7FC28940-9D31-11D0-9B27-00A0C91E9C7C}/InstanceData/ResetTable";
    protected static final String CONTENT_PATH = "::DataSpace/Storage/MSCompressed/Content";
    protected static final String CONTROL_DATA_PATH = "::DataSpace/Storage/MSCompressed/ControlData";
    
    protected String filePath;
    /**
     * Cache folder from init, always ending in '/'. rootPath is this folder plus a hex digest of
     * filePath.
     */
    protected String cacheDir;
    
    protected ChmHeader sectionHeader;
    protected ChmDirHeader dataSpaceInfo;
    protected LzxcHeader controlData;
    protected LzxcResetTable spanInfo;
    /**
     * Decoder shared by every read. Its current frame index lets a read that starts on, or right
     * after, that frame skip re-decoding.
     */
    protected LzxDecompressor blockCache;

    /**
     * Filled by load. Entries for which isHtmlFile is true go to folderEntries, and every other
     * entry not matched by the internal paths goes to fileEntries.
     */
    protected ArrayList<ChmDirEntry> folderEntries;
    protected ArrayList<ChmDirEntry> fileEntries;
    protected ChmDirEntry contentEntry;
    protected ChmDirEntry spanInfoEntry;
    protected ChmDirEntry resetTableEntry;
    protected ChmDirEntry controlDataEntry;
    public ChmDirEntry homeEntry;

    protected String title;
    protected String rootPath;
    protected RandomAccessFile file;
    /**
     * Compressed bytes of one frame, filled by loadBlock. It grows when a frame needs more room
     * and is never shrunk.
     */
    protected byte[] buffer;
    /**
     * Carried between writeHtmlChunk calls. It is set to true at the start of writeEntryFiltered
     * and flipped at every double quote.
     */
    boolean inTag;

    /**
     * Set by cancel and checked by the loops in load and the listing methods. init clears it.
     */
    boolean cancelled;
    boolean opened;
    
    /**
     * Reads the /#SYSTEM entry directly from the file, without decompression, and walks its
     * records. Each record is a little-endian 2-byte code, a 2-byte length, then that many bytes.
     * The first record with code 2 and a length from 1 to 1023 is decoded with the archive charset
     * and returned trimmed, so code 2, length 5 and "Hello" give "Hello". Returns null if no entry
     * or record qualifies.
     */
    private String readTitle() throws IOException {
        int size = fileEntries.size();
        for(int i = 0; i < size; i++) {
            ChmDirEntry de = fileEntries.get(i);
            if(de.path.equals("/#SYSTEM")) {
                file.seek(sectionHeader.totalSize + de.section);
                int remainSize = de.offset;
                byte[] data = new byte[remainSize];
                file.read(data);
                int ptr = 0;
                while(remainSize > 0) {
                    int code = ByteUtils.readShortLE(data, ptr);
                    int len = ByteUtils.readShortLE(data, ptr+2);
                    ptr += 4;
                    if(code == 0x02 && len < 1024 && len > 0) {
                        return (new String(data, ptr, len, getEncoding())).trim();
                    }
                    // Steps past this record's data. remainSize reaching zero or below ends the
                    // walk.
                    remainSize -= 4+len;
                    ptr += len;
                }
            }
        }
        return null;
    }

    /**
     * Needs init first. Reads the section header, the directory header at contentOffset and then
     * each directory block in turn. After that it reads the title, reset table and control data
     * through entries the directory must have listed, and initialises the decoder from the control
     * data. Returns false as soon as a header fails to read.
     */
    public boolean load(boolean makeFolders) throws IOException {
        // Releases any handle from a previous load so the object can be reused.
        close();
        file = new RandomAccessFile(filePath, "r");
        if(!sectionHeader.readHeader(file)) {
            return false;
        }
        
        file.seek(sectionHeader.contentOffset);
        if(!dataSpaceInfo.readHeader(file)) {
            return false;
        }
        
        PmglHeader dirHeader = new PmglHeader();
        byte[] magic = new byte[4];
        // Payload size per block: blockLength less the 20 bytes the code treats as the block
        // header.
        final int remainingSize = dataSpaceInfo.blockLength - 20;
        byte[] buffer = new byte[remainingSize];
        for(int i = 0; i < dataSpaceInfo.dataBlockCount && !cancelled; ++i) {
            // Each block starts with 4 magic bytes. A block that is not a listing chunk skips its
            // remaining blockLength - 4 bytes, which keeps the position on the next block
            // boundary.
            file.read(magic, 0, 4);
            // directory listing chunk ("PMGL")
            if(magic[0] == 'P' && magic[1] == 'M' && magic[2] == 'G' && magic[3] == 'L') {
                if(!dirHeader.read(file)) {
                    return false;
                }
                file.read(buffer, 0, remainingSize);
                int ptr = 0;
                // Entries are parsed only up to blockLength - dataLength - 20. For example,
                // blockLength 4096 and dataLength 200 give 3876 parsed payload bytes.
                int dataSize = dataSpaceInfo.blockLength - dirHeader.dataLength - 20;
                while(!cancelled && ptr < dataSize) {
                    ChmDirEntry de = new ChmDirEntry();
                    // readEntry returns the position just past the entry it decoded.
                    ptr = de.readEntry(buffer, ptr, sectionHeader.charset);
                    
                    if(de.path.equals(SPAN_INFO_PATH)) {
                        spanInfoEntry = de;
                    }
                    else if(de.path.equals(RESET_TABLE_PATH)) {
                        resetTableEntry = de;
                    }
                    else if(de.path.equals(CONTENT_PATH)) {
                        contentEntry = de;
                    }
                    else if(de.path.equals(CONTROL_DATA_PATH)) {
                        controlDataEntry = de;
                    }
                    else if(de.isHtmlFile()) {
                        folderEntries.add(de);
                    }
                    else {
                        // The last TOC entry seen becomes homeEntry.
                        if(de.isTocFile()) {
                            homeEntry = de;
                        }
                        fileEntries.add(de);
                    }
                    
                    // A folder is created only when it resolves inside rootPath, so an entry path
                    // containing '..' cannot create folders elsewhere.
                    if(makeFolders && de.isDirectoryRoot()) {
                        File dir = new File(rootPath + de.path);
                        if(isUnderRoot(dir.getPath()) && !dir.exists()) dir.mkdirs();
                    }
                }
            }
            else file.skipBytes(dataSpaceInfo.blockLength-4);
        }
        
        title = readTitle();
        if(title != null) title = title.trim();
        
        // The reset table and control data are read directly from the file at totalSize plus the
        // entry's section.
        file.seek(sectionHeader.totalSize + resetTableEntry.section);
        if(!spanInfo.read(file, resetTableEntry.offset)) {
            return false;
        }
        
        file.seek(sectionHeader.totalSize + controlDataEntry.section);
        if(!controlData.read(file)) {
            return false;
        }
        
        // Must follow controlData.read, because the decoder is set up from its value.
        blockCache.initialize(controlData.lowestSetBit());
        opened = true;
        return true;
    }
    
    public void cancel() {
        cancelled = true;
    }
    
    public boolean writeFile(OutputStream out, ChmDirEntry de) throws IOException {
        return writeEntry(out, de);
    }
    
    /**
     * Writes the first entry whose path occurs anywhere in the given path. It tries absolute
     * entries of fileEntries first, then any folderEntries entry. For example, "/docs/a.htm"
     * matches the entry "/a.htm" because indexOf finds it at 5. Logs and returns false when
     * nothing matches.
     */
    public boolean writeFileByPath(OutputStream out, String path) throws IOException {
        for(int i = 0, len = fileEntries.size(); i < len; ++i) {
            ChmDirEntry de = fileEntries.get(i);
            if(de.isAbsoluteFile() && -1 != path.indexOf(de.path)) {
                return writeEntry(out, de);
            }
        }
        for(int i = 0, len = folderEntries.size(); i < len; ++i) {
            ChmDirEntry de = folderEntries.get(i);
            if(-1 != path.indexOf(de.path)) {
                return writeEntry(out, de);
            }
        }
        DebugLog.getInstance().log(1, "Chm", "getFile", "Not found file path:" + path);
        return false;
    }

    /**
     * Uses the same frame walk as writeEntry, but every chunk goes through writeHtmlChunk.
     * lastSlash carries whether the previous chunk ended in '>' into the next call. Uncompressed
     * entries are written unchanged.
     */
    public boolean writeEntryFiltered(OutputStream out, ChmDirEntry de) throws IOException {
        inTag = true;
        if(de.space == 0) {
            byte[] data = new byte[de.offset];
            file.seek(sectionHeader.totalSize + de.section);
            file.read(data, 0, de.offset);
            out.write(data);
            out.flush();
            return true;
        }
        // Converts the byte range to frame numbers and in-frame offsets. With frameOffset 32768,
        // section 70000 and offset 10000, this gives firstBlock 2, lastBlock 2, firstOffset 4464
        // and lastOffset 14464, so 10000 bytes come from frame 2.
        int firstBlock = (int)(de.section / spanInfo.frameOffset);
        int lastBlock = (int)((de.section + de.offset) / spanInfo.frameOffset);
        int firstOffset = (int)(de.section % spanInfo.frameOffset);
        int lastOffset = (int)((de.section + de.offset) % spanInfo.frameOffset);
        // Nearest earlier frame where the decoder is reset. For example, firstBlock 5 with
        // resetBlockCount 2 gives 4.
        int startFrame = firstBlock - firstBlock % controlData.resetBlockCount;
        int i = 0;
        boolean lastSlash = false;
        // If the decoder already holds firstBlock, its buffer is used directly and the loop below
        // starts one frame later.
        if(firstBlock == blockCache.getFrameIndex()) {
            i++;
            int writeSize = (firstBlock == lastBlock ? (lastOffset - firstOffset) : (int)(spanInfo.frameOffset - firstOffset));
            lastSlash = writeHtmlChunk(out, blockCache.getFrameBuffer(), firstOffset, writeSize, lastSlash);                
        }
        else if(firstBlock != blockCache.getFrameIndex() + 1) {
            blockCache.reset(startFrame);
            for(; startFrame < firstBlock; startFrame++) {
                loadBlock(startFrame);
                if(!blockCache.decompress(startFrame, buffer, (int)spanInfo.frameOffset)) {
                    return false;
                }
            }
        }
        for(int idx = firstBlock + i; idx <= lastBlock; ++idx) {
            // Frames at multiples of resetBlockCount begin a new reset interval, so the decoder is
            // reset before they are decoded.
            if(idx % controlData.resetBlockCount == 0) {
                blockCache.reset(idx);
            }
            loadBlock(idx);
            if(!blockCache.decompress(idx, buffer, (int)spanInfo.frameOffset)) {
                return false;
            }
            if(idx == firstBlock) {
                int writeSize = (firstBlock == lastBlock ? (lastOffset - firstOffset) : (int)(spanInfo.frameOffset - firstOffset));
                lastSlash = writeHtmlChunk(out, blockCache.getFrameBuffer(), firstOffset, writeSize, lastSlash);                
            }
            else if(idx == lastBlock) {
                lastSlash = writeHtmlChunk(out, blockCache.getFrameBuffer(), 0, lastOffset, lastSlash);
            }
            else {
                lastSlash = writeHtmlChunk(out, blockCache.getFrameBuffer(), 0, blockCache.getFrameBuffer().length, lastSlash);
            }
        }
        out.flush();
        return true;
    }

    /**
     * Extracts the first folderEntries entry whose path starts with path, allowing one leading '/'
     * on the entry, so "a.htm" matches "/a.htm" at index 1. If size equals the entry's length, it
     * returns true without writing. With no resolvedPath, the target comes from resolvePath and
     * must lie under rootPath, or false is returned. The parent folder is created before writing.
     */
    public boolean extractFolderEntry(String path, long size, String resolvedPath) throws IOException {
        boolean result = false;
        for(int i = 0, len = folderEntries.size(); i < len; ++i) {
            ChmDirEntry de = folderEntries.get(i);
            int slash = de.path.indexOf(path);
            if(slash == 0 || (slash == 1 && de.path.charAt(0) == '/')) {
                if(size == de.offset) return true;
                if(resolvedPath == null) {
                    resolvedPath = resolvePath(de.path);
                    if(!isUnderRoot(resolvedPath)) break;
                }
                File dir = new File(ByteUtils.parentPath(resolvedPath));
                if(!dir.exists()) dir.mkdirs();
                FileOutputStream fos = new FileOutputStream(resolvedPath);
                result = writeEntry(new BufferedOutputStream(fos), de);
                fos.close(); 
                break;
            }
        }
        return result;
    }

    /**
     * Writes an entry's bytes to out. Space 0 entries are copied from totalSize + section. Other
     * entries are decoded frame by frame, writing only the parts of the first and last frames that
     * fall inside the range.
     */
    public boolean writeEntry(OutputStream out, ChmDirEntry de) throws IOException {
        if(de.space == 0) {
            byte[] data = new byte[de.offset];
            file.seek(sectionHeader.totalSize + de.section);
            file.read(data, 0, de.offset);
            out.write(data);
            out.flush();
            return true;
        }
        int firstBlock = (int)(de.section / spanInfo.frameOffset);
        // When the range ends exactly on a frame boundary, lastBlock is the next frame and
        // lastOffset is 0. For example, section 0 and offset 32768 decode frame 1 but write
        // nothing from it.
        int lastBlock = (int)((de.section + de.offset) / spanInfo.frameOffset);
        int firstOffset = (int)(de.section % spanInfo.frameOffset);
        int lastOffset = (int)((de.section + de.offset) % spanInfo.frameOffset);
        int startFrame = firstBlock - firstBlock % controlData.resetBlockCount;
        int i = 0;

        if(firstBlock == blockCache.getFrameIndex()) {
            i++;
            out.write(blockCache.getFrameBuffer(), firstOffset, (firstBlock == lastBlock ? lastOffset - firstOffset : (int)(spanInfo.frameOffset - firstOffset)));
        }
        else if(firstBlock != blockCache.getFrameIndex() + 1) {
            blockCache.reset(startFrame);
            for(; startFrame < firstBlock; startFrame++) {
                loadBlock(startFrame);
                if(!blockCache.decompress(startFrame, buffer, (int)spanInfo.frameOffset)) {
                    return false;
                }
            }
        }
        for(int idx = firstBlock + i; idx <= lastBlock; ++idx) {
            if(idx % controlData.resetBlockCount == 0) {
                blockCache.reset(idx);
            }
            loadBlock(idx);
            if(!blockCache.decompress(idx, buffer, (int)spanInfo.frameOffset)) {
                return false;
            }
            if(idx == firstBlock) {
                int writeSize = (firstBlock == lastBlock ? (lastOffset - firstOffset) : (int)(spanInfo.frameOffset - firstOffset));
                out.write(blockCache.getFrameBuffer(), firstOffset, writeSize);
            }
            else if(idx == lastBlock)
                out.write(blockCache.getFrameBuffer(), 0, lastOffset);
            else
                out.write(blockCache.getFrameBuffer(), 0, blockCache.getFrameBuffer().length);
        }
        out.flush();
        return true;
    }

    /**
     * Uses the same matching and writing as extractFolderEntry, but over fileEntries.
     */
    public boolean extractFileEntry(String path, long size, String resolvedPath) throws IOException {
        boolean result = false;
        for(int i = 0, len = fileEntries.size(); i < len; ++i) {
            ChmDirEntry de = fileEntries.get(i);
            int slash = de.path.indexOf(path);
            if(slash == 0 || (slash == 1 && de.path.charAt(0) == '/')) {
                if(size == de.offset) return true;
                if(resolvedPath == null) {
                    resolvedPath = resolvePath(de.path);
                    if(!isUnderRoot(resolvedPath)) break;
                }
                File dir = new File(ByteUtils.parentPath(resolvedPath));
                if(!dir.exists()) dir.mkdirs();
                FileOutputStream fos = new FileOutputStream(resolvedPath);
                result = writeEntry(new BufferedOutputStream(fos), de);
                fos.close(); 
                break;
            }
        }
        return result;
    }
    
    /**
     * Writes writeLen bytes from offset, adding '\n' after each '>' met while inTag is true,
     * unless the next byte is CR or LF. inTag flips on every double quote. Returns true if the
     * chunk's final byte is '>'. For example, "<p>text" with inTag true writes "<p>", a newline
     * and "text", and returns false.
     */
    protected boolean writeHtmlChunk(OutputStream out, byte[] buffer, int offset, int writeLen, boolean lastSlash) throws IOException {
        // Empty chunks leave the carried state unchanged.
        if(writeLen <= 0) {
            return lastSlash;
        }
        // A chunk that follows one ending in '>' starts with a newline when inTag holds and its
        // second byte is not CR or LF.
        if(lastSlash && inTag && buffer[offset+1] != '\r' && buffer[offset+1] != '\n') {
            out.write('\n');
        }
        
        int last = offset + writeLen - 1;
        boolean closeHtml = true;
        do {
            int startOffset = offset;
            while(offset < last - 1) {
                if(buffer[offset] == '"') {
                    inTag = !inTag;
                }
                else if(inTag && buffer[offset] == '>') {
                    if(buffer[offset+1] != '\r' && buffer[offset+1] != '\n') {
                        out.write(buffer, startOffset, offset-startOffset + 1);
                        out.write('\n');
                        startOffset = offset+1;
                    }
                }
                ++offset;
            }
            // Writes whatever follows the last inserted break, up to and including the final byte.
            if(startOffset <= last) {
                out.write(buffer, startOffset, last-startOffset + 1);
            }
            
            if(buffer[last] == '"') {
                inTag = !inTag;
            }
            if(buffer[last] != '>') {
                closeHtml = false;
            }
        } while(false);
        return closeHtml;
    }

    /**
     * Closes the handle but keeps the parsed entry lists, so listings still work while reads need
     * a new load.
     */
    public void close() throws IOException {
        if(file != null) {
            file.close();
        }
        opened = false;
    }

    /**
     * Writes homeEntry through the HTML filter to path, or to its resolved location under rootPath
     * when path is null. Returns false when there is no home entry, when the resolved location is
     * outside rootPath, or when the parent folder cannot be created. An existing file counts as
     * success and is not rewritten.
     */
    public boolean extractHome(String path) throws IOException {
        if(homeEntry == null) {
            return false;
        }
        if(path == null) {
            path = resolvePath(homeEntry.path);
            if(!isUnderRoot(path)) {
                return false;
            }
        }
        if(new File(path).exists()) return true;
        File f = new File(ByteUtils.parentPath(path));
        if(!f.exists()) {
            f.mkdirs();
            if(!f.exists()) {
                return false;
            }
        }
        FileOutputStream fos = new FileOutputStream(path);
        boolean result = writeEntryFiltered(new BufferedOutputStream(fos), homeEntry);
        fos.close(); 
        return result;
    }
    
    /**
     * Writes every absolute entry of folderEntries to its resolved location, skipping any outside
     * rootPath. Parent folders are not created here, so they must already exist, for example from
     * load(true). The write results are ignored and the method always returns true.
     */
    public boolean extractFoldersToDisk() throws IOException {
        for(int i = 0, len = folderEntries.size(); i < len; ++i) {
            ChmDirEntry de = folderEntries.get(i);
            if(de.isAbsoluteFile()) {
                String target = resolvePath(de.path);
                if(!isUnderRoot(target)) continue;
                FileOutputStream fos = new FileOutputStream(target);
                writeEntry(new BufferedOutputStream(fos), de);
                fos.close();
            }
        }
        return true;
    }
    
    /**
     * Does the same as extractFoldersToDisk, for fileEntries.
     */
    public boolean extractFilesToDisk() throws IOException {
        for(int i = 0, len = fileEntries.size(); i < len; ++i) {
            ChmDirEntry de = fileEntries.get(i);
            if(de.isAbsoluteFile()) {
                String target = resolvePath(de.path);
                if(!isUnderRoot(target)) continue;
                FileOutputStream fos = new FileOutputStream(target);
                writeEntry(new BufferedOutputStream(fos), de);
                fos.close();
            }
        }
        return true;
    }
    
    public String getEncoding() {
        return sectionHeader.charset;
    }
    
    public String getRootPath() {
        return rootPath;
    }
    
    public int getRootPathLength() {
        return rootPath.length();
    }
    
    public String getFilePath() {
        return filePath;
    }
    
    /**
     * Returns the first absolute entry that matchesName accepts, searching fileEntries before
     * folderEntries, or null.
     */
    public ChmDirEntry findEntry(String path) {
        for(int i = 0, len = fileEntries.size(); i < len; ++i) {
            ChmDirEntry de = fileEntries.get(i);
            if(de.isAbsoluteFile() && de.matchesName(path)) {
                return de;
            }
        }
        for(int i = 0, len = folderEntries.size(); i < len; ++i) {
            ChmDirEntry de = folderEntries.get(i);
            if(de.isAbsoluteFile() && de.matchesName(path)) {
                return de;
            }
        }
        return null;
    }    

    public byte[][] getEntryData(ChmDirEntry de) {
        return readEntryBlocks(de);
    }

    /**
     * Unlike writeFileByPath, this needs an exact path match. Returns the frame slices from
     * readEntryBlocks, or logs and returns null when no absolute entry matches.
     */
    public byte[][] getEntryDataByPath(String path) {
        for(int i = 0, len = fileEntries.size(); i < len; ++i) {
            ChmDirEntry de = fileEntries.get(i);
            if(path.equals(de.path) && de.isAbsoluteFile()) {
                return readEntryBlocks(de);
            }
        }
        for(int i = 0, len = folderEntries.size(); i < len; ++i) {
            ChmDirEntry de = folderEntries.get(i);
            if(path.equals(de.path) && de.isAbsoluteFile()) {
                return readEntryBlocks(de);
            }
        }
        DebugLog.getInstance().log(1, "Chm", "getFile", "Not found file path:" + path);
        return null;
    }

    /**
     * Joins an entry path to rootPath with exactly one '/'. With rootPath "/cache/x", both "a.htm"
     * and "/a.htm" give "/cache/x/a.htm", and an empty path gives rootPath itself.
     */
    public String resolvePath(String path) {
        if(path != null && path.length() > 0 && path.charAt(0) != '/') {
            return rootPath + "/" + path;
        }
        return rootPath + path;
    }
    
    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved first. The
     * separator-ended prefix stops a sibling such as "/cache/x2" from passing for the root
     * "/cache/x".
     */
    private boolean isUnderRoot(String path) throws IOException {
        String base = new File(rootPath).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }
    
    public ChmDirEntry getHomeEntry() {
        return homeEntry;
    }
    
    /**
     * Precondition: hasHome() is true.
     */
    public String getHomePath() {
        return rootPath + "/" + homeEntry.path;
    }
    
    /**
     * Replaces the list contents with one non-folder item per folderEntries entry that has a
     * non-empty file name. Stops early if cancelled and returns the item count.
     */
    public int listChapters(ArrayList<ChapterItem> items) {
        items.clear();
        for(int i = 0, len = folderEntries.size(); i < len && !cancelled; ++i) {
            final ChmDirEntry de = folderEntries.get(i);
            if(de == null || de.path == null) continue;
            String name = de.getFileName();
            if(name != null && name.length() > 0) {
                items.add(new ChmChapterItem(name, de.path, false));
            }
        }
        return items.size();
    }

    /**
     * Lists what sits under path. It adds a parent item unless path is "/", then fileEntries one
     * level below path, where a trailing '/' marks a folder, then every HTML entry of
     * folderEntries at any depth below path. A null path gives an empty list.
     */
    public int listDirectory(ArrayList<ChapterItem> items, String path) {
        items.clear();
        if(path != null) {
            int pathLen = path.length();
            // Normalises path to a leading and trailing '/', keeping pathLen equal to its new
            // length. For example, "a/b" becomes "/a/b/" with pathLen 5.
            if(pathLen > 0 && path.charAt(pathLen-1) != '/') {
                ++pathLen;
                path += "/";
            }
            if(!path.equals("/")) items.add(ChmChapterItem.PARENT_ITEM);
            if(path.length() > 0 && path.charAt(0) != '/') {
                path = "/" + path;
                ++pathLen;
            }
            for(int i = 0, len = fileEntries.size(); i < len && !cancelled; i++) {
                final ChmDirEntry de = fileEntries.get(i);
                if(de == null || de.path == null) continue;
                int pos = de.path.indexOf(path);
                // Accepts only matches at the start of the entry path, or after one extra leading
                // '/' on the entry.
                if(pos < 0 || pos > 1 || (pos == 1 && de.path.charAt(0) != '/')) continue;
                String name = de.path.substring(pos + pathLen);
                name.trim();
                // Keeps names with at most one '/', and only when that '/' is the last character.
                // With path "/a/b/", "/a/b/c.png" gives "c.png" and "/a/b/d/" gives folder "d",
                // while "/a/b/d/e.png" and "/a/b/d/e/" are skipped. Special entries that are not
                // folder roots are left out.
                if(name.length() >= 1 && ((de.isDirectoryRoot() || !de.isSpecial()))) {
                    final int slash = name.indexOf('/');
                    final int rslash = name.lastIndexOf('/');
                    if(slash == rslash) {
                        if(-1 != rslash) {
                            if(rslash < name.length()-1) {
                                continue;
                            } else {
                                name = name.substring(0, rslash);
                            }
                        }
                        if(name.length() > 0)
                            items.add(new ChmChapterItem(name, de.path, de.isDirectoryRoot()));
                    }
                }
            }
            for(int i = 0, len = folderEntries.size(); i < len && !cancelled; ++i) {
                final ChmDirEntry de = folderEntries.get(i);
                if(de == null || de.path == null) continue;
                int pos = de.path.indexOf(path);
                if(pos < 0 || pos > 1 || (pos == 1 && de.path.charAt(0) != '/')) continue;
                if(de.isHtmlFile()) {
                    items.add(new ChmChapterItem(de.getFileName(), de.path, false));
                }
            }
        }
        return items.size();
    }

    /**
     * When /#SYSTEM gave no title, falls back to the first folderEntries path that is neither
     * empty nor "/" after trimming.
     */
    public String getTitle() {
        if(null != title) return title;
        for(int i = 0, len = folderEntries.size(); i < len; ++i) {
            ChmDirEntry de = folderEntries.get(i);
            String name = de.path;
            if(name != null && name.length() > 0) {
                name = name.trim();
                int m = name.length();
                if(m > 0 && !name.equals("/")) {
                    return name;
                }
            }
        }
        return null;
    }
    
    /**
     * Must be called before load. It resets the entry lists and homeEntry and creates the parsers
     * once, reusing them on later calls. It sets rootPath to cacheDir plus a hex digest of the
     * file path, so each archive gets its own extraction folder. An empty rootPath argument gives
     * cacheDir "/".
     */
    public void init(String chmFilePath, String rootPath) {
        filePath = chmFilePath;
        
        if(null == folderEntries) {
            folderEntries = new ArrayList<ChmDirEntry>();
        } else {
            folderEntries.clear();
        }
        if(null == fileEntries) {
            fileEntries = new ArrayList<ChmDirEntry>();
        } else {
            fileEntries.clear();
        }
        
        if(null == sectionHeader) {
            sectionHeader = new ChmHeader();
        }
        
        if(null == dataSpaceInfo) {
            dataSpaceInfo = new ChmDirHeader();
        }
        
        if(null == controlData) {
            controlData = new LzxcHeader();
        }
        
        if(null == spanInfo) {
            spanInfo = new LzxcResetTable();
        }
        
        if(null == blockCache) {
            blockCache = new LzxDecompressor();
        }
        
        cacheDir = rootPath;
        final int m = cacheDir.length();
        if(m <= 0) {
            cacheDir = "/";
        } else if(cacheDir.charAt(m-1) != '/') {
            cacheDir += "/";
        }
        
        homeEntry = null;
        this.rootPath = cacheDir + md5OfPath();
        cancelled = false;
        opened = false;
    }
    
    /**
     * Hex-encodes the MD5 digest of filePath's bytes with one %x per byte. Returns an empty string
     * when filePath is null or MD5 is unavailable.
     */
    protected String md5OfPath() {
        if(filePath != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(filePath.getBytes());
                byte[] digestData = digest.digest();
                StringBuilder sb = new StringBuilder(digestData.length * 2);
                for(int i = 0; i < digestData.length; i++) {
                    sb.append(String.format("%x", digestData[i]));
                }
                return sb.toString();
            }
            catch(NoSuchAlgorithmException noDigest) {
            }
        }        
        return new String("");
    }

    /**
     * Returns the entry as slices, one per frame from firstBlock to lastBlock. The first slice
     * holds the part from firstOffset on, the last the part before lastOffset, and the middle ones
     * a copy of the whole frame buffer. Uses the same reuse and priming steps as writeEntry, and
     * returns null if decompression fails.
     */
    protected byte[][] readEntryBlocks(ChmDirEntry de) {
        if(de.space == 0) {
            byte[][] data = new byte[1][];
            data[0] = new byte[de.offset];
            try {
                file.seek(sectionHeader.totalSize + de.section);
                file.read(data[0], 0, de.offset);
                System.out.println(Arrays.deepToString(data));
                return data;
            }
            catch(IOException e) {
                DebugLog.getInstance().log(1, "Chm", "getObject", e.getLocalizedMessage());
            }
            
            return null;
        }
        
        int firstBlock = (int)(de.section / spanInfo.frameOffset);
        int lastBlock = (int)((de.section + de.offset) / spanInfo.frameOffset);
        int firstOffset = (int)(de.section % spanInfo.frameOffset);
        int lastOffset = (int)((de.section + de.offset) % spanInfo.frameOffset);
        int startFrame = firstBlock - (firstBlock % controlData.resetBlockCount);
        int i = 0;
        // i is the slot index. It starts at 1 when the cached frame already filled slot 0, and
        // rises with idx.
        byte[][] data = new byte[lastBlock - firstBlock + 1][];

        if(firstBlock == blockCache.getFrameIndex()) {
            i++;
            int writeSize = (firstBlock == lastBlock ? (lastOffset - firstOffset) : (int)(spanInfo.frameOffset - firstOffset));
            data[0] = new byte[writeSize];
            System.arraycopy(blockCache.frameBuffer, firstOffset, data[0], 0, writeSize);
        }
        else if(firstBlock != blockCache.getFrameIndex() + 1) {
            blockCache.reset(startFrame);
            for(; startFrame < firstBlock; startFrame++) {
                loadBlock(startFrame);
                if(!blockCache.decompress(startFrame, buffer, (int)spanInfo.frameOffset)) {
                    return null;
                }
            }
        }
        
        for(int idx = firstBlock + i; idx <= lastBlock; idx++, i++) {
            if(idx % controlData.resetBlockCount == 0) {
                blockCache.reset(idx);
            }
            loadBlock(idx);
            if(!blockCache.decompress(idx, buffer, (int)spanInfo.frameOffset)) {
                return null;
            }
            if(idx == firstBlock) {
                int writeSize = (firstBlock == lastBlock ? (lastOffset - firstOffset) : (int)(spanInfo.frameOffset - firstOffset));
                data[i] = new byte[writeSize];
                System.arraycopy(blockCache.frameBuffer, firstOffset, data[i], 0, writeSize);
            }
            else if( idx == lastBlock) {
                data[i] = new byte[lastOffset];
                System.arraycopy(blockCache.frameBuffer, 0, data[i], 0, lastOffset);
            }
            else {
                data[i] = blockCache.frameBuffer.clone();
            }
        }
        
        return data;
    }

    /**
     * Reads one frame's compressed bytes, from resetTable[frameNumber] up to the next table value,
     * or up to contentEntry.offset for the last frame. Table values 0, 9000 and 17500 give frame 1
     * a length of 8500. Positions are relative to totalSize + contentEntry.section.
     */
    protected void loadBlock(int frameNumber) {
        long e = contentEntry.offset;
        long s = spanInfo.resetTable[frameNumber];
        
        if(frameNumber < spanInfo.resetTable.length - 1) {
            e = spanInfo.resetTable[frameNumber + 1]; 
        }
        
        e -= s;
        if(buffer == null || buffer.length < e) {
            buffer = new byte[(int)e];
        }
        
        try {
            file.seek(sectionHeader.totalSize + contentEntry.section + spanInfo.resetTable[frameNumber]);
            int readCount = file.read(buffer, 0, (int)e);
            // After a short read, the rest of the buffer is zeroed so bytes from an earlier frame
            // do not remain.
            if(readCount > 0 && readCount < buffer.length) {
                Arrays.fill(buffer, readCount, buffer.length, (byte)0);
            }
        }
        catch(IOException ignored) {
        }
    }
    
    public boolean hasHome() {
        return homeEntry != null;
    }
    
    public boolean isOpened() {
        return opened;
    }
    
    /**
     * True only after a successful load of this same file path and before close.
     */
    public boolean isOpenedFrom(String path) {
        return opened && filePath.equals(path);
    }
    
    public boolean isCancelled() {
        return cancelled;
    }
}
