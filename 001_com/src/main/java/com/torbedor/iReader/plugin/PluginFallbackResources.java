/*
 * Android Resources subclass that answers id-based lookups in three stages: its own asset manager
 * first, then the Resources that PluginUtil.getPluginResource returns for the id, then the
 * application's cachedResources. Each stage runs only after the one before it fails. A
 * NotFoundException from the own lookup is swallowed, a null plugin result skips straight to
 * cachedResources, and any Exception from the plugin stage retries cachedResources. Exceptions
 * from that last cachedResources call are not caught, so they reach the caller. Name-based calls
 * skip the plugin stage, and getDisplayMetrics measures the default display itself when the
 * superclass call throws.
 */
package com.torbedor.iReader.plugin;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.annotation.AnimRes;
import androidx.annotation.AnyRes;
import androidx.annotation.ArrayRes;
import androidx.annotation.BoolRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.FractionRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.RawRes;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.annotation.XmlRes;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;

import java.io.InputStream;

public class PluginFallbackResources extends Resources {

    /**
     * Passes the assets, metrics and configuration unchanged to Resources; the first stage of
     * every lookup reads from these.
     */
    public PluginFallbackResources(final AssetManager assets, final DisplayMetrics metrics, final Configuration config) {
        super(assets, metrics, config);
    }

    // Called before every id-based lookup; currently performs no check.
    private void checkResourceId(final int resId) {
    }

    /**
     * The own lookup comes first, so an id found in this object's assets never reaches a plugin.
     * Only NotFoundException is swallowed here; any other runtime error from super leaves the
     * method at once.
     */
    public XmlResourceParser getAnimation(@AnimRes final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getAnimation(id);
        } catch (final NotFoundException e) {

        }

