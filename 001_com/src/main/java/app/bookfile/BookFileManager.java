/*
 * Deletes or renames a book's file together with its derived files and its database record. The
 * cache and cover paths come from PATH helpers, keyed by the book's file path.
 */
package app.bookfile;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

public final class BookFileManager {
    public BookFileManager() {
        this.dbAdapter = DBAdapter.getInstance();
    }

    private DBAdapter dbAdapter;
    
    public boolean deleteBook(String filePath){
        // The cache file is PATH's name with ".cache" added.
        String cachePath = PATH.getBookCachePathName(filePath) + ".cache";
		String coverPath = PATH.getCoverPathName(filePath);	      
        // The database result is what gets returned; the three file deletions run regardless and
        // their results are not checked.
        boolean isSuccess = dbAdapter.deleteBook(filePath);
        FILE.delete(filePath);
        FILE.delete(coverPath);
        FILE.delete(cachePath);
        
        return isSuccess;
    }
    
    public boolean renameBook(String oldFilePath,String newFilePath){
        String oldCachePath = PATH.getBookCachePathName(oldFilePath) + ".cache";
        String newCachePath = PATH.getBookCachePathName(newFilePath) + ".cache";	                
		PATH.getCoverPathName(oldFilePath);      
        
        // Looked up before renaming because the record is found by the old path.
        BookItem book = dbAdapter.queryBook(oldFilePath);
        
		boolean isRenamed = FILE.rename(oldFilePath, newFilePath);
		if (isRenamed) {
			// The cache moves only if the book file moved, and its own result is not checked.
			FILE.rename(oldCachePath, newCachePath);
		}
		// When a record exists, the result becomes whether updateBook changed at least one row;
		// with no record, the rename result stands.
		if (book != null && isRenamed) {
			book.setFileName(newFilePath);
			int affectedRecord = dbAdapter.updateBook(book);
			if (affectedRecord > 0) {
				isRenamed = true;
			} else {
				isRenamed = false;
			}
		}
		return isRenamed;
    }
    
    
    
}
