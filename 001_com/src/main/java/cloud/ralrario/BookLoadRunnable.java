package cloud.ralrario;

import com.torbedor.iReader.cloud3.vo.CloudBook;

import java.util.List;

class BookLoadRunnable implements Runnable {
    final CloudBookManager manager;
    final int type;
    final CloudBookManager.CloudBookCallback callback;
    BookLoadRunnable(CloudBookManager manager,int type,CloudBookManager.CloudBookCallback callback) {
        this.type = type;
        this.callback = callback;
        this.manager = manager;
    }

    @Override
    public void run() {
        // A type outside 0 to 3 yields null here.
        final List<CloudBook> books = manager.getBooksByType(type);

        manager.mainHandler.post(new BookLoadResultRunnable(this, books));
    }
}
