package xd;

import ud.ImageHolder;

/**
 * The side that shows loaded images: it hands out the listener told when a holder's bitmap is
 * ready.
 */
public interface ImageLoadHost {

    interface ImageLoadListener {
        /**
         * Receives the holder, not the bitmap, once that holder's bitmap is ready.
         */
        void onImageLoaded(ImageHolder holder);
    }

    ImageLoadListener getImageListener();
}
