/*
 * Collects image-request settings through setter calls and turns them into one Glide request that
 * loads into a view, preloads, or suspends until a bitmap is ready. Setters only store fields, and
 * nothing reaches Glide until target(View), request() or preload() calls buildRequest.
 * buildRequest loads the key, attaches a thumbnail request for the thumbnail model, and passes the
 * result through applyOptions. applyOptions maps placeholders, error images, size and an ordered
 * chain of bitmap transformations onto a single RequestOptions. request() and preload() need
 * with() to have set a context first, while target(View) falls back to the view's own context and
 * stores it. The nested targets pass Glide callbacks on to an IImageTarget or a view background,
 * and the wrapper reports results to an IRequestListener.
 */
package com.torbedor.app.image

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.torbedor.app.image.api.IImageBuilder
import com.torbedor.app.image.api.IImageTarget
import com.torbedor.app.image.api.IRequestListener
import com.torbedor.app.image.api.ImageSource
import com.torbedor.imageloader.transform.BlurTransformation
import com.torbedor.imageloader.transform.CircleBorderTransformation
import com.torbedor.imageloader.transform.CircleTransformation
import com.torbedor.imageloader.transform.GrayscaleTransformation
import com.torbedor.imageloader.transform.MaskColorTransformation
import com.torbedor.imageloader.transform.MaskShapeTransformation
import com.torbedor.imageloader.transform.RoundBorderTransformation
import com.torbedor.imageloader.transform.RoundDetailTransformation
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.IProvider
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Module("image")
@Route(path = "/main/image/builder")
class GlideImageBuilder : IImageBuilder, IProvider {

    /**
     * Null until with() or target(View) sets it; while it is null, request() returns null and
     * preload() throws.
     */
    private var context: Context? = null;
    /**
     * Model passed to Glide's load(); request() returns null when it is null.
     */
    private var key: Any? = null
    /**
     * Optional second model, loaded as a thumbnail request alongside the key.
     */
    private var thumbnail: Any? = null

    /**
     * Used only when positive and no placeholder drawable is set, so 0 means no placeholder.
     */
    private var placeholderResId: Int = 0
    private var placeholderDrawable: Drawable? = null

    private var errorResId: Int = 0
    private var errorDrawable: Drawable? = null

    /**
     * Applied as an override only when both are positive; circle crop also uses the smaller of the
     * two.
     */
    private var width: Int = 0
    private var height: Int = 0

    private var circleCrop: Boolean = false
    private var gray: Boolean = false
    private var blurRadius: Float = 0f
    /**
     * 0 means no color mask; the two mask setters each clear the other's value.
     */
    private var maskColor: Int = 0
    private var maskDrawable: Drawable? = null
    private var maskMode: PorterDuff.Mode? = null
    /**
     * Any single positive corner turns on rounded corners, unless circleCrop is set.
     */
    private var radiusTopLeft: Int = 0
    private var radiusTopRight: Int = 0
    private var radiusBottomLeft: Int = 0
    private var radiusBottomRight: Int = 0

    /**
     * A border is added only when positive: a circle border with circleCrop, otherwise a round
     * border.
     */
    private var borderWidth: Float = 0f
    private var borderColor: Int = 0

    private var listener: IRequestListener? = null
    private var bitmapConfig = Bitmap.Config.ARGB_8888


