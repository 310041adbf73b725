package cloud.ralrario;

import com.torbedor.iReader.cloud3.vo.CloudBookInfo;

import java.util.Comparator;

class AlbumTimeComparator implements Comparator<CloudBookInfo> {
    
    final AlbumSortRunnable sortRunnable;
    
    AlbumTimeComparator(AlbumSortRunnable sortRunnable) {
        this.sortRunnable = sortRunnable;
    }
    
    @Override
    public int compare(CloudBookInfo lhs, CloudBookInfo rhs) {
        // 按拼音排序
        if (sortRunnable.sortType != 0) {
            // Any non-zero sortType, including 2, uses ascending pinyin compareTo. For type 0 the
            // time arguments are swapped: times 100 and 200 give a positive result, so 200 sorts
            // first.
            return lhs.getPinYin().compareTo(rhs.getPinYin());
        }
        // 按时间倒序
        else {
            // Equal times return 0, as the Comparator contract requires.
            return Long.compare(rhs.getTime(), lhs.getTime());
        }
    }
}