        try {
            // PluginUtil picks a plugin Resources by id; a null result means the application cache
            // answers instead.
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getAnimation(id) :
                    IreaderApplication.getInstance().cachedResources.getAnimation(id);
        } catch (final Exception e) {
            // Any failure in the plugin stage, including one thrown by PluginUtil itself, gets one
            // more try against cachedResources, whose exceptions propagate.
            return IreaderApplication.getInstance().cachedResources.getAnimation(id);
        }
    }

    /**
     * Same three-stage chain as getAnimation. A boolean has no sentinel value, so a miss in every
     * stage surfaces only as the exception thrown by cachedResources.
     */
    public boolean getBoolean(@BoolRes final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getBoolean(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getBoolean(id) :
                    IreaderApplication.getInstance().cachedResources.getBoolean(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getBoolean(id);
        }
    }

    /**
     * The theme goes unchanged to every stage, so theme attributes inside a color resolve against
     * the caller's theme whichever Resources answers. The API 23 annotation matches the level
     * where the themed Resources.getColor overload exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public int getColor(@ColorRes final int id, @Nullable final Theme theme) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getColor(id, theme);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getColor(id, theme) :
                    IreaderApplication.getInstance().cachedResources.getColor(id, theme);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getColor(id, theme);
        }
    }

    /**
     * This overload runs its own chain rather than delegating to the themed one, so a change to
     * one does not carry over to the other.
     */
    public int getColor(@ColorRes final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getColor(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getColor(id) :
                    IreaderApplication.getInstance().cachedResources.getColor(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getColor(id);
        }
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.M)
    public ColorStateList getColorStateList(final int id, final Theme theme) throws NotFoundException {
        try {
            // Id 0 is never a valid resource, so it yields a transparent list without any lookup,
            // and a caller that passes an unset color id gets an invisible color instead of an
            // exception.
            if (0 == id) return ColorStateList.valueOf(Color.TRANSPARENT);
            checkResourceId(id);
            return super.getColorStateList(id, theme);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getColorStateList(id) :
                    IreaderApplication.getInstance().cachedResources.getColorStateList(id, theme);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getColorStateList(id, theme);
        }
    }

    @Nullable
    public ColorStateList getColorStateList(final int id) throws NotFoundException {
        try {
            // Same zero-id shortcut as the themed overload; it runs before checkResourceId and
            // before any superclass call.
            if (0 == id) return ColorStateList.valueOf(Color.TRANSPARENT);
            checkResourceId(id);
            return super.getColorStateList(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getColorStateList(id) :
                    IreaderApplication.getInstance().cachedResources.getColorStateList(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getColorStateList(id);
        }
    }

    /**
     * The float is scaled by the metrics of the Resources that answers: a 4dp dimension gives 8.0
     * from a stage whose density is 2.0, so stages with different metrics give different numbers.
     */
    public float getDimension(@DimenRes final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getDimension(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getDimension(id) :
                    IreaderApplication.getInstance().cachedResources.getDimension(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getDimension(id);
        }
    }

    /**
     * Truncates as Resources does: a dimension of 10.7px becomes 10 at whichever stage answers.
     */
    public int getDimensionPixelOffset(final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getDimensionPixelOffset(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getDimensionPixelOffset(id) :
                    IreaderApplication.getInstance().cachedResources.getDimensionPixelOffset(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getDimensionPixelOffset(id);
        }
    }

    /**
     * Rounds instead of truncating, and a nonzero size never drops below one pixel: 10.4px gives
     * 10, 10.6px gives 11, and 0.3px gives 1.
     */
    public int getDimensionPixelSize(@DimenRes final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getDimensionPixelSize(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getDimensionPixelSize(id) :
                    IreaderApplication.getInstance().cachedResources.getDimensionPixelSize(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getDimensionPixelSize(id);
        }
    }

    /**
     * Catches Throwable rather than NotFoundException, so any error from the superclass is
     * replaced by freshly measured metrics; both fallback paths return a DisplayMetrics object.
     */
    @Override
    public DisplayMetrics getDisplayMetrics() {
        try {
            return super.getDisplayMetrics();
        } catch (final Throwable th) {
            // A new object on each failing call, so nothing measured here is kept and the next
            // failure measures again.
            final DisplayMetrics dm = new DisplayMetrics();

            try {
                // Uses the application context from APP because this object holds no context; a
                // failure here, such as a missing service, is caught below and logged.
                final WindowManager wm = (WindowManager) APP.getAppContext().getSystemService(Context.WINDOW_SERVICE);

                // With no default display, dm is returned as constructed, without any display
                // values.
                if (wm.getDefaultDisplay() == null) {
                    return dm;
                }

                // Fills dm in place with the default display's size and density.
                wm.getDefaultDisplay().getMetrics(dm);
            } catch (final Throwable metricsError) {
                // Only the message is logged; dm is still returned, holding whatever was filled
                // before the error.
                LOG.E("getDisplayMetrics", metricsError.getMessage());
            }

            return dm;
        }
    }

    /**
     * Density and theme pass unchanged to every stage, so the requested density applies even when
     * a plugin or the cache supplies the drawable.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Drawable getDrawableForDensity(@DrawableRes final int id, final int density, @Nullable final Resources.Theme theme) {
        try {
            checkResourceId(id);
            return super.getDrawableForDensity(id, density, theme);
        } catch (final NotFoundException e) {

        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getDrawableForDensity(id, density, theme) :
                    IreaderApplication.getInstance().cachedResources.getDrawableForDensity(id, density, theme);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getDrawableForDensity(id, density, theme);
        }
    }

    /**
     * Unlike most methods here, the first stage catches every Exception, not only
     * NotFoundException, so any failure while loading from this object's assets moves on to the
     * plugin stage.
     */
    public Drawable getDrawable(final int id) throws NotFoundException {
        try {
            // Id 0 yields a new transparent ColorDrawable on each call, so a caller passing an
            // unset background id gets no exception.
            if (0 == id) return new ColorDrawable(Color.TRANSPARENT);
            checkResourceId(id);
            return super.getDrawable(id);
        } catch (final Exception e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getDrawable(id) :
                    IreaderApplication.getInstance().cachedResources.getDrawable(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getDrawable(id);
        }
    }

    /**
     * The first stage catches only NotFoundException, so a drawable that exists here but fails to
     * load throws straight to the caller. There is no zero-id shortcut either: id 0 goes through
     * all three stages.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Drawable getDrawable(@DrawableRes final int id, @Nullable final Resources.Theme theme) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getDrawable(id, theme);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getDrawable(id, theme) :
                    IreaderApplication.getInstance().cachedResources.getDrawable(id, theme);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getDrawable(id, theme);
        }
    }

    /**
     * Base and pbase pass unchanged: a fraction of 50% with base 200 gives 100.0, and 50%p with
     * pbase 300 gives 150.0, at any stage.
     */
    public float getFraction(@FractionRes final int id, final int base, final int pbase) {
        try {
            checkResourceId(id);
            return super.getFraction(id, base, pbase);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getFraction(id, base, pbase) :
                    IreaderApplication.getInstance().cachedResources.getFraction(id, base, pbase);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getFraction(id, base, pbase);
        }
    }

    /**
     * There is no plugin stage, because PluginUtil.getPluginResource needs an id and none exists
     * yet here. Only a NotFoundException goes to cachedResources; any id the superclass returns,
     * including 0, is returned as is.
     */
    public int getIdentifier(final String name, final String defType, final String defPackage) {
        try {
            return super.getIdentifier(name, defType, defPackage);
        } catch (final NotFoundException e) {
            return IreaderApplication.getInstance().cachedResources.getIdentifier(name, defType, defPackage);
        }
    }

    /**
     * Each stage returns its own array and nothing is merged, so an id owned by a plugin yields
     * only the plugin's elements.
     */
    @NonNull
    public int[] getIntArray(@ArrayRes final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getIntArray(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getIntArray(id) :
                    IreaderApplication.getInstance().cachedResources.getIntArray(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getIntArray(id);
        }
    }

    /**
     * Same chain as getBoolean; no default value is substituted at any stage.
     */
    public int getInteger(@IntegerRes final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getInteger(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getInteger(id) :
                    IreaderApplication.getInstance().cachedResources.getInteger(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getInteger(id);
        }
    }

    /**
     * The parser comes from whichever Resources answered, so the layout XML is read from that
     * source; the caller closes it as with any XmlResourceParser.
     */
    public XmlResourceParser getLayout(final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getLayout(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getLayout(id) :
                    IreaderApplication.getInstance().cachedResources.getLayout(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getLayout(id);
        }
    }

    /**
     * Movie is deprecated in the platform, hence the suppression; the lookup chain is the same as
     * for raw resources.
     */
    @SuppressWarnings("deprecation")
    public Movie getMovie(@RawRes final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getMovie(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getMovie(id) :
                    IreaderApplication.getInstance().cachedResources.getMovie(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getMovie(id);
        }
    }

    /**
     * The plural form is chosen by the locale of the Resources that answers: in English, quantity
     * 1 picks the one entry and quantity 3 picks other.
     */
    @NonNull
    public String getQuantityString(@PluralsRes final int id, final int quantity) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getQuantityString(id, quantity);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getQuantityString(id, quantity) :
                    IreaderApplication.getInstance().cachedResources.getQuantityString(id, quantity);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getQuantityString(id, quantity);
        }
    }

    /**
     * Quantity only selects the form and formatArgs fill it; with quantity 3 and args {3}, the
     * other form is formatted with 3 at whichever stage finds the id.
     */
    @NonNull
    public String getQuantityString(@PluralsRes final int id, final int quantity, final Object... formatArgs) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getQuantityString(id, quantity, formatArgs);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getQuantityString(id, quantity, formatArgs) :
                    IreaderApplication.getInstance().cachedResources.getQuantityString(id, quantity, formatArgs);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getQuantityString(id, quantity, formatArgs);
        }
    }

    /**
     * Returns styled text, where getQuantityString gives a plain String from the same plural
     * entry.
     */
    @NonNull
    public CharSequence getQuantityText(@PluralsRes final int id, final int quantity) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getQuantityText(id, quantity);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getQuantityText(id, quantity) :
                    IreaderApplication.getInstance().cachedResources.getQuantityText(id, quantity);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getQuantityText(id, quantity);
        }
    }

    /**
     * Name queries for an id follow the full chain, so an id owned by a plugin reports the
     * plugin's entry name.
     */
    public String getResourceEntryName(@AnyRes final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getResourceEntryName(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getResourceEntryName(id) :
                    IreaderApplication.getInstance().cachedResources.getResourceEntryName(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getResourceEntryName(id);
        }
    }

    /**
     * Gives the full package:type/entry form from whichever stage knows the id.
     */
    public String getResourceName(final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getResourceName(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getResourceName(id) :
                    IreaderApplication.getInstance().cachedResources.getResourceName(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getResourceName(id);
        }
    }

    /**
     * The package name reported is that of the stage that knows the id, so a plugin-owned id
     * reports the plugin's package.
     */
    public String getResourcePackageName(@AnyRes final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getResourcePackageName(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getResourcePackageName(id) :
                    IreaderApplication.getInstance().cachedResources.getResourcePackageName(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getResourcePackageName(id);
        }
    }

    /**
     * The type name comes from the stage that knows the id, so a plugin-owned id reports the
     * plugin's type name.
     */
    public String getResourceTypeName(@AnyRes final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getResourceTypeName(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getResourceTypeName(id) :
                    IreaderApplication.getInstance().cachedResources.getResourceTypeName(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getResourceTypeName(id);
        }
    }

    public String getString(final int id) throws NotFoundException {
        try {
            // Id 0 returns an empty string without a lookup. Only this one-argument overload has
            // the shortcut; the formatted overload below sends 0 through the chain.
            if (0 == id) return "";
            checkResourceId(id);
            return super.getString(id);
        } catch (final NotFoundException e) {
        }

        // Example: an id absent from this object's assets throws NotFoundException above.
        // PluginUtil then returns the owning plugin's Resources and that plugin's string is
        // returned; if PluginUtil returns null, cachedResources answers.
        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getString(id) :
                    IreaderApplication.getInstance().cachedResources.getString(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getString(id);
        }
    }

    /**
     * Formatting happens inside each stage's getString, so the format string and args meet only at
     * the stage that finds the id.
     */
    @NonNull
    public String getString(@StringRes final int id, final Object... formatArgs) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getString(id, formatArgs);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getString(id, formatArgs) :
                    IreaderApplication.getInstance().cachedResources.getString(id, formatArgs);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getString(id, formatArgs);
        }
    }

    /**
     * Like getIntArray, the array comes whole from one stage and nothing is merged.
     */
    @NonNull
    public String[] getStringArray(@ArrayRes final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getStringArray(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getStringArray(id) :
                    IreaderApplication.getInstance().cachedResources.getStringArray(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getStringArray(id);
        }
    }

    /**
     * Keeps any styling spans from the stage that answers, where getString gives plain text.
     */
    public CharSequence getText(final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getText(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getText(id) :
                    IreaderApplication.getInstance().cachedResources.getText(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getText(id);
        }
    }

    /**
     * Def is handed unchanged to each stage, so the default the caller gave is the one that
     * applies at whichever stage runs last.
     */
    public CharSequence getText(@StringRes final int id, final CharSequence def) {
        try {
            checkResourceId(id);
            return super.getText(id, def);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getText(id, def) :
                    IreaderApplication.getInstance().cachedResources.getText(id, def);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getText(id, def);
        }
    }

    /**
     * Styled counterpart of getStringArray, served by the same chain.
     */
    @NonNull
    public CharSequence[] getTextArray(@ArrayRes final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getTextArray(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getTextArray(id) :
                    IreaderApplication.getInstance().cachedResources.getTextArray(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getTextArray(id);
        }
    }

    /**
     * Unlike the getters, the whole fallback sits inside the catch, and the first stage catches
     * every Exception. Each stage writes into the caller's outValue, so the last stage that runs
     * decides its contents. With resolveRefs true, references are followed by the Resources doing
     * the writing.
     */
    public void getValue(final int id, final TypedValue outValue, final boolean resolveRefs) throws NotFoundException {
        try {
            checkResourceId(id);
            super.getValue(id, outValue, resolveRefs);
        } catch (final Exception e) {

            try {
                final Resources plugin = PluginUtil.getPluginResource(id);

                if (null != plugin) {
                    plugin.getValue(id, outValue, resolveRefs);
                } else {
                    IreaderApplication.getInstance().cachedResources.getValue(id, outValue, resolveRefs);
                }
            } catch (final Exception e2) {
                // A failure in the plugin stage retries the cache, and an exception from this call
                // leaves the method.
                IreaderApplication.getInstance().cachedResources.getValue(id, outValue, resolveRefs);
            }
        }
    }

    /**
     * Name-based, so like getIdentifier it skips the plugin stage and goes from the own lookup
     * straight to cachedResources.
     */
    public void getValue(final String name, final TypedValue outValue, final boolean resolveRefs) throws NotFoundException {
        try {
            super.getValue(name, outValue, resolveRefs);
        } catch (final NotFoundException e) {
            IreaderApplication.getInstance().cachedResources.getValue(name, outValue, resolveRefs);
        }
    }

    /**
     * Same chain as getLayout; the caller closes the returned parser.
     */
    public XmlResourceParser getXml(@XmlRes final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getXml(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.getXml(id) :
                    IreaderApplication.getInstance().cachedResources.getXml(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.getXml(id);
        }
    }

    /**
     * The caller owns the returned stream and has to close it, whichever stage opened it.
     */
    public InputStream openRawResource(@RawRes final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.openRawResource(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.openRawResource(id) :
                    IreaderApplication.getInstance().cachedResources.openRawResource(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.openRawResource(id);
        }
    }

    /**
     * Value receives the resource's TypedValue from the same stage that opens the stream.
     */
    public InputStream openRawResource(@RawRes final int id, final TypedValue value) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.openRawResource(id, value);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.openRawResource(id, value) :
                    IreaderApplication.getInstance().cachedResources.openRawResource(id, value);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.openRawResource(id, value);
        }
    }

    /**
     * The platform gives a descriptor only for raw data stored uncompressed in its package and
     * throws NotFoundException otherwise, which here moves the lookup on to the next stage.
     */
    public AssetFileDescriptor openRawResourceFd(@RawRes final int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.openRawResourceFd(id);
        } catch (final NotFoundException e) {
        }

        try {
            final Resources plugin = PluginUtil.getPluginResource(id);
            return null != plugin ? plugin.openRawResourceFd(id) :
                    IreaderApplication.getInstance().cachedResources.openRawResourceFd(id);
        } catch (final Exception e) {
            return IreaderApplication.getInstance().cachedResources.openRawResourceFd(id);
        }
    }

    /**
     * Only this object's own configuration and metrics change; the plugin Resources and
     * cachedResources are not updated by this call.
     */
    public void updateConfiguration(final Configuration config, final DisplayMetrics metrics) {
        super.updateConfiguration(config, metrics);
    }

}