    /**
     * 将监听、占位图、尺寸与变换等配置应用到请求上
     */
    @SuppressLint("CheckResult")
    fun <TranscodeType> applyOptions(builder: RequestBuilder<TranscodeType>): RequestBuilder<TranscodeType> {
        // A new RequestOptions on each call, so options from earlier builds do not pile up.
        val options = RequestOptions()

        // The listener goes on the builder rather than the options; request() adds its own
        // listener afterwards, and both are kept.
        listener?.let {
            builder.addListener(RequestListenerWrapper(it))
        }

        // A drawable wins over a resource id. placeholder(Int) with a positive id clears the
        // drawable, so the latest setter decides, except that placeholder(0) leaves an earlier
        // drawable in place.
        if (placeholderDrawable != null) {
            options.placeholder(placeholderDrawable!!)
        } else if (placeholderResId > 0) {
            options.placeholder(placeholderResId)
        }
        // Same precedence as the placeholder: a drawable beats the id, and error(0) keeps an
        // earlier drawable.
        if (errorDrawable != null) {
            options.error(errorDrawable!!)
        } else if (errorResId > 0) {
            options.error(errorResId)
        }

        // For example, size(200) gives override(200, 200), while size(200, 0) leaves Glide's own
        // sizing.
        if (width > 0 && height > 0) {
            options.override(width, height)
        }

        // Local copy so the null check below smart-casts.
        val context = context
        // Transformations run in list order: blur, gray, circle or rounded corners, border, then
        // mask.
        val transformations: MutableList<Transformation<Bitmap>> = mutableListOf()
        // Blur is skipped when there is no context, even if a radius was set.
        if (blurRadius > 0 && context != null) {
            transformations.add(BlurTransformation(context, blurRadius))
        }
        if (gray) {
            transformations.add(GrayscaleTransformation())
        }
        if (circleCrop) {
            // Replaces any earlier override with a square of the smaller side; for example, width
            // 300 and height 200 give override(200), which is 200x200.
            options.override(width.coerceAtMost(height))
            transformations.add(CircleTransformation())
        } else if (radiusTopLeft > 0
            || radiusTopRight > 0
            || radiusBottomLeft > 0
            || radiusBottomRight > 0
        ) {
            // Reached only without circleCrop; once any corner is positive, all four values are
            // passed, zeros included.
            transformations.add(
                RoundDetailTransformation(
                    radiusTopLeft.toFloat(),
                    radiusTopRight.toFloat(),
                    radiusBottomLeft.toFloat(),
                    radiusBottomRight.toFloat()
                )
            )
        }
        if (borderWidth > 0) {
            if (circleCrop) {
                transformations.add(
                    CircleBorderTransformation(
                        borderWidth,
                        borderColor
                    )
                )
            } else {
                // Only radiusTopLeft goes to the border; for example, radius(16, 4, 4, 4) hands it
                // 16.
                transformations.add(
                    RoundBorderTransformation(
                        radiusTopLeft.toFloat(),
                        borderWidth,
                        borderColor
                    )
                )
            }
        }

        // A drawable mask uses maskMode or SRC_IN by default; the color mask path receives only
        // the color and ignores maskMode.
        if (maskDrawable != null) {
            val mode = maskMode ?: PorterDuff.Mode.SRC_IN
            transformations.add(MaskShapeTransformation(maskDrawable!!, mode))
        } else if (maskColor != 0) {
            transformations.add(MaskColorTransformation(maskColor))
        }
        if (transformations.isNotEmpty()) {
            // All transformations are wrapped into one MultiTransformation, and this is skipped
            // when none apply.
            options.transform(MultiTransformation(transformations))
        }

        return builder.apply(options)
    }

    override fun circleCrop(circleCrop: Boolean) {
        this.circleCrop = circleCrop
    }

    override fun gray(gray: Boolean) {
        this.gray = gray
    }

    override fun blur(radius: Float) {
        this.blurRadius = radius
    }

    /**
     * Clears any drawable mask, so the color path in applyOptions is used.
     */
    override fun maskColor(color: Int, mode: PorterDuff.Mode) {
        this.maskColor = color
        this.maskDrawable = null;
        this.maskMode = mode
    }

    /**
     * Clears the color, so maskDrawable(null) removes both masks.
     */
    override fun maskDrawable(drawable: Drawable?, mode: PorterDuff.Mode) {
        this.maskColor = 0;
        this.maskDrawable = drawable
        this.maskMode = mode
    }

    override fun radius(
        topLeft: Int,
        topRight: Int,
        bottomLeft: Int,
        bottomRight: Int
    ) {
        radiusTopLeft = topLeft;
        radiusTopRight = topRight;
        radiusBottomLeft = bottomLeft;
        radiusBottomRight = bottomRight;
    }

    override fun border(width: Float, color: Int) {
        this.borderWidth = width
        this.borderColor = color
    }

    /**
     * Returns this so calls can chain, as GlideImageFetcher does with key().
     */
    override fun key(key: Any?): GlideImageBuilder {
        this.key = key
        return this
    }

    /**
     * A zero or negative id is stored but keeps any drawable set earlier.
     */
    override fun placeholder(resId: Int): GlideImageBuilder {
        placeholderResId = resId
        if (resId > 0) {
            placeholderDrawable = null
        }
        return this
    }

    /**
     * Leaves placeholderResId unchanged; the drawable still wins in applyOptions.
     */
    override fun placeholder(placeHolder: Drawable): GlideImageBuilder {
        placeholderDrawable = placeHolder
        return this
    }

    override fun error(resId: Int): GlideImageBuilder {
        errorResId = resId
        if (resId > 0) {
            this.errorDrawable = null
        }
        return this
    }

    override fun error(error: Drawable): GlideImageBuilder {
        errorDrawable = error
        return this
    }

    override fun listener(listener: IRequestListener) {
        this.listener = listener
    }

    override fun thumbnail(thumbnail: Any?): GlideImageBuilder {
        this.thumbnail = thumbnail
        return this
    }

    override fun bitmapConfig(bitmapConfig: Bitmap.Config): GlideImageBuilder {
        this.bitmapConfig = bitmapConfig
        return this
    }

    /**
     * Square size; for example, size(64) equals size(64, 64).
     */
    override fun size(size: Int): GlideImageBuilder {
        return size(size, size)
    }

    override fun size(width: Int, height: Int): GlideImageBuilder {
        this.width = width
        this.height = height
        return this
    }

