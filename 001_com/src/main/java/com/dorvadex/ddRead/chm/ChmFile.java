/*
 * Reads a CHM archive from disk and serves its entries as byte-block arrays, output streams or
 * extracted files. init records the archive path and an extraction directory, and derives rootPath
 * from that directory plus a hex MD5 of the archive path. open reads the header and the directory
 * chunks and sorts every entry into one of these groups: fileEntries, internalEntries, the home
 * entry, or one of four special entries whose reset table and control data drive decompression.
 * Uncompressed entries are read straight from the data offset. Compressed entries are rebuilt
 * block by block through the shared blockCache, which remembers the last decompressed block so a
 * following read can continue from it instead of restarting at a reset point. Call init, then
 * open, then the read, list or extract methods; cancel stops the open and listing loops early.
 */
package com.dorvadex.ddRead.chm;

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

/**
 * Every read seeks the single RandomAccessFile before reading and then updates blockBuffer,
 * blockCache and inAttribute, so each call leaves that shared state changed for the next one.
 */
public final class ChmFile {

    /**
     * Searches fileEntries before internalEntries, so a file entry that matches shadows an
     * internal one with the same path. Directory entries are skipped, and null is returned when
     * nothing matches.
     */
    public ChmEntry findEntry(String path) {
        /**
         *  首先在 fileEntries 中查找，然后在 internalEntries 中查找
         */
        for (int i = 0; i < fileEntries.size(); i++) {
            ChmEntry entry = fileEntries.get(i);
            if (entry.isFile() && entry.matches(path)) {
                return entry;
            }
        }
        for (int i = 0; i < internalEntries.size(); i++) {
            ChmEntry entry = internalEntries.get(i);
            if (entry.isFile() && entry.matches(path)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * open calls this first, so reopening releases the previous handle; opened becomes false even
     * when no handle exists.
     */
    public void close() throws IOException {
        if (file != null) {
            file.close();
        }
        opened = false;
    }

    /**
     * Returns false when no home entry was found during open, and true without rewriting anything
     * when the target file already exists.
     */
    public boolean extractHome(String outputPath) throws IOException {
        if (homeEntry == null) {
            return false;
        }
        // Only a path derived from the home entry is checked with isWithinRoot; a caller-supplied
        // outputPath is used as given.
        if (null == outputPath) {
            outputPath = resolvePath(homeEntry.path);
            if (!isWithinRoot(outputPath)) {
                return false;
            }
        }
        File chmFullPath = new File(outputPath);
        if (chmFullPath.exists()) {
            return true;
        }
        // The second exists check catches a failed mkdirs, since mkdirs returns without throwing.
        File chmPath = new File(ChmUtils.getParentPath(outputPath));
        if (!chmPath.exists()) {
            chmPath.mkdirs();
        }
        if (!chmPath.exists()) {
            return false;
        }
        FileOutputStream os = new FileOutputStream(outputPath);
        // writeStrippedEntry flushes the buffered wrapper before returning true, so the bytes
        // reach os before it is closed.
        boolean result = writeStrippedEntry(new BufferedOutputStream(os), homeEntry);
        os.close();
        return result;
    }

    /**
     * Extract all internal entries
     *
     * @return Always true
     */
    public boolean extractInternalEntries() throws IOException {
        // Parent directories are not created here, so FileOutputStream needs them to exist
        // already, for example from open(true), which creates every directory entry under
        // rootPath. Entries resolving outside rootPath are skipped silently.
        for (int i = 0; i < internalEntries.size(); i++) {
            ChmEntry entry = internalEntries.get(i);
            // The target is resolved twice, once for the containment check and once for the
            // stream; both calls give the same string.
            if (entry.isFile() && isWithinRoot(resolvePath(entry.path))) {
                FileOutputStream fileOs = new FileOutputStream(resolvePath(entry.path));
                copyEntry(new BufferedOutputStream(fileOs), entry);
                fileOs.close();
            }
        }
        return true;
    }

    /**
     * Extract all file entries
     *
     * @return Always true
     */
    public boolean extractFileEntries() throws IOException {
        // Same walk as extractInternalEntries but over fileEntries, with the same need for
        // existing parent directories.
        for (int i = 0; i < fileEntries.size(); i++) {
            ChmEntry entry = fileEntries.get(i);
            if (entry.isFile() && isWithinRoot(resolvePath(entry.path))) {
                FileOutputStream fileOs = new FileOutputStream(resolvePath(entry.path));
                copyEntry(new BufferedOutputStream(fileOs), entry);
                fileOs.close();
            }
        }
        return true;
    }

    /**
     * Extraction root: the extract path followed by the hashed chm file path
     *
     * @return The path
     */
    public String getRootPath() {
        return rootPath;
    }

    /**
     * Default string encoding for internal chm files
     *
     * @return The encoding
     */
    public String getEncoding() {
        return header.encoding;
    }

    /**
     * Number of characters in getRootPath() string
     *
     * @return The length of the root path
     */
    public int getRootPathLength() {
        return rootPath.length();
    }

    /**
     * Chm file path
     *
     * @return The path to chm file
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Get block array of internal entry
     *
     * @param entry
     * @return block array of internal entry
     */
    public byte[][] readEntry(ChmEntry entry) {
        // Offsets in entry are relative to this archive's data, so the entry should come from this
        // instance's lists after open.
        return readBlocks(entry);
    }

    /**
     * Get block array of internal entry specified by given path
     *
     * @param path Given path;just like "/index/index.htm"
     * @return block array of entry; null indicates error
     */
    public byte[][] readFile(String path) {
        // Unlike findEntry, which uses entry.matches, this needs the exact stored path, including
        // any leading '/'.
        for (int i = 0; i < fileEntries.size(); i++) {
            ChmEntry entry = fileEntries.get(i);
            if (path.equals(entry.path) && entry.isFile()) {
                return readBlocks(entry);
            }
        }
        for (int i = 0; i < internalEntries.size(); i++) {
            ChmEntry entry = internalEntries.get(i);
            if (path.equals(entry.path) && entry.isFile()) {
                return readBlocks(entry);
            }
        }

        /**
         * Not found
         */
        Log.getInstance().log(1, "Chm", "getFile", "Not found file path:" + path);
        return null;
    }

    /**
     * 扩展 chm 解压目录绝对路径
     *
     * @param path
     * @return
     */
    public String resolvePath(String path) {
        // Examples with rootPath "/out/h": "a.htm" gives "/out/h/a.htm", and "/a.htm" gives the
        // same string. "" gives "/out/h", and null is appended by string concatenation as "null".
        if (null != path && path.length() > 0) {
            if (path.charAt(0) != '/') {
                return rootPath + "/" + path;
            }
        }
        return rootPath + path;
    }

    /**
     * Whether the given path lies inside the extraction root
     */
    private boolean isWithinRoot(String path) throws IOException {
        // Both paths are canonicalised, so ".." segments and links are resolved before comparing.
        // The separator is appended to the root so that "/out/h2/x" is not taken as inside root
        // "/out/h".
        String root = new File(rootPath).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = root.endsWith(File.separator) ? root : root + File.separator;
        return target.equals(root) || target.startsWith(prefix);
    }

    /**
     * Dereferences homeEntry, so callers check hasHome first. A '/' is always inserted between
     * rootPath and the entry path.
     */
    public String getHomeFullPath() {
        return rootPath + "/" + homeEntry.path;
    }

    /**
     * Last qualified home entry.
     */
    public ChmEntry getHomeEntry() {
        return homeEntry;
    }

    /**
     * Fills the list with the internal entries that have a title
     *
     * @param chapterItems
     * @return
     */
    public int listChapters(ArrayList<ChapterItem> chapterItems) {
        // Only internal entries are listed, in directory order. Each needs a non-empty getTitle,
        // and the loop stops early once cancel is called.
        chapterItems.clear();
        for (int i = 0; i < internalEntries.size() && !cancelled; i++) {
            ChmEntry entry = internalEntries.get(i);
            if (null != entry) {
                String title = entry.path;
                if (null != title) {
                    int iCount = title.lastIndexOf('/');
                    title = entry.getTitle();
                    if (null != title && title.length() > 0) {
                        chapterItems.add(new ChmChapter(title, entry.path, false));
                    }
                }
            }
        }
        return chapterItems.size();
    }

    /**
     * 把需要的entry加入到 chapterItems 中
     *
     * @param chapterItems
     * @param path
     * @return
     */
    public int listChildren(ArrayList<ChapterItem> chapterItems, String path) {
        // Normalises path to end and start with '/', counting the added characters in iCount so
        // that substring cuts just after the prefix. For example, "docs" becomes "docs/" and then
        // "/docs/", with iCount 6.
        chapterItems.clear();
        if (null == path) {
            return 0;
        }
        int iCount = path.length();
        if (iCount > 0) {
            if (path.charAt(iCount - 1) != '/') {
                path += "/";
                iCount++;
            }
        }

        // Checked before the leading slash is added, so only an input of "/" or "" (which stays ""
        // here) gets no PARENT item.
        if (!path.equals("/")) {
            chapterItems.add(ChmChapter.PARENT);
        }
        if (path.length() > 0 && path.charAt(0) != '/') {
            path = '/' + path;
            iCount++;
        }
        // First pass builds file and directory items from fileEntries. The second pass, below,
        // appends internal entries.
        for (int i = 0; i < fileEntries.size() && !cancelled; i++) {
            ChmEntry entry = fileEntries.get(i);
            if (null != entry) {
                String title = entry.path;
                if (null != title) {
                    int nIndex = title.indexOf(path);
                    // The prefix must start at index 0. Index 1 is accepted only when the entry
                    // path starts with '/', which allows one leading character before the prefix.
                    if (nIndex >= 0 && nIndex <= 1) {
                        if (1 == nIndex) {
                            if (entry.path.charAt(0) == '/') {
                                title = entry.path.substring(nIndex + iCount);
                            } else {
                                continue;
                            }
                        } else {
                            title = entry.path.substring(nIndex + iCount);
                        }
                        nIndex = title.length();
                        if (1 <= nIndex) {
                            // Directories are always kept; other entries are kept only when
                            // isSpecial is false.
                            if (entry.isDirectory() || !entry.isSpecial()) {
                                int substrLeftSize = title.indexOf(47);
                                int substrRightSize = title.lastIndexOf('/');
                                // Equal first and last slash positions mean the remainder holds at
                                // most one '/'. For example, with path "/docs/", entry
                                // "/docs/img/" leaves "img/", which is trimmed to "img". Entry
                                // "/docs/a.htm" stays "a.htm". A remainder such as "img/sub/x.png"
                                // has two slashes and is skipped.
                                if (substrLeftSize == substrRightSize) {
                                    if (-1 != substrRightSize) {
                                        if (substrRightSize < title.length() - 1) {
                                            title = title.substring(substrRightSize);
                                        } else {
                                            title = title.substring(0, substrRightSize);
                                        }
                                    }
                                    if (title.length() > 0) {
                                        chapterItems.add(new ChmChapter(title, entry.path, entry.isDirectory()));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Internal entries only need the prefix to match, using the same index rules, and are
        // titled by getTitle with no depth limit.
        for (int i = 0; i < internalEntries.size() && !cancelled; i++) {
            ChmEntry entry = internalEntries.get(i);
            if (null != entry) {
                String title = entry.path;
                if (null != title) {
                    int nIndex = title.indexOf(path);
                    if (nIndex >= 0 && nIndex <= 1 && (1 != nIndex || (1 == nIndex && entry.path.charAt(0) == '/'))) {
                        if (entry.isInternal()) {
                            chapterItems.add(new ChmChapter(entry.getTitle(), entry.path, false));
                        }
                    }
                }
            }
        }
        return chapterItems.size();
    }

    /**
     * Returns an md5 hash of the file path, used to build the extraction root path
     *
     * @return An md5-hash string
     */
    protected String hashFilePath() {
        // Hashes the path bytes in the platform default charset. If filePath is null or MD5 is
        // unavailable, the result is empty and rootPath becomes just outputDir.
        if (filePath != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(filePath.getBytes());
                byte[] result = digest.digest();
                StringBuilder builder = new StringBuilder(result.length << 1);
                for (int i = 0; i < result.length; i++) {
                    // "%x" on a byte prints its unsigned value without padding, so -1 gives "ff"
                    // and 5 gives "5". The result is therefore between 16 and 32 characters long.
                    builder.append(String.format("%x", result[i]));
                }
                return builder.toString();
            } catch (NoSuchAlgorithmException e) {
            }
        }
        return new String("");
    }

    /**
     * Title of the chm database
     *
     * @return The title string
     */
    public String getTitle() {
        /**
         * Read from #SYSTEM when opened
         */
        String result = null;
        // open stores the trimmed #SYSTEM title here. Without one, the first internal entry path
        // that is non-empty after trimming and is not "/" is returned, and null if none qualifies.
        if (null != title) {
            return title;
        }

        for (int i = 0; i < internalEntries.size(); i++) {
            ChmEntry entry = internalEntries.get(i);
            result = entry.path;
            if (null != result) {
                if (result.length() > 0) {
                    result = result.trim();
                    if (result.length() > 0 && !result.equals("/")) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Obtain data block for entry
     *
     * @param entry
     * @return
     */
    protected byte[][] readBlocks(ChmEntry entry) {
        byte[][] result = null;
        int pos = 0;
        // Section 0 is stored raw, so one array of entry.length bytes is read from dataOffset plus
        // entry.offset, and no block or cache state is touched.
        if (entry.section == 0) {
            /**
             * Uncompressed files
             */
            result = new byte[1][];
            result[0] = new byte[entry.length];
            try {
                file.seek(header.dataOffset + entry.offset);
                file.read(result[0], 0, entry.length);
                System.out.println(Arrays.deepToString(result));
            } catch (IOException e) {
                Log.getInstance().log(1, "Chm", "getObject", e.getLocalizedMessage());
                return null;
            }
            return result;
        }

        /**
         *  一个 block 里包含很多条目数据，这里计算 readBlocks 给出的 entry 位于哪个 block
         */
        long startBlock = (int) ((entry.offset) / resetTable.blockLength);
        // Example with blockLength 32768, offset 70000 and length 1000: startBlock is 2, endBlock
        // is 2 (71000 / 32768), startOffset is 4464 and endOffset is 5464. The result then has 1
        // array of 1000 bytes.
        long endBlock = (int) ((entry.offset + entry.length) / resetTable.blockLength);
        long startOffset = (int) ((entry.offset) % resetTable.blockLength);
        long endOffset = (int) ((entry.offset + entry.length) % resetTable.blockLength);

        /**
         *  Decompression restarts at the nearest reset point at or before startBlock
         */
        int resetBlock = (int) (startBlock - startBlock % controlData.resetInterval);
        // Example with resetInterval 4 and startBlock 6: resetBlock is 6 - 2 = 4, so blocks 4 and
        // 5 are decompressed first to build up the state that block 6 depends on.
        int size;
        result = new byte[(int) (endBlock - startBlock + 1)][];
        // The cache already holds startBlock decompressed, so its first piece is copied out
        // without loading, and the loop below starts from startBlock + 1.
        if (startBlock == blockCache.getCurrentBlock()) {
            size = (int) (endOffset - startOffset);
            if (startBlock != endBlock) {
                size = (int) (resetTable.blockLength - startOffset);
            }
            result[0] = new byte[size];
            System.arraycopy(blockCache.buffer, (int) startOffset, result[0], 0, size);
            pos = 1;
        } else {
            // When startBlock directly follows the cached block, decompression continues from the
            // current state. Otherwise the cache is reset to resetBlock and every block before
            // startBlock is decompressed and discarded.
            if (startBlock != blockCache.getCurrentBlock() + 1) {
                /**
                 * We will need to get first nearest cache reset
                 */
                blockCache.reset(resetBlock);
                for (; resetBlock < startBlock; resetBlock++) {
                    byte[] cached = blockCache.buffer;
                    loadBlock(resetBlock);
                    if (!blockCache.decompress(resetBlock, blockBuffer, (int) resetTable.blockLength)) {
                        return null;
                    }
                }
            }
            pos = 0;
        }
        // Produces one array per block from startBlock to endBlock. If entry.offset + entry.length
        // falls exactly on a block boundary, endOffset is 0 and the last array is empty.
        for (int i = (int) (startBlock + pos); i <= endBlock; i++) {
            // Blocks at multiples of resetInterval begin a fresh decompression run, so the cache
            // is reset there even partway through an entry.
            if (i % controlData.resetInterval == 0) {
                /**
                 * We need a fresh start
                 */
                blockCache.reset(i);
            }
            byte[] cached = blockCache.buffer;
            loadBlock(i);
            if (!blockCache.decompress(i, blockBuffer, (int) resetTable.blockLength)) {
                return null;
            }
            // The first block gives the bytes from startOffset to either endOffset or the end of
            // the block. The last block gives bytes 0 to endOffset, and blocks in between give the
            // whole cache buffer.
            if (i == startBlock) {
                size = (int) (endOffset - startOffset);
                if (startBlock != endBlock) {
                    size = (int) (resetTable.blockLength - startOffset);
                }
                result[pos] = new byte[size];
                System.arraycopy(blockCache.buffer, (int) startOffset, result[pos], 0, size);
            } else if (i == endBlock) {
                result[pos] = new byte[(int) endOffset];
                System.arraycopy(blockCache.buffer, 0, result[pos], 0, (int) endOffset);
            } else {
                result[pos] = blockCache.buffer;
            }
            pos++;
        }
        return result;
    }

    /**
     * @param path
     * @return true if path matches chm file path
     */
    public boolean isOpenedFor(String path) {
        // The && short-circuits, so filePath is not dereferenced while nothing is open.
        return opened && filePath.equals(path);
    }

    /**
     * Was a home entry found?
     *
     * @return True or false
     */
    public boolean hasHome() {
        return homeEntry != null;
    }

    /**
     * The compressed size of a block is the gap to the next block's address. The last block runs
     * to the end of the content entry. For example, addresses {0, 9000, 17500} give block 1 a size
     * of 8500.
     */
    protected void loadBlock(int number) {
        long length;
        if (number < resetTable.blockAddresses.length - 1) {
            length = resetTable.blockAddresses[number + 1] - resetTable.blockAddresses[number];
        } else {
            length = contentEntry.length - resetTable.blockAddresses[number];
        }
        // blockBuffer only grows and is reused across calls, so it may be longer than the current
        // block.
        if (blockBuffer == null || blockBuffer.length < length) {
            blockBuffer = new byte[(int) length];
        }
        try {
            file.seek(header.dataOffset + contentEntry.offset + resetTable.blockAddresses[number]);
            int read = file.read(blockBuffer, 0, (int) length);
            // After a short read, the unread tail is zeroed so stale bytes from an earlier block
            // are not handed to decompress.
            if (read > 0 && read < blockBuffer.length) {
                Arrays.fill(blockBuffer, read, blockBuffer.length, (byte) 0);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Initialize ChmFile with given path to chm file
     * and extract path
     *
     * @param pathToFile
     * @param extractPath
     */
    public void init(String pathToFile, String extractPath) {
        // Reuses the lists and helper objects from an earlier init, clearing the entry lists. The
        // title and the special entries keep their old values until open replaces them.
        filePath = pathToFile;
        outputDir = extractPath;
        if (null == internalEntries) {
            internalEntries = new ArrayList<ChmEntry>();
        } else {
            internalEntries.clear();
        }
        if (null == fileEntries) {
            fileEntries = new ArrayList<ChmEntry>();
        } else {
            fileEntries.clear();
        }
        if (null == header) {
            header = new ChmHeader();
        }
        if (null == directoryHeader) {
            directoryHeader = new ChmDirectoryHeader();
        }
        if (null == controlData) {
            controlData = new ChmControlData();
        }
        if (null == resetTable) {
            resetTable = new ChmResetTable();
        }
        if (null == blockCache) {
            blockCache = new ChmBlockCache();
        }
        // Empty extractPath becomes "/", and any other value gets a trailing '/' if it lacks one,
        // so "/sdcard/out" becomes "/sdcard/out/".
        int iCount = outputDir.length();
        if (0 >= iCount) {
            outputDir = "/";
        } else {
            iCount--;
            if (outputDir.charAt(iCount) != '/') {
                outputDir += "/";
            }
        }
        homeEntry = null;
        // rootPath has no trailing slash, for example "/sdcard/out/" followed by the hash string.
        // resolvePath and open build on this form.
        rootPath = outputDir + hashFilePath();
        cancelled = false;
        opened = false;
    }

    /**
     * Does ChmFile have an open file handle?
     *
     * @return
     */
    public boolean isOpen() {
        return opened;
    }

    /**
     * Has chm extraction or text parser been cancelled?
     *
     * @return
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Open chm file
     *
     * @param createRootPath Create internal path structure in extractPath
     */
    public boolean open(boolean createRootPath) throws IOException {
        // Each open starts from a fresh handle. It returns false on an unreadable header,
        // directory header, reset table or control data, and opened stays false in those cases.
        close();
        file = new RandomAccessFile(filePath, "r");
        if (!header.read(file)) {
            return false;
        }
        file.seek(header.directoryOffset);
        boolean result = directoryHeader.read(file);
        if (!result) {
            return false;
        }

        /**
         * Directory listing chunks; only PMGL chunks hold entries
         */
        ChmEntry entry;
        ChmListingChunk listChunk = new ChmListingChunk();
        byte[] chunkHeader = new byte[4];
        int bufPos = 0;
        // The 4-byte tag plus what listChunk.read consumes are treated as a 20-byte chunk header,
        // so the remaining chunkSize - 20 bytes hold the entries and the free space.
        int bufCount = directoryHeader.chunkSize - 20;
        byte[] listBuf = new byte[bufCount];
        for (int i = 0; i < directoryHeader.chunkCount && !cancelled; i++) {
            file.read(chunkHeader, 0, 4);
            // Compares the chunk's first four bytes with a fixed tag. Matching chunks are parsed
            // for entries, and all other chunks are skipped whole.
            if (chunkHeader[0] == 80 &&
                    chunkHeader[1] == 77 &&
                    chunkHeader[2] == 71 &&
                    chunkHeader[3] == 76) {
                if (!listChunk.read(file)) {
                    return false;
                }
                file.read(listBuf, 0, bufCount);
                bufPos = 0;
                /**
                 * 读取每一个 entry
                 */
                while (!cancelled && bufPos < (directoryHeader.chunkSize - listChunk.freeSpace - 20)) {
                    // parse returns the position after the entry it decoded. The while condition
                    // stops before the freeSpace bytes at the end of the chunk.
                    entry = new ChmEntry();
                    bufPos = entry.parse(listBuf, bufPos, header.encoding);
                    // The four special entries are kept only in their own fields and never appear
                    // in the entry lists.
                    if (entry.path.equals(SPAN_INFO_PATH)) {
                        spanInfoEntry = entry;
                    } else if (entry.path.equals(RESET_TABLE_PATH)) {
                        resetTableEntry = entry;
                    } else if (entry.path.equals(CONTENT_PATH)) {
                        contentEntry = entry;
                    } else if (entry.path.equals(CONTROL_DATA_PATH)) {
                        controlDataEntry = entry;
                    } else if (entry.isInternal()) {
                        internalEntries.add(entry);
                    } else {
                        // Each home match overwrites the previous one, so the last one in
                        // directory order wins.
                        if (entry.isHome()) {
                            homeEntry = entry;
                        }
                        fileEntries.add(entry);
                    }
                    // Directories are created under rootPath only when asked, and only if they
                    // stay inside it after canonicalisation.
                    if (createRootPath && entry.isDirectory()) {
                        File createDir = new File(rootPath + entry.path);
                        if (isWithinRoot(createDir.getPath()) && !createDir.exists()) {
                            createDir.mkdirs();
                        }
                    }
                }
            } else {
                // The tag is already consumed, so skipping chunkSize - 4 bytes lands on the next
                // chunk.
                file.skipBytes(directoryHeader.chunkSize - 4);
            }
        }
        // readTitle searches fileEntries, so it must run after the chunk loop has filled them.
        title = readTitle();
        if (null != title) {
            title = title.trim();
        }

        /**
         * 读取 ResetTable
         */
        file.seek(header.dataOffset + resetTableEntry.offset);
        // The reset table and control data are needed by every compressed read, which is why
        // opened is set only after both load.
        if (!resetTable.read(file, resetTableEntry.length)) {
            return false;
        }
        file.seek(header.dataOffset + controlDataEntry.offset);
        if(!controlData.read(file)){
            return false;
        }
        // The window size from the control data sizes the cache before any decompression happens.
        blockCache.init(controlData.getWindowSize());
        opened = true;
        return true;
    }

    /**
     * Writes the raw data of the entry to the stream
     */
    public boolean writeEntry(OutputStream output, ChmEntry entry) throws IOException {
        // Writes raw bytes with no line-break insertion, unlike writeStrippedEntry.
        return copyEntry(output, entry);
    }

    /**
     * Get entry data matching this file path
     *
     * @param path
     * @return
     */
    public boolean writeMatchingEntry(OutputStream output, String path) throws IOException {
        // Returns false if nothing matches. The first matching file entry wins over internal
        // entries.
        for (int i = 0; i < fileEntries.size(); i++) {
            ChmEntry entry = fileEntries.get(i);
            if (entry.isFile() &&
                    entry.matches(path)) {
                return copyEntry(output, entry);
            }
        }
        for (int i = 0; i < internalEntries.size(); i++) {
            ChmEntry entry = internalEntries.get(i);
            // Internal entries are matched without the isFile check that file entries get.
            if (entry.matches(path)) {
                return copyEntry(output, entry);
            }
        }
        Log.getInstance().log(1, "Chm", "getFile", "Not found file path:" + path);
        return false;
    }

    /**
     * Stops a running open or listing
     */
    public void cancel() {
        // The flag stays set until the next init, and open and the listing loops check it on every
        // iteration.
        cancelled = true;
    }

    /**
     * True while outside a quoted attribute value; toggled by every '"'
     */
    boolean inAttribute;

    /**
     * Write a given entry to a Stream, adding a line break after each '>' outside quotes
     *
     * @param output Normally a file output stream
     * @param entry  The entry to extract
     */
    public boolean writeStrippedEntry(OutputStream output, ChmEntry entry) throws IOException {
        // inAttribute is set here rather than per chunk, so quote state carries across the blocks
        // of one entry.
        inAttribute = true;
        // Section 0 entries are written unchanged, with no line breaks added.
        if (entry.section == 0) {
            /**
             * Uncompressed files
             */
            byte[] buf = new byte[entry.length];
            file.seek(header.dataOffset + entry.offset);
            file.read(buf, 0, entry.length);
            output.write(buf);
            output.flush();
            return true;
        }
        // Tracks whether the previous block ended on '>' so that writeStrippedChunk can add the
        // line break at the start of the next block.
        boolean lastTagWasWritten = false;
        long startBlock = (int) ((entry.offset) / resetTable.blockLength);
        long endBlock = (int) ((entry.offset + entry.length) / resetTable.blockLength);
        long startOffset = (int) ((entry.offset) % resetTable.blockLength);
        long endOffset = (int) ((entry.offset + entry.length) % resetTable.blockLength);

        /**
         *  Decompression restarts at the nearest reset point at or before startBlock
         */
        int resetBlock = (int) (startBlock - startBlock % controlData.resetInterval);
        byte[] chunk;
        int len = 0;
        int i = 0;
        int next = 0;
        // The cache already holds startBlock, so that piece is written first and i = 1 makes the
        // loop start at the next block.
        if (startBlock == blockCache.getCurrentBlock()) {
            if (startBlock != endBlock) {
                len = (int) (resetTable.blockLength - startOffset);
            } else {
                len = (int) (endOffset - startOffset);
            }
            chunk = blockCache.getBuffer();
            /**
             * Write from where we left off, until end of chunk/link
             */
            lastTagWasWritten = writeStrippedChunk(output, chunk, (int) startOffset, len, false);
            /**
             * StartBlock is also our current block
             */
            i = 1;
        } else {
            // Same priming rule as readBlocks: a non-consecutive start decompresses from
            // resetBlock up to the block before startBlock.
            if (startBlock != blockCache.getCurrentBlock() + 1) {
                /**
                 * We will need to get first nearest cache reset
                 */
                blockCache.reset(resetBlock);
                next = resetBlock;
                while (next < startBlock) {
                    loadBlock(next);
                    if (!blockCache.decompress(next, blockBuffer, (int) resetTable.blockLength)) {
                        return false;
                    }
                    next++;
                }
            }
        }
        // Block bounds follow readBlocks: the first block starts at startOffset, the last ends at
        // endOffset, and blocks in between are written whole.
        for (next = (int) (startBlock + i); next <= endBlock; next++) {
            if ((next % controlData.resetInterval) == 0) {// We need a fresh start
                blockCache.reset(next);
            }
            loadBlock(next);
            if (!blockCache.decompress(next, blockBuffer, (int) resetTable.blockLength)) {
                return false;
            }
            if (next == startBlock) {
                if (startBlock != endBlock) {
                    len = (int) (resetTable.blockLength - startOffset);
                } else {
                    len = (int) (endOffset - startOffset);
                }
                chunk = blockCache.getBuffer();
                lastTagWasWritten = writeStrippedChunk(output, chunk, (int) startOffset, len, lastTagWasWritten);
            } else if (next == endBlock) {
                chunk = blockCache.getBuffer();
                lastTagWasWritten = writeStrippedChunk(output, chunk, 0, (int) endOffset, lastTagWasWritten);
            } else {
                chunk = blockCache.getBuffer();
                lastTagWasWritten = writeStrippedChunk(output, chunk, 0, blockCache.getBuffer().length, lastTagWasWritten);
            }
        }
        // Flushing here makes sure a BufferedOutputStream passed in by extractHome reaches its
        // file.
        output.flush();
        return true;
    }

    /**
     * Writes a chunk of markup, breaking the line after each '>' outside quotes
     * that is not already followed by a line break
     *
     * @param output                Normally a fileoutput stream
     * @param chunk                 The chunk to write
     * @param offset                Chunk start offset
     * @param len                   Number of bytes to write
     * @param lastTagWasWritten 上一次的末字节是否是 '>'
     * @return True if the chunk ends with '>'.
     */
    protected boolean writeStrippedChunk(OutputStream output, byte[] chunk, int offset, int len, boolean lastTagWasWritten) throws IOException {
        // An empty slice changes nothing, and the incoming state is passed through.
        if (len <= 0) {
            return lastTagWasWritten;
        }
        /**
         * 上一个 chunk 以 '>' 结尾时，在这里补上换行
         */
        if (lastTagWasWritten && inAttribute) {
            // A '\n' is added before this chunk only when the previous chunk ended on '>' outside
            // quotes; the byte checked is the one at offset + 1.
            if (!(chunk[offset + 1] == 13 || chunk[offset + 1] == 10)) {
                output.write('\n');
            }
        }
        // Starts as true and is cleared below unless the final byte is '>'.
        lastTagWasWritten = true;
        int start = offset;
        // end is the index of the last byte in the slice, offset + len - 1.
        int iCount = len + offset - 1;
        int end = iCount;
        // Example: "<a><b>" with offset 0 and len 6 gives end 5, so i runs over 0 to 3. At i = 2
        // the text "<a>" and a '\n' are written, with start set to 3. After the loop "<b>" is
        // written, and the method returns true because byte 5 is '>'.
        for (int i = offset; i < end - 1; i++) {
            if (chunk[i] == '"')// quote encountered, toggle attribute-flag
            {
                inAttribute = !inAttribute;
            } else if (inAttribute) {
                /**
                 * line breaks is unwanted in quotes
                 */
                if (chunk[i] == '>' &&
                        !(chunk[i + 1] == 13 || chunk[i + 1] == 10)) {
                    output.write(chunk, start, i - start + 1);
                    output.write('\n');
                    start = i + 1;
                }
            }
        }
        // Writes whatever follows the last inserted break, up to and including the final byte.
        if (start <= iCount) {
            output.write(chunk, start, iCount - start + 1);
        }
        if (chunk[end] == '"') {
            inAttribute = !inAttribute;
        }
        // The return value depends only on the final byte, whatever the quote state.
        if (chunk[end] != '>') {
            lastTagWasWritten = false;
        }
        return lastTagWasWritten;
    }

    /**
     *
     * @param root           Path to look for
     * @param length         Original file size
     * @param outputFullName Absolute output path
     * @return True if file was successfully created
     */
    public boolean extractInternalIfChanged(String root, long length, String outputFullName) throws IOException {
        // Takes the first internal entry whose path starts with root. A leading '/' on the entry
        // is allowed, so root "a/b.htm" matches "/a/b.htm" but not "/x/a/b.htm".
        boolean result = false;
        ChmEntry entry = null;
        File outputFile = null;
        FileOutputStream fos = null;
        for (int i = 0; i < internalEntries.size(); i++) {
            entry = internalEntries.get(i);
            int iCount = entry.path.indexOf(root);
            if (iCount == 0 || (iCount == 1 && entry.path.charAt(0) == '/')) {
                // An equal length is taken to mean the file is unchanged, and true is returned
                // without writing.
                if (length == entry.length) {
                    return true;
                }
                if (null == outputFullName) {
                    outputFullName = resolvePath(entry.path);
                    if (!isWithinRoot(outputFullName)) {
                        return false;
                    }
                }
                // Parent directories are created here, unlike in the bulk extract methods. No
                // match leaves result as false.
                outputFile = new File(ChmUtils.getParentPath(outputFullName));
                if (!outputFile.exists()) {
                    outputFile.mkdirs();
                }
                fos = new FileOutputStream(outputFullName);
                result = copyEntry(new BufferedOutputStream(fos), entry);
                fos.close();
                break;
            }
        }
        return result;
    }

    /**
     * 把 chm_entry 对应的数据复制到输出stream
     */
    public boolean copyEntry(OutputStream output, ChmEntry entry) throws IOException {
        // Same block walk as readBlocks, but each piece is written to output instead of being
        // collected.
        if (entry.section == 0) {
            /**
             * Uncompressed files
             */
            byte[] bytes = new byte[entry.length];
            file.seek(header.dataOffset + entry.offset);
            file.read(bytes, 0, entry.length);
            output.write(bytes);
            output.flush();
            return true;
        }
        long startBlock = (int) ((entry.offset) / resetTable.blockLength);
        long endBlock = (int) ((entry.offset + entry.length) / resetTable.blockLength);
        long startOffset = (int) ((entry.offset) % resetTable.blockLength);
        long endOffset = (int) ((entry.offset + entry.length) % resetTable.blockLength);

        /**
         *  Decompression restarts at the nearest reset point at or before startBlock
         */
        int resetBlock = (int) (startBlock - (startBlock % controlData.resetInterval));
        int offset = 0;
        // offset first holds the byte count of the cached piece and is then reused as the loop's
        // starting step: 1 skips the block already written, 0 starts at startBlock.
        if (startBlock == blockCache.getCurrentBlock()) {
            offset = (int) endOffset - (int) startOffset;
            if (startBlock != endBlock) {
                offset = (int) (resetTable.blockLength - startOffset);
            }
            output.write(blockCache.getBuffer(), (int) startOffset, offset);
            offset = 1;
        } else {
            if (startBlock != blockCache.getCurrentBlock() + 1) {
                /**
                 * We will need to get first nearest cache reset
                 */
                blockCache.reset(resetBlock);
                for (int i = resetBlock; i < startBlock; i++) {
                    loadBlock(i);
                    if (!blockCache.decompress(i, blockBuffer, (int) resetTable.blockLength)) {
                        return false;
                    }
                }
            }
            offset = 0;
        }
        // Blocks at multiples of resetInterval reset the cache before decompressing, as in
        // readBlocks.
        for (int i = (int) startBlock + offset; i <= endBlock; i++) {
            if ((i % controlData.resetInterval) == 0) {
                /**
                 * We need a fresh start
                 */
                blockCache.reset(i);
            }
            loadBlock(i);
            if (!blockCache.decompress(i, blockBuffer, (int) resetTable.blockLength)) {
                return false;
            }
            if (i == startBlock) {
                offset = (int) endOffset - (int) startOffset;
                if (startBlock != endBlock) {
                    offset = (int) (resetTable.blockLength - startOffset);
                }
                output.write(blockCache.getBuffer(), (int) startOffset, offset);
            } else if (i == endBlock) {
                output.write(blockCache.getBuffer(), 0, (int) endOffset);
            } else {
                output.write(blockCache.getBuffer(), 0, blockCache.getBuffer().length);
            }
        }
        output.flush();
        return true;
    }

    /**
     * @param root           Path to look for
     * @param length         Original file size
     * @param outputFullName Absolute output path
     * @return True if file was successfully created
     */
    public boolean extractFileIfChanged(String root, long length, String outputFullName) throws IOException {
        // Same logic as extractInternalIfChanged, applied to fileEntries.
        boolean result = false;
        ChmEntry entry = null;
        File outputFile = null;
        FileOutputStream fos = null;
        entry = null;
        for (int i = 0; i < fileEntries.size(); i++) {
            entry = fileEntries.get(i);
            int iCount = entry.path.indexOf(root);
            if (iCount == 0 || (iCount == 1 && entry.path.charAt(0) == '/')) {
                if (length == entry.length) {
                    return true;
                }
                if (null == outputFullName) {
                    outputFullName = resolvePath(entry.path);
                    if (!isWithinRoot(outputFullName)) {
                        return false;
                    }
                }
                outputFile = new File(ChmUtils.getParentPath(outputFullName));
                if (!outputFile.exists()) {
                    outputFile.mkdirs();
                }
                fos = new FileOutputStream(outputFullName);
                result = copyEntry(new BufferedOutputStream(fos), entry);
                fos.close();
                break;
            }
        }
        return result;
    }

    //返回chm中#SYSTEM文件表示的原书名
    private String readTitle() throws IOException {
        // #SYSTEM is read as raw bytes from dataOffset plus its offset, which assumes it is stored
        // uncompressed.
        int count = 0;
        ChmEntry entry;
        count = fileEntries.size();
        for (int i = 0; i < count; i++) {
            entry = fileEntries.get(i);
            if (entry.path.equals("/#SYSTEM")) {
                file.seek(header.dataOffset + entry.offset);
                byte[] bytes = null;
                int size = entry.length;
                bytes = new byte[size];
                file.read(bytes);
                int pos = 0;
                int length = 0;
                int code = 0;
                // Records are a 2-byte code, then a 2-byte length, then that many bytes. For
                // example, a record with code 3 and length 4 advances pos by 8 and reduces size by
                // 8.
                while (size > 0) {
                    code = ChmUtils.readShort(bytes, pos);
                    pos += 2;
                    length = ChmUtils.readShort(bytes, pos);
                    pos += 2;
                    // Takes the first record with code 2 and a length from 1 to 1023, and decodes
                    // it in the header's encoding.
                    if (code == 2 && length < 1024 && length > 0) {
                        return new String(bytes, pos, length, getEncoding()).trim();
                    }
                    size = size - 4 - length;
                    pos = pos + length;
                }

            }
        }
        return null;
    }

    /**
     * Chm file header
     */
    protected ChmHeader header;

    /**
     * Root path
     */
    protected String rootPath;

    /**
     * File path
     */
    protected String filePath;

    /**
     * Extract path
     */
    protected String outputDir;

    /**
     * Cache of the uncompressed sections
     */
    protected ChmBlockCache blockCache;

    /**
     * Internal entries
     */
    protected ArrayList<ChmEntry> internalEntries;

    /**
     *  Entries that are not internal
     */
    protected ArrayList<ChmEntry> fileEntries;

    /**
     * Home page if found
     */
    public ChmEntry homeEntry;

    /**
     * Compressed data entry
     */
    protected ChmEntry contentEntry;

    /**
     * Chm info
     */
    protected ChmDirectoryHeader directoryHeader;
    /**
     * Gives blockLength and the compressed start address of each block within the content entry;
     * loadBlock and every compressed read use it.
     */
    protected ChmResetTable resetTable;
    /**
     * Supplies resetInterval, which sets where decompression restarts, and the window size passed
     * to blockCache.init.
     */
    protected ChmControlData controlData;

    /**
     * Byte buffer for filling cache
     */
    protected byte[] blockBuffer;

    /**
     * Set by cancel()
     */
    boolean cancelled;

    /**
     * Is open
     */
    boolean opened;

    /**
     * Chm title
     */
    protected String title;

    /**
     * Special file ::DataSpace/Storage/MSCompressed/Content
     */
    protected static final String CONTENT_PATH = "::DataSpace/Storage/MSCompressed/Content";

    /**
     * Special file ::DataSpace/Storage/MSCompressed/SpanInfo
     */
    protected static final String SPAN_INFO_PATH = "::DataSpace/Storage/MSCompressed/SpanInfo";

    /**
     * Special file holding the reset table
     */
    protected static final String RESET_TABLE_PATH = "::DataSpace/Storage/MSCompressed/Transform/{7FC28940-9D31-11D0-9B27-00A0C91E9C7C}/InstanceData/ResetTable";

    /**
     * Special file ::DataSpace/Storage/MSCompressed/ControlData
     */
    protected static final String CONTROL_DATA_PATH = "::DataSpace/Storage/MSCompressed/ControlData";


    /**
     * Open chm file handle
     */
    protected RandomAccessFile file;

    /**
     * Located by open and used there to seek and read the reset table.
     */
    protected ChmEntry resetTableEntry;

    /**
     * Set by open when an entry path equals SPAN_INFO_PATH.
     */
    protected ChmEntry spanInfoEntry;

    /**
     * Located by open and used there to seek and read the control data.
     */
    protected ChmEntry controlDataEntry;
}
