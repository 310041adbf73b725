package cloud.ralrario;

import java.util.List;

class BookLoadResultRunnable implements Runnable {
    
    final BookLoadRunnable load;
    final List books;
    
    BookLoadResultRunnable(BookLoadRunnable load, List books) {
        this.load = load;
        this.books = books;
    }
    
    @Override
    public void run() {
        if (load.callback != null) {
            // An empty or null list counts as success only after a sync has finished; before that
            // it is reported as onFail.
            if (load.manager.syncDone || (books != null && books.size() > 0)) {
                load.callback.onSuccess(books);
            }
            else {
                load.callback.onFail();
            }
        }
    }
}
