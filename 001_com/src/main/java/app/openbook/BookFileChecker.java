/*
 * Decides whether a path names a readable book: the file must exist, be larger than zero bytes,
 * and have one of four accepted extensions.
 */
package app.openbook;

import com.torbedor.iReader.tools.FILE;

public class BookFileChecker {

    /**
     * 传入文件路径获取此文件能否被阅读器阅读
     * @param filePath 文件路径
     * @return 能否被阅读器阅读
     */
    public static boolean isBookFile(String filePath) {
        boolean isBookFile = false;

        // 不存在的文件或空文件
        if(filePath == null || !FILE.isExist(filePath) || FILE.getSize(filePath) <= 0) {
            return false;
        }

        // 其它图书资源类型
        String ext = FILE.getExt(filePath);
        if ("ebk3".equals(ext) || "ebk2".equals(ext) || "epub".equals(ext) || "zyepub".equals(ext)) {
            isBookFile = true;
        }

        return isBookFile;
    }
}
