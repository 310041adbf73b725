/*
 * A base activity whose inflated views can be re-themed. onCreate registers it with ThemeManager
 * and installs a ThemeResourceCache as the inflater's factory, wrapping the inflater's existing
 * Factory2, so views pass through the cache as they are created. Theme changes from the manager
 * are forwarded to that cache and also refresh the status bar style. onDestroy unregisters the
 * activity and releases the cache.
 */
package com.torbedor.iReader.theme.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.torbedor.iReader.theme.listener.IAddThemeView;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.theme.loader.ThemeResourceCache;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import reader.statusbar.StatusBarUtil;

import java.lang.reflect.Field;

@SuppressLint("Registered")
public class ThemeFragmentActivity extends AppCompatActivity implements OnThemeChangedListener, IAddThemeView {

    private LayoutInflater inflater;
    private ThemeResourceCache viewFactory;

    @Override
    public void addThemeView(View view, String attrName, int resId) {
        viewFactory.addView(this, view, attrName, resId);
    }

    @NonNull
    @Override
    public LayoutInflater getLayoutInflater() {
        // Until onCreate or setlayoutInflater stores an inflater, the one from super is returned.
        LayoutInflater layoutInflater = this.inflater;
        if (layoutInflater == null) {
            return super.getLayoutInflater();
        }
        return layoutInflater;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LOG.time("ThemeFragmentActivity 1");
        ThemeManager.getInstance().attach(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        this.inflater = layoutInflater;
        // The existing Factory2 is read before it is replaced, so the cache can wrap it.
        this.viewFactory = new ThemeResourceCache(layoutInflater, layoutInflater.getFactory2());
        try {
            // LayoutInflater accepts a factory only once, and AppCompatActivity's onCreate has
            // already set one. The private mFactorySet flag is therefore cleared by reflection;
            // otherwise setFactory2 throws IllegalStateException.
            Field declaredField = LayoutInflater.class.getDeclaredField("mFactorySet");
            declaredField.setAccessible(true);
            declaredField.setBoolean(this.inflater, false);
            this.inflater.setFactory2(this.viewFactory);
            // mFactory2 is also written directly because setFactory2 merges with a factory that is
            // already present; writing it leaves the cache as the only Factory2.
            Util.setField(this.inflater, "mFactory2", this.viewFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LOG.time("ThemeFragmentActivity 2");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().detach(this);
        this.viewFactory.release();
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        this.viewFactory.notifyThemeChanged(isNight);
        StatusBarUtil.setLightStatusBar(this, ThemeUtil.needAddStatusCover());
    }

    public void setlayoutInflater(LayoutInflater layoutInflater) {
        this.inflater = layoutInflater;
    }

    @Override
    public void addThemeView(OnThemeChangedListener themeChangedListener) {
        this.viewFactory.addListener(themeChangedListener);
    }
}