    /**
     * Returns null when there is no context or no key. Suspends without blocking the calling
     * thread until the load finishes; a failed load returns null.
     */
    override suspend fun request(): Bitmap? {
        val context = context
        if (context == null || key == null) {
            return null;
        }
        val request = buildRequest<Bitmap>(context) ?: return null
        // Suspends until one listener callback resumes it; submit() starts a load without a view,
        // at the override size if one was set.
        return suspendCoroutine<Bitmap?> { continuation ->
            request.addListener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failure becomes a null result. Returning false lets Glide carry on with
                    // its normal handling.
                    continuation.resume(null)
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    continuation.resume(resource)
                    return false
                }
            }).submit()
        }
    }

    override fun preload() {
        // Throws NullPointerException if with() was not called first.
        val context = context!!
        val buildRequest = buildRequest<Bitmap>(context)
        // Loads the bitmap into Glide's caches without showing it anywhere.
        buildRequest?.preload()
    }

    /**
     * Reified so createRequest can choose asBitmap or asDrawable. applyOptions runs only on the
     * main builder, not on the thumbnail request.
     */
    private inline fun <reified TranscodeType : Any> buildRequest(context: Context): RequestBuilder<TranscodeType>? {
        return createRequest<TranscodeType>(context, key)?.also {
            val thumbnail = thumbnail
            if (thumbnail != null) {
                it.thumbnail(createRequest<TranscodeType>(context, thumbnail))
            }
        }?.let { applyOptions(it) }
    }

    /**
     * Maps Bitmap and Drawable to Glide's typed builders; any other type gives null, so
     * buildRequest returns null and callers do nothing.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified TranscodeType : Any> createRequest(
        context: Context,
        model: Any?
    ): RequestBuilder<TranscodeType>? {
        val builder = when (TranscodeType::class) {
            Bitmap::class -> Glide.with(context).asBitmap()
            Drawable::class -> Glide.with(context).asDrawable()
            else -> null
        } as? RequestBuilder<TranscodeType>
        return builder?.load(model)
    }

    override fun target(target: IImageTarget) {

    }

    override fun target(target: View) {

        // Falls back to the view's context and stores it for later calls on this builder.
        val context = context ?: target.context.also {
            this.context = it;
        }


        // Loads as Drawable so the result fits both ImageView targets and view backgrounds.
        buildRequest<Drawable>(context)?.into(createTarget(target))
    }

    /**
     * An ImageView that also implements IImageTarget gets callbacks, other ImageViews get a plain
     * target, and any other view shows the image as its background.
     */
    fun createTarget(target: View): Target<Drawable> {
        return if (target is ImageView) {
            if (target is IImageTarget) {
                ImageTargetDrawableViewTarget(target, target)
            } else {
                DrawableImageViewTarget(target)
            }
        } else {
            ViewBackgroundTarget(target)
        }
    }

    override fun with(context: Context) {
        this.context = context
    }

    /**
     * Calls super first, so the ImageView shows each drawable before the IImageTarget is told.
     */
    class ImageTargetDrawableViewTarget(view: ImageView, target: IImageTarget) :
        DrawableImageViewTarget(view) {
        private val imageTarget: IImageTarget = target
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            super.onResourceReady(resource, transition)
            imageTarget.onLoadSuccess(resource);
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            imageTarget.onLoadError(errorDrawable);
        }

        override fun onLoadStarted(placeholder: Drawable?) {
            super.onLoadStarted(placeholder)
            imageTarget.onLoadStart(placeholder);
        }
    }


    /**
     * Sets the view background on success, failure and clear; a null error or placeholder drawable
     * leaves the view with no background.
     */
    class ViewBackgroundTarget(view: View) :
        CustomViewTarget<View, Drawable>(view) {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            view.setBackgroundDrawable(resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            view.setBackgroundDrawable(errorDrawable)
        }

        override fun onResourceCleared(placeholder: Drawable?) {
            view.setBackgroundDrawable(placeholder)
        }
    }


    /**
     * Both callbacks return false, so Glide still delivers the result or error to the target after
     * the IRequestListener is told.
     */
    class RequestListenerWrapper<TranscodeType>(private val inner: IRequestListener) :
        RequestListener<TranscodeType> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<TranscodeType>?,
            isFirstResource: Boolean
        ): Boolean {
            inner.onLoadError(
                model,
                isFirstResource, e
            )
            return false;
        }

        override fun onResourceReady(
            resource: TranscodeType,
            model: Any?,
            target: Target<TranscodeType>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            inner.onLoadSuccess(
                model,
                resource, dataSource.toImageSource(), isFirstResource
            )
            return false;
        }

        /**
         * Anything other than memory cache or remote, such as DATA_DISK_CACHE or LOCAL, is
         * reported as DISK.
         */
        private fun DataSource.toImageSource() = when (this) {
            DataSource.MEMORY_CACHE -> ImageSource.MEMORY
            DataSource.REMOTE -> ImageSource.REMOTE
            else -> ImageSource.DISK
        }
    }
}
